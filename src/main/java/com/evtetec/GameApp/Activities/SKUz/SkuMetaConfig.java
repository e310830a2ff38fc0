/*
 * Reads the application's manifest metadata once at construction and answers four string keys from
 * it.
 */
package com.evtetec.GameApp.Activities.SKUz;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The SKU's links and build tag, read from the <meta-data> entries of the manifest's application.
 */
public class SkuMetaConfig
{
	private final Bundle metaData;

	public SkuMetaConfig( Context appContext )
	{
		Bundle data = null;
		try
		{
			// GET_META_DATA is needed for metaData to be filled in; without it the field comes
			// back null.
			data = appContext.getPackageManager().getApplicationInfo( appContext.getPackageName(), PackageManager.GET_META_DATA ).metaData;
		}
		catch( PackageManager.NameNotFoundException e )
		{
			e.printStackTrace();
		}
		// A failed lookup or a manifest with no entries leaves an empty Bundle, so each getter
		// returns null for an absent key instead of failing.
		metaData = ( data != null ) ? data : new Bundle();
	}

	public String GetUrlVisitApp()		{ return metaData.getString( "URL_VISIT_APP" ); }
	public String GetUrlRateApp()		{ return metaData.getString( "URL_RATE_APP" ); }
	public String GetUrlUpsellLink()	{ return metaData.getString( "URL_UPSELL_LINK" ); }
	public String GetBundleInfoTag()	{ return metaData.getString( "BUNDLE_INFO_TAG" ); }
}
