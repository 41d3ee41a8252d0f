package Structures.Data;

import java.util.Hashtable;

//Linky
public class TLinky {
	private Hashtable<String,TLinka> LinkyIndexes = new Hashtable<String,TLinka>();
	private Hashtable<String,TLinka> LinkyList = new Hashtable<String,TLinka>();
	//##########################################################################

	//Methods
	//Add new Linka object
	public void addLinka(TLinka object, String id)
	{
		LinkyList.put(id, object);
		LinkyIndexes.put(Integer.toString(LinkyIndexes.size()), object);
	}
	//Get object by id
	public TLinka getLinkaById(String id)
	{
		return LinkyList.get(id);
	}
	//Get object by index id
	public TLinka getLinkaByIndex(int id)
	{
		return LinkyIndexes.get(Integer.toString(id));
	}

	/**
	 * Counts distinct ids only.
	 */
	public int size()
	{
		return LinkyList.size();
	}
}
