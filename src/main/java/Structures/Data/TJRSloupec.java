/*
 * Column record with a string id, a name, and a TPoznamky set that stays null until assigned.
 */
package Structures.Data;

public class TJRSloupec {
	   public String id_sloupce;
	   public String nazev_sloupce;
	   public TPoznamky VarChrono = null;
	 }
