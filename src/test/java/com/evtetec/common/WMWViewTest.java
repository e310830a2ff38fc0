/*
 * Checks how the game view forwards touches to the engine. Coordinates become fractions of the
 * view's size, and each call carries a count, bracketed coordinate lists and pointer ids.
 * twoFingers builds a two-pointer MotionEvent so that pointer down and up events can be sent
 * straight to dispatchTouchEvent, while Host.touch sends single-finger events.
 */
package com.evtetec.common;

import static com.evtetec.TestSupport.heard;
import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.Arrays;
import java.util.Collections;

import host.EngineCalls;
import host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith( RobolectricTestRunner.class )
public class WMWViewTest
{
	private static MotionEvent twoFingers( int action, float x0, float y0, float x1, float y1 )
	{
		MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		ids[0].id = 0;
		ids[1].id = 1;
		at[0].x = x0;
		at[0].y = y0;
		at[1].x = x1;
		at[1].y = y1;
		long now = SystemClock.uptimeMillis();
		// The event has two pointers with ids 0 and 1, precision 1 on both axes, and zero for meta
		// state, buttons, device, edge flags, source and flags.
		return MotionEvent.obtain( now, now, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0 );
	}

	@Test
	public void oneFingerTouchesReachTheEngineAsFractionsOfTheView() throws Exception
	{
		WMWActivity game = Host.launch().setup().get();
		WMWView view = Host.gameView( game );
		float w = view.getWidth(), h = view.getHeight();
		EngineCalls.clear();

		// A point at w/4, h/2 becomes 0.25, 0.5. A move lists the new x and y, then the earlier x
		// and y, then the pointer id.
		Host.touch( game, MotionEvent.ACTION_DOWN, w / 4, h / 2 );
		Host.touch( game, MotionEvent.ACTION_MOVE, w / 2, h / 4 );
		Host.touch( game, MotionEvent.ACTION_UP, w / 2, h / 4 );

		assertEquals( Arrays.asList(
				"rendererTouchBegan(1, [0.25], [0.5], [0])",
				"rendererTouchMoved(1, [0.5], [0.25], [0.25], [0.5], [0])",
				"rendererTouchEnded(1, [0.5], [0.25], [0])" ), EngineCalls.all() );
	}

	@Test
	public void aSecondFingerBeginsAndEndsAloneWhileTheOtherMoves() throws Exception
	{
		WMWActivity game = Host.launch().setup().get();
		WMWView view = Host.gameView( game );
		float w = view.getWidth(), h = view.getHeight();
		Host.touch( game, MotionEvent.ACTION_DOWN, w / 4, h / 2 );
		EngineCalls.clear();

		// Shifting index 1 into the action marks the second pointer as the one going down, so only
		// it is reported as began, with id 1, while pointer 0 is reported as moved.
		view.dispatchTouchEvent( twoFingers( MotionEvent.ACTION_POINTER_DOWN | ( 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT ), w / 4, h / 2, w / 2, h / 4 ) );
		assertEquals( Collections.singletonList( "rendererTouchBegan(1, [0.5], [0.25], [1])" ), heard( "rendererTouchBegan" ) );
		assertEquals( "rendererTouchMoved(1, [0.25], [0.5], [0.5], [0.25], [0])", heard( "rendererTouchMoved" ).get( 0 ) );

		EngineCalls.clear();
		// With no index shifted in, the pointer going up is index 0. Pointer 0 is therefore
		// reported as ended, and pointer 1 is sent as a move first.
		view.dispatchTouchEvent( twoFingers( MotionEvent.ACTION_POINTER_UP, w / 4, h / 2, w / 2, h / 4 ) );
		assertEquals( Arrays.asList( "rendererTouchMoved(1, [0.5], [0.25], [0.25], [0.5], [1])", "rendererTouchEnded(1, [0.25], [0.5], [0])" ), EngineCalls.all() );
	}
}
