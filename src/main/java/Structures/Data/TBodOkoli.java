package Structures.Data;

/**
 * nazev and adresa stay null, and lat and lng stay 0.0, until set.
 */
public class TBodOkoli {
	   //Identifikace showed in list
	   public String nazev = null;
	   //Location point
 	   public String adresa = null;
 	   //Latitude
 	   public double lat;
 	   //Longtitude
 	   public double lng;
 	 }
