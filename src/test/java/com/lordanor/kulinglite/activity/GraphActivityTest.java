/*
 * Tests GraphActivity as a widget tap opens it: each test configures a widget through Host, taps
 * it and builds the activity from the intent the tap started. They check the header and summary
 * text, the graph URL the WebView loads for the station and its provider, whether the map layout
 * shows, the map's marker and camera, and where the settings, about and update menu items lead.
 */
package com.lordanor.kulinglite.activity;

import static android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.lordanor.kulinglite.Config;
import com.lordanor.kulinglite.Host;
import com.lordanor.kulinglite.R;
import com.lordanor.kulinglite.fragment.KulingMapFragment;
import com.lordanor.kulinglite.observation.WeatherStationHandler;
import com.lordanor.kulinglite.observation.WidgetSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GraphActivityTest {
	private final Context app = Host.context();

	@Before
	public void startApi() throws Exception {
		// Host keeps the server in a static field, so only the first test's call starts it and
		// later tests reuse it.
		Host.api();
	}

	/** Configures a widget on the station and opens what its tap opens. */
	private GraphActivity openFromWidget(String station) throws Exception {
		// The id 0 is replaced by configureWidget, which sets the placed widget's id on the
		// settings before passing them to Preferences.
		WidgetSettings settings = new WidgetSettings(0);
		settings.setStation(WeatherStationHandler.getStation(app, station));
		// configureWidget returns the new widget's id; tapWidget returns the intent its click
		// started, carrying the "WidgetSettings" extra.
		Intent tap = Host.tapWidget(Host.configureWidget(settings));
		return Robolectric.buildActivity(GraphActivity.class, tap).setup().get();
	}

	/**
	 * getMapAsync answers through a callback, so the map is caught in a one-slot array, which the
	 * lambda may write; Host.idle runs the main looper so the callback has fired before the slot
	 * is read, otherwise it would still be null.
	 */
	private static GoogleMap mapOf(MapFragment fragment) {
		final GoogleMap[] map = new GoogleMap[1];
		fragment.getMapAsync(googleMap -> map[0] = googleMap);
		Host.idle();
		return map[0];
	}

	@Test
	public void widgetTapShowsTheStationSummaryGraphAndMap() throws Exception {
		GraphActivity graph = openFromWidget("Kuggören");

		assertEquals("Kuggören", Host.text(graph, R.id.graphics_header));
		assertEquals(app.getString(R.string.graph_detail_info), Host.text(graph, R.id.graphics_detail));
		// The summary names the direction of the widget's arrow (southwest, 225 degrees).
		assertEquals("Medelvind: 9.1 m/s\nByvind: 13.2 m/s\nVind riktning: southwest\nTemperatur: 2.4 \u00b0C\n"
				+ "Fuktighet: 90.0%\nSikt: 18000.0 m\nStationshöjd: 5.0 m\n\nUppdaterad: 2026-12-16 12:00\n",
				Host.text(graph, R.id.graphics_station_details));
		WebView web = (WebView) graph.findViewById(R.id.graphics_webview);
		// The station name is percent-encoded as UTF-8 and the provider is its lower-case name.
		assertEquals(Config.API_BASE_URL + "/graph?station=Kugg%C3%B6ren&provider=smhi", shadowOf(web).getLastLoadedUrl());
		assertEquals(View.VISIBLE, graph.findViewById(R.id.mapLayout).getVisibility());

		// The map here is a framework MapFragment, so it is found through getFragmentManager, not
		// the support manager.
		GoogleMap map = mapOf((MapFragment) graph.getFragmentManager().findFragmentById(R.id.map));
		assertEquals("Kuggören", map.markers.get(0).getTitle());
		assertEquals(61.6997, map.camera.target.latitude, 1e-9);

		graph.findViewById(R.id.map_button).performClick();
		// The map button starts MapActivity; the recorded intent is then used to build that
		// activity.
		Intent mapIntent = shadowOf(graph).getNextStartedActivity();
		assertEquals(MapActivity.class.getName(), mapIntent.getComponent().getClassName());
		MapActivity mapActivity = Robolectric.buildActivity(MapActivity.class, mapIntent).setup().get();
		// Lets the map fragment's asynchronous setup finish before its markers are read.
		Host.idle();
		KulingMapFragment stationMap = (KulingMapFragment) mapActivity.getSupportFragmentManager().findFragmentById(android.R.id.content);
		// The extra holds a single station, so MapActivity uses the one-station map and shows
		// exactly one marker.
		assertEquals(1, stationMap.map.markers.size());
		assertEquals("Kuggören", stationMap.map.markers.get(0).getTitle());
	}

	@Test
	public void dmiStationIsAskedForByNumberAndHasNoMap() throws Exception {
		GraphActivity graph = openFromWidget("Drogden Fyr");

		assertTrue(Host.text(graph, R.id.graphics_station_details).startsWith("Medelvind: 6.0 m/s\nByvind: 9.1 m/s\nVind riktning: northwest\n"));
		WebView web = (WebView) graph.findViewById(R.id.graphics_webview);
		// A DMI station is asked for by its number, not its name.
		assertEquals(Config.API_BASE_URL + "/graph?station=6183&provider=dmi", shadowOf(web).getLastLoadedUrl());
		assertEquals(View.GONE, graph.findViewById(R.id.mapLayout).getVisibility());

		// Opened with the settings alone, the screen still follows the station's provider.
		Intent settingsOnly = new Intent(app, GraphActivity.class).putExtra("WidgetSettings",
				graph.getIntent().getStringExtra("WidgetSettings"));
		// An intent with the settings but no widget id still shows the station and hides the map.
		graph = Robolectric.buildActivity(GraphActivity.class, settingsOnly).setup().get();
		assertEquals("Drogden Fyr", Host.text(graph, R.id.graphics_header));
		assertEquals(View.GONE, graph.findViewById(R.id.mapLayout).getVisibility());
	}

	@Test
	public void menuOpensSettingsAndInfoAndUpdatesTheWidget() throws Exception {
		// Null settings leave the widget on Preferences' defaults.
		int id = Host.configureWidget(null);
		Intent tap = Host.tapWidget(id);

		GraphActivity graph = Robolectric.buildActivity(GraphActivity.class, tap).setup().get();
		ShadowActivity shadow = shadowOf(graph);
		shadow.clickMenuItem(GraphActivity.SETTINGS_ID);
		Intent settings = shadow.getNextStartedActivity();
		assertEquals(Preferences.class.getName(), settings.getComponent().getClassName());
		// The settings screen gets the tap's settings unchanged and the widget's id.
		assertEquals(tap.getStringExtra("WidgetSettings"), settings.getStringExtra("WidgetSettings"));
		assertEquals(id, settings.getIntExtra(EXTRA_APPWIDGET_ID, -1));
		assertTrue(graph.isFinishing());

		graph = Robolectric.buildActivity(GraphActivity.class, tap).setup().get();
		shadowOf(graph).clickMenuItem(GraphActivity.ABOUT_ID);
		assertEquals(InfoActivity.class.getName(), shadowOf(graph).getNextStartedActivity().getComponent().getClassName());
		assertTrue(graph.isFinishing());

		// The rate is stored in seconds under "UpdateRate-" plus the id; the update menu item
		// re-arms the alarm from it, so 600 seconds becomes an interval of 600 * 1000 ms.
		app.getSharedPreferences("KulingPrefs", Context.MODE_PRIVATE).edit().putInt("UpdateRate-" + id, 600).commit();
		graph = Robolectric.buildActivity(GraphActivity.class, tap).setup().get();
		shadowOf(graph).clickMenuItem(GraphActivity.UPDATE_ID);
		assertEquals(600 * 1000, Host.alarmFor(id).interval);
		assertEquals(Activity.RESULT_OK, shadowOf(graph).getResultCode());
		assertTrue(graph.isFinishing());
	}
}
