package com.lordanor.kulinglite.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Adapter;

import com.lordanor.kulinglite.Host;
import com.lordanor.kulinglite.R;
import com.lordanor.kulinglite.activity.InfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {
	private final Context app = Host.context();
	private final SharedPreferences kuling = app.getSharedPreferences("Kuling", Context.MODE_PRIVATE);

	@Before
	public void emptyStore() {
		// The store is static, so without a fresh Inventory items from one test would show up in
		// the next.
		IabHelper.store = new Inventory();
	}

	private InfoActivity launch() {
		// The launcher intent opens the info screen as the home screen would, without the forced
		// flag.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(InfoActivity.class, launcher).setup().get();
	}

	/** Puts a subscription for sale in the billing stand-in, as the store would list it. */
	private static void forSale(String sku, String title, String price, long micros) throws Exception {
		// Builds a store item's JSON; the price is also given in micros, so 99 kr is 99000000.
		IabHelper.store.addSkuDetails(new SkuDetails("{\"productId\":\"" + sku + "\",\"title\":\"" + title
				+ "\",\"price\":\"" + price + "\",\"price_amount_micros\":" + micros + "}"));
	}

	@Test
	public void launcherScreenShowsTheUnpaidStatusAndTheStoreIsNotAvailable() {
		InfoActivity info = launch();
		assertEquals(app.getString(R.string.subscription_info_no_pay_header), Host.text(info, R.id.subscription_status_header));
		assertEquals(app.getString(R.string.subscription_info_no_pay), Host.text(info, R.id.subscription_info));
		assertEquals(View.INVISIBLE, info.findViewById(R.id.subscription_status).getVisibility());
		// A launch without a purchase stores "none".
		assertEquals("none", kuling.getString("Subscription", null));

		info.findViewById(R.id.INFO_subscription_button).performClick();
		// With nothing for sale the button shows this message instead of a list.
		assertEquals("Butiken är inte tillgänglig.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		info.findViewById(R.id.INFO_OK_Button).performClick();
		assertTrue(info.isFinishing());
	}

	@Test
	public void subscriptionsAreListedByPriceAndABoughtOneIsStoredAndShown() throws Exception {
		// Added out of order; the list must come out sorted by price_amount_micros: 19, 49, then
		// 99 kr.
		forSale("kuling_guld", "Guld", "99 kr", 99000000);
		forSale("kuling_brons", "Brons", "19 kr", 19000000);
		forSale("kuling_silver", "Silver", "49 kr", 49000000);
		InfoActivity info = launch();

		info.findViewById(R.id.INFO_subscription_button).performClick();
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		Adapter rows = shadowOf(list).getAdapter();
		// Each row reads title, a space, then price.
		assertEquals("Brons 19 kr", rows.getItem(0));
		assertEquals("Silver 49 kr", rows.getItem(1));
		assertEquals("Guld 99 kr", rows.getItem(2));
		// Picks Guld, the third row.
		shadowOf(list).clickOnItem(2);

		// The store's purchase screen answers through InfoActivity's activity result.
		shadowOf(info).callOnActivityResult(SubscriptionHandler.RC_REQUEST, Activity.RESULT_OK,
				new Intent().putExtra(IabHelper.RESPONSE_INAPP_PURCHASE_DATA, "{\"productId\":\"kuling_guld\"}"));
		assertEquals(app.getString(R.string.subscription_info_header), Host.text(info, R.id.subscription_status_header));
		assertEquals("Guld", Host.text(info, R.id.subscription_status));
		assertEquals(app.getString(R.string.subscription_info_payed), Host.text(info, R.id.subscription_info));
		// The bought item's productId is what gets stored, and the next launch reads it back.
		assertEquals("kuling_guld", kuling.getString("Subscription", null));

		assertEquals("Guld", Host.text(launch(), R.id.subscription_status));
	}

	@Test
	public void failedPurchaseLeavesTheStatusAsItWas() throws Exception {
		forSale("kuling_brons", "Brons", "19 kr", 19000000);
		InfoActivity info = launch();
		info.findViewById(R.id.INFO_subscription_button).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// A cancelled purchase with no data leaves both the screen and the stored "none"
		// unchanged.
		shadowOf(info).callOnActivityResult(SubscriptionHandler.RC_REQUEST, Activity.RESULT_CANCELED, null);
		assertEquals(app.getString(R.string.subscription_info_no_pay_header), Host.text(info, R.id.subscription_status_header));
		assertEquals("none", kuling.getString("Subscription", null));
	}

	@Test
	public void forcedInfoCountsItsViews() {
		Intent forced = new Intent(app, InfoActivity.class).putExtra(InfoActivity.IS_FORCED, true);
		Robolectric.buildActivity(InfoActivity.class, forced).setup();
		// After the first forced open the count reads 2; each further forced open adds one, and a
		// launcher open leaves it unchanged.
		assertEquals(2, kuling.getInt("InfoViewCount", 0));
		Robolectric.buildActivity(InfoActivity.class, forced).setup();
		assertEquals(3, kuling.getInt("InfoViewCount", 0));
		launch();
		assertEquals(3, kuling.getInt("InfoViewCount", 0));
	}
}
