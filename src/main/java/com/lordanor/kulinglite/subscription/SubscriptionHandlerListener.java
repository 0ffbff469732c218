/*
 * Callbacks from SubscriptionHandler, where a null error means success.
 */
package com.lordanor.kulinglite.subscription;

public interface SubscriptionHandlerListener {
	public void subscriptionPurchaseDidComplete( SubscriptionSku subscriptionSku, String error );
	public void subscriptionDidUpdate( SubscriptionSku subscriptionSku, Inventory inventory, String error );
}
