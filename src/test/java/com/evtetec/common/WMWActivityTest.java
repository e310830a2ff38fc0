/*
 * Exercises the activity's life cycle and host services. The tests cover start-up, engine, audio
 * and drawing across pause and resume, screen lock and window focus, the delayed analytics switch
 * and purchase restore, deep links, device and app facts, display scaling and event logging. Every
 * test launches through Host.launch().setup() and reads the effects back from the engine calls
 * recorded by EngineCalls, from log lines matched by logged, and from Robolectric shadows. idle is
 * used to let time pass so that delayed tasks run.
 */
package com.evtetec.common;

import static com.evtetec.TestSupport.heard;
import static com.evtetec.TestSupport.idle;
import static com.evtetec.TestSupport.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.android.vending.billing.MarketBillingService;
import com.evtetec.GameApp.App.GlobalInfo.Constants;

import java.util.Arrays;
import java.util.Collections;

import javax.microedition.khronos.opengles.GL10;

import host.EngineCalls;
import host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith( RobolectricTestRunner.class )
public class WMWActivityTest
{
	@Test
	public void startCreatesTheGameAndResumesIt() throws Exception
	{
		WMWActivity game = Host.launch().setup().get();

		String installationId = game.getInstallationId();
		// 36 characters is the length of a UUID in its hyphenated text form.
		assertEquals( 36, installationId.length() );
		assertTrue( ( game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN ) != 0 );
		assertTrue( Host.gameView( game ).isShown() );
		// The video view stays hidden until a video is played.
		assertEquals( View.INVISIBLE, ( (View) ReflectionHelpers.getField( game, "videoView" ) ).getVisibility() );
		// Two ad placements are cached during start, which is checked through their log lines.
		assertTrue( logged( "Burstly", "caching MainMenuInGamePromo4" ) );
		assertTrue( logged( "Burstly", "caching Interstitial4" ) );
		assertTrue( logged( "FMOD", "audio device started" ) );
		assertEquals( Collections.singletonList( "onGameResume()" ), heard( "onGameResume" ) );
		// The receiver for ACTION_USER_PRESENT is the one the screen-lock test relies on to resume
		// after unlock.
		assertTrue( shadowOf( RuntimeEnvironment.getApplication() ).hasReceiverForIntent( new Intent( Intent.ACTION_USER_PRESENT ) ) );

		// The id is stored once: the next start reads the same one.
		assertEquals( installationId, Host.launch().setup().get().getInstallationId() );
	}

	@Test
	public void pauseAndResume() throws Exception
	{
		ActivityController<? extends WMWActivity> controller = Host.launch().setup();
		WMWActivity game = controller.get();
		GL10 gl = Host.surface( game, 0 );
		// Calls are cleared and 5 s pass first, so the post below is accepted as pending and only
		// the pause's effects are heard.
		EngineCalls.clear();
		idle( 5000 );
		// This post would sign in first, so the pause right after it must drop it.
		game.postToFacebook( "message", "title" );
		controller.pause();

		assertEquals( Collections.singletonList( "onGamePause()" ), heard( "onGamePause" ) );
		assertTrue( logged( "FMOD", "audio device stopped" ) );
		// Drawing is off: a frame reaches nothing.
		Host.gameView( game ).getRenderer().onDrawFrame( gl );
		assertTrue( heard( "jniRendererSplitFrameUpdate" ).isEmpty() );
		// The pending share was dropped: it would have signed in first.
		idle( 5000 );
		// Even after another 5 s no sign-in happened, which shows the post was dropped.
		assertFalse( game.facebookIsLoggedIn( game ) );

		controller.resume();
		EngineCalls.clear();
		Host.gameView( game ).getRenderer().onDrawFrame( gl );
		// After resume, each frame calls update and then draw, once each and in that order.
		assertEquals( Arrays.asList( "jniRendererSplitFrameUpdate()", "jniRendererSplitFrameDraw()" ), EngineCalls.all() );
	}

	@Test
	public void screenLockAndFocusPauseAndResumeOnce() throws Exception
	{
		WMWActivity game = Host.launch().setup().get();
		Context app = RuntimeEnvironment.getApplication();
		EngineCalls.clear();

		// idle(0) lets the broadcast reach its receiver, which pauses the game once.
		app.sendBroadcast( new Intent( Intent.ACTION_SCREEN_OFF ) );
		idle( 0 );
		assertEquals( 1, heard( "onGamePause" ).size() );
		// Behind the lock screen focus changes do nothing.
		game.onWindowFocusChanged( true );
		assertTrue( heard( "onGameResume" ).isEmpty() );
		// Unlocking resumes the game, which focus alone did not do behind the lock screen.
		app.sendBroadcast( new Intent( Intent.ACTION_USER_PRESENT ) );
		idle( 0 );
		assertEquals( 1, heard( "onGameResume" ).size() );

		EngineCalls.clear();
		game.onWindowFocusChanged( false );
		game.onWindowFocusChanged( false );
		game.onWindowFocusChanged( true );
		game.onWindowFocusChanged( true );
		// Repeated focus events of the same kind are ignored, so two losses and two gains give one
		// pause and one resume.
		assertEquals( 1, heard( "onGameResume" ).size() );
		assertEquals( 1, heard( "onGamePause" ).size() );
	}

