package com.evtetec.common;

import static com.evtetec.TestSupport.heard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import javax.microedition.khronos.opengles.GL10;

import host.EngineCalls;
import host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith( RobolectricTestRunner.class )
public class WMWRendererTest
{
	@Test
	public void firstSurfaceStartsTheEngineAndEachFrameUpdatesThenDraws() throws Exception
	{
		WMWActivity game = Host.launch().setup().get();
		WMWView view = Host.gameView( game );
		EngineCalls.clear();
		Host.surface( game, 1 );

		EngineCalls.Call init = EngineCalls.named( "rendererInit" ).get( 0 );
		assertEquals( game.getApplicationInfo().sourceDir, init.args[0] );
		assertEquals( game.getFilesDir().getPath(), init.args[1] );
		assertSame( game, init.args[2] );
		assertEquals( "1", init.args[3] );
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
		assertTrue( screenshot.createNewFile() );

		game.captureScreen();
		assertFalse( screenshot.exists() );
		Host.gameView( game ).getRenderer().onDrawFrame( gl );
		assertTrue( screenshot.length() > 0 );
		assertTrue( WMWRenderer.mSavedBitmap != null );
		assertEquals( Collections.singletonList( "jniRendererSplitFrameDraw()" ), heard( "jniRendererSplitFrameDraw" ) );
	}
}
