/*
 * Shows details for one widget's weather station. onCreate reads the widget id, a WidgetSettings
 * JSON string and an Observation JSON string from the intent extras. It then fills the header and
 * detail texts, loads a server-rendered graph into a WebView and requests the map asynchronously.
 * onMapReady later centres that map on the station and adds a marker, reading the same settings
 * field that onCreate filled. The options menu opens Preferences with the current settings, opens
 * InfoActivity, or reschedules the widget's repeating update broadcast, and each of these choices
 * finishes this activity.
 */
package com.lordanor.kulinglite.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordanor.kulinglite.AnalyticsApplication;
import com.lordanor.kulinglite.Config;
import com.lordanor.kulinglite.R;
import com.lordanor.kulinglite.observation.Observation;
import com.lordanor.kulinglite.observation.WeatherProvider;
import com.lordanor.kulinglite.observation.WeatherStation;
import com.lordanor.kulinglite.observation.WidgetSettings;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphActivity  extends 
FragmentActivity implements OnMapReadyCallback
{
	/**
	 * Stays INVALID_APPWIDGET_ID when the launching intent carries no widget id, which makes the
	 * Update menu item skip scheduling.
	 */
	private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	
	/**
	 * Both are set only from intent extras in onCreate; either stays null when its extra is absent
	 * or fails to parse as JSON.
	 */
	WidgetSettings settings = null;
	Observation observation = null;
	
	/**
	 * Menu.FIRST plus 0, 1 and 2 gives the three menu items distinct ids, which
	 * onOptionsItemSelected switches on.
	 */
	public static final int SETTINGS_ID = Menu.FIRST;
	public static final int ABOUT_ID = Menu.FIRST+1;
	public static final int UPDATE_ID = Menu.FIRST+2;
	
	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		AnalyticsApplication application = (AnalyticsApplication)
		getApplication();
		Tracker mTracker = application.getDefaultTracker();
		mTracker.setScreenName("StationDetails");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		setContentView(R.layout.graph);
		
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			appWidgetId = extras.getInt(
					AppWidgetManager.EXTRA_APPWIDGET_ID, 
					AppWidgetManager.INVALID_APPWIDGET_ID);
			
			// Sets RESULT_CANCELED with the widget id up front, so leaving this screen without
			// choosing Update returns a cancel to the caller; the Update branch overrides it with
			// RESULT_OK.
			Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            setResult(RESULT_CANCELED, resultValue);

			// A parse failure only prints the stack trace and leaves settings null, which skips
			// the whole station block below.
			if (extras.getString("WidgetSettings") != null) {
				try {
					JSONObject jsonSettings = new JSONObject(extras.getString("WidgetSettings"));
					this.settings = new WidgetSettings(jsonSettings);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			if (extras.getString("Observation") != null) {
				try {
					JSONObject jsonObservation = new JSONObject(extras.getString("Observation"));
					this.observation = new Observation(jsonObservation);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// Without settings or a station the layout stays as inflated: no texts, graph, map request
		// or button listener are set up.
		if (this.settings != null && this.settings.getStation() != null) {
			String url = null;
			WeatherProvider provider = this.settings.getStation().getProvider();
			final WeatherStation station = this.settings.getStation();
			String location;
			// DMI stations are looked up by their station id, every other provider by the station
			// name.
			if (provider == WeatherProvider.DMI) {
				location = station.getStationID().toString();
			} else {
				location = station.getName();
			}
			try {
				// URLEncoder form-encodes spaces as '+', so they are turned into %20 for the query
				// string: a name "A B" becomes station=A%20B, and a non-ASCII letter such as ö
				// becomes the UTF-8 escape %C3%B6.
				url = Config.API_BASE_URL + "/graph?station=" + URLEncoder.encode(location, "utf-8").replace("+", "%20") + "&provider="
						+ provider.toString();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			TextView stationName = (TextView) findViewById(R.id.graphics_header);
			stationName.setText(this.settings.getStation().getName());
			
			TextView stationDetails = (TextView) findViewById(R.id.graphics_detail);
			stationDetails.setText(this.getResources().getString(R.string.graph_detail_info));
			
			// The observation line is filled only when an Observation extra parsed; otherwise the
			// layout's own text remains.
			if (this.observation != null) {
				TextView observationDetails = (TextView) findViewById(R.id.graphics_station_details);
				observationDetails.setText(this.observation.toString());
			}
			
			WebView webView = (WebView) findViewById(R.id.graphics_webview);
			// JavaScript is switched on for the graph page, and the WebView is drawn with a
			// software layer rather than a hardware one.
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			// The layout background shows behind the graph.
			webView.setBackgroundColor(Color.TRANSPARENT);
			webView.loadUrl(url);
			
			// Only SMHI stations show the map
			if (provider != WeatherProvider.SMHI) {
				// GONE hides the map container and also removes the space it took in the layout;
				// the map fragment below is still asked for its map either way.
				LinearLayout mapLayout = (LinearLayout) findViewById(R.id.mapLayout);
				mapLayout.setVisibility(View.GONE);
			}
			
			// getMapAsync calls onMapReady on this activity once the map is ready, and that method
			// reads settings and the station again.
			MapFragment mapFragment = (MapFragment)
			getFragmentManager().findFragmentById(R.id.map);
			mapFragment.getMapAsync(this);
			
			Button mapButton = (Button) findViewById(R.id.map_button);
			mapButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// The station goes to MapActivity as a JSON array holding only this station,
					// under the "WeatherStation" extra; station is final so that this listener can
					// capture it.
					Intent myIntent = new Intent(getApplicationContext(), MapActivity.class);
					myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					JSONArray stationJSONArray = new JSONArray();
					JSONObject stationJSON = station.toJSON();
					stationJSONArray.put(stationJSON);
					myIntent.putExtra("WeatherStation", stationJSONArray.toString());
					startActivity(myIntent);
				}

			});
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
	    // All three items share group 0 and order 0, so they appear in the order they are added:
	    // Settings, Details, Update.
	    menu.add(0, GraphActivity.SETTINGS_ID, 0, R.string.menu_settings).setIcon(android.R.drawable.ic_menu_preferences);
	    menu.add(0, GraphActivity.ABOUT_ID, 0, R.string.menu_details).setIcon(android.R.drawable.ic_dialog_info);
	    menu.add(0, GraphActivity.UPDATE_ID, 0, R.string.menu_update).setIcon(android.R.drawable.ic_menu_revert);
	    return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
	    // Stays false for any item id other than the three added in onCreateOptionsMenu, so such
	    // items are reported as not handled.
	    boolean returnvalue = false;
	    Intent myIntent;
	    switch (item.getItemId())
	    {
	    case SETTINGS_ID:
	    	myIntent = new Intent(GraphActivity.this, Preferences.class);
	    	myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    	if (GraphActivity.this.settings != null) {
		    	myIntent.putExtra("WidgetSettings", this.settings.toJSON().toString());
	    	}
	    	myIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
	    	myIntent.setData(Uri.withAppendedPath(Uri.parse("Kuling://widget/id/"), String.valueOf(appWidgetId)));
	        startActivity(myIntent);
	        // Each handled item finishes this activity after starting the next screen.
	        finish();
	        returnvalue = true;
	        break;
	    case ABOUT_ID:
	    	myIntent = new Intent();
	    	// InfoActivity is started by its explicit package and class name rather than by a
	    	// class literal.
	    	myIntent.setClassName("com.lordanor.kulinglite", "com.lordanor.kulinglite.activity.InfoActivity");
	    	startActivity(myIntent);
	        finish();
	        returnvalue = true;
	        break;
	    case UPDATE_ID:
	    	// Update this widget
        	if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                // Replaces the cancel result set in onCreate with RESULT_OK for this widget.
                Intent resultValue = new Intent();
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                setResult(RESULT_OK, resultValue);
                
                Intent intent = new Intent();
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {appWidgetId});
                // The per-widget data URI makes each widget's intent differ under
                // Intent.filterEquals, so with request code 0 and FLAG_UPDATE_CURRENT each widget
                // keeps its own PendingIntent instead of all widgets sharing and overwriting one.
                intent.setData(Uri.withAppendedPath(Uri.parse("Kuling://widget/id/"), String.valueOf(appWidgetId)));
                PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0 /* no requestCode */, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                SharedPreferences prefs = getApplicationContext().getSharedPreferences(Preferences.PREFS_NAME, Context.MODE_PRIVATE);
                // Preferences.saveData stores the rate in seconds under UpdateRate-<id>; 1800
                // seconds, i.e. 30 minutes, is used when nothing was saved.
                int updateRate = prefs.getInt(String.format(Preferences.PREFS_UPDATE_RATE_FIELD_PATTERN, appWidgetId), 1800);
            	AlarmManager alarms = (AlarmManager)getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            	// The first broadcast fires at once, then every updateRate * 1000 milliseconds,
            	// e.g. 1800 gives 1,800,000 ms; ELAPSED_REALTIME does not wake the device, and
            	// setRepeating replaces any earlier alarm for an equal PendingIntent.
            	alarms.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), updateRate * 1000, pendingIntent);
        	}
	        // Finishes even when no widget id was present and nothing was scheduled.
	        this.finish();
	        returnvalue = true;
	        break;
	    }

	    return returnvalue;
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		// Uses the same settings that onCreate filled; the map gets a camera move and a marker
		// only when the station has a location.
		WeatherStation station = this.settings.getStation();
		
		Location location = station.getLocation();
		if (location != null) {
	        // Center the camera on the station
			CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 10);
			// Animates to zoom level 10 at the station's coordinates; the marker below uses the
			// same point, with the station name as its title.
			googleMap.animateCamera(update);
			
	        // Mark the station on the map
			googleMap.addMarker(new MarkerOptions()
				.position(new LatLng(location.getLatitude(), location.getLongitude()))
				.title(station.getName()));
		}
	}
}
