package com.evtetec.DMO;

import android.util.Log;

/**
 * Stand-in for the analytics service: each event is logged, with whether it may be sent yet.
 */
public class DMOAnalyticsEngine
{
	private static final String TAG = "DMOAnalytics";
	private static boolean canUseNetwork = false;

	public static synchronized void setAnalyticsCanUseNetwork( boolean canUse )
	{
		canUseNetwork = canUse;
		Log.i( TAG, "network use " + ( canUse ? "allowed" : "held" ) );
	}

	public static synchronized void logEvent( String name, String context )
	{
		Log.i( TAG, "event " + name + " [" + context + "]" + ( canUseNetwork ? "" : " (held)" ) );
	}
}
