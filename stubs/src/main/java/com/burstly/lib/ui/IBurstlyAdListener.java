package com.burstly.lib.ui;

/** Stand-in for the ad network's listener interface: the calls an ad view makes. */
public interface IBurstlyAdListener
{
	void didLoad( String adName, boolean cached );
	void failedToLoad( String adProvider );
	void attemptingToLoad( String adName );
	void requestThrottled( int delay );
	void failedToDisplayAds();
	void adNetworkPresentFullScreen( String adProvider );
	void adNetworkDismissFullScreen( String adProvider );
	void adNetworkWasClicked( String adProvider );
	void didPrecacheAd( String adProvider );
	void startRequestToServer();
	void finishRequestToServer();
	void onHide();
	void onCollapse();
	void onExpand( boolean mraidCommand );
	void onShow();
	void viewDidChangeSize( AdSize oldSize, AdSize newSize );
}
