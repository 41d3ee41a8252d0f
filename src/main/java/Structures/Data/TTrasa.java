package Structures.Data;

/**
 * tarifni_cislo stays -1, and the strings stay null, until set.
 */
public class TTrasa {
	   //Route Id
	   public int id_trasy;
	   //Station id
	   public int id_zastavky;
	   //Flag for A
	   public boolean staviA = false;
	   //Flag for B
	   public boolean staviB = false;
	   //Flag Prestup
	   public boolean prestup = false;
	   //Route station code 
	   public int tarifni_cislo = -1;
	   //Tariff zone of the station
	   public String pasmo = null;
	   //Station name for the route
	   public String nazev_zastavky = null;
  }
