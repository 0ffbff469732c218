/*
 * Fragment that shows the user's subscription level and lets them pick and buy a subscription. It
 * creates a SubscriptionHandler in onActivityCreated with itself as listener, and asks it for
 * purchases whenever it starts or resumes. The handler reports back through subscriptionDidUpdate
 * and subscriptionPurchaseDidComplete. Both refresh the status text views, and purchase results
 * are also sent as analytics events. openSubscriptions lists the available subscriptions in a
 * dialog, or shows a message when there are none. The host activity must forward activity results
 * through handleActivityResult so purchase flows can finish.
 */
package com.lordanor.kulinglite.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lordanor.kulinglite.AnalyticsApplication;
import com.lordanor.kulinglite.R;
import com.lordanor.kulinglite.subscription.Inventory;
import com.lordanor.kulinglite.subscription.Subscription;
import com.lordanor.kulinglite.subscription.SubscriptionHandler;
import com.lordanor.kulinglite.subscription.SubscriptionHandlerListener;
import com.lordanor.kulinglite.subscription.SubscriptionSku;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.List;

public class SubscriptionInfoFragment extends Fragment implements
		SubscriptionHandlerListener {
	/**
	 * Takes no arguments; all state comes from the SubscriptionHandler once the fragment is
	 * attached.
	 */
	public static SubscriptionInfoFragment newInstance() {
		SubscriptionInfoFragment f = new SubscriptionInfoFragment();
		return f;
	}

	/**
	 * Null until onActivityCreated, which is why the lifecycle methods below check it before use.
	 */
	private SubscriptionHandler subscriptionHandler;
	/**
	 * Saved in onAttach and used for the handler, dialogs and the analytics tracker.
	 */
	private Activity activity;
	/**
	 * Inflated layout; updateUIWithSubscriptionSku does nothing while it is null.
	 */
	View mView;
	static final String TAG = "Kuling";

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Passing this makes the fragment receive the handler's update and purchase callbacks.
		subscriptionHandler = new SubscriptionHandler(activity, this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.subscription_info, container, false);
		// On first creation onCreateView runs before onActivityCreated, so the handler is null and
		// the text is filled only when the handler reports. A recreated view whose handler already
		// exists shows the last SKU stored statically on SubscriptionHandler.
		if (subscriptionHandler != null) {

			updateUIWithSubscriptionSku(SubscriptionHandler.subscriptionSku);
		}
		return mView;
	}

	@Override
	public void onStart() {
		super.onStart();
		if (subscriptionHandler != null) {
			// Refreshes purchases each time the fragment becomes visible; results come back
			// through subscriptionDidUpdate.
			subscriptionHandler.queryPurchasedItems();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (subscriptionHandler != null) {
			subscriptionHandler.queryPurchasedItems();
		}
	}

	public void openSubscriptions() {
		List<Subscription> subscriptions = SubscriptionHandler
				.getAvailableSubscriptions();

		// A null or empty list logs an analytics event and shows a one-button message dialog
		// instead of the picker.
		if (subscriptions != null && subscriptions.size() > 0) {
			openInventoryAlert(subscriptions);
		} else {
			AnalyticsApplication application = (AnalyticsApplication) activity
					.getApplication();
			Tracker mTracker = application.getDefaultTracker();
			mTracker.send(new HitBuilders.EventBuilder().setCategory("Result")
					.setAction("Purchase is not available").build());
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage("Butiken \u00e4r inte tillg\u00e4nglig.");
			builder.setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * Updates the ui with the given subscription SKU
	 */
	private void updateUIWithSubscriptionSku(SubscriptionSku subscriptionSku) {
		if (mView != null) {
			TextView statusHeaderTextView = (TextView) mView
					.findViewById(R.id.subscription_status_header);
			TextView statusTextView = (TextView) mView
					.findViewById(R.id.subscription_status);
			TextView infoTextView = (TextView) mView
					.findViewById(R.id.subscription_info);

			// The four paid levels share the same header and paid text and differ only in the
			// status label. Any other value hides the status label and shows the unpaid texts.
			switch (subscriptionSku) {
			case Diamond:
				statusHeaderTextView.setText(getResources().getString(
						R.string.subscription_info_header));
				statusTextView.setVisibility(View.VISIBLE);
				statusTextView.setText("Diamant");
				infoTextView.setText(getResources().getString(
						R.string.subscription_info_payed));
				break;
			case Gold:
				statusHeaderTextView.setText(getResources().getString(
						R.string.subscription_info_header));
				statusTextView.setVisibility(View.VISIBLE);
				statusTextView.setText("Guld");
				infoTextView.setText(getResources().getString(
						R.string.subscription_info_payed));
				break;
			case Silver:
				statusHeaderTextView.setText(getResources().getString(
						R.string.subscription_info_header));
				statusTextView.setVisibility(View.VISIBLE);
				statusTextView.setText("Silver");
				infoTextView.setText(getResources().getString(
						R.string.subscription_info_payed));
				break;
			case Bronze:
				statusHeaderTextView.setText(getResources().getString(
						R.string.subscription_info_header));
				statusTextView.setVisibility(View.VISIBLE);
				statusTextView.setText("Brons");
				infoTextView.setText(getResources().getString(
						R.string.subscription_info_payed));
				break;
			default:
				statusHeaderTextView.setText(getResources().getString(
						R.string.subscription_info_no_pay_header));
				// INVISIBLE keeps the label's space in the layout, so the other texts do not
				// shift.
				statusTextView.setVisibility(View.INVISIBLE);
				infoTextView.setText(getResources().getString(
						R.string.subscription_info_no_pay));
				break;
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		subscriptionHandler.destroy();
	}

	/**
	 * Returns the handler's answer when a handler exists, or false so the caller knows the result
	 * was not consumed here.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (subscriptionHandler != null) {

			return subscriptionHandler.handleActivityResult(requestCode,
					resultCode, data);
		}
		return false;
	}

	/**
	 * Builds and shows a alert dialog with all available subscription.
	 */
	void openInventoryAlert(final List<Subscription> subscriptions) {

		AnalyticsApplication application = (AnalyticsApplication) activity
				.getApplication();
		final Tracker mTracker = application.getDefaultTracker();

		// A screen view is recorded each time the picker opens.
		mTracker.setScreenName("Subscription List");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());

		AlertDialog.Builder builderSingle = new AlertDialog.Builder(activity);
		builderSingle.setIcon(R.drawable.icon);
		builderSingle.setTitle("V\u00e4lj prenumeration: \n(Giltig i ett \u00e5r)");

		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
				activity, android.R.layout.select_dialog_singlechoice);

		// Rows are added in list order, so a clicked row index maps directly to
		// subscriptions.get(which).
		for (Subscription sub : subscriptions) {
			arrayAdapter.add(sub.title + " " + sub.price);
		}

		builderSingle.setNegativeButton("Avbryt",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The cancel event is labelled with the SKU currently stored statically on
						// SubscriptionHandler.
						mTracker.send(new HitBuilders.EventBuilder()
								.setCategory("Action")
								.setAction("Did cancel subscription list")
								.setLabel(
										SubscriptionHandler.subscriptionSku
												.toString()).build());
						dialog.dismiss();
					}
				});

		builderSingle.setAdapter(arrayAdapter,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String strName = arrayAdapter.getItem(which);
						Subscription selectedSub = subscriptions.get(which);
						mTracker.send(new HitBuilders.EventBuilder()
								.setCategory("Action")
								.setAction(
										"Did select subscription: "
												+ selectedSub.title)
								.setLabel(
										SubscriptionHandler.subscriptionSku
												.toString()).build());

						Log.d("Will buy", selectedSub.title);
						// The outcome arrives later through subscriptionPurchaseDidComplete, not
						// as a return value.
						subscriptionHandler.purchaseSubscription(selectedSub);

					}
				});
		builderSingle.show();
	}

	@Override
	public void subscriptionDidUpdate(SubscriptionSku subscriptionSku,
			Inventory inventory, String error) {
		// The UI is refreshed even when an error is reported; the error is only logged.
		updateUIWithSubscriptionSku(subscriptionSku);
		if (error != null) {
			Log.d("Kuling", "subscriptionDidUpdate Error: " + error);
		}
	}

	@Override
	public void subscriptionPurchaseDidComplete(
			SubscriptionSku subscriptionSku, String error) {

		AnalyticsApplication application = (AnalyticsApplication) activity
				.getApplication();
		Tracker mTracker = application.getDefaultTracker();

		// The status view is updated before the analytics event, whichever way the purchase ended.
		updateUIWithSubscriptionSku(subscriptionSku);

		if (error != null) {

			// A failed purchase records the error text in the event action, while a successful one
			// records the purchased SKU instead.
			mTracker.send(new HitBuilders.EventBuilder().setCategory("Result")
					.setAction("Purchase Error: " + error).build());

			Log.d("Kuling", "subscriptionPurchaseDidComplete Error: " + error);
		} else {

			mTracker.send(new HitBuilders.EventBuilder()
					.setCategory("Result")
					.setAction("Purchased: " + subscriptionSku.toString())
					.build());

		}
	}

}
