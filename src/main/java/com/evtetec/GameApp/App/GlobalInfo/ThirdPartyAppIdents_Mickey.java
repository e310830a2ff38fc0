package com.evtetec.GameApp.App.GlobalInfo;

/**
 * Different third party services require they you create unique entries in their apps sections and then
 * request that they give you a unique identifier that their service will then use to talk back to the app.
 * 
 * The significance being that here is where you insert those unique strings and identifiers.
 */
public final class ThirdPartyAppIdents_Mickey
{
	/**
	 * These are all-zero fill-ins; the shown code does not check them before use, so they must be
	 * replaced per service.
	 */
	public static final String COMSCORE_KEY_CUSTOMER      = "00000000";      // <-- Fill in with your CompanyID
	public static final String COMSCORE_KEY_SECRET_ID     = "00000000";      // <-- Fill in with your AppId

	/**
	 * Like the keys above, this is an all-zero fill-in that nothing here validates.
	 */
	public static final String CRITTER_KEY_APPID          = "00000000";      // <-- Fill in with correct appID when/if applicable
}
