/*
 * Map fragment that shows one weather station or all stored stations as markers and reports a
 * tapped station back to its host activity. The station list is filled in onAttach, from a JSON
 * station in the arguments if one was given, otherwise from WeatherStationHandler. The Android
 * fragment lifecycle runs onAttach before onCreateView. onCreateView builds the map and registers
 * a load callback that draws the markers and moves the camera. One station gets a fixed box around
 * it. Several stations get a box that fits them all and a marker-to-station table. Info-window
 * clicks look up that table and send the station's JSON to the ActivityCommunicator.
 */
package com.lordanor.kulinglite.fragment;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lordanor.kulinglite.activity.ActivityCommunicator;
import com.lordanor.kulinglite.observation.WeatherStation;
import com.lordanor.kulinglite.observation.WeatherStationHandler;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class KulingMapFragment extends SupportMapFragment implements
		GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener {
	/**
	 * Set in createMap, so it stays null until onCreateView has run.
	 */
	public GoogleMap map;
	/**
	 * Built only by addStationsToMap, so it stays null for a single-station map; onInfoWindowClick
	 * relies on that.
	 */
	private HashMap<Marker, WeatherStation> stationHashMap;
	/**
	 * Must be filled before the map finishes loading, because the load callback reads it only
	 * then.
	 */
	private ArrayList<WeatherStation> stations = new ArrayList<WeatherStation>();
	private Context context;
	private ActivityCommunicator activityCommunicator;

	/**
	 * Creates a map fragment with a weatherstation
	 */
	public static KulingMapFragment newInstance(WeatherStation station) {
		// A null station leaves the fragment without arguments, so onAttach falls back to loading
		// every stored station.
		KulingMapFragment f = new KulingMapFragment();
		// Supply the station as an argument.
		if (station != null) {
			Bundle args = new Bundle();
			args.putString("WeatherStation", station.toJSON().toString());
			f.setArguments(args);
		}
		return f;
	}

	/**
	 * Create a fragment with all saved weatherstations
	 */
	public static KulingMapFragment newInstance() {
		KulingMapFragment f = new KulingMapFragment();
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = super.onCreateView(inflater, container, savedInstanceState);
		createMap();
		return root;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = getActivity();
		// The host activity must implement ActivityCommunicator, or this cast throws
		// ClassCastException.
		activityCommunicator = (ActivityCommunicator) context;
		if (getArguments() != null
				&& getArguments().getString("WeatherStation") != null) {
			// If parsing fails the stack trace is printed and the list stays empty, so the map
			// loads with no markers.
			try {
				JSONObject json = new JSONObject(
						getArguments().getString("WeatherStation"));
				addStation(new WeatherStation(json));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			addStations(WeatherStationHandler.getAllStations(getActivity()
					.getApplicationContext()));
		}
	}

	/**
	 * Creates the map
	 */
	public void createMap() {
		map = this.getMap();
		map.setOnMarkerClickListener(this);
		map.setMyLocationEnabled(true);
		map.setOnInfoWindowClickListener(this);
		// Drawing waits for the load callback because newLatLngBounds camera updates need the map
		// to be laid out first. An empty station list draws nothing.
		map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {
				if (stations.size() == 1) {
					addStationToMap(stations.get(0));
				} else if (stations.size() > 1) {
					addStationsToMap(stations);
				}
			}
		});
	}

	public void addStations(ArrayList<WeatherStation> stations) {
		// Assigns the caller's list itself rather than a copy, so later changes to it are seen by
		// the load callback.
		this.stations = stations;
	}

	public void addStation(WeatherStation station) {
		stations.add(station);
	}

	/**
	 * Here we zoom the map to show every weatherstation
	 */
	private void addStationsToMap(ArrayList<WeatherStation> arr) {
		// Clears older markers and starts a fresh table, so a marker from an earlier draw never
		// resolves to a station.
		map.clear();
		stationHashMap = new HashMap<Marker, WeatherStation>();
		// Extremes start at the opposite ends of the double range, so the first located station
		// sets all four values.
		double minLat = Double.MAX_VALUE;
		double maxLat = -Double.MAX_VALUE;
		double minLon = Double.MAX_VALUE;
		double maxLon = -Double.MAX_VALUE;
		for (int i = 0; i < arr.size(); i++) {
			WeatherStation station = arr.get(i);
			Location l = station.getLocation();
			if (l != null) {
				double latitude = l.getLatitude();
				double longitude = l.getLongitude();
				MarkerOptions markerOptions = new MarkerOptions()
						.position(new LatLng(latitude, longitude))
						.title(station.getName());
				Marker m = map.addMarker(markerOptions);
				stationHashMap.put(m, station);
				// Example: stations at (59, 18) and (57, 12) give a south-west corner of (57, 12)
				// and a north-east corner of (59, 18).
				maxLat = Math.max(latitude, maxLat);
				minLat = Math.min(latitude, minLat);
				maxLon = Math.max(longitude, maxLon);
				minLon = Math.min(longitude, minLon);
			}
		}
		LatLng Maximum = new LatLng(maxLat, maxLon);
		LatLng Minimum = new LatLng(minLat, minLon);
		LatLngBounds latlngbounds = new LatLngBounds(Minimum, Maximum);
		// Fits the computed box with 10 pixels of padding.
		map.animateCamera(CameraUpdateFactory.newLatLngBounds(latlngbounds, 10));
	}

	/**
	 * Here we zoom our map to show the weather station
	 */
	private void addStationToMap(WeatherStation station) {
		Location l = station.getLocation();
		if (l != null) {
			double latitude = l.getLatitude();
			double longitude = l.getLongitude();
			MarkerOptions markerOptions = new MarkerOptions().position(
					new LatLng(latitude, longitude)).title(station.getName());
			// This marker is not stored in stationHashMap, so its info window click does nothing.
			map.addMarker(markerOptions);
			// The box extends 2 degrees each way: a station at (59.3, 18.1) gives corners (57.3,
			// 16.1) and (61.3, 20.1).
			int mapZoom = 2;
			LatLng Maximum = new LatLng(latitude + mapZoom, longitude + mapZoom);
			LatLng Minimum = new LatLng(latitude - mapZoom, longitude - mapZoom);
			LatLngBounds latlngbounds = new LatLngBounds(Minimum, Maximum);
			map.animateCamera(CameraUpdateFactory.newLatLngBounds(latlngbounds,
					10));
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning false keeps the map's default marker behaviour, centring on the marker and
		// opening its info window.
		return false;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		// Markers of a single-station map are not tracked
		if (stationHashMap == null) {
			return;
		}
		// A marker not in the table, such as one left over from a cleared map, yields null and is
		// ignored.
		WeatherStation selectedStation = stationHashMap.get(marker);
		if (selectedStation == null) {
			return;
		}
		activityCommunicator.passDataToActivity(selectedStation.toJSON()
				.toString());
	}

}
