/*
 * Keeps map markers under an integer stop key and under an insertion index. Clear empties both
 * tables, so indexes start again at 0.
 */
package Structures.Data;

import com.google.android.gms.maps.model.Marker;

import java.util.Hashtable;

public class TZastavkyMarker {
    private Hashtable<Integer,Marker> ZastavkyIndexes = new Hashtable<Integer,Marker>();
    private Hashtable<Integer,Marker> ZastavkyList = new Hashtable<Integer,Marker>();

    public void addZastavka(Integer key, Marker zastavka) {
        ZastavkyList.put(key,zastavka);
        ZastavkyIndexes.put(ZastavkyIndexes.size(),zastavka);
    }
    public Marker getZastavkaById(Integer id) {
        // Hashtable rejects a null key with a NullPointerException, and that exception becomes a
        // null result here.
        try {
            return ZastavkyList.get(id);
        } catch (Exception e) {
            return null;
        }
    }

    public Marker getZastavkaByIndex(int index) {
        return ZastavkyIndexes.get(index);
    }

    public int size() {
        return ZastavkyList.size();
    }

    public void Clear() {
        ZastavkyIndexes.clear();
        ZastavkyList.clear();
    }
}
