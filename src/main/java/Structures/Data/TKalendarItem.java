package Structures.Data;

import Structures.Utils.TDateTime;

public class TKalendarItem {
	   //ID of the date item
	   public String id_datum;
	   //Date
	   public TDateTime Datum;
	   //Notes object
	   public TPoznamky VarChrono = null;
	   //Get notes
	   public long getCodePoznamky()
	   {
		   long code = 0;
		   if (VarChrono != null)
		   {
			   for(int i1=0;i1<VarChrono.size();i1++)
			   {
		   			code = code | VarChrono.getPoznamkaByIndex(i1).code;
			   }		   
		   }	
		   return code;
	   }
	 }
