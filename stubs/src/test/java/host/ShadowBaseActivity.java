package host;

import com.evtetec.common.BaseActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Stand-in for the game engine, the native library behind BaseActivity's native methods: each call
 * is printed and kept in EngineCalls. getLocalizedText answers the key it is given.
 */
@Implements( BaseActivity.class )
public class ShadowBaseActivity extends ShadowActivity
{
	@Implementation
	protected String getLocalizedText( String key )
	{
		EngineCalls.record( "getLocalizedText", key );
		return key;
	}

	@Implementation
	protected void onGameResume()
	{
		EngineCalls.record( "onGameResume" );
	}

	@Implementation
	protected void onGamePause()
	{
		EngineCalls.record( "onGamePause" );
	}

	@Implementation
	protected void notifyHandleUrl( String query )
	{
		EngineCalls.record( "notifyHandleUrl", query );
	}

	@Implementation
	protected void notifyHandleBuyUrl( String query )
	{
		EngineCalls.record( "notifyHandleBuyUrl", query );
	}

	@Implementation
	protected void notifyVideoFinished()
	{
		EngineCalls.record( "notifyVideoFinished" );
	}

	@Implementation
	protected void notifyFacebookLoggedIn( boolean loggedIn )
	{
		EngineCalls.record( "notifyFacebookLoggedIn", loggedIn );
	}

	@Implementation
	protected void notifyTwitterLoggedIn( boolean loggedIn )
	{
		EngineCalls.record( "notifyTwitterLoggedIn", loggedIn );
	}

	@Implementation
	protected void notifyFacebookHasPublishPermissions( boolean hasPermissions )
	{
		EngineCalls.record( "notifyFacebookHasPublishPermissions", hasPermissions );
	}

	@Implementation
	protected void notifyIAPAvailability( boolean available )
	{
		EngineCalls.record( "notifyIAPAvailability", available );
	}

	@Implementation
	protected void notifyPurchaseSuccess( String itemID, boolean restored )
	{
		EngineCalls.record( "notifyPurchaseSuccess", itemID, restored );
	}

	@Implementation
	protected void notifyPurchaseCancelled( String itemID )
	{
		EngineCalls.record( "notifyPurchaseCancelled", itemID );
	}

	@Implementation
	protected void notifyPurchaseFailed( String itemID )
	{
		EngineCalls.record( "notifyPurchaseFailed", itemID );
	}

	@Implementation
	protected void notifyProductInfo( String itemID, String title, String price )
	{
		EngineCalls.record( "notifyProductInfo", itemID, title, price );
	}

	@Implementation
	protected void notifyProductInfoFailed( String itemID )
	{
		EngineCalls.record( "notifyProductInfoFailed", itemID );
	}

	@Implementation
	protected void notifyAddFilePathToFileManager( String path )
	{
		EngineCalls.record( "notifyAddFilePathToFileManager", path );
	}

	@Implementation
	protected void notifyAMPSAvailability( boolean available )
	{
		EngineCalls.record( "notifyAMPSAvailability", available );
	}

	@Implementation
	protected void notifyAMPSDownloadHasBegun()
	{
		EngineCalls.record( "notifyAMPSDownloadHasBegun" );
	}

	@Implementation
	protected void notifyAMPSDownloadProgress( float progress )
	{
		EngineCalls.record( "notifyAMPSDownloadProgress", progress );
	}

	@Implementation
	protected void notifyAMPSDownloadFinished()
	{
		EngineCalls.record( "notifyAMPSDownloadFinished" );
	}

	@Implementation
	protected void notifyLoadArchiveDescription( String contentPath, String descriptionFile )
	{
		EngineCalls.record( "notifyLoadArchiveDescription", contentPath, descriptionFile );
	}

	@Implementation
	protected void notifyAMPSDoofDownloadProgress( float progress )
	{
		EngineCalls.record( "notifyAMPSDoofDownloadProgress", progress );
	}

	@Implementation
	protected void notifyAMPSDoofDownloadFinished()
	{
		EngineCalls.record( "notifyAMPSDoofDownloadFinished" );
	}

	@Implementation
	protected void notifyAMPSDoofDownloadFailed()
	{
		EngineCalls.record( "notifyAMPSDoofDownloadFailed" );
	}

	@Implementation
	protected void notifyAMPSVODownloadHasBegun()
	{
		EngineCalls.record( "notifyAMPSVODownloadHasBegun" );
	}

	@Implementation
	protected void notifyAMPSVODownloadProgress( float progress )
	{
		EngineCalls.record( "notifyAMPSVODownloadProgress", progress );
	}

	@Implementation
	protected void notifyAMPSVODownloadFinished()
	{
		EngineCalls.record( "notifyAMPSVODownloadFinished" );
	}

	@Implementation
	protected void notifyAMPSVODownloadFailed()
	{
		EngineCalls.record( "notifyAMPSVODownloadFailed" );
	}

	@Implementation
	protected void notifySetLocalizedVOFolderMapping( String path )
	{
		EngineCalls.record( "notifySetLocalizedVOFolderMapping", path );
	}
}
