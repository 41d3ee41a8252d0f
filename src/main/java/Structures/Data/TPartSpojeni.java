package Structures.Data;

/**
 * A value of -1 or null marks a field not yet filled in.
 */
public class TPartSpojeni {
	   //Odjezd
	   public int odjezd = -1;
	   //Prijezd
	   public int prijezd = -1;
	   //Odjezd as the text
	   public String text_odjezd = null;
	   //Prijezd as the text
	   public String text_prijezd = null;
	   //Code linky
	   public String c_linky = null;
	   //Nazev linky
	   public String nazev_linky = null;
	   //Number of transports type
	   public int typ_dopravy = -1;
	   //Z station
	   public TZastavka od_zastavky =  null;
	   //Do station
	   public TZastavka do_zastavky = null;
	   //Id smeru
	   public int smer = -1;
	   //Spoj
	   public TSpoj spoj = null;
 }
