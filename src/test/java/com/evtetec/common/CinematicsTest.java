/*
 * Plays a video through the activity's playVideo and checks the swap between the game view and the
 * activity's private videoView, a StretchVideoView read by reflection. play launches the activity,
 * writes a tiny temporary file, starts playback and checks that the video view is shown, that it
 * measures to the exact display size and that the game view is hidden. tap sends a down and an up
 * event at the same instant. assertBackToTheGame checks the reverse swap and that
 * notifyVideoFinished was heard exactly once. Playback states are read from Robolectric's
 * ShadowVideoView as START and PAUSE.
 */
package com.evtetec.common;

import static com.evtetec.TestSupport.heard;
import static com.evtetec.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;

import com.evtetec.common.customcontrols.StretchVideoView;

import java.io.File;
import java.nio.file.Files;

import host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

@RunWith( RobolectricTestRunner.class )
public class CinematicsTest
{
	/**
	 * The controller is kept so a test can pause the activity while the video plays.
	 */
	private ActivityController<? extends WMWActivity> controller;
	private WMWActivity game;
	private StretchVideoView video;

	private void play() throws Exception
	{
		controller = Host.launch().setup();
		game = controller.get();
		// videoView is a private field read by name, so renaming it breaks these tests.
		video = ReflectionHelpers.getField( game, "videoView" );
		File movie = File.createTempFile( "intro", ".mp4" );
		// The shadow only records the path, so the file just has to exist.
		Files.write( movie.toPath(), new byte[] { 0, 0, 0, 24 } );

		game.playVideo( movie.getPath() );
		assertEquals( movie.getPath(), shadowOf( video ).getVideoPath() );
		assertEquals( ShadowVideoView.START, shadowOf( video ).getCurrentVideoState() );
		assertEquals( View.VISIBLE, video.getVisibility() );
		assertEquals( View.INVISIBLE, Host.gameView( game ).getVisibility() );
		// The video fills the screen it was made for, and no more.
		video.measure( MeasureSpec.makeMeasureSpec( game.getDisplayWidth(), MeasureSpec.EXACTLY ), MeasureSpec.makeMeasureSpec( game.getDisplayHeight(), MeasureSpec.EXACTLY ) );
		assertEquals( game.getDisplayWidth(), video.getMeasuredWidth() );
		assertEquals( game.getDisplayHeight(), video.getMeasuredHeight() );
	}

	private void tap()
	{
		long now = SystemClock.uptimeMillis();
		video.dispatchTouchEvent( MotionEvent.obtain( now, now, MotionEvent.ACTION_DOWN, 10, 10, 0 ) );
		video.dispatchTouchEvent( MotionEvent.obtain( now, now, MotionEvent.ACTION_UP, 10, 10, 0 ) );
	}

	private void assertBackToTheGame()
	{
		assertEquals( View.INVISIBLE, video.getVisibility() );
		assertEquals( View.VISIBLE, Host.gameView( game ).getVisibility() );
		assertEquals( 1, heard( "notifyVideoFinished" ).size() );
	}

	@Test
	public void firstTapPromptsAndSecondSkips() throws Exception
	{
		play();
		tap();
		// The first tap only shows a toast whose text is CINEMATIC_SKIP_PROMPT, and playback
		// continues.
		assertEquals( "CINEMATIC_SKIP_PROMPT", ShadowToast.getTextOfLatestToast() );
		assertEquals( ShadowVideoView.START, shadowOf( video ).getCurrentVideoState() );

		// Taps in the next 100 ms are ignored.
		tap();
		idle( 50 );
		tap();
		assertEquals( ShadowVideoView.START, shadowOf( video ).getCurrentVideoState() );
		assertTrue( heard( "notifyVideoFinished" ).isEmpty() );

		// This tap comes 150 ms after the prompt and 100 ms after the last ignored tap, so it
		// skips: the video pauses and the game returns.
		idle( 100 );
		tap();
		assertEquals( ShadowVideoView.PAUSE, shadowOf( video ).getCurrentVideoState() );
		assertBackToTheGame();
	}

	@Test
	public void theEndOfTheVideoOrAPauseBringsTheGameBack() throws Exception
	{
		play();
		// The completion listener is called directly with a null player, so it must not rely on
		// its argument.
		shadowOf( video ).getOnCompletionListener().onCompletion( null );
		assertBackToTheGame();

		play();
		// Pausing the activity during playback pauses the video and restores the game in the same
		// way as reaching the end.
		controller.pause();
		assertEquals( ShadowVideoView.PAUSE, shadowOf( video ).getCurrentVideoState() );
		assertBackToTheGame();
	}
}
