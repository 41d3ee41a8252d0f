/*
 * Stand-in for the Google Maps SDK (com.google.android.gms.maps.model), a map renderer no registry
 * here serves: a marker's icon, here just the hue of the default marker.
 */
package com.google.android.gms.maps.model;

public class BitmapDescriptor {

	final float hue;

	BitmapDescriptor(float hue) {
		this.hue = hue;
	}
}
