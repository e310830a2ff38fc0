package com.dmo.ampslib;

/** What a DMOAssetManager tells its caller of the server's catalog. */
public interface DMOAssetManagerDelegateProtocol
{
	void assetManagerServerListDidFinishLoading();
	void assetManagerServerListDidFailWithError( Throwable error );
}
