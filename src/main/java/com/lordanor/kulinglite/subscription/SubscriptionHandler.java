package com.lordanor.kulinglite.subscription;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class SubscriptionHandler implements IabBroadcastReceiver.IabBroadcastListener {
    // Activity (to present dialogs and notifications)
    private Activity activity;
    
	public static SubscriptionSku subscriptionSku = SubscriptionSku.None;
	static Inventory inventory = null;

	private SubscriptionHandlerListener listener;
	
	// Debug tag, for logging
	static final String TAG = "Kuling";

	static final String SHARED_PREFS = "Kuling";
	static final String SHARED_PREFS_DID_SHOW_INFO = "InfoShown";
	static final String SHARED_PREFS_SUBSCRIPTION = "Subscription";

	static final int RC_REQUEST = 10001; // request code for the purchase flow

	// The helper object
	private IabHelper mHelper;

	// Listens to purchase updates from other apps
	private IabBroadcastReceiver mBroadcastReceiver;	
	
	public SubscriptionHandler( Activity activity, SubscriptionHandlerListener listener) {
		// Member variables
        this.activity = activity;
        this.listener = listener;
        
    	// Get stored subscription status
    	subscriptionSku = getPersistedSubscriptionSku(activity);
        			
        // Call listener with stored subscription status
        if( listener != null ) {
        	listener.subscriptionDidUpdate( subscriptionSku, null, null );
        }
        
        // Setup helper
        setupMHelper();
	}
	
	// Return a list of available subscriptions
	public static List<Subscription> getAvailableSubscriptions() {
		List<Subscription> subs = new ArrayList<Subscription>();
		
		if( inventory != null && inventory.getAvailableSkuDetails().size() > 0 ) {
			Map<String, SkuDetails> availableSkuDetails = inventory.getAvailableSkuDetails();

			for( SkuDetails skuDetail : availableSkuDetails.values()) {
				SubscriptionSku subscriptionSku = SubscriptionSku.fromString(skuDetail.getSku());
				
				if( subscriptionSku != null && subscriptionSku != SubscriptionSku.None ) {
					Subscription sub = new Subscription( skuDetail );
					subs.add( sub );
				}
			}
		}
		
		// Sort in price ascending order
		Collections.sort( subs, new Subscription() );
		
		return subs;
	}
	
	public void purchaseSubscription( Subscription sub ) {
		List<String> oldSkus = null;
        if( subscriptionSku != SubscriptionSku.None ) {
        	// The user currently has a valid subscription, any purchase action is going to
            // replace that subscription
            oldSkus = Arrays.asList( subscriptionSku.toString());
        }
        
        if( activity != null && mHelper != null && sub != null && sub.sku != null ) {
        	mHelper.launchPurchaseFlow( activity, sub.sku.toString(), "subs", oldSkus, RC_REQUEST, mPurchaseFinishedListener, null );
        }
	}
	
	// Helper methods
	public void setupMHelper() {		
	    // Application-specific public key from the Google Play developer console
	    String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

	    // Create the helper, passing it our context and the public key to verify signatures with
	    Log.d(TAG, "Creating IAB helper.");
	    mHelper = new IabHelper( activity, base64EncodedPublicKey);

	    // enable debug logging (for a production application, you should set this to false).
	    mHelper.enableDebugLogging(true);

	    // Start setup. This is asynchronous and the specified listener
	    // will be called once setup completes.
	    Log.d(TAG, "Starting setup.");
	    mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
	        public void onIabSetupFinished(IabResult result) {
	            Log.d(TAG, "Setup finished.");

	            if (!result.isSuccess()) {
	                Log.d(TAG, "Problem setting up in-app billing: " + result);
	                return;
	            }

	            // Have we been disposed of in the meantime? If so, quit.
	            if (mHelper == null) return;

	            // Register for broadcast messages about updated purchases.
	            // The receiver must be registered after IabHelper is setup,
	            // but before the first inventory query.
	            mBroadcastReceiver = new IabBroadcastReceiver(SubscriptionHandler.this);
	            IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
	            activity.registerReceiver(mBroadcastReceiver, broadcastFilter);

	            // IAB is fully set up. Now, let's get an inventory of stuff we own.
	            Log.d(TAG, "Setup successful. Querying inventory.");
                queryPurchasedItems();
	        }
	    });
	}
	
	// Helper methods
	public void queryPurchasedItems() {
		if( mHelper.isSetupDone() && !mHelper.isAsyncInProgress() ) {
			mHelper.queryInventoryAsync( true, null, getSubscriptionSkus(), mGotInventoryListener);
		}
	}
	
	// We're being destroyed. It's important to dispose of the helper here!
	public void destroy() {
		if( mBroadcastReceiver != null ) {
		     activity.unregisterReceiver( mBroadcastReceiver);
		}
		    
		Log.d(TAG, "Destroying helper.");
		if( mHelper != null ) {
		     mHelper.dispose();
		     mHelper = null;
		}
	}
	    
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling
		return mHelper != null && !mHelper.handleActivityResult(requestCode, resultCode, data);
	}    
	
	List<String> getSubscriptionSkus() {
		List<String> moreSubsSkus = Arrays.asList( SubscriptionSku.Diamond.toString(), SubscriptionSku.Gold.toString(), 
		  		  								   SubscriptionSku.Silver.toString(), SubscriptionSku.Bronze.toString() );
		return moreSubsSkus;
	}	
	
	
	/* Helper methods */
    @Override
    public void receivedBroadcast() {
        // Received a broadcast notification that the inventory of items has changed
        Log.d(TAG, "Received broadcast notification. Querying inventory.");
        mHelper.queryInventoryAsync( mGotInventoryListener );
    }	

	/* Listeners */
    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // Update inventory
            SubscriptionHandler.inventory = inventory;
            
            Log.d(TAG, "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if( mHelper == null ) return;
            
            if( result.isFailure() ) {            	
                // Call listener with error
                listener.subscriptionDidUpdate( null, inventory, ( "Failed to query inventory: " + result ));
                return;
            }                

            Log.d(TAG, "Query inventory was successful.");
             
            // Which subscription do we have?
            Purchase diamondPurchase = inventory.getPurchase( SubscriptionSku.Diamond.toString());
            Purchase goldPurchase = inventory.getPurchase( SubscriptionSku.Gold.toString());
            Purchase silverPurchase = inventory.getPurchase( SubscriptionSku.Silver.toString());
            Purchase bronzePurchase = inventory.getPurchase( SubscriptionSku.Bronze.toString());
            
            if( diamondPurchase != null ) {
            	SubscriptionHandler.subscriptionSku = SubscriptionSku.Diamond;
            	verifyDeveloperPayload( diamondPurchase );            	
            }
            else if( goldPurchase != null ) {
            	SubscriptionHandler.subscriptionSku = SubscriptionSku.Gold;
            	verifyDeveloperPayload( goldPurchase );
            } 
            else if( silverPurchase != null ) {
            	SubscriptionHandler.subscriptionSku = SubscriptionSku.Silver;
            	verifyDeveloperPayload( silverPurchase );
            } 
            else if( bronzePurchase != null ) {
            	SubscriptionHandler.subscriptionSku = SubscriptionSku.Bronze;
            	verifyDeveloperPayload( bronzePurchase );
            } 
            else {
            	SubscriptionHandler.subscriptionSku = SubscriptionSku.None;
            }

            Log.d(TAG, "Initial inventory query finished; enabling main UI.");
            
            // Save subscription status
        	saveData();
        			
            // Call listener
            listener.subscriptionDidUpdate( SubscriptionHandler.subscriptionSku, inventory, null );
        }
    };

    // Called when a purchase flow finishes
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if( mHelper == null ) return;
            
            if( result.isFailure()) {
                // Call listener with error
                listener.subscriptionPurchaseDidComplete( SubscriptionHandler.subscriptionSku, ("Error purchasing: " + result));
                return;
            }
            if( !verifyDeveloperPayload( purchase )) {
                // Call listener with error
                listener.subscriptionPurchaseDidComplete( SubscriptionHandler.subscriptionSku, ("Error purchasing. Authenticity verification failed."));
                return;
            }
            
            Log.d(TAG, "Purchase successful.");
            if( purchase.getSku().equals( SubscriptionSku.Diamond.toString())) {
                // bought Diamond subscription.
                SubscriptionHandler.subscriptionSku = SubscriptionSku.Diamond;
                Log.d(TAG, "Purchased Diamond.");
            }
            else if( purchase.getSku().equals( SubscriptionSku.Gold.toString())) {
                // bought gold subscription.
                SubscriptionHandler.subscriptionSku = SubscriptionSku.Gold;
                Log.d(TAG, "Purchased Gold.");
            }
            else if( purchase.getSku().equals( SubscriptionSku.Silver.toString())) {
                // bought silver subscription
                Log.d(TAG, "Purchased Silver.");
                SubscriptionHandler.subscriptionSku = SubscriptionSku.Silver;
            } else  if( purchase.getSku().equals( SubscriptionSku.Bronze.toString())) {
            	// bought bronze subscription
            	Log.d(TAG, "Purchased Bronze.");
            	SubscriptionHandler.subscriptionSku = SubscriptionSku.Bronze;
            }
                
    		// Store subscription status
        	saveData();
                            
            // Call listener
            listener.subscriptionPurchaseDidComplete( SubscriptionHandler.subscriptionSku, null );
        }
    };

    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            if( mHelper == null ) return;
            
            if( result.isSuccess()) {
                Log.d(TAG, "Consumption successful. Provisioning.");
                
        		// Store subscription status
            	saveData();
            }
            
            Log.d(TAG, "End consumption flow.");
        }
    };    
	
	/* verifyDeveloperPayload() - the payload is read but not checked; every purchase is accepted. */
    boolean verifyDeveloperPayload( Purchase p ) {
        p.getDeveloperPayload();
        return true;
    }	

    // Store the current subscription status
    void saveData() {
        SharedPreferences.Editor spe = activity.getSharedPreferences( SHARED_PREFS, Context.MODE_PRIVATE ).edit();
        spe.putString( SHARED_PREFS_SUBSCRIPTION, subscriptionSku.toString());
        spe.apply();
        Log.d(TAG, "Saved data: subscription = " + subscriptionSku.toString());
    }

    // Read the stored subscription status, None if missing or unknown
    public static SubscriptionSku getPersistedSubscriptionSku( Context context ) {
        SharedPreferences sp = context.getSharedPreferences( SHARED_PREFS, Context.MODE_PRIVATE );
        String sharedValue = sp.getString( SHARED_PREFS_SUBSCRIPTION, SubscriptionSku.None.toString());
        SubscriptionSku storedSku = SubscriptionSku.fromString( sharedValue );
        if( storedSku == null ) {
            storedSku = SubscriptionSku.None;
        }
        return storedSku;
    }

    // Returns when the subscription info was shown, or null if it never was
    public static Date didShowInfoAboutSubscriptions( Context context ) {
        long milliseconds = context.getSharedPreferences( SHARED_PREFS, Context.MODE_PRIVATE ).getLong( SHARED_PREFS_DID_SHOW_INFO, 0L );
        return milliseconds > 0L ? new Date( milliseconds ) : null;
    }

    public static void setDidShowInfoAboutSubscriptions( Context context ) {
        SharedPreferences.Editor editor = context.getSharedPreferences( SHARED_PREFS, Context.MODE_PRIVATE ).edit();
        editor.putLong( SHARED_PREFS_DID_SHOW_INFO, new Date( System.currentTimeMillis()).getTime());
        editor.apply();
    }
}
