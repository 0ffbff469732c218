/*
 * Builds an expandable list of the bundled stations, grouped by area, from
 * WeatherStationHandler.getAllAreas. Each area and each station becomes a one-entry map under the
 * key "name", the data shape that SimpleExpandableListAdapter binds to text1. The adapter's groups
 * and children are built in the same order as the areas list, and a child click relies on that
 * order to find the station again by position and pass its JSON to the host.
 */
package com.lordanor.kulinglite.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;

import com.lordanor.kulinglite.activity.ActivityCommunicator;
import com.lordanor.kulinglite.observation.WeatherStation;
import com.lordanor.kulinglite.observation.WeatherStationArea;
import com.lordanor.kulinglite.observation.WeatherStationHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Lists every bundled station under its area's name. Tapping a station passes its JSON to the host
 * activity, which must implement ActivityCommunicator.
 */
public class StationListFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Final so the click listener can capture it; the listener indexes this same list, so it
		// must not be rebuilt or reordered after the adapter data is made from it.
		final ArrayList<WeatherStationArea> areas = WeatherStationHandler.getAllAreas(getActivity());
		List<Map<String, String>> areaNames = new ArrayList<Map<String, String>>();
		List<List<Map<String, String>>> stationNames = new ArrayList<List<Map<String, String>>>();
		for (WeatherStationArea area : areas) {
			// The key "name" must match the from array below, or the rows bind no text.
			areaNames.add(Collections.singletonMap("name", area.getName()));
			List<Map<String, String>> names = new ArrayList<Map<String, String>>();
			for (WeatherStation station : area.getStations()) {
				names.add(Collections.singletonMap("name", station.getName()));
			}
			// One child list per area, added right after its group, so group i's children are
			// exactly areas.get(i)'s stations.
			stationNames.add(names);
		}

		ExpandableListView list = new ExpandableListView(getActivity());
		String[] from = { "name" };
		int[] to = { android.R.id.text1 };
		list.setAdapter(new SimpleExpandableListAdapter(getActivity(),
				areaNames, android.R.layout.simple_expandable_list_item_1, from, to,
				stationNames, android.R.layout.simple_list_item_1, from, to));
		list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Positions map straight back into areas, e.g. group 1, child 0 is the first
				// station of the second area.
				WeatherStation station = areas.get(groupPosition).getStations().get(childPosition);
				((ActivityCommunicator) getActivity()).passDataToActivity(station.toJSON().toString());
				// True marks the click as handled.
				return true;
			}
		});
		// The list is the whole view; nothing is inflated, so inflater and container go unused.
		return list;
	}
}
