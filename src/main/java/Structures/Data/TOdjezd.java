package Structures.Data;

/**
 * tarifni_cislo and doba_jizdy_pocatek stay -1, and the reference fields stay null, until
 * assigned.
 */
public class TOdjezd {
	   //Link id
	   public String id_linky = null;
	   //Spoj
	   public TSpoj spoj = null;
	   //Chronometr id
	   public int id_chrono;
	   //Direction id
	   public int id_smeru;
	   //Spoj id
	   public int id_spoje;
	   //Link object
	   public TLinka linka = null;
	   //Name of the link
	   public String nazev_linky = null;
	   //Hours
	   public int HH;
	   //Minutes
	   public int MM;
	   //First hours absolute
	   public int doba_jizdy_pocatek = -1;
	   //Lines with notes
	   public String textHHMM = "";
	   //TARIF of the destination
	   public int tarifni_cislo = -1;
	   //Object of destination
	   public TZastavka konecna = null;
	   //Number of transports type
	   public int typ_dopravy;
	   //Flag
	   public boolean HI = false;
	 }
