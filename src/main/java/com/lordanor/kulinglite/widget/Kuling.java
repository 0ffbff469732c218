/*
 * Drives a home-screen widget that shows wind observations for a configured weather station.
 * onUpdate starts one background WidgetUpdate per widget id. Each task resolves the settings
 * through widgetSettingsForId, which checks the in-memory map first and then the "KulingPrefs"
 * shared preferences, and fetches an Observation when a network is connected. On the main thread
 * it then renders either the main layout or the progress layout with an error text, and pushes the
 * result through updateDisplayState. Recurring refreshes come from setAlarm, which schedules or
 * cancels an ACTION_APPWIDGET_UPDATE broadcast carrying a Kuling-scheme URI. onReceive uses that
 * scheme to tell alarm and configuration broadcasts apart from other update broadcasts, and
 * onDeleted cancels the alarm and clears the per-widget preference keys.
 */
package com.lordanor.kulinglite.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.widget.RemoteViews;

import com.lordanor.kulinglite.R;
import com.lordanor.kulinglite.activity.GraphActivity;
import com.lordanor.kulinglite.activity.InfoActivity;
import com.lordanor.kulinglite.activity.Preferences;
import com.lordanor.kulinglite.exception.KulingApiException;
import com.lordanor.kulinglite.exception.KulingNetworkException;
import com.lordanor.kulinglite.exception.KulingSettingsException;
import com.lordanor.kulinglite.observation.Observation;
import com.lordanor.kulinglite.observation.Utils;
import com.lordanor.kulinglite.observation.WidgetSettings;
import com.lordanor.kulinglite.subscription.SubscriptionHandler;
import com.lordanor.kulinglite.subscription.SubscriptionSku;
import com.sbstrm.appirater.Appirater;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Kuling extends AppWidgetProvider {

    private static final String LOG_TAG = "Kuling";
    /**
     * Custom action for control broadcasts; onReceive routes them to onHandleAction only when they
     * carry a valid widget id.
     */
    private static final String ACTION_WIDGET_CONTROL = "com.lordanor.kulinglite.WIDGET_CONTROL";

    /**
     * Scheme of the data URI that setAlarm and the click intents attach; onReceive branches on it
     * to tell its own update broadcasts from other ones.
     */
    public static final String URI_SCHEME = "Kuling";

    /**
     * Per-instance cache from widget id to settings, filled by configuration broadcasts in
     * onReceive and by successful preference lookups in widgetSettingsForId.
     */
    Map<Integer, WidgetSettings> widgetSettingsMap = new HashMap<>();

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {

        // The rating and subscription checks sit inside the loop, so a batch of three ids calls
        // each of them three times.
        for (int appWidgetId : appWidgetIds) {
            WidgetUpdate widgetUpdate = new WidgetUpdate();
            widgetUpdate.execute(context, appWidgetId);

            // Check if the dialog is to be shown
            Appirater.significantEvent(context);
            checkForSubscription(context);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        Log.d(LOG_TAG, "KulingProvider: OnReceive:Action: " + action);

        if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
            // The deleted broadcast carries a single id; when it is absent the INVALID default
            // makes the branch do nothing.
            final int appWidgetId = intent.getExtras().getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                this.onDeleted(context, new int[]{appWidgetId});
            }
        } else if (ACTION_WIDGET_CONTROL.equals(action)) {
            // get the appwidget id and data from the intent
            final int appWidgetId = intent.getIntExtra(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);

            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                this.onHandleAction(context, appWidgetId, intent.getData());
            }
        } else if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {

            // Broadcasts built by setAlarm carry the Kuling scheme and take the else branch; other
            // update broadcasts restart the alarm of every listed id that has a stored rate.
            if (!URI_SCHEME.equals(intent.getScheme())) {
                // Go through the widget list and start timers.
                final int[] appWidgetIds = intent.getExtras().getIntArray(
                        AppWidgetManager.EXTRA_APPWIDGET_IDS);
                for (int appWidgetId : appWidgetIds) {
                    SharedPreferences settings;
                    settings = context.getSharedPreferences("KulingPrefs",
                            Context.MODE_PRIVATE);
                    // The rate is stored in seconds under a key such as "UpdateRate-7" for id 7;
                    // the -1 default means no rate was stored, so no alarm is started.
                    final int updateRateSeconds = settings.getInt(String.format("UpdateRate-%d", appWidgetId), -1);
                    if (updateRateSeconds != -1) {
                        Log.i(LOG_TAG, "KulingProvider: Starting recurring alarm for id " + appWidgetId);
                        setAlarm(context, appWidgetId, updateRateSeconds);
                    }
                }
            } else {
                // We were configured. Get the settings.
                Bundle theBundle = intent.getExtras();
                // The extras get this app's class loader before any value is read from them.
                theBundle.setClassLoader(context.getClassLoader());
                // Alarm broadcasts carry no "WidgetSettings" extra and skip this block. Malformed
                // JSON is only logged, and the update still runs through super.onReceive.
                if (theBundle.getString("WidgetSettings") != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(theBundle.getString("WidgetSettings"));

                        WidgetSettings theSettings = new WidgetSettings(jsonObject);
                        if (theSettings != null) {
                            Log.i(LOG_TAG, "Got data for widget " + theSettings.getWidgetId() + " name " + theSettings.getStation().getName());
                            // Only the map is updated here, not the preferences, so the onUpdate
                            // reached through super.onReceive on this same instance sees these
                            // settings.
                            widgetSettingsMap.put(theSettings.getWidgetId(), theSettings);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // AppWidgetProvider dispatches this action to onUpdate with the EXTRA_APPWIDGET_IDS
            // array, which starts the WidgetUpdate tasks after the map was filled above.
            super.onReceive(context, intent);
        } else {
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        Log.d(LOG_TAG, "KulingProvider: onDelete()");
        final int N = appWidgetIds.length;
        for (int i = 0; i < N; i++) {
            int appWidgetId = appWidgetIds[i];
            Log.d(LOG_TAG, "KulingProvider: Removing preference for id " + appWidgetId);
            // A rate of -1 makes setAlarm cancel rather than schedule. Because it builds the same
            // intent as when scheduling, the cancel matches the stored pending intent.
            setAlarm(context, appWidgetId, -1);
            final SharedPreferences settings = context
                    .getSharedPreferences("KulingPrefs",
                            Context.MODE_PRIVATE);
            final SharedPreferences.Editor settingsEditor = settings.edit();
            // Both per-widget keys are removed so a later widget that reuses the id starts without
            // stale rate or settings.
            settingsEditor.remove(String.format("UpdateRate-%d", appWidgetId));
            settingsEditor.remove(String.format("WidgetSettings-%d", appWidgetId));
            settingsEditor.commit();
        }
        super.onDeleted(context, appWidgetIds);
    }

    public void onHandleAction(Context context, int appWidgetId,
                               Uri data) {
        Log.d(LOG_TAG, "KulingProvider: onHandleAction");

        final SharedPreferences settings = context
                .getSharedPreferences("KulingPrefs",
                        Context.MODE_PRIVATE);

        // update our widget
        final RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.widget_main);

        // Falls back to 1800 seconds, which is 30 minutes, when no rate was stored, so a control
        // action always leaves a running alarm.
        int updateRateSeconds = settings.getInt(String.format("UpdateRate-%d", appWidgetId), 1800);
        setAlarm(context, appWidgetId, updateRateSeconds);

        // The views were just inflated with nothing set, so the widget shows the layout's defaults
        // until the alarm-driven update fills them.
        updateDisplayState(context, views, appWidgetId);
    }

    private void setAlarm(Context context, int appWidgetId, int updateRateSeconds) {
        Log.d(LOG_TAG, "KulingProvider: setAlarm. WidgetID:" + appWidgetId + "Updaterateseconds" + updateRateSeconds);
        Intent intent = new Intent();
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra(
                AppWidgetManager.EXTRA_APPWIDGET_IDS,
                new int[]{appWidgetId});

        // The scheme is always Kuling.
        intent.setData(Uri.withAppendedPath(Uri.parse(URI_SCHEME + "://widget/id/"), String.valueOf(appWidgetId)));
        // Every widget uses request code 0. PendingIntent matching compares the data URI, so the
        // per-id URI keeps one pending intent per widget, and FLAG_UPDATE_CURRENT refreshes its
        // extras.
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarms = (AlarmManager)context.getSystemService(
                Context.ALARM_SERVICE);

        if (updateRateSeconds >= 0) {
            // We got a non-negative value - we should start a recurring alarm.
            alarms.setRepeating(AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime(),
                    updateRateSeconds * 1000, // In milliseconds
                    pending);
        } else {
            // Cancel the old alarm
            alarms.cancel(pending);
        }
    }

    /**
     * The map is checked before the preferences. When the key "WidgetSettings-<id>" is missing or
     * its JSON cannot be parsed, the exception is logged and null is returned.
     */
    public WidgetSettings widgetSettingsForId(Context context, Integer appWidgetId) {
        // First check if we have a map entry
        WidgetSettings theWidgetSettings = widgetSettingsMap.get(appWidgetId);

        if (theWidgetSettings == null) {
            // Check local storage
            SharedPreferences settings = context.getSharedPreferences("KulingPrefs", Context.MODE_PRIVATE);
            String theSettingsJSONString = settings.getString(String.format("WidgetSettings-%d", appWidgetId), "");

            try {
                JSONObject jsonObject = new JSONObject(theSettingsJSONString);
                theWidgetSettings = new WidgetSettings(jsonObject);

                // Only a successful parse is cached, so a failed lookup reads the preferences
                // again on the next call.
                widgetSettingsMap.put(appWidgetId, theWidgetSettings);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return theWidgetSettings;
    }

    public void updateDisplayState(Context context, RemoteViews views,
                                   int appWidgetId) {
        final AppWidgetManager appWidgetManager = AppWidgetManager
                .getInstance(context);
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Carries everything onPostExecute needs from the background thread, because an AsyncTask
     * passes only one result object.
     */
    private class WidgetUpdateReturnValues {
        Observation observation;
        Context context;
        WidgetSettings settings;
        Integer appWidgetId;
    }

    /**
     * A new instance is made for each widget id, so the error field starts null for every update.
     * It is written in doInBackground and read in onPostExecute.
     */
    private class WidgetUpdate extends AsyncTask<Object, Void, WidgetUpdateReturnValues> {

        private Exception error = null;

        @Override
        protected WidgetUpdateReturnValues doInBackground(Object... params) {
            Observation theObservation = null;

            // The parameters must come in the order that onUpdate passes them: the context first,
            // then the Integer widget id.
            Context context = (Context) params[0];
            Integer appWidgetId = ((Integer) params[1]);

            WidgetSettings settings = widgetSettingsForId(context, appWidgetId);

            ConnectivityManager connMgr = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            Boolean isConnected = networkInfo != null && networkInfo.isConnected();

            if (isConnected) {
                // Get the observation
                if (settings != null) {
                    // With settings but no station, nothing is fetched and no error is set, so
                    // onPostExecute falls through to the generic no-observation message.
                    if (settings.getStation() != null) {
                        try {
                            theObservation = Observation.fetch(settings.getStation());
                        } catch (KulingApiException e) {
                            error = e;
                            e.printStackTrace();
                        }
                    }
                } else {
                    error = new KulingSettingsException("WidgetSettings is null");
                }
            } else {
                // A missing connection is reported first, even when the settings are also missing.
                error = new KulingNetworkException("WidgetSettings is null");
            }

            // A result is returned in every case, with a null observation whenever a step failed.
            WidgetUpdateReturnValues updateReturnValues = new WidgetUpdateReturnValues();
            updateReturnValues.observation = theObservation;
            updateReturnValues.context = context;
            updateReturnValues.appWidgetId = appWidgetId;
            updateReturnValues.settings = settings;

            return updateReturnValues;
        }

        @Override
        protected void onPostExecute(WidgetUpdateReturnValues values) {
            Context context = values.context;
            Integer appWidgetId = values.appWidgetId;
            Observation theObservation = values.observation;
            WidgetSettings settings = values.settings;

            // The progress layout is the default and also shows error texts; it is replaced by the
            // main layout only on success.
            RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_progress);
            PendingIntent pendingIntent = null;

            if (error == null && theObservation != null) {
                updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_main);

                Double windSpeed = theObservation.getWindSpeed();
                if (windSpeed != null) {
                    updateViews.setTextViewText(R.id.widget_main_windspeed_value, windSpeed.toString());
                    updateViews.setTextViewText(R.id.widget_main_windspeed_label, context.getResources().getString(R.string.widget_main_windspeed_label));
                }
                String theLastUpdate = theObservation.getLastUpdate();
                if (theLastUpdate != null) {
                    updateViews.setTextViewText(R.id.widget_main_last_update,  theObservation.getLastUpdate());
                }
                // Settings and station are non-null here, since an observation is only fetched
                // when both exist.
                updateViews.setTextViewText(R.id.widget_main_station, settings.getStation().getName());
                updateViews.setImageViewResource(R.id.widget_main_direction_imageview, theObservation.getWindDirection().toDrawable());

                // Create an onClick - send to the graphs view first
                Intent intentUpdate = new Intent(context, GraphActivity.class);
                intentUpdate.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Settings and observation travel as JSON strings; settings use the same
                // "WidgetSettings" form as the configuration broadcast.
                intentUpdate.putExtra("WidgetSettings", settings.toJSON().toString());
                intentUpdate.putExtra("Observation", theObservation.toJSON().toString());
                intentUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                // The per-id URI keeps each widget's activity pending intent distinct despite the
                // shared request code 0.
                intentUpdate.setData(Uri.withAppendedPath(Uri.parse("Kuling://widget/id/"), String.valueOf(appWidgetId)));
                pendingIntent = PendingIntent.getActivity(context, 0, intentUpdate, PendingIntent.FLAG_UPDATE_CURRENT);

            } else {
                // Show an error
                if (error instanceof KulingNetworkException) {
                    updateViews.setTextViewText(R.id.widget_progress_label,
                            context.getResources().getString(R.string.error_no_connection));
                } else if (error instanceof KulingSettingsException) {
                    updateViews.setTextViewText(R.id.widget_progress_label,
                            context.getResources().getString(R.string.error_no_station));
                } else if (error instanceof KulingApiException) {
                    updateViews.setTextViewText(R.id.widget_progress_label,
                            context.getResources().getString(R.string.error_no_api_result));
                } else {
                    updateViews.setTextViewText(R.id.widget_progress_label,
                            context.getResources().getString(R.string.error_no_observation));
                }
            }

            // If we didn't create an onClick allow us to set one up to fiddle with settings
            if (pendingIntent == null) {
                Intent intentSettings = new Intent(context, Preferences.class);
                intentSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intentSettings.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                        appWidgetId);
                intentSettings.setData(Uri.withAppendedPath(Uri.parse("Kuling://widget/id/"), String.valueOf(appWidgetId)));
                pendingIntent = PendingIntent.getActivity(
                        context, 0, intentSettings, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            // Set the colors
            Integer textColor;
            // Default colors apply when no settings could be loaded, which also covers the error
            // layouts.
            if (settings != null) {
                textColor = settings.getTextColor();
            } else {
                textColor = WidgetSettings.DEFAULT_TEXT_COLOR;
            }

            Integer detailTextColor;
            if (settings != null) {
                detailTextColor = settings.getDetailTextColor();
            } else {
                detailTextColor = WidgetSettings.DEFAULT_DETAIL_TEXT_COLOR;
            }

            updateViews.setTextColor(R.id.widget_main_windspeed_value, textColor);
            updateViews.setTextColor(R.id.widget_main_windspeed_label, textColor);
            updateViews.setTextColor(R.id.widget_main_station, detailTextColor);
            updateViews.setTextColor(R.id.widget_main_last_update, detailTextColor);

            // Set the click intent for the widget layout
            updateViews.setOnClickPendingIntent(R.id.KulingLayout, pendingIntent);

            // Update the widget
            updateDisplayState(context, updateViews, appWidgetId);
        }
    }

    /**
     * Runs only while the persisted subscription is None. It opens InfoActivity when the info was
     * never shown, or once the last-shown date plus 30 days, passed through Utils.setTime with 17,
     * 30, 0, 0, is before now.
     */
    public void checkForSubscription(Context context) {
        Boolean showSubscriptionDialog = false;
        SubscriptionSku thePersistedSku = SubscriptionHandler.getPersistedSubscriptionSku(context);

        // If the persisted SKU is not none we have subscribed.
        if (thePersistedSku == SubscriptionSku.None) {
            // Check if we need to show the dialog
            Date theDate = SubscriptionHandler.didShowInfoAboutSubscriptions(context);

            Date nextInfoDate = null;
            if (theDate != null) {
                nextInfoDate = Utils.setTime(Utils.addDays(theDate, 30), 17, 30, 00, 00);
            }

            Date now = new Date();

            if (nextInfoDate == null || nextInfoDate.before(now)) {
                showSubscriptionDialog = true;
            }

            if (showSubscriptionDialog) {
                // The showing is recorded before the launch, so later checks inside the 30-day
                // window skip the dialog.
                SubscriptionHandler.setDidShowInfoAboutSubscriptions(context);
                final Intent preferencesIntent = new Intent(context, InfoActivity.class);
                preferencesIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                preferencesIntent.putExtra("Forced", true);

                // NEW_TASK is set because this context is a broadcast receiver's, not an
                // activity's.
                context.startActivity(preferencesIntent);
            }
        }
    }

}
