/*
 * Stand-in for Google Maps' GoogleMap, which is not served here. It draws nothing: it keeps the
 * markers and the last camera update it is given, so that a run can read them.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	/** The map's view: empty, as nothing is drawn. */
	final View view;
	public final List<Marker> markers = new ArrayList<Marker>();
	public CameraUpdate camera;

	GoogleMap(Context context) {
		view = new FrameLayout(context);
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public void clear() {
		markers.clear();
	}

	public void animateCamera(CameraUpdate update) {
		camera = update;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	/** The map has loaded once its view is attached. */
	public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
		view.post(new Runnable() {
			@Override
			public void run() {
				callback.onMapLoaded();
			}
		});
	}
}
