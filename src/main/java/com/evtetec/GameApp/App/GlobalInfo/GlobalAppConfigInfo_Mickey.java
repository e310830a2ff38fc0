/*
 * Supplies the app's fixed full and short titles.
 */
package com.evtetec.GameApp.App.GlobalInfo;

public class GlobalAppConfigInfo_Mickey
{
	// ----------------------------------------------------------------------
	// Public Methods
	// ----------------------------------------------------------------------
	public static final String GetAppTitle_Internal_Full( int skuID )
	{
		// Both title methods ignore skuID and return the same string for every value.
		return "Where's My Mickey?";
	}
	public static final String GetAppTitle_Internal_Short( int skuID )
	{
		return "Mickey?";
	}

}
