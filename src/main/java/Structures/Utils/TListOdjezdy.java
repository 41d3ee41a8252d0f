/*
 * Plain record filled by the departure builders and read by the list widgets. It carries the
 * source trip and line objects together with their display values.
 */
package Structures.Utils;

import Structures.Data.TLinka;
import Structures.Data.TSpoj;
import Structures.Data.TZastavka;

/**
 * One departure row of the departure lists. HI marks the next departure from now.
 */
public class TListOdjezdy {
    public TSpoj spoj = null;
    public TLinka linka = null;
    public String id_linky = null;
    public String nazev_linky = "";
    // drawable id of the transport type
    public int typ_dopravy;
    /**
     * Departure hour and minute as numbers. textHHMM carries the same time as text.
     */
    public int HH;
    public int MM;
    public String textHHMM = "";
    public int id_smeru;
    public int tarifni_cislo = -1;
    public int id_spoje;
    public int id_chrono;
    public TZastavka konecna = null;
    public boolean HI = false;
    // transfer text shown with the line in the route list
    public String info = "";
}
