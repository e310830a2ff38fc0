/*
 * Helpers the tests share for reading recorded engine calls and log lines, and for running the
 * main looper under Robolectric.
 */
package com.evtetec;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import host.EngineCalls;

import org.robolectric.shadows.ShadowLog;

/** Shared steps of the tests: what the engine heard, what was logged, time passing. */
public final class TestSupport
{
	/** The engine's calls of that name, each as printed. */
	public static List<String> heard( String name )
	{
		// Each call's toString is what the tests compare against, such as
		// notifyPurchaseFailed(id).
		List<String> printed = new ArrayList<String>();
		for( EngineCalls.Call call : EngineCalls.named( name ) )
			printed.add( call.toString() );
		return printed;
	}

	public static boolean logged( String tag, String text )
	{
		for( ShadowLog.LogItem item : ShadowLog.getLogsForTag( tag ) )
			if( item.msg.contains( text ) )
				return true;
		return false;
	}

	public static void idle( long millis )
	{
		// Runs the main-looper tasks due within the given time; idle(0) runs only what is due now.
		shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofMillis( millis ) );
	}

	/** Waits up to ten seconds for work on another thread, running what it posts to the main looper. */
	public static void waitFor( BooleanSupplier condition ) throws InterruptedException
	{
		// Sleeps 10 ms between checks; the assertion fails on the 1001st check, roughly ten
		// seconds in.
		for( int tries = 0; ; tries++, Thread.sleep( 10 ) )
		{
			// Running the main looper first lets posted work land before the condition is read.
			shadowOf( Looper.getMainLooper() ).idle();
			if( condition.getAsBoolean() )
				return;
			assertTrue( "timed out", tries < 1000 );
		}
	}
}
