package Structures.Data;

import java.util.Hashtable;

public class TTrasy {
	private Hashtable<String,TTrasa> TrasyIndexes = new Hashtable<String,TTrasa>();
	private Hashtable<String,TTrasa> TrasyList = new Hashtable<String,TTrasa>();
	//##########################################################################

	//Methods
	//Add new Trasa object
	public void addTrasa(TTrasa object, String id)
	{
		TrasyList.put(id, object);
		TrasyIndexes.put(Integer.toString(TrasyIndexes.size()), object);
	}
	//Get object by id
	public TTrasa getTrasaById(String id)
	{
		return TrasyList.get(id);
	}
	//Get object by index id
	public TTrasa getTrasaByIndex(int id)
	{
		return TrasyIndexes.get(Integer.toString(id));
	}
	
	//Get object by id zastavky
	public TTrasa getTrasaByIdZastavky(int id)
	{
		TTrasa object = null;
		for (int i=0;i<TrasyIndexes.size();i++)
		{
        	TTrasa item = TrasyIndexes.get(Integer.toString(i));
        	if (item.id_zastavky == id)
        	{
        		object = TrasyIndexes.get(Integer.toString(i));
        		break;
        	}    			
		}
		return object;
	}
	//Count stations stopping in the direction (0 - A, 1 - B)
	public int getCountEnabledZastavkaSmer(int smer)
	{
		int result = 0;
		for (int i=0;i<TrasyIndexes.size();i++)
		{
        	TTrasa object = TrasyIndexes.get(Integer.toString(i));
        	if (smer == 0)   	
        	{
        		if (object.staviA) result++;    			
        	}
        	if (smer == 1)   	
        	{
        		if (object.staviB) result++;    			
        	}   	
		}
		return result;
	}
	//Get total size
	public int size()
	{
		return TrasyIndexes.size();
	}
}
