/* Stand-in for the billing helper's SkuDetails, read from the store's SKU details (JSON). */
package com.lordanor.kulinglite.subscription;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads one SKU's details from JSON: a missing productId throws JSONException, while other missing
 * fields give empty strings or zero.
 */
public class SkuDetails {
	private final String mSku;
	private final String mPrice;
	private final long mPriceAmountMicros;
	private final String mTitle;
	private final String mDescription;

	public SkuDetails(String jsonSkuDetails) throws JSONException {
		JSONObject o = new JSONObject(jsonSkuDetails);
		mSku = o.getString("productId");
		mPrice = o.optString("price");
		mPriceAmountMicros = o.optLong("price_amount_micros");
		mTitle = o.optString("title");
		mDescription = o.optString("description");
	}

	public String getSku() {
		return mSku;
	}

	public String getPrice() {
		return mPrice;
	}

	public long getPriceAmountMicros() {
		return mPriceAmountMicros;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getDescription() {
		return mDescription;
	}
}
