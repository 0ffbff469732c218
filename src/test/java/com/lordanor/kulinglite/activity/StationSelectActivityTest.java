/*
 * Tests the station picker: its two tabs are labelled, the map tab places a marker for each
 * station with a location and frames them all, and clicking a marker's info window finishes the
 * activity with RESULT_OK and the chosen station's JSON under "WeatherStation".
 */
package com.lordanor.kulinglite.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TabHost;

import com.google.android.gms.maps.model.Marker;
import com.lordanor.kulinglite.Host;
import com.lordanor.kulinglite.fragment.KulingMapFragment;
import com.lordanor.kulinglite.observation.WeatherStation;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTabHost;

@RunWith(RobolectricTestRunner.class)
public class StationSelectActivityTest {

	@Test
	public void mapTabMarksEveryLocatedStationAndReturnsTheChosenOne() throws Exception {
		StationSelectActivity activity = Robolectric.buildActivity(StationSelectActivity.class).setup().get();
		TabHost tabHost = (TabHost) activity.findViewById(android.R.id.tabhost);
		ShadowTabHost tabs = shadowOf(tabHost);
		assertEquals("Lista", shadowOf(tabs.getSpecByTag("list")).getIndicatorLabel());
		assertEquals("Karta", shadowOf(tabs.getSpecByTag("map")).getIndicatorLabel());

		tabHost.setCurrentTabByTag("map");
		// Switching to the map tab adds the map fragment; idling lets its map setup run before the
		// markers are counted.
		Host.idle();
		KulingMapFragment map = (KulingMapFragment) activity.getSupportFragmentManager().findFragmentByTag("map");
		// Seven stations of the SMHI areas have a location; the DMI ones have none.
		assertEquals(7, map.map.markers.size());
		// The camera takes in all of them: Måseskär is the southernmost, Svenska Högarna the eastmost.
		assertEquals(58.0939, map.map.camera.bounds.southwest.latitude, 1e-9);
		assertEquals(19.5020, map.map.camera.bounds.northeast.longitude, 1e-9);

		// Finds the marker by title; if none matched, landsort would stay null and the click below
		// would get null.
		Marker landsort = null;
		for (Marker marker : map.map.markers) {
			if (marker.getTitle().equals("Landsort")) {
				landsort = marker;
			}
		}
		// Stands in for a user tapping the marker's info window, which chooses that station.
		map.onInfoWindowClick(landsort);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// The result is parsed back into a WeatherStation to check that name and location survive
		// the round trip.
		WeatherStation chosen = new WeatherStation(new JSONObject(shadowOf(activity).getResultIntent().getStringExtra("WeatherStation")));
		assertEquals("Landsort", chosen.getName());
		assertEquals(58.7406, chosen.getLocation().getLatitude(), 1e-9);
	}
}
