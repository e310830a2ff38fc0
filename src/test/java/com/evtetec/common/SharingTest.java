/*
 * Tests the activity's share requests and sign-in queries. sendTweet waits for a drawn frame to
 * save a screenshot before it starts a post activity, while postToFacebook starts its post
 * activity without waiting for a frame. Both requests are refused while another request is
 * pending, in the seconds after a resume and after a pause. startedWithPostApp registers a fake
 * package whose activities carry the configured post-activity class names with SEND filters, then
 * lets five seconds pass. Sign-in queries answer through engine callbacks only after some delay,
 * so each query is followed by idle.
 */
package com.evtetec.common;

import static com.evtetec.TestSupport.heard;
import static com.evtetec.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;

import com.evtetec.GameApp.App.GlobalInfo.Constants;

import java.io.File;
import java.util.Arrays;

import javax.microedition.khronos.opengles.GL10;

import host.EngineCalls;
import host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith( RobolectricTestRunner.class )
public class SharingTest
{
	/** The game, started, with an app that has both post activities, past the 5 s after resume. */
	private static ActivityController<? extends WMWActivity> startedWithPostApp() throws Exception
	{
		ActivityController<? extends WMWActivity> controller = Host.launch().setup();
		ShadowPackageManager packages = shadowOf( controller.get().getPackageManager() );
		// Each pair is an activity class and the MIME type it accepts: the Facebook post is
		// matched on text/plain, and the tweet on image/png because it carries a screenshot.
		for( String[] post : new String[][] { { Constants.FACEBOOK_POST_ACTIVITY, "text/plain" }, { Constants.TWITTER_POST_ACTIVITY, "image/png" } } )
		{
			ComponentName component = new ComponentName( "test.poster", post[0] );
			packages.addActivityIfNotPresent( component );
			IntentFilter filter = new IntentFilter( Intent.ACTION_SEND );
			filter.addDataType( post[1] );
			packages.addIntentFilterForActivity( component, filter );
		}
		// Requests in the first 5 s after resume are refused, as the last post test shows, so the
		// helper waits past that window.
		idle( 5000 );
		return controller;
	}

	@Test
	public void aTweetCarriesTheNextFrameAsScreenshot() throws Exception
	{
		WMWActivity game = startedWithPostApp().get();
		GL10 gl = Host.surface( game, 0 );

		game.sendTweet( "message", "title" );
		// The screenshot is taken on the next drawn frame. The idle then lets the delayed post go
		// out.
		Host.gameView( game ).getRenderer().onDrawFrame( gl );
		idle( 2000 );

		Intent post = shadowOf( game ).getNextStartedActivity();
		assertEquals( Constants.TWITTER_POST_ACTIVITY, post.getComponent().getClassName() );
		assertEquals( "title", post.getStringExtra( Intent.EXTRA_SUBJECT ) );
		assertEquals( "message", post.getStringExtra( Intent.EXTRA_TEXT ) );
		// The screenshot is screenshot.png at the root of external storage, passed as a file URI.
		assertEquals( Uri.fromFile( new File( Environment.getExternalStorageDirectory(), "screenshot.png" ) ), post.getParcelableExtra( Intent.EXTRA_STREAM ) );
		// The tweet signed in to Twitter.
		game.isTwitterLoggedIn();
		// Each sign-in query answers through a later callback, hence the short idle after every
		// call.
		idle( 10 );
		game.logoutTwitter();
		idle( 10 );
		game.isTwitterLoggedIn();
		idle( 10 );
		// The first answer is true because the tweet signed in, and the second is false after
		// logout.
		assertEquals( Arrays.asList( "notifyTwitterLoggedIn(true)", "notifyTwitterLoggedIn(false)" ), heard( "notifyTwitterLoggedIn" ) );
	}

	@Test
	public void aFacebookPostCarriesTitleAndMessage() throws Exception
	{
		WMWActivity game = startedWithPostApp().get();

		game.postToFacebook( "message", "title" );
		// The post activity is started from a task posted to the main looper, not inside
		// postToFacebook, so idle(0) is needed before reading it.
		idle( 0 );

		Intent post = shadowOf( game ).getNextStartedActivity();
		assertEquals( Constants.FACEBOOK_POST_ACTIVITY, post.getComponent().getClassName() );
		// The post goes to the package registered by startedWithPostApp.
		assertEquals( "test.poster", post.getComponent().getPackageName() );
		assertEquals( "title", post.getStringExtra( Intent.EXTRA_SUBJECT ) );
		assertEquals( "message", post.getStringExtra( Intent.EXTRA_TEXT ) );
	}

	@Test
	public void requestsAreRefusedWhilePendingJustAfterResumeAndAfterPause() throws Exception
	{
		ActivityController<? extends WMWActivity> controller = startedWithPostApp();
		WMWActivity game = controller.get();

		// Without a frame the tweet gives up after five retries.
		game.sendTweet( "first", "title" );
		// This request is refused, not queued, because the tweet is still waiting for a frame.
		game.postToFacebook( "refused while the tweet waits", "title" );
		// Twenty seconds covers all five of the tweet's retries, and since no activity was
		// started, neither request went out.
		idle( 20000 );
		assertNull( shadowOf( game ).getNextStartedActivity() );
		// Once the tweet has given up, a new request is accepted again.
		game.postToFacebook( "second", "title" );
		idle( 0 );
		assertEquals( "second", shadowOf( game ).getNextStartedActivity().getStringExtra( Intent.EXTRA_TEXT ) );

		controller.pause();
		game.postToFacebook( "after pause", "title" );
		controller.resume();
		game.postToFacebook( "just after resume", "title" );
		// Four seconds is still inside the 5 s window after resume, and the null result shows that
		// neither the post made while paused nor the one just after resume was kept for later.
		idle( 4000 );
		assertNull( shadowOf( game ).getNextStartedActivity() );
	}

	@Test
	public void signInState() throws Exception
	{
		WMWActivity game = Host.launch().setup().get();
		// The launch's own callbacks are cleared so the expected list below holds only the answers
		// to these calls.
		EngineCalls.clear();

		game.isFacebookLoggedIn();
		game.isTwitterLoggedIn();
		game.doesFacebookHavePublishPermissions();
		idle( 10 );
		game.isFacebookLoggedInOrLogin();
		idle( 10 );
		game.requestFacebookPublishPermissions();
		idle( 10 );
		game.logoutFacebook();
		idle( 10 );
		game.isFacebookLoggedIn();
		game.doesFacebookHavePublishPermissions();
		idle( 10 );
		game.loginFacebook();
		idle( 10 );

		// The sequence shows that everything starts out false, isFacebookLoggedInOrLogin signs in
		// and reports true, and the permission request reports true. logoutFacebook sends nothing
		// itself, but the following queries report false, and loginFacebook reports true.
		assertEquals( Arrays.asList(
				"notifyFacebookLoggedIn(false)", "notifyTwitterLoggedIn(false)", "notifyFacebookHasPublishPermissions(false)",
				"notifyFacebookLoggedIn(true)", "notifyFacebookHasPublishPermissions(true)",
				"notifyFacebookLoggedIn(false)", "notifyFacebookHasPublishPermissions(false)",
				"notifyFacebookLoggedIn(true)" ), EngineCalls.all() );
	}
}
