package com.lordanor.kulinglite;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The parts of Android that Robolectric leaves to the test. Robolectric registers a manifest
 * receiver for its actions only, so a broadcast with data (Kuling://widget/id/N) reaches nobody;
 * deliver resolves it against the manifest's filters and hands it to a new receiver, as Android
 * does. Background tasks run at once, and their results wait on the main looper until idle().
 */
public final class Host {

	public static Context context() {
		return RuntimeEnvironment.getApplication();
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

	/** The broadcast of the alarm that the app armed last, or null when none is armed. */
	public static Intent nextAlarm() {
		AlarmManager alarms = (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
		PendingIntent pending = shadowOf(alarms).peekNextScheduledAlarm() == null ? null
				: shadowOf(alarms).peekNextScheduledAlarm().operation;
		return pending == null ? null : shadowOf(pending).getSavedIntent();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
