/*
 * Stand-in for the Google Maps SDK (com.google.android.gms.maps), a map renderer no registry here
 * serves: the callback that receives a SupportMapFragment's GoogleMap.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
	void onMapReady(GoogleMap googleMap);
}
