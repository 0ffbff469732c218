/*
 * Stand-in for the Play in-app billing helper, which is not here. There is no store app: setup
 * succeeds and inventory queries answer with what the store holds, nothing by default (unpaid).
 * A purchase flow for a subscription that is not for sale fails at once; one that is for sale
 * waits, as the real flow does, for the purchase screen's activity result. Only a test's own call
 * puts subscriptions for sale into the store or delivers a purchase result.
 */
package com.lordanor.kulinglite.subscription;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import org.json.JSONException;

public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";

	/** What the store has for sale and what this user owns. */
	static Inventory store = new Inventory();

	private boolean mSetupDone = false;
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context ctx, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable) {
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		mSetupDone = true;
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	public boolean isSetupDone() {
		return mSetupDone;
	}

	public boolean isAsyncInProgress() {
		return mPurchaseListener != null;
	}

	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus,
			List<String> moreSubsSkus, QueryInventoryFinishedListener listener) {
		queryInventoryAsync(listener);
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), store);
	}

	public void launchPurchaseFlow(Activity act, String sku, String itemType, List<String> oldSkus,
			int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		if (!store.getAvailableSkuDetails().containsKey(sku)) {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE, "Billing is not available."), null);
			return;
		}
		mRequestCode = requestCode;
		mPurchaseListener = listener;
	}

	/**
	 * Answers the waiting purchase flow from the purchase screen's result. Returns false when the
	 * result is not for that flow.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (mPurchaseListener == null || requestCode != mRequestCode) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;
		String purchaseData = data != null ? data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA) : null;
		if (resultCode != Activity.RESULT_OK || purchaseData == null) {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "Purchase canceled."), null);
			return true;
		}
		try {
			Purchase purchase = new Purchase(purchaseData);
			store.addPurchase(purchase);
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
		} catch (JSONException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
		}
		return true;
	}

	public void dispose() {
		mSetupDone = false;
		mPurchaseListener = null;
	}
}
