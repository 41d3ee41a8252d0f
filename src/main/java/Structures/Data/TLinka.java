package Structures.Data;

import Structures.Utils.TDateTime;

public class TLinka {
	   //ID linka
	   public String id_linky;
	   //Nazev linky
	   public String nazev_linky;
	   //Flags
	   public boolean special = false;
	   public boolean jedeA = false;
	   public boolean jedeB = false;
	   //Day of start
	   public TDateTime platnost_od;
	   //Day of end
	   public TDateTime platnost_do;
	   //Pojemna chronometru to link stations
	   public int index_chrono;
	   //Pojemna to spoje
	   public int index_spoje;
	   //Direction A
	   public String smerA = null;
	   //Direction B
	   public String smerB = null;
	   //Number of transports type
	   public int typ_dopravy;
	   //References to the directions
	   public TSmery Smery = null;
	   //References to the Trasy
	   public TTrasy Trasy = null;
	   //References to the chronometr objects
	   public TChrono[] Chrono = null;
	   //References to the spoje
	   public TSpoje[] Spoje = null;
	   
	   //Methods
	   //Check for valid of the linka
	   public boolean isValid(short Year, byte Month, byte Day, int checkDate)
	   {
	        boolean result = true;
	        if (checkDate == 0)
	        {
	        	//Special linka valid everytime
	        	if (special == false)
	        	{
	            // Maps a date to Year*372 + Month*31 + Day. This keeps the order because Day stays
	            // within 1..31. For example, Year 10, Month 3, Day 15 gives 3720 + 93 + 15 = 3828.
	            int D1 = ((platnost_od.Year * 12 * 31) + (platnost_od.Month * 31) + platnost_od.Day);
	            int D2 = ((platnost_do.Year * 12 * 31) + (platnost_do.Month * 31) + platnost_do.Day);
	            int D3 = ((Year * 12 * 31) + (Month * 31) + Day);
	            // Both bounds are inclusive.
	            if ((D1 > D3) || (D2 < D3)) result=false;
	        	}    	
	        }
	    	return result;
	    }
	   
	 }
