/*
 * Tests Preferences, the widget settings screen, through the views a user touches. Covered are the
 * default labels for a new widget, picking a station through StationSelectActivity's list,
 * changing the rate with a time picker and the text colour with a list dialog, and what Save
 * writes to "KulingPrefs" and the alarm it arms. Also covered are given settings being shown, no
 * extras sending the user to the info screen, and Save doing nothing without a valid widget id.
 */
package com.lordanor.kulinglite.activity;

import static android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.widget.ExpandableListView;

import com.lordanor.kulinglite.Host;
import com.lordanor.kulinglite.R;
import com.lordanor.kulinglite.observation.Theme;
import com.lordanor.kulinglite.observation.WeatherStationHandler;
import com.lordanor.kulinglite.observation.WidgetSettings;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
	private final Context app = Host.context();
	/**
	 * Save stores per widget, under "UpdateRate-" and "WidgetSettings-" followed by the widget id.
	 */
	private final SharedPreferences prefs = app.getSharedPreferences("KulingPrefs", Context.MODE_PRIVATE);

	private static Preferences open(Intent intent) {
		// setup takes the activity through create, start and resume so its views are filled in.
		return Robolectric.buildActivity(Preferences.class, intent).setup().get();
	}

	private Preferences open(int widgetId) {
		return open(new Intent(app, Preferences.class).putExtra(EXTRA_APPWIDGET_ID, widgetId));
	}

	@Test
	public void configuringANewWidgetWithAPickedStationStoresItAndArmsTheAlarm() throws Exception {
		Preferences preferences = open(7);
		// A new widget starts on Kuggören, 30 minutes and the Light colours.
		assertEquals("Väderstation: Kuggören", Host.text(preferences, R.id.TextViewStation));
		assertEquals("Uppdatering: 30 minuter", Host.text(preferences, R.id.update_rate));
		assertEquals("Färger på Text: Light", Host.text(preferences, R.id.text_color));

		// The station opens the picker; its list shows the stations by area.
		preferences.findViewById(R.id.TextViewStation).performClick();
		// The picker is started for a result; its intent is reused to build the picker itself.
		Intent pick = shadowOf(preferences).getNextStartedActivityForResult().intent;
		StationSelectActivity picker = Robolectric.buildActivity(StationSelectActivity.class, pick).setup().get();
		// The station list is the first child of the tab content container.
		ExpandableListView list = (ExpandableListView) ((android.view.ViewGroup) picker.findViewById(R.id.realtabcontent)).getChildAt(0);
		assertEquals(4, list.getExpandableListAdapter().getGroupCount());
		assertEquals("Stockholms skärgård", ((java.util.Map<?, ?>) list.getExpandableListAdapter().getGroup(1)).get("name"));
		// The group must be expanded before its children have a flat position; performItemClick
		// takes the flat position, so the packed group-child position is converted first.
		list.expandGroup(1);
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);
		ShadowActivity shadowPicker = shadowOf(picker);
		assertTrue(picker.isFinishing());
		// The picker's result code and intent are fed back into Preferences by hand, as the system
		// would when the picker finishes.
		shadowOf(preferences).receiveResult(pick, shadowPicker.getResultCode(), shadowPicker.getResultIntent());
		assertEquals("Väderstation: Söderarm", Host.text(preferences, R.id.TextViewStation));

		preferences.findViewById(R.id.save_button).performClick();
		// 30 minutes are stored as 1800 seconds, and the alarm repeats every 1800 * 1000 ms.
		assertEquals(1800, prefs.getInt("UpdateRate-7", -1));
		assertEquals("Söderarm", new WidgetSettings(new JSONObject(prefs.getString("WidgetSettings-7", ""))).getStation().getName());
		assertEquals(1800 * 1000, Host.alarmFor(7).interval);
		// The alarm's broadcast carries the same settings JSON that was stored.
		assertEquals(prefs.getString("WidgetSettings-7", ""), Host.broadcastOf(Host.alarmFor(7)).getStringExtra("WidgetSettings"));
		assertEquals(Activity.RESULT_OK, shadowOf(preferences).getResultCode());
		assertEquals(7, shadowOf(preferences).getResultIntent().getIntExtra(EXTRA_APPWIDGET_ID, -1));
		assertTrue(preferences.isFinishing());
	}

	@Test
	public void rateAndColourDialogsChangeWhatIsSaved() throws Exception {
		Preferences preferences = open(8);

		preferences.findViewById(R.id.update_rate).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// The 30-minute rate shows as 0 hours 30 minutes; setting 1 hour 15 gives 75 minutes.
		assertEquals(0, shadowOf(picker).getHourOfDay());
		assertEquals(30, shadowOf(picker).getMinute());
		picker.updateTime(1, 15);
		picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
		assertEquals("Uppdatering: 75 minuter", Host.text(preferences, R.id.update_rate));

		preferences.findViewById(R.id.text_color).performClick();
		ShadowAlertDialog colours = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Light", colours.getItems()[0].toString());
		assertEquals("Dark", colours.getItems()[1].toString());
		colours.clickOnItem(1);
		assertEquals("Färger på Text: Dark", Host.text(preferences, R.id.text_color));

		preferences.findViewById(R.id.save_button).performClick();
		// 75 minutes are stored as 4500 seconds.
		assertEquals(75 * 60, prefs.getInt("UpdateRate-8", -1));
		WidgetSettings saved = new WidgetSettings(new JSONObject(prefs.getString("WidgetSettings-8", "")));
		// Choosing Dark stores black text and dark grey detail text.
		assertEquals(Color.BLACK, (int) saved.getTextColor());
		assertEquals(Color.DKGRAY, (int) saved.getDetailTextColor());
	}

	@Test
	public void givenSettingsAreShownAndNoExtrasOpenTheInfoScreen() {
		WidgetSettings settings = new WidgetSettings(5);
		settings.setStation(WeatherStationHandler.getStation(app, "Drogden Fyr"));
		settings.setTextColor(Theme.DARK.color());
		Preferences preferences = open(new Intent(app, Preferences.class)
				.putExtra(EXTRA_APPWIDGET_ID, 5).putExtra("WidgetSettings", settings.toJSON().toString()));
		assertEquals("Väderstation: Drogden Fyr", Host.text(preferences, R.id.TextViewStation));
		assertEquals("Färger på Text: Dark", Host.text(preferences, R.id.text_color));

		// With no extras at all the screen opens InfoActivity and finishes.
		Preferences bare = open(new Intent(app, Preferences.class));
		assertEquals(InfoActivity.class.getName(), shadowOf(bare).getNextStartedActivity().getComponent().getClassName());
		assertTrue(bare.isFinishing());
	}

	@Test
	public void saveWithoutAValidWidgetIdStoresNothing() {
		// An intent with no widget id: Save must store nothing, arm no alarm and answer
		// RESULT_CANCELED, though a result intent is still set.
		Preferences preferences = open(new Intent(app, Preferences.class).putExtra("unrelated", true));
		preferences.findViewById(R.id.save_button).performClick();
		assertTrue(prefs.getAll().isEmpty());
		// No alarm exists for the id 0.
		assertNull(Host.alarmFor(0));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(preferences).getResultCode());
		assertFalse(shadowOf(preferences).getResultIntent() == null);
	}
}
