/*
 * Configures one home-screen widget. onCreate takes the widget id and optional WidgetSettings JSON
 * from the extras, falls back to defaults, and reads the saved update rate. The settings object
 * and the updateRateMinutes field are edited in place by a time picker, a two-choice colour dialog
 * and the station picker started for a result, and each edit refreshes the labels through
 * updateUI. Save stores the rate in seconds and the settings JSON under keys that carry the widget
 * id, then schedules a repeating update broadcast that starts at once. GraphActivity reads the
 * same rate key when it reschedules updates.
 */
package com.lordanor.kulinglite.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lordanor.kulinglite.AnalyticsApplication;
import com.lordanor.kulinglite.R;
import com.lordanor.kulinglite.observation.Theme;
import com.lordanor.kulinglite.observation.WeatherStation;
import com.lordanor.kulinglite.observation.WeatherStationHandler;
import com.lordanor.kulinglite.observation.WidgetSettings;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.sbstrm.appirater.Appirater;

import org.json.JSONException;
import org.json.JSONObject;

public class Preferences extends Activity {
	/**
	 * Shared preferences file that holds the entries of all widgets.
	 */
	public static final String	PREFS_NAME						= "KulingPrefs";

	/**
	 * Both patterns take the widget id, e.g. id 7 gives WidgetSettings-7 and UpdateRate-7; the
	 * rate is stored in seconds and the settings as a JSON string.
	 */
	public static final String	PREFS_WIDGET_SETTINGS			= "WidgetSettings-%d";
	public static final String	PREFS_UPDATE_RATE_FIELD_PATTERN	= "UpdateRate-%d";
	static final int			TIME_DIALOG_ID					= 0;
	static final int			DATE_DIALOG_ID					= 1;
	static final int			TEXTCOLOR_DIALOG_ID				= 2;
	private static final String	LOG_TAG							= "Kuling";

	/**
	 * Request code that onActivityResult matches to pick up the station chosen in
	 * StationSelectActivity.
	 */
	private static final int STATION_SELECTOR_CODE = 1;
	
	private WidgetSettings settings;
	private int				appWidgetId				= AppWidgetManager.INVALID_APPWIDGET_ID;

	/**
	 * Held in minutes while editing and converted to seconds only in saveData.
	 */
	private Integer			updateRateMinutes		= WidgetSettings.DEFAULT_UPDATE_RATE;

	private TimePickerDialog.OnTimeSetListener	mTimeSetListener	= new TimePickerDialog.OnTimeSetListener() {
														public void onTimeSet(
																TimePicker view,
																int hourOfDay,
																int minute) {
															// The picker's hours and minutes are read as a
															// duration, e.g. 1:30 becomes 90 minutes; with a
															// 24-hour picker the range is 0 to 1439.
															updateRateMinutes = hourOfDay * 60 + minute;

															updateUI();
														}
													};

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		Appirater.appLaunched(this);
		Intent intent = getIntent();

