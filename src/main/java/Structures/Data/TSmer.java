package Structures.Data;

/**
 * Plain holder for one direction of a line.
 */
public class TSmer {
	    //ID smeru
	   public int id_smeru;
	   //Popis smeru
	   public String popis_smeru;
	   //Number of spoje
	   public int pocet_spoju;
	   //Tarif cislo zastavky
	   public int tarif_cislo_zastavky;
  }
