/*
 * Keeps TKalendarItem objects by caller id and by insertion order, using string keys "0", "1" and
 * so on for index lookups.
 */
package Structures.Data;

import java.util.Hashtable;

public class TKalendar {
	private Hashtable<String,TKalendarItem> KalendarIndexes = new Hashtable<String,TKalendarItem>();
	private Hashtable<String,TKalendarItem> KalendarList = new Hashtable<String,TKalendarItem>();
	//##########################################################################

	//Methods
	//Add new KalendarItem object
	public void addKalendarItem(TKalendarItem object, String id)
	{
		KalendarList.put(id, object);
		// Index key is the count before this add. A duplicate id overwrites KalendarList but still
		// takes a new index slot.
		KalendarIndexes.put(Integer.toString(KalendarIndexes.size()), object);
	}
	//Get object by id
	public TKalendarItem getKalendarItemById(String id)
	{
		return KalendarList.get(id);
	}
	//Get object by index id
	public TKalendarItem getKalendarItemByIndex(int id)
	{
		return KalendarIndexes.get(Integer.toString(id));
	}

	public int size()
	{
		// Counts distinct ids, not index slots.
		return KalendarList.size();
	}
}
