package Structures.Data;

import java.util.Hashtable;

public class TAdverts {
	private Hashtable<Integer,TAdvert> AdvertIndexes = new Hashtable<Integer,TAdvert>();
	//Methods
	//Adding new object to the table with key is Integer
	public void addAdvert(TAdvert object)
	{
		//Define key from num of the records
		AdvertIndexes.put(AdvertIndexes.size(), object);
	}
	//Get from table by key
	public TAdvert getAdvertByIndex(int id)
	{
		// Returns null when no advert was added under this index.
		return AdvertIndexes.get(id);
	}
	//Get size of the table
	public int size()
	{
		return AdvertIndexes.size();
	}
}
