/*
 * Works like TZastavky but uses integer index keys and has no reset. Indexes come from the running
 * count, so a repeated string key takes a new index while size() stays the same.
 */
package Structures.Data;

import java.util.Hashtable;

public class TZastavkyOkoli {
    private Hashtable<Integer,TZastavka> ZastavkyIndexes = new Hashtable<Integer,TZastavka>();
    private Hashtable<String,TZastavka> ZastavkyList = new Hashtable<String,TZastavka>();

    public void addZastavka(TZastavka zastavka, String key) {
        ZastavkyList.put(key,zastavka);
        ZastavkyIndexes.put(ZastavkyIndexes.size(),zastavka);
    }
    public TZastavka getZastavkaById(String id) {
        try {
            return ZastavkyList.get(id);
        } catch (Exception e) {
            return null;
        }
    }

    public TZastavka getZastavkaByIndex(int index) {
        return ZastavkyIndexes.get(index);
    }

    public int size() {
        return ZastavkyList.size();
    }

}
