package com.burstly.lib.conveniencelayer;

import com.burstly.lib.conveniencelayer.events.AdCacheEvent;
import com.burstly.lib.conveniencelayer.events.AdClickEvent;
import com.burstly.lib.conveniencelayer.events.AdDismissFullscreenEvent;
import com.burstly.lib.conveniencelayer.events.AdFailEvent;
import com.burstly.lib.conveniencelayer.events.AdHideEvent;
import com.burstly.lib.conveniencelayer.events.AdPresentFullscreenEvent;
import com.burstly.lib.conveniencelayer.events.AdShowEvent;

/** Stand-in for the ad network's listener: every event is ignored unless overridden. */
public class BurstlyListenerAdapter
{
	public void onCache( BurstlyBaseAd ad, AdCacheEvent event ) { }
	public void onShow( BurstlyBaseAd ad, AdShowEvent event ) { }
	public void onClick( BurstlyBaseAd ad, AdClickEvent event ) { }
	public void onFail( BurstlyBaseAd ad, AdFailEvent event ) { }
	public void onDismissFullscreen( BurstlyBaseAd ad, AdDismissFullscreenEvent event ) { }
	public void onHide( BurstlyBaseAd ad, AdHideEvent event ) { }
	public void onPresentFullscreen( BurstlyBaseAd ad, AdPresentFullscreenEvent event ) { }
}
