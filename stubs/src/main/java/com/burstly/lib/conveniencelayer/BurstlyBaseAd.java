package com.burstly.lib.conveniencelayer;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for an ad of the ad network: caching one asks for an ad, and none is served, which the
 * listeners hear as a failure.
 */
public abstract class BurstlyBaseAd
{
	private final String name;
	private final List<BurstlyListenerAdapter> listeners = new ArrayList<BurstlyListenerAdapter>();

	protected BurstlyBaseAd( String name )
	{
		this.name = name;
	}

	public void addBurstlyListener( BurstlyListenerAdapter listener )
	{
		listeners.add( listener );
	}

	public void cacheAd()
	{
		Log.i( "Burstly", "caching " + name + ": no ad served" );
		for( BurstlyListenerAdapter listener : listeners )
		{
			listener.onFail( this, new com.burstly.lib.conveniencelayer.events.AdFailEvent() );
		}
	}
}
