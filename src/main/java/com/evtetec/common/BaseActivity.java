/*
 * Bridges the Android activity and the native game engine. A static block loads the native library
 * before any native method can be called. The lifecycle methods create three downloadable-content
 * managers, then resume or suspend them in step with the activity. The public Java methods give
 * the engine sharing, sign-in and cinematic playback, and report results back through the native
 * notify methods. Each SKU's subclass supplies the purchase handler.
 */
package com.evtetec.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import com.burstly.lib.conveniencelayer.BurstlyAnimatedBanner;
import com.burstly.lib.conveniencelayer.BurstlyInterstitial;
import com.evtetec.GameApp.App.GlobalInfo.Constants;
import com.evtetec.GameApp.Debug.Utils.DebugGeneral;
import com.evtetec.GameApp.Net.IAPurchases.I_GlobalPurchaseHandler;
import com.evtetec.common.customcontrols.StretchVideoView;
import com.evtetec.social.SocialSignIn;

import java.io.File;

/**
 * The engine's side of the activity: the native calls into the game, and the Java services the
 * engine calls back (downloadable content, sharing and sign-in, cinematics).
 */
@SuppressWarnings("deprecation")
public class BaseActivity extends Activity
{
	static
	{
		// Runs when the class loads, so every native method below resolves against this library;
		// if loading fails, the class cannot be initialised.
		System.loadLibrary( "wmw" );
	}

	private static final String TAG = "WMW-Base";

	// Ad network identifiers: all-zero fill-ins, to be replaced per service
	protected static final String kBurstlyPublisherID = "00000000";
	protected static final String kBurstlyZone_MainMenuInGamePromo = "00000000";
	protected static final String kBurstlyZone_PauseMenuCrossPromo = "00000000";
	protected static final String kBurstlyZone_VanGoofyInterstitial = "00000000";

	/**
	 * The game's view, hidden while a cinematic plays and shown again when it ends.
	 */
	protected WMWView _view;
	protected StretchVideoView videoView;
	protected BurstlyAnimatedBanner bannerMainMenuInGamePromo;
	protected BurstlyAnimatedBanner bannerPauseMenuCrossPromo;
	protected BurstlyInterstitial mInterstitial;

	// Manifest data, set by setDataFromManifest
	public String APP_INFO;
	public String APP_VERSION;
	public String WMW_APP_LINK;
	public String RATE_LINK;
	public String UPSELL_LINK;
	public String BUILD_INFO;
	public boolean SAMSUNG_DRM_ENABLED;

	// Downloadable content, driven by the engine
	public TabHDAssetAMPSManager tabHDAssetAMPSManager;
	public DoofAssetAMPSManager doofAssetAMPSManager;
	public VOAssetAMPSManager voAssetAMPSManager;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		// Logging is set up first, ahead of the framework's onCreate and the managers below.
		DebugGeneral.SetupLogging();
		super.onCreate( savedInstanceState );

