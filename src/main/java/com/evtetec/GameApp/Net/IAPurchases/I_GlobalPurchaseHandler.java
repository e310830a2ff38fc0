/*
 * Store-independent purchase calls: requests for a purchase, an update of past purchases,
 * availability and product details, plus resume and pause hooks tied to the activity's lifecycle.
 */
package com.evtetec.GameApp.Net.IAPurchases;

/**
 * A store's purchase handler, as the activity drives it for the engine.
 */
public interface I_GlobalPurchaseHandler
{
	public void GPH_RequestPurchase( String itemID );
	public void GPH_RequestPurchaseUpdate();
	public void GPH_RequestAvailability();
	public void GPH_RequestIAPProductInfo( String itemID, String itemName );
	public void GPH_Activate_appResume();
	public void GPH_Suspend_appPause();
}
