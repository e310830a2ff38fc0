package com.burstly.lib.conveniencelayer;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the ad network, which is not rebuilt: it is set up and logs, and serves no ad.
 */
public class Burstly
{
	public static void init( Context context, String publisherId )
	{
		Log.i( "Burstly", "init for publisher " + publisherId );
	}

	/** The ad network's own logging; this stand-in logs what it does either way. */
	public static void setLoggingEnabled( boolean enabled )
	{
	}
}
