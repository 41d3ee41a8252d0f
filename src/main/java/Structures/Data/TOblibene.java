package Structures.Data;

import java.util.Hashtable;

public class TOblibene {
	private Hashtable<String,TOblibeneItem> OblibeneIndexes = new Hashtable<String,TOblibeneItem>();
	//##########################################################################

	//Methods
	//Add new OblibeneItem object
	public void addOblibeneItem(TOblibeneItem object)
	{
		OblibeneIndexes.put(Integer.toString(OblibeneIndexes.size()), object);
	}
	//Get object by index id
	public TOblibeneItem getOblibeneItemByIndex(int id)
	{
		return OblibeneIndexes.get(Integer.toString(id));
	}
	//Remove objects
	public void removeOblibeneItem(int id)
	{
		//Remove from table
		OblibeneIndexes.remove(Integer.toString(id));
		//Number of records in indexes table
		int count = OblibeneIndexes.size();
		// With keys 0..4 and id 2, count is 4, so 3 moves to 2 and 4 moves to 3.
		for(int i=id;i<count;i++)
		{
			TOblibeneItem object = OblibeneIndexes.get(Integer.toString(i+1));
			OblibeneIndexes.remove(Integer.toString(i+1));
			OblibeneIndexes.put(Integer.toString(i), object);
		}
	}
	//Clear objects
	public void clear()
	{
		OblibeneIndexes.clear();
	}
	
	public int size()
	{
		return OblibeneIndexes.size();
	}
}
