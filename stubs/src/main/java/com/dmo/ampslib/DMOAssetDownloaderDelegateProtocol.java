package com.dmo.ampslib;

/** What a DMOAssetManager tells its caller of each download; userInfo is the asset's name. */
public interface DMOAssetDownloaderDelegateProtocol
{
	void onAssetDownloadStarted( String userInfo );
	void onAssetDownloadProgressUpdate( String userInfo, float percentDownloaded );
	void onAssetDownloadTotalProgressUpdate( float percentDownloaded );
	void onAssetDownloadComplete( String userInfo );
	void onAssetDownloadCancelled( String userInfo );
	void onAssetDownloadFailed( String userInfo, Exception error );
	void onAssetDownloadAllFinished();
}