		Bundle extras = intent.getExtras();
		if (extras != null) {
			appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
			if (extras.getString("WidgetSettings") != null) {
				try {
					JSONObject jsonSettings = new JSONObject(extras.getString("WidgetSettings"));
					this.settings = new WidgetSettings(jsonSettings);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			// Sets a cancel result first so that leaving without saving reports RESULT_CANCELED;
			// saveData later replaces it with RESULT_OK.
			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			setResult(RESULT_CANCELED, resultValue);
		} else {
			// Started without extras: show the info screen instead
			Intent myIntent = new Intent();
	        myIntent.setClassName("com.lordanor.kulinglite", "com.lordanor.kulinglite.activity.InfoActivity");
	        startActivity(myIntent);
	        finish();
		}

		setContentView(R.layout.settings);

		// Defaults used when no settings arrived or they failed to parse: the station
		// WeatherStationHandler returns for Kuggören, plus the light theme colours.
		if (this.settings == null) {

			settings = new WidgetSettings(appWidgetId);
			settings.setStation(WeatherStationHandler.getStation(this, "Kuggören"));
			settings.setTextColor(Theme.LIGHT.color());
			settings.setDetailTextColor(Theme.LIGHT.detailColor());
		}

		SharedPreferences prefs = this.getSharedPreferences(Preferences.PREFS_NAME, Context.MODE_PRIVATE);
		// Stored seconds are turned back into minutes by integer division, e.g. 5400 gives 90; a
		// missing entry gives DEFAULT_UPDATE_RATE minutes.
		this.updateRateMinutes = prefs.getInt(String.format(
				Preferences.PREFS_UPDATE_RATE_FIELD_PATTERN, appWidgetId),
				WidgetSettings.DEFAULT_UPDATE_RATE * 60) / 60;

		Button sbutton = (Button) findViewById(R.id.save_button);
		sbutton.setOnClickListener(new View.OnClickListener() {
			// Closes right after saveData, which stores nothing when the widget id is invalid.
			public void onClick(View arg0) {
				saveData();
				Preferences.this.finish();
			}
		});

		View update_rate = this.findViewById(R.id.update_rate);
		update_rate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				showDialog(TIME_DIALOG_ID);
			}
		});

		View text_color = this.findViewById(R.id.text_color);
		text_color.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				showDialog(TEXTCOLOR_DIALOG_ID);
			}
		});

		View stationView = this.findViewById(R.id.TextViewStation);
		stationView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClassName("com.lordanor.kulinglite", "com.lordanor.kulinglite.activity.StationSelectActivity");
				// The chosen station comes back through onActivityResult under
				// STATION_SELECTOR_CODE.
				startActivityForResult(intent, STATION_SELECTOR_CODE);
			}
		});

		updateUI();

		AnalyticsApplication application = (AnalyticsApplication) getApplication();
		Tracker mTracker = application.getDefaultTracker();
		mTracker.setScreenName("Settings");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	/**
	 * Called at the end of onCreate and after each edit, so the three labels show the current
	 * fields; settings and its station must be non-null here.
	 */
	void updateUI() {
		TextView sview = (TextView) this.findViewById(R.id.TextViewStation);
		sview.setText("Väderstation: " + settings.getStation().getName());
		TextView uview = (TextView) this.findViewById(R.id.update_rate);
		uview.setText("Uppdatering: " + updateRateMinutes.toString() + " minuter");

		Integer currentColor = settings.getTextColor();
		// The colour label is derived from the text colour alone, through Theme.fromColor.
		Theme currentTheme = Theme.fromColor(currentColor);

		TextView cview = (TextView) this.findViewById(R.id.text_color);
		cview.setText("Färger på Text: " + currentTheme.toString());
	}

	void saveData() {
		// Without a valid widget id nothing is stored or scheduled.
		if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
			Log.d(LOG_TAG, "SAVE SETTINGS ");
			// Store the widget update rate in seconds
			Integer updaterateInSeconds = this.updateRateMinutes * 60;

			SharedPreferences prefs = this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(String.format(PREFS_UPDATE_RATE_FIELD_PATTERN, this.appWidgetId), updaterateInSeconds);
			editor.putString(String.format(PREFS_WIDGET_SETTINGS, this.appWidgetId),
					this.settings.toJSON().toString());
			// commit writes synchronously, so the stored values are in place before the broadcast
			// below fires.
			editor.commit();

			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			setResult(RESULT_OK, resultValue);

			// SO The widget updates directly
			Intent intent = new Intent();
			intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { appWidgetId });
			// The broadcast also carries the settings JSON; the per-widget data URI keeps each
			// widget's PendingIntent distinct while request code 0 and FLAG_UPDATE_CURRENT are
			// used.
			intent.putExtra("WidgetSettings", this.settings.toJSON().toString());
			intent.setData(Uri.withAppendedPath(Uri.parse("Kuling://widget/id/"),
					String.valueOf(appWidgetId)));
			PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(),
					0 /* no requestCode */, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarms = (AlarmManager) getApplicationContext().getSystemService(
					Context.ALARM_SERVICE);
			// Fires at once, then every updaterateInSeconds * 1000 ms, e.g. 30 minutes gives 1800
			// s and 1,800,000 ms; scheduling again replaces the previous alarm for an equal
			// intent.
			alarms.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(),
					updaterateInSeconds * 1000, pendingIntent);

		}
	}

	@Override
	@SuppressWarnings("deprecation")
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case TIME_DIALOG_ID:
			// Preselect the current update rate
			int hour = this.updateRateMinutes / 60;
			// For example, 90 minutes opens the picker at 1:30, shown in 24-hour mode.
			int minute = this.updateRateMinutes % 60;
			dialog = new TimePickerDialog(this, mTimeSetListener, hour, minute, true);
			break;
		case TEXTCOLOR_DIALOG_ID:
			Integer currentColor = settings.getTextColor();
			Theme currentTheme = Theme.fromColor(currentColor);
			int selected;
			// List index 0 stands for LIGHT and any other theme preselects index 1; the click
			// handler below maps indices back to themes the same way.
			if (currentTheme == Theme.LIGHT) {
				selected = 0;
			} else {
				selected = 1;
			}
			dialog = new AlertDialog.Builder(this)
				.setIcon(R.drawable.northeast)
				.setTitle(R.string.alert_dialog_title_color_selector)
				.setSingleChoiceItems(R.array.colors, selected,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							Theme theme;
							if (whichButton == 0) {
								theme = Theme.LIGHT;
							} else {
								theme = Theme.DARK;
							}
							// Text and detail colours are set together from the chosen theme; the
							// change stays in memory until saveData.
							settings.setTextColor(theme.color());
							settings.setDetailTextColor(theme.detailColor());
							updateUI();
					}})
				.create();
			break;
		}
		return dialog;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
		case STATION_SELECTOR_CODE:
			// A cancelled result or missing data leaves the current station as it is, and an
			// unparsable JSON string only prints its stack trace.
			if (resultCode != RESULT_CANCELED && intent != null) {
				Bundle extras = intent.getExtras();

				if (extras != null && extras.getString("WeatherStation") != null) {
					try {
						JSONObject jsonStation = new JSONObject(extras.getString("WeatherStation"));
						WeatherStation station = new WeatherStation(jsonStation);
						if (station != null) {
							this.settings.setStation(station);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Refreshes the labels even when no station was parsed.
				this.updateUI();
			}
			break;
		}
	}
}
