/*
 * Base for the receiver of billing answers. Subclasses implement the four callbacks.
 * ResponseHandler wraps each call in a Runnable and hands it to post, so the callbacks run on the
 * thread whose Looper the Handler is bound to.
 */
package com.evtetec.Mickey_Google.Net.Goog.Purchasing;

import android.app.Activity;
import android.os.Handler;

/**
 * Receives the billing service's answers, each on the thread of the Handler it was made with.
 */
public abstract class PurchaseObserver
{
	private final Handler mHandler;

	public PurchaseObserver( Activity activity, Handler handler )
	{
		mHandler = handler;
	}

	public abstract void onBillingSupported( boolean supported );

	public abstract void onPurchaseStateChange( Consts.PurchaseState purchaseState, String itemId, int quantity, long purchaseTime, String developerPayload );

	public abstract void onRequestPurchaseResponse( BillingService.RequestPurchase request, Consts.ResponseCode responseCode );

	public abstract void onRestoreTransactionsResponse( BillingService.RestoreTransactions request, Consts.ResponseCode responseCode );

	/**
	 * Package-private, so only this package's ResponseHandler posts answers.
	 */
	void post( Runnable answer )
	{
		mHandler.post( answer );
	}
}
