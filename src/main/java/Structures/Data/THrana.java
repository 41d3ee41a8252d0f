package Structures.Data;

/**
 * Directed edge between stops. id_smeru stays -1, and both times stay 0, until filled in.
 */
public class THrana {
	   //0- tarifOD 1-tarifDO
	   public int tarifOD;
	   public int tarifDO;
	   //Station name from ...
	   public TZastavka ZastavkaOD = null;
	   //Station name to ...
	   public TZastavka ZastavkaDO = null;
	   //Direction
	   public int id_smeru = -1;
	   //Route from station to station 
	   public int doba_jizdy;
	   //Begin station time
	   public int startCas = 0;
	   //End station time
	   public int endCas = 0;
	   //Reference to the linka
	   public TLinka linka = null;
	   //Spoj
	   public TSpoj spoj;
	   //Id chronometr
	   public int id_chrono;
}
