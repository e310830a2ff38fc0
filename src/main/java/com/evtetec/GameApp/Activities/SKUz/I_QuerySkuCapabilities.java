/*
 * Lets shared code ask the running SKU's activity for its id, manifest metadata, package facts and
 * purchase handler without knowing which SKU it is.
 */
package com.evtetec.GameApp.Activities.SKUz;

import com.evtetec.GameApp.Activities.Info.AppPackageInfo;
import com.evtetec.GameApp.Net.IAPurchases.I_GlobalPurchaseHandler;

/**
 * What each SKU's activity answers about itself: its id, its manifest data, its package and its
 * purchase handler.
 */
public interface I_QuerySkuCapabilities
{
	public int SkuQuery_WhichSkuAreYou();
	public SkuMetaConfig SkuQuery_GetSkuMetaData();
	public AppPackageInfo SkuQuery_GetPackageInfo();
	public I_GlobalPurchaseHandler SkuQuery_GetPurchaseHandler();
}
