/*
 * Robolectric tests of the home-screen wind widget, run through the Host helper, which places or
 * configures widgets, delivers broadcasts, taps widgets and reports alarms. Each test then checks
 * the widget's rendered views, the intents that taps start, the repeating alarms, and the
 * per-widget keys kept in SharedPreferences. The checks cover four things: a configured widget
 * showing its station's newest reading, updates with and without stored settings, the error texts,
 * and alarm set-up and tear-down. The last test calls checkForSubscription directly to check when
 * the reminder screen opens.
 */
package com.lordanor.kulinglite.widget;

import static android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordanor.kulinglite.Host;
import com.lordanor.kulinglite.R;
import com.lordanor.kulinglite.activity.GraphActivity;
import com.lordanor.kulinglite.activity.InfoActivity;
import com.lordanor.kulinglite.activity.Preferences;
import com.lordanor.kulinglite.observation.Observation;
import com.lordanor.kulinglite.observation.WeatherStationHandler;
import com.lordanor.kulinglite.observation.WidgetSettings;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class KulingTest {
	/**
	 * JUnit makes a new instance for each test method, so these handles come from the application
	 * of that test's own run.
	 */
	private final Application app = (Application) Host.context();
	private final ShadowApplication shadowApp = shadowOf(app);
	/**
	 * Holds the per-widget keys "WidgetSettings-<id>" and "UpdateRate-<id>", which the tests write
	 * or check by widget id.
	 */
	private final SharedPreferences prefs = app.getSharedPreferences("KulingPrefs", Context.MODE_PRIVATE);
	/**
	 * Holds "InfoShown", the time in milliseconds when the reminder last opened, and
	 * "Subscription", the owned subscription that stops the reminder.
	 */
	private final SharedPreferences kuling = app.getSharedPreferences("Kuling", Context.MODE_PRIVATE);

	@Before
	public void startApi() throws Exception {
		Host.api();
	}

	/**
	 * Casts to TextView, so only text views may be read through here; the direction arrow is read
	 * as an ImageView instead.
	 */
	private TextView view(int widgetId, int viewId) {
		return (TextView) Host.widgets().getViewFor(widgetId).findViewById(viewId);
	}

	/**
	 * Builds the broadcast AppWidgetManager sends for an update; the varargs let one intent carry
	 * several widget ids, as the plain-update test does.
	 */
	private static Intent update(int... ids) {
		return new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
	}

	@Test
	public void configuredWidgetShowsTheNewestReadingAndOpensTheDetails() throws Exception {
		int id = Host.configureWidget(null);

		assertEquals("9.1", view(id, R.id.widget_main_windspeed_value).getText().toString());
		assertEquals("m/s", view(id, R.id.widget_main_windspeed_label).getText().toString());
		assertEquals("2026-12-16 12:00", view(id, R.id.widget_main_last_update).getText().toString());
		assertEquals("Kuggören", view(id, R.id.widget_main_station).getText().toString());
		ImageView arrow = (ImageView) Host.widgets().getViewFor(id).findViewById(R.id.widget_main_direction_imageview);
		// getCreatedFromResId gives the drawable resource the arrow image was made from, so the
		// test can compare resource ids.
		assertEquals(R.drawable.southwest, shadowOf(arrow.getDrawable()).getCreatedFromResId());
		assertEquals(Color.WHITE, view(id, R.id.widget_main_windspeed_value).getCurrentTextColor());
		assertEquals(Color.LTGRAY, view(id, R.id.widget_main_station).getCurrentTextColor());

		Intent details = Host.tapWidget(id);
		assertEquals(GraphActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(id, details.getIntExtra(EXTRA_APPWIDGET_ID, -1));
		// The settings and the reading travel as JSON strings and are parsed back into objects to
		// compare single fields.
		assertEquals("Kuggören", new WidgetSettings(new JSONObject(details.getStringExtra("WidgetSettings"))).getStation().getName());
		assertEquals(9.1, new Observation(new JSONObject(details.getStringExtra("Observation"))).getWindSpeed(), 0);
		// Each update is a significant event for the rating prompt.
		assertEquals(2, app.getSharedPreferences("appirater", Context.MODE_PRIVATE).getInt("event_count", 0));
	}

	@Test
	public void plainUpdateRearmsStoredRatesAndReadsTheStoredSettings() throws Exception {
		int configured = Host.configureWidget(null);
		int bare = Host.placeWidget();

		Host.deliver(update(configured, bare));

		// 30 minutes is 1,800,000 ms; only the configured widget has a stored rate, so only it
		// gets an alarm back.
		assertEquals(TimeUnit.MINUTES.toMillis(30), Host.alarmFor(configured).interval);
		assertNull(Host.alarmFor(bare));
		// The plain update carries no settings: the widget reads those that Save stored.
		assertEquals("9.1", view(configured, R.id.widget_main_windspeed_value).getText().toString());
		// A placed but unconfigured widget has no settings, so it shows the no-station text in its
		// progress label instead of a reading.
		assertEquals(app.getString(R.string.error_no_station), view(bare, R.id.widget_progress_label).getText().toString());
	}

	@Test
	public void errorsShowTheirTextAndATapOpensTheConfiguration() throws Exception {
		int id = Host.placeWidget();
		assertEquals(app.getString(R.string.error_no_station), view(id, R.id.widget_progress_label).getText().toString());
		shadowApp.clearNextStartedActivities();
		Intent settings = Host.tapWidget(id);
		assertEquals(Preferences.class.getName(), settings.getComponent().getClassName());
		assertEquals(id, settings.getIntExtra(EXTRA_APPWIDGET_ID, -1));

		// A station that the API has no readings for: it answers 404 with no JSON.
		WidgetSettings noReadings = new WidgetSettings(id);
		noReadings.setStation(WeatherStationHandler.getStation(app, "Eggegrund"));
		// Writes the settings under the key the widget reads, so the next update uses this station
		// without going through the configuration screen.
		prefs.edit().putString("WidgetSettings-" + id, noReadings.toJSON().toString()).commit();
		Host.deliver(update(id));
		assertEquals(app.getString(R.string.error_no_api_result), view(id, R.id.widget_progress_label).getText().toString());

		// With no active network the update is expected to stop at the connection check, replacing
		// the API error text from the step before.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Host.deliver(update(id));
		assertEquals(app.getString(R.string.error_no_connection), view(id, R.id.widget_progress_label).getText().toString());
	}

	@Test
	public void widgetControlRearmsAndDeletionCancels() throws Exception {
		int configured = Host.configureWidget(null);
		int bare = Host.placeWidget();

		// The control broadcast arms the 30-minute alarm even for a widget that has no station,
		// and the main layout with its arrow is shown.
		Host.deliver(new Intent("com.lordanor.kulinglite.WIDGET_CONTROL").putExtra(EXTRA_APPWIDGET_ID, bare));
		assertEquals(TimeUnit.MINUTES.toMillis(30), Host.alarmFor(bare).interval);
		assertNotNull(Host.widgets().getViewFor(bare).findViewById(R.id.widget_main_direction_imageview));

		// Deleting one widget must remove its alarm and both of its keys while leaving the other
		// widget's alarm in place.
		Host.deliver(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(EXTRA_APPWIDGET_ID, configured));
		assertNull(Host.alarmFor(configured));
		assertFalse(prefs.contains("UpdateRate-" + configured));
		assertFalse(prefs.contains("WidgetSettings-" + configured));
		assertNotNull(Host.alarmFor(bare));
	}

	@Test
	public void subscriptionReminderOpensAtMostOnceIn30DaysWhileUnpaid() {
		Kuling widget = new Kuling();
		// One day is 86,400,000 ms; the checks below place InfoShown 29 and 31 days back to test
		// both sides of the 30-day limit.
		long day = TimeUnit.DAYS.toMillis(1);

		// InfoShown is unset (0) and no subscription is stored, so the first call opens
		// InfoActivity with Forced set and stores the current time.
		widget.checkForSubscription(app);
		Intent reminder = shadowApp.getNextStartedActivity();
		assertEquals(InfoActivity.class.getName(), reminder.getComponent().getClassName());
		assertTrue(reminder.getBooleanExtra("Forced", false));
		assertTrue(System.currentTimeMillis() - kuling.getLong("InfoShown", 0) < day);

		// Called again on the same day, the stored time is less than 30 days old, so no activity
		// starts.
		widget.checkForSubscription(app);
		assertNull(shadowApp.getNextStartedActivity());

		kuling.edit().putLong("InfoShown", System.currentTimeMillis() - 29 * day).commit();
		widget.checkForSubscription(app);
		assertNull(shadowApp.getNextStartedActivity());

		kuling.edit().putLong("InfoShown", System.currentTimeMillis() - 31 * day).commit();
		widget.checkForSubscription(app);
		assertNotNull(shadowApp.getNextStartedActivity());

		// With a stored subscription nothing opens, even though InfoShown is 0 and far more than
		// 30 days back.
		kuling.edit().putLong("InfoShown", 0).putString("Subscription", "kuling_silver").commit();
		widget.checkForSubscription(app);
		assertNull(shadowApp.getNextStartedActivity());
	}
}
