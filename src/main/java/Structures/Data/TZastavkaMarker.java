/*
 * Pairs a stop id with its Google Maps marker.
 */
package Structures.Data;

import com.google.android.gms.maps.model.Marker;

public class TZastavkaMarker {
    public int id_zastavky;
    public Marker marker;
}
