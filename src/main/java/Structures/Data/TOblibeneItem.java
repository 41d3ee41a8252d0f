package Structures.Data;

import Structures.Utils.TDateTime;

/**
 * A value of -1 marks an unset index. type_connection 0 is the default connection type.
 */
public class TOblibeneItem {
	   //Link code
	   public String linka = null;
	   //Route index
	   public int trasa = -1;
	   //Smer index
	   public int smer = -1;
	   //Lines with notes
	   public String text = "";
	   //Current day
	   public TDateTime datum = null;
	   //Index
	   public int location = -1;
	   //used packet
	   public int packet = -1;
	   //Type of the connection: 0 / 1 for location
	   public int type_connection = 0;
	 }
