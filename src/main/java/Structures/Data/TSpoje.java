/*
 * Keeps TSpoj trips in two views: a flat list in insertion order, and groups keyed by the trip's
 * HH value, each numbered in insertion order from 0.
 */
package Structures.Data;

import java.util.Hashtable;

public class TSpoje {
	  //Spoje declaration
	  private Hashtable<String,TSpoj> SpojeListIndexes = new Hashtable<String,TSpoj>();
	  /**
	   * Outer key is HH. Inner keys run 0,1,2... per HH, in the order trips were added.
	   */
	  private Hashtable<Integer,Hashtable<Integer,TSpoj>> SpojeByHH = new Hashtable<Integer,Hashtable<Integer,TSpoj>>();
	  /**
	   * Scratch reference reused by addSpoj, and it keeps pointing at the last group written.
	   */
	  private Hashtable<Integer,TSpoj> ItemSpojeByHH;
	  //##########################################################################

	  //Methods
	  //Add new object
	  public void addSpoj(TSpoj object, int id_spoje)
	  {
		  SpojeListIndexes.put(Integer.toString(SpojeListIndexes.size()), object);
		  
		  // Creates the group on the first trip with this HH. HH is read when the trip is added,
		  // so later changes to it don't regroup the trip. Example with HH 6, 6, 7: group 6 gets
		  // keys 0 and 1, and group 7 gets 0.
		  if (SpojeByHH.get(object.HH) == null)
		  {
			 ItemSpojeByHH= new Hashtable<Integer,TSpoj>();
			 SpojeByHH.put(object.HH, ItemSpojeByHH);
		  }
		  ItemSpojeByHH= SpojeByHH.get(object.HH);
		  ItemSpojeByHH.put(ItemSpojeByHH.size(), object);
	 }
	  //Get from table
	  public TSpoj getSpojByIndex(int id)
	  {
		  return SpojeListIndexes.get(Integer.toString(id));
	  }
	  public TSpoj getSpojHHByIndex(int HH,int id)
	  {
		  // Returns null for an HH with no trips, and the inner get is also null for an index past
		  // the group's end.
		  if (SpojeByHH.get(HH) == null)
		  {
			  return null;
		  }	  
		  return SpojeByHH.get(HH).get(id);
	  }
	  //Get size of the table
	  public int size()
	  {
		  return SpojeListIndexes.size();
	  }
	  
	  /**
	   * Counts distinct HH values seen, not trips.
	   */
	  public int sizeHH()
	  {
		  return SpojeByHH.size();
	  }
	  
	  public int sizeItemsHH(int HH)
	  {
		  int result = 0;
		  if(SpojeByHH.get(HH) == null)
		  {
			  return result;
		  }
		  result = SpojeByHH.get(HH).size();
		  return result;
	  }
 }
