/*
 * Stand-in for the Appirater rating prompt, which is not served here. It counts launches and
 * significant events in SharedPreferences; once both reach their thresholds, appLaunched asks the
 * user to rate the app when its context is an Activity.
 */
package com.sbstrm.appirater;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class Appirater {
	private static final String PREFS = "appirater";
	private static final String LAUNCHES = "launch_count";
	private static final String EVENTS = "event_count";
	private static final String DONE = "dont_show_again";
	private static final int LAUNCHES_UNTIL_PROMPT = 5;
	private static final int EVENTS_UNTIL_PROMPT = 5;

	public static void appLaunched(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (prefs.getBoolean(DONE, false)) {
			return;
		}
		int launches = prefs.getInt(LAUNCHES, 0) + 1;
		prefs.edit().putInt(LAUNCHES, launches).apply();
		// This stub prompts on launches and events alone, unlike Appirater, which also waits a set
		// number of days after the first launch.
		if (launches >= LAUNCHES_UNTIL_PROMPT && prefs.getInt(EVENTS, 0) >= EVENTS_UNTIL_PROMPT
				&& context instanceof Activity) {
			showRateDialog(context, prefs);
		}
	}

	public static void significantEvent(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		prefs.edit().putInt(EVENTS, prefs.getInt(EVENTS, 0) + 1).apply();
	}

	private static void showRateDialog(final Context context, final SharedPreferences prefs) {
		// This stub offers only rate and decline, both ending the prompts for good, unlike
		// Appirater, which also has a remind-later button.
		new AlertDialog.Builder(context)
				.setMessage("Tycker du om appen? Betygsätt den gärna.")
				.setPositiveButton("Betygsätt", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putBoolean(DONE, true).apply();
						context.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + context.getPackageName())));
					}
				})
				.setNegativeButton("Nej tack", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putBoolean(DONE, true).apply();
					}
				})
				.show();
	}
}
