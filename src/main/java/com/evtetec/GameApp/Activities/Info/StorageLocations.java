/*
 * Turns the context into the two paths the engine needs: the installed package file and the app's
 * private files directory, both read anew on each call.
 */
package com.evtetec.GameApp.Activities.Info;

import android.content.Context;

/**
 * Where the engine finds the app's package and keeps its private data.
 */
public class StorageLocations
{
	private final Context appContext;

	public StorageLocations( Context appContext )
	{
		this.appContext = appContext;
	}

	public String AppDataPath_PackageFilename()
	{
		return appContext.getApplicationInfo().sourceDir;
	}

	public String AppDataPath_PrivateDir()
	{
		return appContext.getFilesDir().getPath();
	}
}
