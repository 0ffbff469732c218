/*
 * Shows the info screen, whose OK button closes it and whose subscription button hands off to the
 * embedded SubscriptionInfoFragment. That fragment also gets the first chance at activity results.
 * When the activity is opened with the Forced extra set, it sends an analytics event carrying a
 * view count kept in shared preferences, then increments that count.
 */
package com.lordanor.kulinglite.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.lordanor.kulinglite.AnalyticsApplication;
import com.lordanor.kulinglite.R;
import com.lordanor.kulinglite.fragment.SubscriptionInfoFragment;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class InfoActivity extends FragmentActivity {

	/**
	 * Boolean extra key; when it is true, this showing counts as a forced view.
	 */
	public static final String IS_FORCED = "Forced";
	static final String SHARED_PREFS_FORCED_INFO_VIEWCOUNT = "InfoViewCount";
	static final String SHARED_PREFS = "Kuling";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info);
		Button mButton = (Button) findViewById(R.id.INFO_OK_Button);

		mButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});

		Button bBuy = (Button) findViewById(R.id.INFO_subscription_button);

		bBuy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SubscriptionInfoFragment frag = (SubscriptionInfoFragment)
						getSupportFragmentManager().findFragmentById(R.id.info_subscription_fragment);
				// Does nothing if the layout holds no subscription fragment.
				if (frag != null) {
					frag.openSubscriptions();
				}
			}

		});

		AnalyticsApplication application = (AnalyticsApplication)
				getApplication();
		Tracker t = application.getDefaultTracker();
		t.setScreenName("Kuling Info");
		t.send(new HitBuilders.ScreenViewBuilder().build());

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			// An absent extra reads as false.
			Boolean isForced = extras.getBoolean(IS_FORCED, false);
			if(isForced){
				// The event value is the count before this view is added, so the first forced view
				// sends 1 and then stores 2.
				t.send(new HitBuilders.EventBuilder()
					.setCategory("Subscription")
					.setAction("Forced Kuling Info")
					.setValue(forcedInfoViewCount())
					.build());

				increaseForcedInfoViewCount();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		Log.d("Kuling", "onActivityResult("+requestCode+","+resultCode+","+data);

		SubscriptionInfoFragment frag = (SubscriptionInfoFragment)
				getSupportFragmentManager().findFragmentById(R.id.info_subscription_fragment);

		// Results go to the fragment first; super sees them only when there is no fragment or when
		// the fragment returns false.
		if(frag == null) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}

		if (!frag.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	Integer forcedInfoViewCount(){
		SharedPreferences pref = getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
		// Defaults to 1 when nothing is stored, so counting starts at 1 rather than 0.
		return pref.getInt(SHARED_PREFS_FORCED_INFO_VIEWCOUNT, 1);
	}

	void increaseForcedInfoViewCount(){
		Integer counter = this.forcedInfoViewCount() + 1;
		SharedPreferences pref = getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = pref.edit();
		ed.putInt(SHARED_PREFS_FORCED_INFO_VIEWCOUNT, counter);
		// apply writes to disk in the background, but later reads from this SharedPreferences
		// already see the new value.
		ed.apply();
	}

}
