/*
 * Stand-in for the Google Maps SDK (com.google.android.gms.maps), a map renderer no registry here
 * serves. The map keeps its markers; SupportMapFragment shows the visible ones as a list of their
 * titles, and a tap on a title calls the marker click listener with that marker.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

public class GoogleMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	// ids count over all maps, so every marker's id is distinct
	private static int lastId = 0;

	private ArrayList<Marker> markers = new ArrayList<Marker>();
	final ArrayAdapter<Marker> shown;
	OnMarkerClickListener listener;

	GoogleMap(Context context) {
		shown = new ArrayAdapter<Marker>(context, android.R.layout.simple_list_item_1);
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker("m" + (lastId++), options, shown);
		markers.add(marker);
		shown.add(marker);
		return marker;
	}

	public void clear() {
		shown.clear();
		for (Marker marker : markers) {
			marker.remove();
		}
		markers.clear();
	}

	/** The list has no camera: the move is taken and nothing changes. */
	public void animateCamera(CameraUpdate update) {
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		this.listener = listener;
	}
}
