/*
 * Stand-in for the Google Maps SDK (com.google.android.gms.maps.model), a map renderer no registry
 * here serves: a marker of a GoogleMap. While it is visible and not removed, it is a row of the
 * map's list, shown by its title.
 */
package com.google.android.gms.maps.model;

import android.widget.ArrayAdapter;

public class Marker {

	private String id;
	private MarkerOptions options;
	private ArrayAdapter<Marker> list;
	private boolean visible = true;

	public Marker(String id, MarkerOptions options, ArrayAdapter<Marker> list) {
		this.id = id;
		this.options = options;
		this.list = list;
	}

	public String getId() {
		return id;
	}

	public LatLng getPosition() {
		return options.position;
	}

	public void remove() {
		if (list != null) {
			list.remove(this);
		}
		list = null;
	}

	/** The list has no info windows: the marker's row already shows its title. */
	public void showInfoWindow() {
	}

	public void setVisible(boolean visible) {
		if ((list == null) || (visible == this.visible)) {
			return;
		}
		this.visible = visible;
		if (visible) {
			list.add(this);
		} else {
			list.remove(this);
		}
	}

	/** The text of the marker's row in the map's list. */
	@Override
	public String toString() {
		return options.title;
	}
}
