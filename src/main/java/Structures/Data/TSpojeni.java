package Structures.Data;

import java.util.ArrayList;

/**
 * PartSpoje stays null until the parts are assigned.
 */
public class TSpojeni {
 	   //id spoje
 	   public int cislo_spoje = -1;
 	   //id spojeni
 	   public int cislo_spojeni = 0;
 	   //Object collection
 	   public ArrayList<TPartSpojeni> PartSpoje = null;
  }
