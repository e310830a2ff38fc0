/*
 * Wraps MarketBillingService calls. Each request is refused with false until setContext gives a
 * context, and again after unbind clears it. Otherwise the service's integer answer becomes a
 * Consts code and goes to ResponseHandler, which posts it to the registered observer. True
 * therefore means only that the request went out, not that it succeeded.
 */
package com.evtetec.Mickey_Google.Net.Goog.Purchasing;

import android.content.Context;

import com.android.vending.billing.MarketBillingService;

/**
 * Sends billing requests to the store's billing service and hands its answers, through
 * ResponseHandler, to the registered observer. A request returns false when it could not be sent.
 */
public class BillingService
{
	private Context mContext;

	/**
	 * Carries the product and payload back to the observer together with the response code.
	 */
	public class RequestPurchase
	{
		public final String mProductId;
		public final String mDeveloperPayload;

		RequestPurchase( String productId, String developerPayload )
		{
			mProductId = productId;
			mDeveloperPayload = developerPayload;
		}
	}

	public class RestoreTransactions
	{
	}

	public void setContext( Context context )
	{
		mContext = context;
	}

	public boolean checkBillingSupported()
	{
		if( mContext == null )
		{
			return false;
		}
		ResponseHandler.checkBillingSupportedResponse( MarketBillingService.checkBillingSupported() );
		return true;
	}

	public boolean requestPurchase( String productId, String developerPayload )
	{
		if( mContext == null )
		{
			return false;
		}
		// Codes outside the known range become RESULT_ERROR.
		Consts.ResponseCode responseCode = Consts.ResponseCode.valueOf( MarketBillingService.requestPurchase( productId ) );
		ResponseHandler.responseCodeReceived( new RequestPurchase( productId, developerPayload ), responseCode );
		// The code is posted before the purchase state, so an observer on one Handler sees them in
		// that order.
		if( responseCode == Consts.ResponseCode.RESULT_OK )
		{
			ResponseHandler.purchaseResponse( Consts.PurchaseState.PURCHASED, productId, System.currentTimeMillis(), developerPayload );
		}
		return true;
	}

	public boolean restoreTransactions()
	{
		if( mContext == null )
		{
			return false;
		}
		Consts.ResponseCode responseCode = Consts.ResponseCode.valueOf( MarketBillingService.restoreTransactions() );
		ResponseHandler.responseCodeReceived( new RestoreTransactions(), responseCode );
		if( responseCode == Consts.ResponseCode.RESULT_OK )
		{
			for( String productId : MarketBillingService.getOwnedItems() )
			{
				// Restored items carry no payload and the current time as purchase time.
				ResponseHandler.purchaseResponse( Consts.PurchaseState.PURCHASED, productId, System.currentTimeMillis(), null );
			}
		}
		return true;
	}

	public void unbind()
	{
		mContext = null;
	}
}
