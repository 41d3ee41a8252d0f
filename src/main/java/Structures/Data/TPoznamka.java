package Structures.Data;

/**
 * Codes are combined by bitwise OR in TKalendarItem.getCodePoznamky.
 */
public class TPoznamka {
	   //ID of the poznamka
	   public int id_poznamky;
	   //Text of the poznamka
	   public String oznaceni_poznamky = null;
   	   //Popis of the poznamka
	   public String popis_poznamky = null;
	   //Flags
	   public boolean casova = false;
	   public boolean zobrazovat = false;
	   //Pictogram index
	   public int pictogram = -1;
	   //Code of poznamka
	   public long code = 0;
	 }
