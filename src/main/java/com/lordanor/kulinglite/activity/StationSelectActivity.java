/*
 * Lets the user pick a weather station from two tabs, a list and a map, hosted in a
 * FragmentTabHost. The tab fragments hand the chosen station back through passDataToActivity,
 * which returns it as the activity result and closes the screen.
 */
package com.lordanor.kulinglite.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;

import com.lordanor.kulinglite.AnalyticsApplication;
import com.lordanor.kulinglite.R;
import com.lordanor.kulinglite.fragment.KulingMapFragment;
import com.lordanor.kulinglite.fragment.StationListFragment;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class StationSelectActivity extends FragmentActivity implements ActivityCommunicator {
	
	private FragmentTabHost tabHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.station_select);
        tabHost = (FragmentTabHost)findViewById(android.R.id.tabhost); 
        // setup must come before addTab; the tab fragments are placed in the R.id.realtabcontent
        // container and are created from their classes with no arguments.
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        tabHost.addTab(tabHost.newTabSpec("list").setIndicator("Lista"),
        		StationListFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec("map").setIndicator("Karta"),
        		KulingMapFragment.class, null);
        
      	AnalyticsApplication application = (AnalyticsApplication)
    		getApplication();
      	Tracker mTracker = application.getDefaultTracker();
      	mTracker.setScreenName("Station List");
      	mTracker.send(new HitBuilders.ScreenViewBuilder().build());        
    }

	@Override
	public void passDataToActivity(String station) {
		// Return the station received from the fragment to the caller
		Intent intent = new Intent();
		// The string is passed through as it is under the "WeatherStation" extra, and Preferences
		// parses it as a single station JSON object.
		intent.putExtra("WeatherStation", station);
		setResult(RESULT_OK, intent);
		finish();
	}
}
