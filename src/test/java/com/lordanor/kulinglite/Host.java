package com.lordanor.kulinglite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.lordanor.kulinglite.activity.Preferences;
import com.lordanor.kulinglite.observation.WidgetSettings;
import com.lordanor.kulinglite.widget.Kuling;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.file.Paths;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import weatherapi.WeatherApiServer;

/**
 * The parts of Android that Robolectric leaves to the test. Robolectric registers a manifest
 * receiver for its actions only, so a broadcast with data (Kuling://widget/id/N) reaches nobody;
 * deliver resolves it against the manifest's filters and hands it to a new receiver, as Android
 * does. Background tasks run at once, and their results wait on the main looper until idle().
 */
public final class Host {

	private static HttpServer api;

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the weather API stand-in where Config.API_BASE_URL points, on the shipped readings. */
	public static void api() throws IOException {
		if (api == null) {
			api = WeatherApiServer.start(Uri.parse(Config.API_BASE_URL).getPort(),
					Paths.get("stubs/weather-api/readings.csv"));
		}
	}

	/** Places a widget as a home screen does, which sends it a first update. */
	public static int placeWidget() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		int id = widgets().createWidget(Kuling.class, R.layout.widget_progress);
		idle();
		return id;
	}

	/**
	 * Places a widget and configures it as a user does: Preferences opened with the widget's id
	 * (and the given settings, if any), then Save; the alarm that Save armed fires.
	 */
	public static int configureWidget(WidgetSettings settings) throws Exception {
		int id = placeWidget();
		Intent configure = new Intent(context(), Preferences.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		if (settings != null) {
			settings.setWidgetId(id);
			configure.putExtra("WidgetSettings", settings.toJSON().toString());
		}
		Robolectric.buildActivity(Preferences.class, configure).setup().get()
				.findViewById(R.id.save_button).performClick();
		deliver(broadcastOf(alarmFor(id)));
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		return id;
	}

	/** Taps a widget; returns the activity that its click opens. */
	public static Intent tapWidget(int widgetId) {
		widgets().getViewFor(widgetId).findViewById(R.id.KulingLayout).performClick();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	public static ShadowAppWidgetManager widgets() {
		return shadowOf(AppWidgetManager.getInstance(context()));
	}

	public static void deliver(Intent intent) throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		for (ResolveInfo info : context().getPackageManager().queryBroadcastReceivers(intent, 0)) {
			BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(info.activityInfo.name)
					.getDeclaredConstructor().newInstance();
			receiver.onReceive(context(), intent);
		}
		idle();
	}

	/** The repeating alarm armed for a widget, or null. */
	public static ScheduledAlarm alarmFor(int widgetId) {
		AlarmManager alarms = (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
		for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
			if (Uri.parse("Kuling://widget/id/" + widgetId).equals(broadcastOf(alarm).getData())) {
				return alarm;
			}
		}
		return null;
	}

	public static Intent broadcastOf(ScheduledAlarm alarm) {
		return shadowOf(alarm.operation).getSavedIntent();
	}

	/** The text of an activity's TextView. */
	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
