package Structures.Data;

import java.util.Hashtable;

public class TSmery {
	private Hashtable<String,TSmer> SmeryList = new Hashtable<String,TSmer>();
	//##########################################################################

	//Methods
	//Adding new object to the table
	public void addSmer(TSmer object, String id)
	{
		SmeryList.put(id, object);
	}
	//Get object from table by key
	public TSmer getSmerById(String id)
	{
		return SmeryList.get(id);
	}
	//Size of the table
	public int size()
	{
		return SmeryList.size();
	}
}
