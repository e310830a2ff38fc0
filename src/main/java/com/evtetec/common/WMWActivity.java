/*
 * Runs the game as a full-screen activity. onCreate fixes a per-install ID, loads manifest-derived
 * strings and builds a layout holding the GL game view, a hidden cinematic video view, two
 * ad-library banners and an interstitial. Lifecycle callbacks, window-focus changes and a screen
 * off, on and unlock receiver all drive resumeAudio and pauseAudio, which keep gamePaused in step
 * with the FMOD audio device and the game's pause hooks. onPause blocks until the GL thread has
 * handled its pause, then suspends audio and purchases. Sharing runs through one static
 * main-thread Handler that exists only between onResume and onPause, and its pending messages act
 * as a busy flag that refuses new share requests.
 */
package com.evtetec.common;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.burstly.lib.conveniencelayer.Burstly;
import com.burstly.lib.conveniencelayer.BurstlyAnimatedBanner;
import com.burstly.lib.conveniencelayer.BurstlyBaseAd;
import com.burstly.lib.conveniencelayer.BurstlyInterstitial;
import com.burstly.lib.conveniencelayer.BurstlyListenerAdapter;
import com.burstly.lib.conveniencelayer.events.AdCacheEvent;
import com.burstly.lib.conveniencelayer.events.AdClickEvent;
import com.burstly.lib.conveniencelayer.events.AdDismissFullscreenEvent;
import com.burstly.lib.conveniencelayer.events.AdFailEvent;
import com.burstly.lib.conveniencelayer.events.AdHideEvent;
import com.burstly.lib.conveniencelayer.events.AdPresentFullscreenEvent;
import com.burstly.lib.conveniencelayer.events.AdShowEvent;
import com.burstly.lib.ui.AdSize;
import com.burstly.lib.ui.IBurstlyAdListener;
import com.evtetec.DMO.DMOAnalyticsEngine;
import com.evtetec.GameApp.Activities.Info.AppPackageInfo;
import com.evtetec.GameApp.Activities.SKUz.I_QuerySkuCapabilities;
import com.evtetec.GameApp.Activities.SKUz.SkuMetaConfig;
import com.evtetec.GameApp.App.GlobalInfo.Constants;
import com.evtetec.GameApp.Net.IAPurchases.I_GlobalPurchaseHandler;
import com.evtetec.common.customcontrols.StretchVideoView;

import java.io.File;
import java.util.Locale;
import java.util.Timer;
import java.util.UUID;

