/*
 * Holds a subscription's store details and orders subscriptions by price. The handler sorts with a
 * no-argument Subscription used only as the comparator.
 */
package com.lordanor.kulinglite.subscription;

import java.util.Comparator;

public class Subscription implements Comparator<Subscription> {
	public SubscriptionSku sku;
	public String price;
	public String description;
	public String title;
	public long priceAmountMicros;
	
	public Subscription() {
		sku = SubscriptionSku.None;
		price = "";
		description = "";
		title = "";
		priceAmountMicros = 0;
	}
	
	/**
	 * sku is null when the store id matches no SubscriptionSku.
	 */
	public Subscription( SkuDetails skuDetails ) {
		sku = SubscriptionSku.fromString( skuDetails.getSku());
		price = skuDetails.getPrice();
		description = skuDetails.getDescription();
		title = skuDetails.getTitle();
		priceAmountMicros = skuDetails.getPriceAmountMicros();
	}
	

	@Override
	public int compare(Subscription s1, Subscription s2) {
        return s1.priceAmountMicros==s2.priceAmountMicros ? 0 : s1.priceAmountMicros < s2.priceAmountMicros ? -1 : 1;
    }
}
