/*
 * Holds one static observer, set by register, and relays each billing answer to it. Every relay
 * reads the observer once and skips the answer when none is registered. Otherwise it posts a
 * Runnable that calls the matching callback on the observer's Handler thread.
 */
package com.evtetec.Mickey_Google.Net.Goog.Purchasing;

/**
 * Hands each answer of the billing service to the registered observer, on its Handler's thread.
 */
public class ResponseHandler
{
	private static PurchaseObserver sPurchaseObserver;

	/**
	 * Registering replaces any earlier observer; answers already posted still go to the observer
	 * captured when they were posted.
	 */
	public static synchronized void register( PurchaseObserver observer )
	{
		sPurchaseObserver = observer;
	}

	private static synchronized PurchaseObserver observer()
	{
		return sPurchaseObserver;
	}

	static void checkBillingSupportedResponse( final boolean supported )
	{
		final PurchaseObserver observer = observer();
		if( observer != null )
		{
			observer.post( new Runnable() { public void run() { observer.onBillingSupported( supported ); } } );
		}
	}

	/**
	 * The overloads are picked by request type: purchase requests reach onRequestPurchaseResponse,
	 * and restores reach onRestoreTransactionsResponse.
	 */
	static void responseCodeReceived( final BillingService.RequestPurchase request, final Consts.ResponseCode responseCode )
	{
		final PurchaseObserver observer = observer();
		if( observer != null )
		{
			observer.post( new Runnable() { public void run() { observer.onRequestPurchaseResponse( request, responseCode ); } } );
		}
	}

	static void responseCodeReceived( final BillingService.RestoreTransactions request, final Consts.ResponseCode responseCode )
	{
		final PurchaseObserver observer = observer();
		if( observer != null )
		{
			observer.post( new Runnable() { public void run() { observer.onRestoreTransactionsResponse( request, responseCode ); } } );
		}
	}

	static void purchaseResponse( final Consts.PurchaseState purchaseState, final String productId, final long purchaseTime, final String developerPayload )
	{
		final PurchaseObserver observer = observer();
		if( observer != null )
		{
			// Quantity is always reported as 1.
			observer.post( new Runnable() { public void run() { observer.onPurchaseStateChange( purchaseState, productId, 1, purchaseTime, developerPayload ); } } );
		}
	}
}
