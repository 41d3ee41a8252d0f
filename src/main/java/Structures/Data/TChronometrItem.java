package Structures.Data;

/**
 * A value of -1 in either duration field means it was never set.
 */
public class TChronometrItem {
   		//Station code
  	   public int tarifni_cislo;
  	   //Station marker
  	   public boolean stavi = false;
  	   //Minutes
  	   public int doba_jizdy = -1;
  	   //Minutes first
  	   public int doba_jizdy_pocatek = -1;
  	   //End station marker
  	   public boolean konecna = false;
     }