		// The managers exist from here on; onResume and onPause call them without checks, so they
		// must be built before the first resume.
		tabHDAssetAMPSManager = new TabHDAssetAMPSManager( this );
		doofAssetAMPSManager = new DoofAssetAMPSManager( this );
		voAssetAMPSManager = new VOAssetAMPSManager( this );
		// The voice-over manager restores its saved locale and last error status before the first
		// resume.
		voAssetAMPSManager.loadSavedLocale();
		voAssetAMPSManager.loadSavedAmpsVoErrorStatus();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		tabHDAssetAMPSManager.onResumeAMPS();
		doofAssetAMPSManager.onResumeAMPS();
		voAssetAMPSManager.onResumeAMPS();
	}

	@Override
	protected void onPause()
	{
		// Managers suspend before super.onPause, mirroring onResume, so they stop while the
		// activity is still active.
		tabHDAssetAMPSManager.onSuspendAMPS();
		doofAssetAMPSManager.onSuspendAMPS();
		voAssetAMPSManager.onSuspendAMPS();
		super.onPause();
	}

	/**
	 * Answers null here; each SKU's activity gives its own handler.
	 */
	public I_GlobalPurchaseHandler SkuQuery_GetPurchaseHandler()
	{
		return null;
	}

	// ----------------------------------------------------------------------
	// Sharing and sign-in
	// ----------------------------------------------------------------------
	private static String serviceOf( Constants.shareTarget target )
	{
		// Every target but TWITTER maps to the Facebook service, including FACEBOOK_LOGIN_ONLY.
		return ( target == Constants.shareTarget.TWITTER ) ? SocialSignIn.TWITTER : SocialSignIn.FACEBOOK;
	}

	/**
	 * Signs in to the target's service where needed, then hands title and message to that
	 * service's post activity (for Twitter with the captured screenshot.png). FACEBOOK_LOGIN_ONLY
	 * only signs in.
	 */
	public void share( Context context, Constants.shareTarget target, String title, String message )
	{
		String service = serviceOf( target );
		// Sign-in is tried only when not already signed in; if it is tried and fails, nothing is
		// shared and only a warning is logged.
		if( !SocialSignIn.isSignedIn( context, service ) && !SocialSignIn.signIn( context, service ) )
		{
			Log.w( TAG, "not signed in to " + service );
			return;
		}
		// For the login-only target, reaching here means signed in, so the method stops before
		// building any post.
		if( target == Constants.shareTarget.FACEBOOK_LOGIN_ONLY )
		{
			return;
		}

		// The default is the Facebook post activity with a plain-text intent; the Twitter branch
		// swaps in its own activity, an image type and the screenshot file.
		String postActivity = Constants.FACEBOOK_POST_ACTIVITY;
		Intent intent = new Intent( Intent.ACTION_SEND );
		intent.setType( "text/plain" );
		if( target == Constants.shareTarget.TWITTER )
		{
			postActivity = Constants.TWITTER_POST_ACTIVITY;
			intent.setType( "image/png" );
			// The screenshot is read from the external storage root, so it must already have been
			// written there under that name before sharing.
			intent.putExtra( Intent.EXTRA_STREAM, Uri.fromFile( new File( Environment.getExternalStorageDirectory(), "screenshot.png" ) ) );
		}
		intent.putExtra( Intent.EXTRA_SUBJECT, title );
		intent.putExtra( Intent.EXTRA_TEXT, message );

		// The constant names the activity alone: its package is the one that has it installed.
		for( ResolveInfo info : context.getPackageManager().queryIntentActivities( intent, 0 ) )
		{
			// Matches by class name only; if several packages offer it, the last one listed wins,
			// since setClassName is called again.
			if( info.activityInfo.name.equals( postActivity ) )
			{
				intent.setClassName( info.activityInfo.packageName, postActivity );
			}
		}
		try
		{
			// No matching app leaves the component unset. Throwing here joins that case with
			// startActivity's own failure in one catch, so the method only logs and returns.
			if( intent.getComponent() == null )
			{
				throw new ActivityNotFoundException( postActivity );
			}
			context.startActivity( intent );
		}
		catch( ActivityNotFoundException e )
		{
			Log.w( TAG, "no app to post with: " + postActivity );
		}
	}

	public boolean facebookIsLoggedIn( Context context )
	{
		return SocialSignIn.isSignedIn( context, SocialSignIn.FACEBOOK );
	}

	public boolean twitterIsLoggedIn( Context context )
	{
		return SocialSignIn.isSignedIn( context, SocialSignIn.TWITTER );
	}

	public boolean facebookHasPublishPermissions( Context context )
	{
		return SocialSignIn.hasPublishPermission( context, SocialSignIn.FACEBOOK );
	}

	public void facebookLoginOnly( Activity activity )
	{
		// Reuses share's sign-in path, then reports the resulting state to the engine whether
		// sign-in succeeded or not.
		share( activity, Constants.shareTarget.FACEBOOK_LOGIN_ONLY, null, null );
		notifyFacebookLoggedIn( facebookIsLoggedIn( activity ) );
	}

	public void requestFacebookPublishPermissions( Activity activity )
	{
		SocialSignIn.requestPublishPermission( activity, SocialSignIn.FACEBOOK );
		// The engine is told the permission state as read right after the request returns.
		notifyFacebookHasPublishPermissions( facebookHasPublishPermissions( activity ) );
	}

	public void logoutConnection( Context context, Constants.shareTarget target )
	{
		// Uses the same mapping as share, so any non-Twitter target signs out of Facebook.
		SocialSignIn.signOut( context, serviceOf( target ) );
	}

	// ----------------------------------------------------------------------
	// Cinematics
	// ----------------------------------------------------------------------
	/**
	 * Plays a cinematic over the game view; the game view comes back when it ends or is skipped.
	 */
	public void playVideo( final String filePath )
	{
		// Posted to the UI thread because views may only be changed there; this lets playVideo be
		// called from any thread.
		runOnUiThread( new Runnable()
		{
			public void run()
			{
				// The listener is set before start so even a short clip's end is caught;
				// completion restores the game view.
				videoView.setOnCompletionListener( new MediaPlayer.OnCompletionListener()
				{
					public void onCompletion( MediaPlayer mp )
					{
						switchVideoViewToGLView();
					}
				} );
				videoView.setVideoPath( filePath );
				_view.setVisibility( View.INVISIBLE );
				videoView.setVisibility( View.VISIBLE );
				videoView.start();
			}
		} );
	}

	/**
	 * Called on completion and usable to skip: it hides the video, shows the game view and only
	 * then tells the engine, so the engine resumes with its view already visible.
	 */
	public void switchVideoViewToGLView()
	{
		videoView.setVisibility( View.INVISIBLE );
		_view.setVisibility( View.VISIBLE );
		notifyVideoFinished();
	}

	// ----------------------------------------------------------------------
	// The engine (native)
	// ----------------------------------------------------------------------
	public native void onGameResume();
	public native void onGamePause();
	public native String getLocalizedText( String key );
	public native void notifyHandleUrl( String query );
	public native void notifyHandleBuyUrl( String query );
	public native void notifyVideoFinished();

	/**
	 * notifyFacebookLoggedIn and notifyFacebookHasPublishPermissions are called by the sign-in
	 * methods above with the state read after each attempt.
	 */
	public native void notifyFacebookLoggedIn( boolean loggedIn );
	public native void notifyTwitterLoggedIn( boolean loggedIn );
	public native void notifyFacebookHasPublishPermissions( boolean hasPermissions );

	public native void notifyIAPAvailability( boolean available );
	public native void notifyPurchaseSuccess( String itemID, boolean restored );
	public native void notifyPurchaseCancelled( String itemID );
	public native void notifyPurchaseFailed( String itemID );
	public native void notifyProductInfo( String itemID, String title, String price );
	public native void notifyProductInfoFailed( String itemID );

	public native void notifyAddFilePathToFileManager( String path );
	public native void notifyAMPSAvailability( boolean available );
	public native void notifyAMPSDownloadHasBegun();
	public native void notifyAMPSDownloadProgress( float progress );
	public native void notifyAMPSDownloadFinished();
	public native void notifyLoadArchiveDescription( String contentPath, String descriptionFile );
	public native void notifyAMPSDoofDownloadProgress( float progress );
	public native void notifyAMPSDoofDownloadFinished();
	public native void notifyAMPSDoofDownloadFailed();
	public native void notifyAMPSVODownloadHasBegun();
	public native void notifyAMPSVODownloadProgress( float progress );
	public native void notifyAMPSVODownloadFinished();
	public native void notifyAMPSVODownloadFailed();
	public native void notifySetLocalizedVOFolderMapping( String path );
}
