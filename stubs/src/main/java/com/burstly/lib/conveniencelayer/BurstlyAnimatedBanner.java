package com.burstly.lib.conveniencelayer;

import android.app.Activity;
import android.view.ViewGroup;

/** Stand-in for the ad network's banner; it shows nothing. */
public class BurstlyAnimatedBanner extends BurstlyBaseAd
{
	public BurstlyAnimatedBanner( Activity activity, ViewGroup parent, ViewGroup.LayoutParams params, String zoneId, String name, int refreshSeconds, boolean showImmediately )
	{
		super( name );
	}
}
