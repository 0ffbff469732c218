/*
 * Links each subscription tier to its store product id. toString returns that id, which is also
 * the value saved as the stored subscription status.
 */
package com.lordanor.kulinglite.subscription;

public enum SubscriptionSku {
	None( "none" ),
	Diamond( "guld" ),
	Gold( "kuling_guld" ),
	Silver( "kuling_silver" ),
	Bronze( "kuling_brons" );
	
	private final String text;

	SubscriptionSku( String text ) {
		this.text = text;
	}

	/**
	 * Matches ignoring case and returns null for null or unknown text.
	 */
	public static SubscriptionSku fromString( String parameterName ) { 
	    if( parameterName != null ) {
	      for( SubscriptionSku sku : SubscriptionSku.values()) {
	        if( parameterName.equalsIgnoreCase( sku.text )) { 
	          return sku;
	        }
	      }
	    }
	    
	    return null;
  	}
	
	@Override
	public String toString() {
		return text;
	}
}
