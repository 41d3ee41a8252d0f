/*
 * Holds one stop, with its identity, display data and notes. It keeps the lines serving it in two
 * tables, one by key and one by insertion order, which addLinka fills together. It also carries
 * per-stop route search fields that TZastavky.resetSpojeni puts back to their declared defaults.
 */
package Structures.Data;

import java.util.Hashtable;

public class TZastavka {
    public int id_zastavky;

    public String nazev_zastavky = null;

    public boolean pref_prestup = false;

    public String  loca = null;
    public String  locb = null;

    public TPoznamky Poznamky = null;

    public Hashtable<Integer,TLinka> LinkyZeZastavkyIndexes = null;
    public Hashtable<String,TLinka> LinkyZeZastavky = null;

    public TZastavka odZastavky = null;
    public int vaha = 99999;
    public int prijezd = -1;
    public int odjezd = -1;
    public int pocet_prestupu = 0;
    public TLinka odjezd_linka = null;
    public THrana Hrana  = null;

    /**
     * Both tables are created on the first call. The index is the keyed table's size after the
     * put, so a repeated key leaves the size unchanged and the new line overwrites the last index
     * slot.
     */
    public void addLinka(TLinka linka, String key) {
        if (LinkyZeZastavky==null) {
            LinkyZeZastavkyIndexes = new Hashtable<Integer, TLinka>();
            LinkyZeZastavky = new Hashtable<String, TLinka>();
        }
        LinkyZeZastavky.put(key,linka);
        LinkyZeZastavkyIndexes.put(LinkyZeZastavky.size()-1,linka);
    }

    /**
     * LinkyZeZastavky stays null until the first addLinka, so this method and size() need that
     * call first; getLinkaByIndex returns null instead.
     */
    public TLinka getLinkaById(String id) {
        return LinkyZeZastavky.get(id);
    }

    public TLinka getLinkaByIndex(int index) {
        if (LinkyZeZastavkyIndexes!=null)
            return LinkyZeZastavkyIndexes.get(index);
        else
            return null;
    }


    public int size() {
        return LinkyZeZastavky.size();
    }


}
