/*
 * Maps the billing service's integer codes to enums by ordinal, so the declaration order of each
 * enum must match the service's numbering.
 */
package com.evtetec.Mickey_Google.Net.Goog.Purchasing;

/**
 * The store's billing states and answers.
 */
public class Consts
{
	/** The states a purchase can end in, in the store's numbering. */
	public enum PurchaseState
	{
		PURCHASED,
		CANCELED,
		REFUNDED;

		public static PurchaseState valueOf( int index )
		{
			PurchaseState[] values = PurchaseState.values();
			// Out-of-range codes fall back: valueOf(5) gives CANCELED, while valueOf(0) gives
			// PURCHASED.
			return ( index < 0 || index >= values.length ) ? CANCELED : values[index];
		}
	}

	/** The answers to a billing request, in the store's numbering; any other code is an error. */
	public enum ResponseCode
	{
		RESULT_OK,
		RESULT_USER_CANCELED,
		RESULT_SERVICE_UNAVAILABLE,
		RESULT_BILLING_UNAVAILABLE,
		RESULT_ITEM_UNAVAILABLE,
		RESULT_ERROR;

		public static ResponseCode valueOf( int index )
		{
			ResponseCode[] values = ResponseCode.values();
			// Likewise -1 or 6 give RESULT_ERROR, and 1 gives RESULT_USER_CANCELED.
			return ( index < 0 || index >= values.length ) ? RESULT_ERROR : values[index];
		}
	}
}
