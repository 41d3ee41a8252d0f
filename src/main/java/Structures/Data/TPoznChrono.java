/*
 * Keeps TPoznamky sets both by course key and by insertion order, under string indexes starting at
 * "0".
 */
package Structures.Data;

import java.util.Hashtable;

public class TPoznChrono {
	 private Hashtable<String,TPoznamky> TPoznamkyList = new Hashtable<String,TPoznamky>();
	 private Hashtable<String,TPoznamky> TPoznamkyIndexesList = new Hashtable<String,TPoznamky>();
	  //##########################################################################
	  //Methods
	  //Add notes
	  public void addChronoPoznamky(TPoznamky object, String course)
	  {
		  TPoznamkyList.put(course, object);
		  // Uses the index table's own size as the next key, so indexes stay dense from 0 while
		  // the tables only grow.
		  TPoznamkyIndexesList.put(Integer.toString(TPoznamkyIndexesList.size()), object);
	  }
	  //Get notes
	  public TPoznamky getChronoPoznamkyById(String id)
	  {
		  return TPoznamkyList.get(id);
	  }
	  public TPoznamky getChronoPoznamkyByIndex(int id)
	  {
		  return TPoznamkyIndexesList.get(Integer.toString(id));
	  }
	  //Get size
	  public int size()
	  {
		  // Counts distinct courses. A repeated course adds an index slot but leaves this count
		  // unchanged.
		  return TPoznamkyList.size();
	  }
}
