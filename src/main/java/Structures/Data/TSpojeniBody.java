/*
 * Holds TZastavka stops in an active table and an inactive table, both keyed by id_zastavky as a
 * string. Stops move one way only, from active to inactive. It also tracks the stop with the
 * lowest vaha passed to setMinimum.
 */
package Structures.Data;

import java.util.Enumeration;
import java.util.Hashtable;

public class TSpojeniBody {
 	   private TZastavka minimum = null;
 	   /**
 	    * Starting bound, so a stop whose vaha is 99999 or more never becomes the minimum.
 	    */
 	   private int iminimum = 99999;
 	   private Hashtable<String,TZastavka> BodyListActive = new Hashtable<String,TZastavka>();
 	   private Hashtable<String,TZastavka> BodyListInActive = new Hashtable<String,TZastavka>();
  	   //##########################################################################
  	   //Methods : All methods are with STRING keys
  	   public void addActive(TZastavka object)
	   {
  			BodyListActive.put(Integer.toString(object.id_zastavky), object);
 	   }
 	   public TZastavka getActiveZastavkaById(int id)
 	   {
 		   return BodyListActive.get(Integer.toString(id));
 	   }
 	   public TZastavka getInActiveZastavkaById(int id)
  	   {
  		   return BodyListInActive.get(Integer.toString(id));
  	   }
 	   /**
 	    * Does nothing when id is not active.
 	    */
 	   public void moveActiveToInActive(int id)
 	   {
 		   TZastavka object = BodyListActive.remove(Integer.toString(id));
 		   if (object != null)	BodyListInActive.put(Integer.toString(object.id_zastavky), object);
 	   }
 	   
 	   public void setMinimum(TZastavka object)
 	   {
 		   // Strict less-than, so on a tie the earlier stop stays. Nothing resets the bound.
 		   // Example: vaha 5, then 3, then 3 keeps the first stop with 3.
 		   if (object.vaha < iminimum)
 		   {
 				iminimum = object.vaha;
 				minimum = object;
 		   }
  	   }
 	   public TZastavka getMinimum()
  	   {
 			return minimum;
  	   }
 	   
  	   /**
  	    * Enumerates the active stops' ids as strings.
  	    */
  	   public Enumeration<String> getKeys()
  	   {
  		  return BodyListActive.keys();
  	   }
  	   
 	   public int sizeActive()
	   {
	   		return BodyListActive.size();
	   }
 	   
 	 public int sizeInActive()
	   {
	   		return BodyListInActive.size();
	   }
 }
