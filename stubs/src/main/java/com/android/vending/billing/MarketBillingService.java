package com.android.vending.billing;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the store's billing service, which is not rebuilt here. It answers unpaid: billing
 * is supported, a purchase is not paid for (the user cancels) and a restore finds nothing owned.
 * Only a test's own call marks an item paid, or makes the service unavailable or fail.
 * Answers use the store's codes: 0 ok, 1 user cancelled, 2 service unavailable, 3 billing
 * unavailable, 6 error.
 */
public class MarketBillingService
{
	public static final int RESULT_OK = 0;
	public static final int RESULT_USER_CANCELED = 1;
	public static final int RESULT_SERVICE_UNAVAILABLE = 2;
	public static final int RESULT_BILLING_UNAVAILABLE = 3;
	public static final int RESULT_ERROR = 6;

	private static boolean billingSupported = true;
	private static int failure = RESULT_OK;
	private static final Set<String> paidItems = new LinkedHashSet<String>();

	public static synchronized boolean checkBillingSupported()
	{
		return billingSupported;
	}

	public static synchronized int requestPurchase( String productId )
	{
		if( !billingSupported )
		{
			return RESULT_BILLING_UNAVAILABLE;
		}
		if( failure != RESULT_OK )
		{
			return failure;
		}
		return paidItems.contains( productId ) ? RESULT_OK : RESULT_USER_CANCELED;
	}

	public static synchronized int restoreTransactions()
	{
		return billingSupported ? failure : RESULT_BILLING_UNAVAILABLE;
	}

	public static synchronized List<String> getOwnedItems()
	{
		return new ArrayList<String>( paidItems );
	}

	// ---- For tests only ----
	public static synchronized void markPaid( String productId )
	{
		paidItems.add( productId );
	}

	public static synchronized void setBillingSupported( boolean supported )
	{
		billingSupported = supported;
	}

	public static synchronized void failRequestsWith( int responseCode )
	{
		failure = responseCode;
	}

	public static synchronized void reset()
	{
		billingSupported = true;
		failure = RESULT_OK;
		paidItems.clear();
	}
}
