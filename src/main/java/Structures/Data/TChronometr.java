package Structures.Data;

import java.util.Hashtable;

 /**
  * Items are kept by course and also by insertion index. A repeated course replaces the entry in
  * the course table but adds a new index entry.
  */
 public class TChronometr {
  	   //Table records
  	   private Hashtable<String,TChronometrItem> ChronometrItemList = new Hashtable<String,TChronometrItem>();
  	   //Record indexes
  	   private Hashtable<String,TChronometrItem> ChronometrItemIndexesList = new Hashtable<String,TChronometrItem>();
  	   //ID of the chronometr
  	   public int id_chronometr;
  	   //##########################################################################
  	   //Methods
   		//Adding new object to the list
  	   public void addChronometrItem(TChronometrItem object, String course)
  	   {
  		   //Addint to the table
  		   ChronometrItemList.put(course, object);
  		   //Addint to the indexes table
  		   ChronometrItemIndexesList.put(Integer.toString(ChronometrItemIndexesList.size()), object);
  	   }
  	   //Get object from the list
  	   public TChronometrItem getChronometrItemById(String id)
  	   {
  		   return ChronometrItemList.get(id);
  	   }
  	   //Get object from indexes list
  	   public TChronometrItem getChronometrItemByIndex(int id)
  	   {
  		   return ChronometrItemIndexesList.get(Integer.toString(id));
  	   }
  	   //Get size of the Table
  	   public int size()
  	   {
  		   // Counts distinct courses, so it can be smaller than the number of index entries.
  		   return ChronometrItemList.size();
  	   }
  	   
  	   //get end station
   	   public int getKonecna()
   	   {
   		int result = -1;
   	    for(int i1=0;i1<ChronometrItemIndexesList.size();i1++)
	    {
	        // String.valueOf matches the Integer.toString keys used when adding.
	        if (ChronometrItemIndexesList.get(String.valueOf(i1)).konecna == true) result = ChronometrItemIndexesList.get(String.valueOf(i1)).tarifni_cislo;
	    }	   
   		return result;
   	   }
     }
