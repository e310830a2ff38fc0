/*
 * Under Robolectric these methods run in place of WMWRenderer's own, so no engine work happens:
 * each call only passes its name and arguments to EngineCalls.record, where tests read them back.
 */
package host;

import android.content.Context;

import com.evtetec.common.WMWRenderer;

import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the game engine behind WMWRenderer's native methods: each call is printed and kept
 * in EngineCalls, touch arrays cut to the count of pointers given.
 */
@Implements( WMWRenderer.class )
public class ShadowWMWRenderer
{
	@Implementation
	protected void rendererInit( String appPath, String dataPath, Context context, String sku )
	{
		EngineCalls.record( "rendererInit", appPath, dataPath, context, sku );
	}

	@Implementation
	protected void rendererDrawFrame()
	{
		EngineCalls.record( "rendererDrawFrame" );
	}

	@Implementation
	protected void rendererResized( int width, int height )
	{
		EngineCalls.record( "rendererResized", width, height );
	}

	@Implementation
	protected void rendererReloadContextData( boolean skipLoadingScreen )
	{
		EngineCalls.record( "rendererReloadContextData", skipLoadingScreen );
	}

	@Implementation
	protected void notifyScreenResized( int width, int height )
	{
		EngineCalls.record( "notifyScreenResized", width, height );
	}

	@Implementation
	protected void jniRendererSplitFrameUpdate()
	{
		EngineCalls.record( "jniRendererSplitFrameUpdate" );
	}

	@Implementation
	protected void jniRendererSplitFrameDraw()
	{
		EngineCalls.record( "jniRendererSplitFrameDraw" );
	}

	@Implementation
	protected void rendererTouchBegan( int count, float[] inX, float[] inY, int[] id )
	{
		EngineCalls.record( "rendererTouchBegan", count, Arrays.copyOf( inX, count ), Arrays.copyOf( inY, count ), Arrays.copyOf( id, count ) );
	}

	@Implementation
	protected void rendererTouchMoved( int count, float[] inX, float[] inY, float[] inLastX, float[] inLastY, int[] id )
	{
		EngineCalls.record( "rendererTouchMoved", count, Arrays.copyOf( inX, count ), Arrays.copyOf( inY, count ), Arrays.copyOf( inLastX, count ), Arrays.copyOf( inLastY, count ), Arrays.copyOf( id, count ) );
	}

	@Implementation
	protected void rendererTouchEnded( int count, float[] inX, float[] inY, int[] id )
	{
		EngineCalls.record( "rendererTouchEnded", count, Arrays.copyOf( inX, count ), Arrays.copyOf( inY, count ), Arrays.copyOf( id, count ) );
	}
}