	@Test
	public void twentySecondsAfterResumeAnalyticsGoOnlineAndPurchasesAreRestored() throws Exception
	{
		WMWActivity game = Host.launch().setup().get();
		// The purchase is marked paid on the billing service before the restore runs, so the
		// restore finds it.
		MarketBillingService.markPaid( Constants.GOOGLE_IAP_CRANKY_SKU );
		EngineCalls.clear();

		// At 19 s neither step has happened, and the next second crosses the 20 s mark at which
		// both do.
		idle( 19000 );
		assertFalse( logged( "DMOAnalytics", "network use allowed" ) );
		assertTrue( heard( "notifyPurchaseSuccess" ).isEmpty() );
		idle( 1000 );
		assertTrue( logged( "DMOAnalytics", "network use allowed" ) );
		assertEquals( Collections.singletonList( "notifyPurchaseSuccess(2206519, true)" ), heard( "notifyPurchaseSuccess" ) );
	}

	@Test
	public void deepLinks() throws Exception
	{
		ActivityController<? extends WMWActivity> controller = Host.launch().setup();
		WMWActivity game = controller.get();

		// An episodeselect link is handed to the engine at once with its query string, and it sets
		// resumedFromBurstly.
		controller.newIntent( new Intent( Intent.ACTION_VIEW, Uri.parse( "wheresmymickey://episodeselect?episode=3" ) ) );
		assertEquals( Collections.singletonList( "notifyHandleUrl(episode=3)" ), heard( "notifyHandleUrl" ) );
		assertTrue( game.resumedFromBurstly );

		controller.newIntent( new Intent( Intent.ACTION_VIEW, Uri.parse( "wheresmymickey://buyiap?item=7" ) ) );
		assertTrue( heard( "notifyHandleBuyUrl" ).isEmpty() );
		game.notifyDoneGraphicContextRestore();
		game.notifyDoneGraphicContextRestore();
		// The buyiap link is held until the graphic context is restored, and it is delivered only
		// once even though two restores are reported.
		assertEquals( Collections.singletonList( "notifyHandleBuyUrl(item=7)" ), heard( "notifyHandleBuyUrl" ) );

		game.resumedFromBurstly = false;
		EngineCalls.clear();
		// With the flag off, a link to an unhandled host sends nothing and leaves the flag false.
		controller.newIntent( new Intent( Intent.ACTION_VIEW, Uri.parse( "wheresmymickey://other?x=1" ) ) );
		game.notifyDoneGraphicContextRestore();
		assertEquals( Collections.emptyList(), EngineCalls.all() );
		assertFalse( game.resumedFromBurstly );
	}

	@Test
	public void deviceAndAppFacts() throws Exception
	{
		WMWActivity game = Host.launch().setup().get();
		DisplayMetrics metrics = game.getResources().getDisplayMetrics();

		assertEquals( "com.evtetec.ZeDetective", game.getPackageName() );
		assertEquals( "1", game.getVersion() );
		assertEquals( "1.0", game.getAppVersion() );
		assertEquals( "Game", game.getAppInfo() );
		assertEquals( "google-1.0-b1", game.getAppBuildInfo() );
		assertEquals( "market://details?id=com.evtetec.ZeDetective", game.WMW_APP_LINK );
		assertNotEquals( game.RATE_LINK, game.UPSELL_LINK );
		assertEquals( metrics.widthPixels, game.getDisplayWidth() );
		assertEquals( metrics.heightPixels, game.getDisplayHeight() );
		// Millimetres are pixels divided by dpi times 25.4; for example, 480 px at 240 dpi is 2
		// inches, or 50.8 mm. The 0.01 tolerance allows for float rounding.
		assertEquals( metrics.widthPixels / metrics.xdpi * 25.4f, game.getDisplayWidthInMM(), 0.01f );
		assertEquals( metrics.heightPixels / metrics.ydpi * 25.4f, game.getDisplayHeightInMM(), 0.01f );
		assertEquals( "en", game.getLanguageCode() );
		assertEquals( "US", game.getCountryCode() );
		assertTrue( game.isConnectedToNetwork() );
		// A null active network means no connection.
		shadowOf( (ConnectivityManager) game.getSystemService( Context.CONNECTIVITY_SERVICE ) ).setActiveNetworkInfo( null );
		assertFalse( game.isConnectedToNetwork() );
	}

	@Test
	public void displayPercentFixesTheSurfaceSize() throws Exception
	{
		WMWActivity game = Host.launch().setup().get();
		WMWView view = Host.gameView( game );

		// At 0.5 the surface is fixed to half the view size, using integer division; for example,
		// a 1080 by 1920 view logs width 540 and height 960.
		game.setDisplayPercent( 0.5f );
		assertTrue( logged( "WMWJava", "width: [" + view.getWidth() / 2 + "] height:[" + view.getHeight() / 2 + "]" ) );
	}

	@Test
	public void eventsReachAnalytics() throws Exception
	{
		WMWActivity game = Host.launch().setup().get();

		game.logEvent( "level_complete", "episode 3" );
		// The event is delivered through a posted task, so idle(0) runs it before the log is
		// checked.
		idle( 0 );
		assertTrue( logged( "DMOAnalytics", "event level_complete [episode 3]" ) );
	}
}
