/*
 * Stand-in for the Google Maps SDK (com.google.android.gms.maps), a map renderer no registry here
 * serves. A support-library Fragment whose view is a plain list of the map's marker titles; a tap
 * on a title is a tap on that marker. getMapAsync hands the map over later on the main thread.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

public class SupportMapFragment extends Fragment {

	private GoogleMap map;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		map = new GoogleMap(getContext());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView list = new ListView(inflater.getContext());
		list.setAdapter(map.shown);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (map.listener != null) {
					// The listener's return value is ignored, unlike the Maps SDK, where false
					// also centres the camera on the marker and opens its info window.
					map.listener.onMarkerClick(map.shown.getItem(position));
				}
			}
		});
		return list;
	}

	public void getMapAsync(final OnMapReadyCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onMapReady(map);
			}
		});
	}
}
