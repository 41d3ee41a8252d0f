/*
 * Stand-in for the Google Maps SDK (com.google.android.gms.maps), a map renderer no registry here
 * serves: makes camera moves for GoogleMap.animateCamera.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdateFactory {

	/**
	 * Works before any map exists, unlike the Maps SDK, whose factory throws until the map library
	 * has been initialized.
	 */
	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
		return new CameraUpdate(latLng, zoom);
	}
}
