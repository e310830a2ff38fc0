package com.burstly.lib.conveniencelayer;

import android.app.Activity;

/** Stand-in for the ad network's full-screen ad; it shows nothing. */
public class BurstlyInterstitial extends BurstlyBaseAd
{
	public BurstlyInterstitial( Activity activity, String zoneId, String name, boolean showImmediately )
	{
		super( name );
	}
}
