/*
 * Supplies this SKU's package facts, manifest metadata and purchase handler to the shared
 * activity; the first two are built lazily from the application context and kept.
 */
package com.evtetec.Mickey_Google;

import android.os.Handler;

import com.evtetec.GameApp.Activities.Info.AppPackageInfo;
import com.evtetec.GameApp.Activities.SKUz.SkuMetaConfig;
import com.evtetec.GameApp.Net.IAPurchases.I_GlobalPurchaseHandler;
import com.evtetec.Mickey_Google.Net.Goog.Purchasing.WMWPurchaseHandler;
import com.evtetec.common.WMWActivity;

/**
 * The launcher activity of the Google SKU: WMWActivity with this SKU's real instances.
 */
public class WMWActivity_Mickey extends WMWActivity
{
	private AppPackageInfo appPackageInfo = null;
	private SkuMetaConfig skuMetaConfig = null;

	@Override
	public AppPackageInfo SkuQuery_GetPackageInfo()
	{
		// Made on first use: WMWActivity.onCreate asks for the package name before anything else.
		if( appPackageInfo == null )
		{
			// Passing this activity as the SKU source means GetSkuIdAsString asks it; constructing
			// also makes this instance the one AppPackageInfo.GetPkgInfo returns.
			appPackageInfo = new AppPackageInfo( getApplicationContext(), this );
		}
		return appPackageInfo;
	}

	@Override
	public SkuMetaConfig SkuQuery_GetSkuMetaData()
	{
		if( skuMetaConfig == null )
		{
			skuMetaConfig = new SkuMetaConfig( getApplicationContext() );
		}
		return skuMetaConfig;
	}

	@Override
	public I_GlobalPurchaseHandler SkuQuery_GetPurchaseHandler()
	{
		// A fresh handler each call; the no-argument Handler binds to the calling thread's Looper,
		// so answers arrive on that thread.
		return new WMWPurchaseHandler( this, new Handler() );
	}
}
