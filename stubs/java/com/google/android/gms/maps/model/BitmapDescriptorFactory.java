/*
 * Stand-in for the Google Maps SDK (com.google.android.gms.maps.model), a map renderer no registry
 * here serves: makes the default marker icon in a given hue (degrees on the colour wheel).
 */
package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory {

	public static final float HUE_RED = 0f;
	public static final float HUE_BLUE = 240f;

	public static BitmapDescriptor defaultMarker(float hue) {
		return new BitmapDescriptor(hue);
	}
}
