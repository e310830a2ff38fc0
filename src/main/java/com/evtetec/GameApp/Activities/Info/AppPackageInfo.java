/*
 * Collects the installed package's version, name, label and storage paths, plus the SKU id, for
 * the engine. The constructor looks up the PackageInfo once and keeps it. It then records the new
 * instance in a static slot that GetPkgInfo returns, so code without a reference reads whichever
 * instance was built last.
 */
package com.evtetec.GameApp.Activities.Info;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.evtetec.GameApp.Activities.SKUz.I_QuerySkuCapabilities;

/**
 * The installed package's facts, read through the application context (never the activity, whose
 * getPackageName() asks this class). The last one made is the one the renderer reads.
 */
public class AppPackageInfo
{
	/**
	 * Null until the first constructor call; each later construction replaces it.
	 */
	private static AppPackageInfo pkgInfo = null;

	private final Context appContext;
	private final I_QuerySkuCapabilities sku;
	private final PackageInfo packageInfo;

	public AppPackageInfo( Context appContext, I_QuerySkuCapabilities sku )
	{
		this.appContext = appContext;
		this.sku = sku;
		PackageInfo info = null;
		try
		{
			// Flags 0 asks for the basic fields only, which include versionCode and versionName.
			info = appContext.getPackageManager().getPackageInfo( appContext.getPackageName(), 0 );
		}
		catch( PackageManager.NameNotFoundException e )
		{
			e.printStackTrace();
		}
		packageInfo = info;
		pkgInfo = this;
	}

	public static AppPackageInfo GetPkgInfo()
	{
		return pkgInfo;
	}

	public String GetPackageName()
	{
		return appContext.getPackageName();
	}

	public String GetAppVersion()
	{
		return String.valueOf( packageInfo.versionCode );
	}

	public String GetAppVersionName()
	{
		return packageInfo.versionName;
	}

	public String GetAppInfoAsLabelString()
	{
		return appContext.getPackageManager().getApplicationLabel( appContext.getApplicationInfo() ).toString();
	}

	public String GetSkuIdAsString()
	{
		return String.valueOf( sku.SkuQuery_WhichSkuAreYou() );
	}

	public StorageLocations GetStorageLocationInfo()
	{
		return new StorageLocations( appContext );
	}
}
