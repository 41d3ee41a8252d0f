/*
 * Keeps TPoznamka notes by caller id and by insertion order, with string keys "0", "1" and so on.
 */
package Structures.Data;

import java.util.Hashtable;

public class TPoznamky {
	   private Hashtable<String,TPoznamka> PoznamkyIndexes = new Hashtable<String,TPoznamka>();
	   private Hashtable<String,TPoznamka> PoznamkyList = new Hashtable<String,TPoznamka>();
	   //##########################################################################
	   //Methods
	   //Add Poznamka
	   public void addPoznamka(TPoznamka object, String id)
	   {
	    PoznamkyList.put(id, object);
		PoznamkyIndexes.put(Integer.toString(PoznamkyIndexes.size()), object);
	   }
	   //Get Poznamka
	   public TPoznamka getPoznamkaById(String id)
	   {
		   // An empty set returns null before any lookup.
		   if (PoznamkyIndexes.size() == 0)
		    {
			   return null;
		    }
		    else
		    {
		    	return PoznamkyList.get(id);
		    }
	   }
	   public TPoznamka getPoznamkaByIndex(int id)
	   {
		   return PoznamkyIndexes.get(Integer.toString(id));
	   }
	   //Get size
	   public int size()
	   {
			   // Counts index slots rather than distinct ids, so getPoznamkaByIndex is valid for 0
			   // to size()-1.
			   return PoznamkyIndexes.size();	
	   }
	 }