import org.fmod.FMODAudioDevice;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WMWActivity extends BaseActivity implements I_QuerySkuCapabilities, IBurstlyAdListener
{
	/**
	 * The share handler passes this as the context for share(), since its anonymous class has no
	 * `this` of its own to give.
	 */
	private Context mContext = this;
	
	/**
	 * Set by onNewIntent when the intent data matches either ad URL prefix; nothing in this class
	 * clears it.
	 */
	public boolean resumedFromBurstly = false;
	
	/**
	 * True only between onResume and onPause; the screen receiver and the focus handler change
	 * audio only while it is set.
	 */
	private boolean isRunning = false;
	
	/**
	 * Mirrors the last onWindowFocusChanged value; a screen-on broadcast resumes audio only while
	 * the window has focus.
	 */
	public boolean hasFocus = false;
	
	private static final String PREFS_INSTALLATION_ID = "installationId";
	
	/**
	 * Random UUID kept in this activity's private preferences, so it stays the same across
	 * launches until the app data is cleared.
	 */
	private String installationId;
	
	/**
	 * Starts true so that the first focus gain with the device unlocked counts as a resume.
	 */
	private boolean gamePaused = true;

	private AppPackageInfo appPackageInfo_wmwactFakeInstance = null;				//For get, FALSE (null) default
	private SkuMetaConfig skuMetaConfig_wmwactFakeInstance = null;					//For get, FALSE (null) default
	/**
	 * Set in onCreate and replaceable through setPurchaseHandler; onResume, onPause and the IAP
	 * methods call it without a null check, so it must be set before the first onResume.
	 */
	private I_GlobalPurchaseHandler skuPurchaseHandler;								// Polymorphic purchase handler
	
	private final Logger logWA = LoggerFactory.getLogger(getClass());
	
	private static final int SHARE_TO_FACEBOOK = 0;
	
	private static final int SHARE_TO_TWITTER = 1;

	/**
	 * The WAIT message does nothing when handled; while it sits in the queue, sendTweet and
	 * postToFacebook see a pending message and refuse new requests.
	 */
	private static final int WAIT = 2;
	
	/**
	 * The text after the upsell prefix, saved by onNewIntent and passed on later by
	 * notifyDoneGraphicContextRestore.
	 */
	public static String mBurstlyDeepLinkQuery;
	
	/**
	 * Raised by an upsell deep link and lowered once notifyDoneGraphicContextRestore has used the
	 * saved query.
	 */
	public static boolean shouldGoIAP = false;
	
	public static boolean register = true;
	
	/**
	 * onNewIntent finds these prefixes with contains but strips them by cutting their length from
	 * the start, so the data string is expected to begin with the prefix.
	 */
	private final String burstlyAdUrlScheme = "wheresmymickey://episodeselect?";
	private final String burstlyAdUpsellUrlScheme = "wheresmymickey://buyiap?";

	/**
	 * Static, stored by sendTweet and postToFacebook and read only when a queued share message is
	 * handled.
	 */
	private static String mTitle, mMessage;
	
	/**
	 * Created in onResume and nulled in onPause, so share requests made while the activity is
	 * paused are ignored.
	 */
	private static Handler shareHandler = null;
    
    private static boolean isScreenCaptureReady = false;
    
    /**
     * Screen-off pauses audio. Screen-on resumes it only when the window has focus. Unlock resumes
     * it whenever the activity is running. wasScreenPresent records whether the keyguard has been
     * passed, and onResume and onWindowFocusChanged check it so that audio does not restart behind
     * the lock screen.
     */
    public class ScreenReceiver extends BroadcastReceiver {
        public boolean wasScreenOn = true;
        public boolean wasGameResumed = false;
        public boolean wasScreenPresent=false;

        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver is registered for these three actions only, so each broadcast matches
            // one of the branches.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                // Cleared at screen-off so that focus changes while the device is locked leave
                // audio alone until ACTION_USER_PRESENT arrives.
                wasScreenPresent=false;
            	if(isRunning)
            	{
            		pauseAudio();
            	}
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                wasScreenOn = true;
            	if(hasFocus)
            	{
            		if(isRunning)
            		{
            			resumeAudio();
            		}
            	}
            } else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
            	// Unlock sets the flag back, which lets later focus changes pause and resume audio
            	// again.
            	wasScreenPresent=true;
                if(isRunning)
                {
    				resumeAudio();
                }
            }
        }
    }
    
    private ScreenReceiver mReceiver = null;
	
	// Overriding base class methods...
	//
	//
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		
		// getPreferences reads a file private to this activity class; an empty default means no ID
		// has been stored yet.
		SharedPreferences prefs = getPreferences( Context.MODE_PRIVATE );
	    installationId = prefs.getString( PREFS_INSTALLATION_ID, "" );
	    if( installationId.length() == 0 )
	    {
	    	// First launch: a random UUID is committed synchronously, so the value is on disk
	    	// before anything else reads it.
	    	installationId = UUID.randomUUID().toString();
	    	SharedPreferences.Editor prefEdit = prefs.edit();
	    	prefEdit.putString( PREFS_INSTALLATION_ID, installationId );
	    	prefEdit.commit();
	    }
		
		// Window features must be requested before any content view is set, and switchToGameView
		// sets one below, so this has to come first.
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN );
		
		setDataFromManifest();
		
		// Purchase handler!
		skuPurchaseHandler = SkuQuery_GetPurchaseHandler();
		
		logWA.info( "Switching to game view" );
		
		// Builds and installs the whole content view, including the ads; it depends on the package
		// info and manifest data loaded above.
		switchToGameView();
		
		mReceiver = new ScreenReceiver();
		// Starts as unlocked because the activity is being created in the foreground, so the first
		// focus gain can start audio.
		mReceiver.wasScreenPresent=true;
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // Paired with unregisterReceiver in onDestroy; the receiver lives as long as the activity.
        registerReceiver(mReceiver, filter);
	}
	//
	//
	// END: Overriding base class methods...
	
	
	protected void setPurchaseHandler( I_GlobalPurchaseHandler purchaseHandler )
	{
		skuPurchaseHandler = purchaseHandler;
	}
	
	/**
	 * Stacks the game view, which fills the parent, a vertically centred video view sized to the
	 * display's pixel size and kept invisible until a cinematic plays, and ad views pinned
	 * top-right and centred. The ad library is initialised before its banners and interstitial are
	 * created, and each ad gets the shared listener and is pre-cached so that it is ready to show.
	 */
	public void switchToGameView()
	{
		AppPackageInfo appPkgInfo = SkuQuery_GetPackageInfo();
		
		RelativeLayout layout = new RelativeLayout( this );
		
		_view = new WMWView( this, appPkgInfo.GetPackageName() );
		layout.addView( _view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT ) );
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics( metrics );
		videoView = new StretchVideoView( this, metrics.widthPixels, metrics.heightPixels );
		RelativeLayout.LayoutParams paramv = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
		paramv.addRule( RelativeLayout.CENTER_VERTICAL );
		layout.addView( videoView, paramv );
		
		videoView.setVisibility( View.INVISIBLE );
		videoView.setClickable( true );
		
		// Skipping takes two taps. The first tap shows the localized prompt and the second calls
		// stopVideo; a 100 ms lock stops a single tap from counting twice.
		videoView.setOnTouchListener( new View.OnTouchListener()
		{
			public boolean onTouch( View v, MotionEvent event)
			{
				// Only finger-down counts as a tap, but every event returns true so that touches
				// never reach the game view underneath.
				if( event.getAction() != MotionEvent.ACTION_DOWN )
				{
					return true;
				}
				
				if( !bVideoIsBeingTouched )
				{
					if( !bSkipLabelShowing )
					{
						bSkipLabelShowing = true;
						
						bVideoIsBeingTouched = true;
						
						Toast.makeText( _view.getContext(), getLocalizedText( "CINEMATIC_SKIP_PROMPT" ), Toast.LENGTH_SHORT ).show();
						
						// Clears the lock 100 ms later, so the next tap can act as the confirming
						// skip.
						mHandler.postDelayed( new Runnable()
						{
					        @Override
					        public void run()
					        {
					        	bVideoIsBeingTouched = false;
					        }
					    }, 100 );
					} else {
						stopVideo();
					}
				}
				
				return true;
			}
		});
		
		// No media controller, so the cinematic shows no playback controls.
		videoView.setMediaController( null );
		
		// The ad library is initialised before the banners and interstitial below are built.
		Burstly.init(this, kBurstlyPublisherID);
		// Turn off logging
		Burstly.setLoggingEnabled(false);
		
		// Set layout rules for advertisement display
        RelativeLayout.LayoutParams paramTR = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Top-right placement for the main-menu promo banner.
        paramTR.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        paramTR.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        
        RelativeLayout.LayoutParams paramC = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Centred placement for the pause-menu cross-promo banner.
        paramC.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		
		setContentView(layout);
		
		bannerMainMenuInGamePromo = new BurstlyAnimatedBanner(this, layout, paramTR, kBurstlyZone_MainMenuInGamePromo, "MainMenuInGamePromo4", 30, false);
		bannerPauseMenuCrossPromo = new BurstlyAnimatedBanner(this, layout, paramC, kBurstlyZone_PauseMenuCrossPromo, "PauseMenuCrossPromo4", 30, false);
		mInterstitial = new BurstlyInterstitial(this, kBurstlyZone_VanGoofyInterstitial, "Interstitial4", false);
		bannerMainMenuInGamePromo.addBurstlyListener(mBurstlyListener);
		bannerPauseMenuCrossPromo.addBurstlyListener(mBurstlyListener);
		mInterstitial.addBurstlyListener(mBurstlyListener);
		// Pre-caching lets each ad show without a load delay the first time the game asks for it.
		bannerMainMenuInGamePromo.cacheAd();
		bannerPauseMenuCrossPromo.cacheAd();
		mInterstitial.cacheAd();
	}

	/**
	 * Resets the skip prompt so that the next cinematic again needs two taps, and locks touches
	 * for 100 ms so that the tap which stopped this video is not also read by the video view.
	 */
	private void stopVideo()
	{
		bVideoIsBeingTouched = true;
		bSkipLabelShowing = false;
		videoView.pause();
		switchVideoViewToGLView();
		mHandler.postDelayed(new Runnable()
		{
	        @Override
	        public void run()
	        {
	        	bVideoIsBeingTouched = false;
	        }
	    }, 100);
	}
	
    /**
     * Used only to delay resumeIAP after a resume.
     */
    private Handler _handler = new Handler();
    private FMODAudioDevice _audioDevice = new FMODAudioDevice();
    /**
     * Stays false until resumeAudio first runs; until then onResume starts audio whatever the lock
     * state.
     */
    private boolean audioEverStarted = false;
    //
    private void startAudioEngine()
    {
    	// Without the game view there is no audio to drive, so the FMOD device is left untouched.
    	if( _view != null )
    	{
    		_audioDevice.start();
    	}
    }
    
    private void stopAudioEngine()
    {
    	if( _view != null )
    	{
    		_audioDevice.stop();
    	}
    }
    
    // gamePaused follows every resume and pause of the audio, whichever part asked for it.
    private void resumeAudio()
    {
    	gamePaused = false;
    	startAudioEngine();
		onGameResume();
		audioEverStarted = true;
    }
    
    private void pauseAudio()
    {
    	gamePaused = true;
		stopAudioEngine();
		onGamePause();
    }
    
    
    /**
     * Touch lock for the video view, cleared 100 ms after each tap that acts.
     */
    private boolean bVideoIsBeingTouched = false;
    /**
     * True after the first tap has shown the skip prompt, so the next tap stops the video.
     */
    private boolean bSkipLabelShowing = false;
    
    private Handler mHandler = new Handler();
    
    /**
     * Set when onPause interrupts a cinematic; onResume only clears it and leaves the game on the
     * GL view.
     */
    private boolean wasVideoPlaying = false;
    
    
	public void onWindowFocusChanged( boolean hasFocus )
	{
		this.hasFocus = hasFocus;
		
		logWA.trace( hasFocus ? "focus: true" : "focus: false");
		
		if( _view != null )
		{
	    	// Audio resumes only when focus returns while the activity is running, unlocked and
	    	// paused. Example: an overlay closes during play, focus comes back and audio restarts;
	    	// while locked, wasScreenPresent is false, so the unlock broadcast handles the resume.
	    	if( hasFocus && isRunning && mReceiver.wasScreenPresent && gamePaused )
	    	{
				gamePaused = false;
				resumeAudio();
			}
			
			// The mirror case: losing focus while running, unlocked and playing pauses audio once.
			if( !hasFocus && isRunning && mReceiver.wasScreenPresent && !gamePaused )
			{
				gamePaused = true;
				pauseAudio();
			}
		}
	}
	
    @Override
    protected void onStart()
    {
        super.onStart();
    }
	
    protected void onResume()
    {
        super.onResume();
        
	    	// Set first so that a focus change or broadcast arriving during the rest of this
	    	// method can already resume audio.
	    	isRunning = true;

			if( wasVideoPlaying )
			{
				wasVideoPlaying = false;
			}
			
			if( !_view.isShown() )
			{
				_view.setVisibility(View.VISIBLE);
			}
			
			logWA.trace( "Application resuming" );
			
		    if( _view != null )
		    {
		        // The GL view is resumed before drawing restarts, matching the reverse order in
		        // onPause.
		        _view.onResume();
		        _view.getRenderer().startDrawing();
		    }
		    
		    // Example: on the first resume audioEverStarted is false, so audio starts. A later
		    // resume while still locked has wasScreenPresent false, so the unlock broadcast starts
		    // audio instead.
		    if( !audioEverStarted||mReceiver.wasScreenPresent)
		    {
		    	resumeAudio();		          
		    }
		    
		    // Removing first keeps only one pending resumeIAP when resumes come less than 20 s
		    // apart.
		    _handler.removeCallbacks( resumeIAP );
		    _handler.postDelayed( resumeIAP, 20000 );
		  
	        skuPurchaseHandler.GPH_Activate_appResume();
  
	      // Makes a new handler, because onPause dropped the old one.
	      shareHandler = getShareHandler();
	      Message wait = new Message();
	      wait.what = WAIT;
	      // The 5 s WAIT keeps share requests blocked for the first five seconds after each
	      // resume.
	      shareHandler.sendMessageDelayed(wait, 5000);
    }
    
    /**
     * Runs 20 s after a resume; it lets analytics use the network again and asks the purchase
     * handler for updates.
     */
    private Runnable resumeIAP = new Runnable() {
        public void run()
        {
        	DMOAnalyticsEngine.setAnalyticsCanUseNetwork(true);
          skuPurchaseHandler.GPH_RequestPurchaseUpdate();
        }
      };
    
    
    @Override
    protected void onPause()
    {    
	    	// Cleared first so that the screen receiver and focus handler stop changing audio
	    	// during and after the pause.
	    	isRunning = false;
	    	
		    if( _view != null )
		    {
				if( !_view.isShown() )
				{
					_view.setVisibility(View.VISIBLE);
				}
				
				// An interrupted cinematic is paused and swapped for the GL view; wasVideoPlaying
				// records that this happened.
				if( videoView.isPlaying() )
				{
					videoView.pause() ;
					wasVideoPlaying = true;
					switchVideoViewToGLView();
				}
		        
				if( !_view.isShown() )
				{
					_view.setVisibility(View.VISIBLE);
				}
				
		        // Drawing stops before the GL view is paused, so no frame is in progress when its
		        // thread pauses.
		        _view.getRenderer().stopDrawing();
		        
		        // A one-element array serves both as a mutable flag the anonymous Runnable can set
		        // and as the monitor the two threads share.
		        final boolean[] is_pausing = new boolean[]{ false };
		        
		        synchronized( _view )
		        {
			        _view.onPause();
			        
			        // Signal once the GL thread has processed the pause
			        _view.queueEvent( new Runnable() { @Override public final void run() {
			        	synchronized( is_pausing )
			        	{
			        		is_pausing[0] = true;
			        		is_pausing.notify();
			        	}
			        } } );
		        }

		        // Block until the GL thread has run the queued event
		        synchronized( is_pausing )
		        {
			        // The loop absorbs spurious wakeups. An interrupt is only printed and the wait
			        // goes on, so this thread stays blocked until the GL thread has run the event.
			        while ( is_pausing[0] == false )
			        {
			        	try{ is_pausing.wait(); }
			        	catch( InterruptedException e )
			        	{
			        		e.printStackTrace();
			        	}
			        }
		        }
		    }
		    
		    // Audio already paused, as by an earlier loss of focus, is not paused again.
		    if( !gamePaused )
		    {
		    	pauseAudio();
		    }
		    
		    // The purchase handler is suspended after audio, mirroring its activation in onResume.
		    skuPurchaseHandler.GPH_Suspend_appPause();
		    
		    // Dropping every pending share message and then the handler itself means delayed
		    // shares never fire after a pause, and share requests are refused until the next
		    // onResume.
		    shareHandler.removeCallbacksAndMessages(null);
              if(shareHandler.hasMessages(SHARE_TO_FACEBOOK))
                shareHandler.removeMessages(SHARE_TO_FACEBOOK);
              if(shareHandler.hasMessages(SHARE_TO_TWITTER))
                shareHandler.removeMessages(SHARE_TO_TWITTER);
              if(shareHandler.hasMessages(WAIT))
                shareHandler.removeMessages(WAIT);
              isScreenCaptureReady = false;
              shareHandler = null;
	        // The platform's onPause runs last, after the GL thread has finished pausing.
	        super.onPause();
    }
    
    /**
     * Called once graphics are restored. A pending upsell deep link is sent on exactly once
     * because the flag is cleared before the call.
     */
    public void notifyDoneGraphicContextRestore()
    {
    	if (shouldGoIAP) {
    		shouldGoIAP  = false;
    		notifyHandleBuyUrl(mBurstlyDeepLinkQuery);
    	}
    }
    
    /**
     * A content link is passed to notifyHandleUrl straight away, while an upsell link is saved
     * until the graphic context is restored. Example: data made of the content prefix followed by
     * ep=2 passes ep=2. setData(null) clears the data so that later reads of this intent find
     * nothing.
     */
    @Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			Log.i("WMM", "burstly intent + " + intent);
			if (intent.getDataString() != null) {
				if (intent.getDataString().contains(burstlyAdUrlScheme)) {
					Log.i("WMM", "burstlyAdUrlScheme: " + burstlyAdUrlScheme);
					resumedFromBurstly =true;
					Log.i("WMM", "SET resumedFromBurstly to TRUE");
					notifyHandleUrl(intent.getDataString().substring(burstlyAdUrlScheme.length()));
					intent.setData(null);
				} else if (intent.getDataString().contains(burstlyAdUpsellUrlScheme)) {
					Log.i("WMM", "burstlyAdUpsellUrlScheme: " + burstlyAdUpsellUrlScheme);
					resumedFromBurstly =true;
					Log.i("WMM", "SET resumedFromBurstly to TRUE");
					shouldGoIAP = true;
					mBurstlyDeepLinkQuery = intent.getDataString().substring(burstlyAdUpsellUrlScheme.length());
					intent.setData(null);
				}
			}
		}
	}
    
    
    @Override
	protected void onStop() {
		super.onStop();
	}
		
		
	@Override
	protected void onDestroy() {

		super.onDestroy();
		// The receiver registered in onCreate is released here.
		unregisterReceiver(mReceiver);
	}
	
	public final String getInstallationId()
	{
    	return installationId;
    }
    
    /**
     * Overrides Context.getPackageName, so any caller asking this activity for its package name
     * gets the name from the SKU package info.
     */
    public final String getPackageName()
    {
    	return this.SkuQuery_GetPackageInfo().GetPackageName();
    }
	
	public final String getVersion()
    {
    	return this.SkuQuery_GetPackageInfo().GetAppVersion();
    }

	public boolean isConnectedToNetwork()
	{
		ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    // No active network gives null and so false; a network that is still connecting counts as
	    // connected.
	    return netInfo != null && netInfo.isConnectedOrConnecting();
	}
	
	/**
	 * Copies package and SKU values into inherited fields that the getters below return.
	 */
	public void setDataFromManifest()
	{
		AppPackageInfo appPackageInfo = this.SkuQuery_GetPackageInfo();
		APP_INFO = appPackageInfo.GetAppInfoAsLabelString();
		APP_VERSION = appPackageInfo.GetAppVersionName();
		
		SkuMetaConfig skuMetaConfig = this.SkuQuery_GetSkuMetaData();
		WMW_APP_LINK = skuMetaConfig.GetUrlVisitApp();
		RATE_LINK = skuMetaConfig.GetUrlRateApp();
		UPSELL_LINK = skuMetaConfig.GetUrlUpsellLink();
		BUILD_INFO = skuMetaConfig.GetBundleInfoTag();
		
		SAMSUNG_DRM_ENABLED = false;	// initially assume non-Samsung
	}

	public String getAppVersion()
	{
		return APP_VERSION;
	}
	
	public String getAppInfo()
	{
		return APP_INFO;
	}

	public String getAppBuildInfo()
	{
		return BUILD_INFO;
	}
	
	public int getDisplayWidth()
	{
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		return metrics.widthPixels;
	}

	public int getDisplayHeight()
	{
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		return metrics.heightPixels;
	}

	public float getDisplayWidthInMM()
	{
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// Inches are pixels divided by the physical dpi and then converted to millimetres; for
		// example 1280 px at 320 dpi is 4 in, which is 101.6 mm.
		float widthInInches = metrics.widthPixels / metrics.xdpi;
		return widthInInches * 25.4f;
	}

	public float getDisplayHeightInMM()
	{
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// Same as the width but uses the vertical dpi, which can differ from xdpi.
		float heightInInches = metrics.heightPixels / metrics.ydpi;
		return heightInInches * 25.4f;
	}
	
	public String getLanguageCode()
	{
		// The language of the default locale, for example "en"; getCountryCode returns its region,
		// for example "US".
		return Locale.getDefault().getLanguage();
	}

	public String getCountryCode()
	{
		return Locale.getDefault().getCountry();
	}

	/**
	 * Posts to the UI thread so that it can be called from any thread, such as the GL thread.
	 */
	public void logEvent(String name, String context)
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				DMOAnalyticsEngine.logEvent( name, context );
			}
		});
	}

	/**
	 * Resizing the view also runs on the UI thread, whatever thread calls this.
	 */
	public void setDisplayPercent(float displayPercent)
	{
		runOnUiThread(new Runnable()
		{  
			public void run()
			{
				_view.setSizeAsPercentOfOriginal(displayPercent);
			} 
		});
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
		super.onActivityResult(requestCode, resultCode, data);
	}
    
    /**
     * A capture counts as done when screenshot.png exists in the root of external storage.
     */
    private boolean wasScreenCaptured()
    {
        String filePath = Environment.getExternalStorageDirectory().getPath();
        File screenshot = new File(filePath + "/screenshot.png");
        return screenshot.exists();
    }
    
    /**
     * Deletes any old screenshot first, so wasScreenCaptured reports only the capture the renderer
     * is asked for here.
     */
    public void captureScreen()
    {
      try{
        String filePath = Environment.getExternalStorageDirectory().getPath();
        File screenshot = new File(filePath + "/screenshot.png");
        if (screenshot.exists())
        {
          screenshot.delete();
        }
      }
      catch (Exception capturex)
      {
        
      }
      _view.getRenderer().screenCaptured();
    }
    
    /**
     * Polls for the screenshot. If it is missing, a SHARE_TO_TWITTER message due in 2 s calls this
     * method again, and a WAIT due in 3 s keeps the handler busy meanwhile. When the file appears
     * and isScreenCaptureReady is set, the tweet is sent.
     */
    public void didScreenCaptured()
    {
      if (shareHandler != null)
      {
        if(!wasScreenCaptured())
        {
          Message msg = new Message();
          msg.what = SHARE_TO_TWITTER;
          Message wait = new Message();
          wait.what = WAIT;
          shareHandler.sendMessageDelayed(wait, 3000);
          shareHandler.sendMessageDelayed(msg,2000);
          noOfTry++;
          // noOfTry reaches 6 on the sixth miss, and the retry just queued is cancelled, so the
          // file is checked at most six times, about 2 s apart.
          if (noOfTry > 5)
          {
            shareHandler.removeCallbacksAndMessages(null);
            shareHandler.removeMessages(SHARE_TO_TWITTER);
          }
        }
        else if (isScreenCaptureReady)
        {
          sendTweetWithoutScreenCapture(mTitle, mMessage);
        }
        else
        {
          isScreenCaptureReady = true;
        }
      }
    }
    
    /**
     * Handler() binds to the looper of the calling thread; onResume calls this, so messages are
     * handled on the main thread.
     */
    private Handler getShareHandler()
    {
      if (shareHandler == null)
      {
        shareHandler = new Handler()
        {
          public void handleMessage(Message msg)
          {
            super.handleMessage(msg);
            
            switch(msg.what)
            {
              // Facebook sharing happens here, after postToFacebook has queued it.
              case SHARE_TO_FACEBOOK:
                 share(mContext, Constants.shareTarget.FACEBOOK, mTitle, mMessage);
                 break;
              // Twitter sharing goes through the screenshot polling, not straight to share().
              case SHARE_TO_TWITTER:
                 didScreenCaptured();
                 break;
              case WAIT:
                 break;
              default:
                break;
            }
            
          }
        };
        
      }
      return shareHandler;
    }
    
   /**
    * Count of screenshot checks; sendTweet resets it for each request.
    */
   int noOfTry;
    
   public void sendTweetWithoutScreenCapture(String message, String title)
   {
     share(mContext, Constants.shareTarget.TWITTER, mTitle, mMessage);
   }
    
   /**
    * Refused while paused or while any share message is pending. Otherwise it stores the text,
    * marks the capture as ready, deletes any old screenshot, asks the renderer for a new one and
    * starts polling.
    */
   public void sendTweet(String message, String title)
   {
	   noOfTry = 0;
	   if (shareHandler != null
			   && !shareHandler.hasMessages(SHARE_TO_FACEBOOK)
			   && !shareHandler.hasMessages(SHARE_TO_TWITTER)
			   && !shareHandler.hasMessages(WAIT))
	   {
		   mTitle = title;
		   mMessage = message;
		   isScreenCaptureReady = true;
		   
		   captureScreen();
           didScreenCaptured();
		   
	   }
   }

	/**
	 * Queues an immediate Facebook share, plus a WAIT that blocks further share requests for 3 s.
	 */
	public void postToFacebook(String message, String title)
	{
		if (shareHandler != null
				&& !shareHandler.hasMessages(SHARE_TO_FACEBOOK)
				&& !shareHandler.hasMessages(SHARE_TO_TWITTER)
				&& !shareHandler.hasMessages(WAIT))
		{
			mTitle = title;
			mMessage = message;
			Message msg = new Message();
			msg.what = SHARE_TO_FACEBOOK;
			Message wait = new Message();
			wait.what = WAIT;
			shareHandler.sendMessageDelayed(wait, 3000);
			shareHandler.sendMessageDelayed(msg, 0);
		}
	}

	/**
	 * Like the other social methods below, this posts its work to the main looper 10 ms later and
	 * reports the result through the matching notify callback.
	 */
	public void isFacebookLoggedIn()
	{
		final Context activity = this;
		    
		  new Handler(this.getMainLooper()).postDelayed(new Runnable()
		  {
		  	public void run()
		  	{
	    		notifyFacebookLoggedIn(facebookIsLoggedIn(activity));
		  	}
		  	
		  }, 10);
	}

	/**
	 * Starts a login only when not already logged in; otherwise it reports success at once.
	 */
	public void isFacebookLoggedInOrLogin()
	{
		final Activity activity = this;
		    
		  new Handler(this.getMainLooper()).postDelayed(new Runnable()
		  {
		  	public void run()
		  	{
		  		if(!facebookIsLoggedIn(activity))
	    		{
	    			facebookLoginOnly(activity);    			
	    		}
	    		else
	    		{
	    			notifyFacebookLoggedIn(true);
	    		}
		  	}
		  	
		  }, 10);
	}
    
	public void isTwitterLoggedIn()
	{
    	final Context activity = this;
		    
		  new Handler(this.getMainLooper()).postDelayed(new Runnable()
		  {
		  	public void run()
		  	{
	    		notifyTwitterLoggedIn(twitterIsLoggedIn(activity));
		  	}
		  	
		  }, 10);
	}

	public void loginFacebook()
	{
		final Activity activity = this;
    	
	    new Handler(this.getMainLooper()).postDelayed(new Runnable()
	    {
	    	public void run()
	    	{
	    		facebookLoginOnly(activity);
	    	}
	    }, 10);
	}

	public void doesFacebookHavePublishPermissions()
	{
		final Context activity = this;
    	
	    new Handler(this.getMainLooper()).postDelayed(new Runnable()
	    {
	    	public void run()
	    	{
	    		notifyFacebookHasPublishPermissions(facebookHasPublishPermissions(activity));
	    	}
	    }, 10);
	}

	public void requestFacebookPublishPermissions()
	{
		final Activity activity = this;
    	
	    new Handler(this.getMainLooper()).postDelayed(new Runnable()
	    {
	    	public void run()
	    	{
	    		requestFacebookPublishPermissions(activity);
	    	}
	    }, 10);
	}
	
	public void logoutFacebook()
	{
		final Context activity = this;
    	
	    new Handler(this.getMainLooper()).postDelayed(new Runnable()
	    {
	    	public void run()
	    	{
	    		logoutConnection(activity, Constants.shareTarget.FACEBOOK);
	    	}
	    }, 10);
	}

	public void logoutTwitter()
	{
		final Context activity = this;
    	
	    new Handler(this.getMainLooper()).postDelayed(new Runnable()
	    {
	    	public void run()
	    	{
	    		logoutConnection(activity, Constants.shareTarget.TWITTER);
	    	}
	    }, 10);
	}

	/**
	 * The IAP methods below forward directly to the current purchase handler, so its results come
	 * back through that handler, not through these methods.
	 */
	public void requestPurchase(String itemID)
	{
		skuPurchaseHandler.GPH_RequestPurchase( itemID );
	}
	
	public void requestRestorePurchases()
	{
		skuPurchaseHandler.GPH_RequestPurchaseUpdate();
	}
	

	public void requestIAPAvailability()
	{
		skuPurchaseHandler.GPH_RequestAvailability();
	}
	
	public void requestIAPProductInfo(String itemID, String itemName)
	{
		Log.i("WMM", "itemID: " + itemID + ", itemName: " + itemName);
		skuPurchaseHandler.GPH_RequestIAPProductInfo( itemID, itemName );
	}


	//
	// Start interface functions (see I_QuerySkuCapabilities)...
	@Override
	public int SkuQuery_WhichSkuAreYou()
	{
		return 1;
	}
	
	@Override
	public SkuMetaConfig SkuQuery_GetSkuMetaData()
	{
		return skuMetaConfig_wmwactFakeInstance;
	}
	
	@Override
	public AppPackageInfo SkuQuery_GetPackageInfo()
	{
		return appPackageInfo_wmwactFakeInstance;
	}
	//
	// END: Interface functions (see I_QuerySkuCapabilities)
	
	@Override
	public void didLoad(String adName, boolean cached) {
		Log.e("WMM", "didLoad: " + adName);
		
	}

	@Override
	public void failedToLoad(String adProvider) {
		
	}

	@Override
	public void attemptingToLoad(String adName) {
		
	}

	@Override
	public void requestThrottled(int delay) {
		
	}

	@Override
	public void failedToDisplayAds() {
		
	}

	@Override
	public void adNetworkPresentFullScreen(String adProvider) {
		
	}

	@Override
	public void adNetworkDismissFullScreen(String adProvider) {
		
	}

	@Override
	public void adNetworkWasClicked(String adProvider) {
		
	}

	@Override
	public void didPrecacheAd(String adProvider) {
		
	}

	@Override
	public void startRequestToServer() {
		
	}

	@Override
	public void finishRequestToServer() {
		
	}

	@Override
	public void onHide() {
		
	}

	@Override
	public void onCollapse() {
		
	}

	@Override
	public void onExpand(boolean mraidCommand) {
		
	}

	@Override
	public void onShow() {
		
	}

	@Override
	public void viewDidChangeSize(AdSize oldSize, AdSize newSize) {
		
	}

	/**
	 * One listener shared by both banners and the interstitial; apart from logging, it only reacts
	 * to the interstitial being dismissed.
	 */
	protected BurstlyListenerAdapter mBurstlyListener = new BurstlyListenerAdapter(){

		private Timer timer = new Timer();

		//Called when a BurstlyView has found an ad (fill ratio), prior to it's redraw.
		@Override
		public void onCache(BurstlyBaseAd burstlyAdView, AdCacheEvent event) {
			Log.i("WMM", "burstly Ad cached");
		}

		//Called when a BurstlyView has been fully sized and positioned on the screen.
		//In the case of dynamic selection, this gets called for each time the view is
		//redrawn and meets the media selection criteria. 
		@Override
		public void onShow(BurstlyBaseAd burstlyAdView, AdShowEvent event) {
			Log.i("WMM", "burstly Ad show");
		}

		//Called when a BurstlyView is clicked.
		@Override
		public void onClick(BurstlyBaseAd burstlyAdView, AdClickEvent event) {
			Log.i("WMM", "burstly Ad clicked");
		}

		// Called when the BurstlyView receives an error that can be related
		// to the undesirable presentation of a failure message to the user
		// (e.g. HTTP timeout, HTTP 404, etc).
		@Override
		public void onFail(BurstlyBaseAd burstlyAdView, AdFailEvent event) {
			
		}

		@Override
		public void onDismissFullscreen(BurstlyBaseAd ad, AdDismissFullscreenEvent event ) {
			// Caches the next interstitial as soon as the current one is closed, so that one is
			// ready the next time it is shown.
			mInterstitial.cacheAd();
		}

		@Override
		public void onHide(BurstlyBaseAd ad, AdHideEvent event) {
			Log.i("WMM", "burstly Ad hide");
		}

		@Override
		public void onPresentFullscreen(BurstlyBaseAd ad,	AdPresentFullscreenEvent event) {

		}

	};
}
