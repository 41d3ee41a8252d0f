/*
 * Keeps TChronometr objects in a Hashtable keyed by course string. Adding under a course already
 * present replaces the earlier object, so size counts distinct courses.
 */
package Structures.Data;

import java.util.Hashtable;

public class TChrono {
	private Hashtable<String,TChronometr> ChronoList = new Hashtable<String,TChronometr>();
	//##########################################################################

	public void addChronometr(TChronometr object, String course)
	{
		ChronoList.put(course, object);
	}

	public TChronometr getChronometrById(String id)
	{
		// Returns null when nothing was added under id.
		return ChronoList.get(id);
	}


	public int size()
	{
		return ChronoList.size();
	}
}
