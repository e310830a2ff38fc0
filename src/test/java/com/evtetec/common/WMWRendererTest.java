/*
 * Checks the renderer behind the game view. The first GL surface initialises the engine with the
 * app's paths, later surfaces reload context data instead, captureScreen saves the next drawn
 * frame to screenshot.png, and the static storage helpers report on external storage and move old
 * .db files into private storage. Host.surface creates a surface and returns the GL10 that the
 * tests later pass to onDrawFrame, and engine calls are read back from EngineCalls.
 */
package com.evtetec.common;

import static com.evtetec.TestSupport.heard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import javax.microedition.khronos.opengles.GL10;

import host.EngineCalls;
import host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith( RobolectricTestRunner.class )
public class WMWRendererTest
{
	@Test
	public void firstSurfaceStartsTheEngineAndEachFrameUpdatesThenDraws() throws Exception
	{
		WMWActivity game = Host.launch().setup().get();
		WMWView view = Host.gameView( game );
		// Calls are cleared first, so rendererInit is the first recorded call and subList(1, 4)
		// holds exactly the three calls that follow it.
		EngineCalls.clear();
		Host.surface( game, 1 );

		EngineCalls.Call init = EngineCalls.named( "rendererInit" ).get( 0 );
		// The engine gets the APK path, the files directory and the activity itself.
		assertEquals( game.getApplicationInfo().sourceDir, init.args[0] );
		assertEquals( game.getFilesDir().getPath(), init.args[1] );
		assertSame( game, init.args[2] );
		assertEquals( "1", init.args[3] );
		// After init come a resize with the view's size, then one frame's update and draw.
		assertEquals( Arrays.asList( "rendererResized(" + view.getWidth() + ", " + view.getHeight() + ")",
				"jniRendererSplitFrameUpdate()", "jniRendererSplitFrameDraw()" ), EngineCalls.all().subList( 1, 4 ) );
	}

	@Test
	public void laterSurfacesReloadTheEngineOnceSkippingTheLoadingScreenAfterAnAd() throws Exception
	{
		WMWActivity game = Host.launch().setup().get();
		Host.surface( game, 0 );
		EngineCalls.clear();

		game.resumedFromBurstly = true;
		// The first of these reloads passes true because resumedFromBurstly was set and then
		// clears the flag, so the second passes false. Neither reload re-initialises or resizes,
		// but each one sends notifyScreenResized.
		Host.surface( game, 0 );
		Host.surface( game, 0 );

		assertTrue( heard( "rendererInit" ).isEmpty() );
		assertTrue( heard( "rendererResized" ).isEmpty() );
		assertEquals( Arrays.asList( "rendererReloadContextData(true)", "rendererReloadContextData(false)" ), heard( "rendererReloadContextData" ) );
		assertFalse( game.resumedFromBurstly );
		assertEquals( 2, heard( "notifyScreenResized" ).size() );
	}

	@Test
	public void captureScreenSavesTheNextFrame() throws Exception
	{
		WMWActivity game = Host.launch().setup().get();
		GL10 gl = Host.surface( game, 0 );
		File screenshot = new File( Environment.getExternalStorageDirectory(), "screenshot.png" );
		// Creating the file beforehand shows that captureScreen deletes an old screenshot at once.
		assertTrue( screenshot.createNewFile() );

		game.captureScreen();
		assertFalse( screenshot.exists() );
		// The next frame writes a non-empty file and keeps the bitmap in the static mSavedBitmap,
		// with draw still called only once.
		Host.gameView( game ).getRenderer().onDrawFrame( gl );
		assertTrue( screenshot.length() > 0 );
		assertTrue( WMWRenderer.mSavedBitmap != null );
		assertEquals( Collections.singletonList( "jniRendererSplitFrameDraw()" ), heard( "jniRendererSplitFrameDraw" ) );
	}

	@Test
	public void storageFactsAndOldDatabasesMovedToPrivateStorage() throws Exception
	{
		WMWActivity game = Host.launch().setup().get();
		// The storage must be mounted for the root path to be reported and the old databases to be
		// moved.
		ShadowEnvironment.setExternalStorageState( Environment.MEDIA_MOUNTED );
		File external = new File( Environment.getExternalStorageDirectory(), "Android/data/" + game.getPackageName() + "/files" );
		assertTrue( external.mkdirs() );
		Files.write( new File( external, "progress.db" ).toPath(), "saved".getBytes( StandardCharsets.UTF_8 ) );
		assertTrue( new File( external, "readme.txt" ).createNewFile() );
		// A database that cannot be read, here a folder, stays where it is.
		assertTrue( new File( external, "locked.db" ).mkdir() );

		assertTrue( WMWRenderer.isStorageAvailable() );
		assertEquals( Environment.getExternalStorageDirectory().getPath(), WMWRenderer.getRootPath() );
		// getAppDataPath returns filesDir + "/data/" and moves readable .db files from the
		// external files folder into it. readme.txt is not a .db file, and the locked.db folder
		// cannot be read, so both stay where they are.
		String data = Host.gameView( game ).getRenderer().getAppDataPath( game.getPackageName() );
		assertEquals( game.getFilesDir() + "/data/", data );
		assertEquals( "saved", new String( Files.readAllBytes( new File( data, "progress.db" ).toPath() ), StandardCharsets.UTF_8 ) );
		assertFalse( new File( external, "progress.db" ).exists() );
		assertTrue( new File( external, "readme.txt" ).exists() );
		assertTrue( new File( external, "locked.db" ).exists() );

		// Once unmounted, the helpers report the storage as unavailable, return an empty root path
		// and give zero free space.
		ShadowEnvironment.setExternalStorageState( Environment.MEDIA_UNMOUNTED );
		assertFalse( WMWRenderer.isStorageAvailable() );
		assertEquals( "", WMWRenderer.getRootPath() );
		assertEquals( 0, WMWRenderer.getFreeSpaceSize() );
	}
}
