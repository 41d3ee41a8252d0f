/*
 * Stores stops under a caller key and also under a running index. Callers can look a stop up or
 * walk all stops in insertion order, and resetSpojeni uses that order to clear every stop's search
 * fields.
 */
package Structures.Data;

import java.util.Hashtable;

public class TZastavky {
    private Hashtable<String,TZastavka> ZastavkyIndexes = new Hashtable<String,TZastavka>();
    private Hashtable<String,TZastavka> ZastavkyList = new Hashtable<String,TZastavka>();

    public void addZastavka(TZastavka zastavka, String key) {
        ZastavkyList.put(key,zastavka);
        // The index key is the decimal string of the current index count, so indexes run 0, 1, 2
        // even when a caller key repeats; in that case size() reports fewer stops than there are
        // indexes.
        ZastavkyIndexes.put(Integer.toString(ZastavkyIndexes.size()),zastavka);
    }
    public TZastavka getZastavkaById(String id) {
        return ZastavkyList.get(id);
    }

    public TZastavka getZastavkaByIndex(int index) {
        return ZastavkyIndexes.get(Integer.toString(index));
    }

    public int size() {
        return ZastavkyList.size();
    }

    public void resetSpojeni() {
        for (int i=0;i<ZastavkyIndexes.size();i++) {
            ZastavkyIndexes.get(Integer.toString(i)).odZastavky = null;
            ZastavkyIndexes.get(Integer.toString(i)).vaha = 99999;
            ZastavkyIndexes.get(Integer.toString(i)).pocet_prestupu = 0;
            ZastavkyIndexes.get(Integer.toString(i)).prijezd = -1;
            ZastavkyIndexes.get(Integer.toString(i)).odjezd = -1;
            ZastavkyIndexes.get(Integer.toString(i)).odjezd_linka = null;
            ZastavkyIndexes.get(Integer.toString(i)).Hrana = null;
        }
    }
}
