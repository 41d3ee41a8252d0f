/*
 * Keeps TJRSloupec objects twice: by caller id, and by insertion order under the keys "0", "1" and
 * so on.
 */
package Structures.Data;

import java.util.Hashtable;

public class TJRSloupce {
	private Hashtable<String,TJRSloupec> SloupceIndexes = new Hashtable<String,TJRSloupec>();
	private Hashtable<String,TJRSloupec> SloupceList = new Hashtable<String,TJRSloupec>();
	//##########################################################################

	//Methods
	//Add new sloupec object
	public void addSloupec(TJRSloupec object, String id)
	{
		SloupceList.put(id, object);
		// The key is the index table's size before the put, so the first column gets "0". A
		// repeated id replaces the id entry but still adds an index, so size() can trail the index
		// count.
		SloupceIndexes.put(Integer.toString(SloupceIndexes.size()), object);
	}
	//Get object by id
	public TJRSloupec getSloupecById(String id)
	{
		return SloupceList.get(id);
	}
	//Get object by index id
	public TJRSloupec getSloupecByIndex(int id)
	{
		return SloupceIndexes.get(Integer.toString(id));
	}

	public int size()
	{
		return SloupceList.size();
	}
}
