package com.lordanor.kulinglite.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.lordanor.kulinglite.fragment.KulingMapFragment;
import com.lordanor.kulinglite.observation.WeatherStation;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Shows the stations of the "WeatherStation" extra, a JSON array, on a map. One station gets a map
 * of its own; otherwise the map shows every bundled station.
 */
public class MapActivity extends FragmentActivity implements ActivityCommunicator {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			return;
		}
		KulingMapFragment fragment = KulingMapFragment.newInstance();
		try {
			JSONArray stations = new JSONArray(getIntent().getStringExtra("WeatherStation"));
			if (stations.length() == 1) {
				fragment = KulingMapFragment.newInstance(new WeatherStation(stations.getJSONObject(0)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, fragment).commit();
	}

	@Override
	public void passDataToActivity(String station) {
		// A chosen station needs no more map.
		finish();
	}
}
