package Structures.Data;

/**
 * HH and MM stay -1 until set. HH is the grouping key in TSpoje.addSpoj.
 */
public class TSpoj {
	   //Spoj main id
	   public int id_spoje;
	   //Direction
	   public int smer;
	   //Minutes
	   public int MM = -1;
	   //Hours
	   public int HH = -1;
	   //Ref Chronometr
	   public TChronometr Chronometr = null;
	   //Time notes
	   public TPoznamky casove_poznamky = null;
	   //Route information
	   public TPoznamky spoj_poznamky = null;
	   //Route information
	   public TPoznChrono chrono_poznamky = null;
	   //Classification number  
	   public int tarif_konecna = -1;
	   //Code of spoj
	   public long code = 0;
}
