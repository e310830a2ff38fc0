package host;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.android.vending.billing.MarketBillingService;
import com.evtetec.common.VOAssetAMPSManager;
import com.evtetec.common.WMWActivity;
import com.evtetec.common.WMWRenderer;
import com.evtetec.common.WMWView;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays Android's part for the game: starts the launcher as a new process would, and plays the GL
 * thread, which has no surface under Robolectric and so never calls the renderer by itself.
 */
public final class Host
{
	/** A new process: the classes' static state as loaded, no engine calls, an unpaid store. */
	private static void newProcess()
	{
		// Only the statics reset below start over here, where a real new process loads every class
		// afresh.
		EngineCalls.clear();
		ReflectionHelpers.setStaticField( WMWRenderer.class, "_rendererInicialised", false );
		ReflectionHelpers.setStaticField( WMWRenderer.class, "_alreadyStarted", false );
		ReflectionHelpers.setStaticField( WMWRenderer.class, "willCapture", false );
		ReflectionHelpers.setStaticField( WMWActivity.class, "shareHandler", null );
		ReflectionHelpers.setStaticField( WMWActivity.class, "isScreenCaptureReady", false );
		WMWActivity.shouldGoIAP = false;
		WMWActivity.mBurstlyDeepLinkQuery = null;
		VOAssetAMPSManager.currentAssetName = "";
		MarketBillingService.reset();
	}

	/** The launcher activity, built from the launcher intent as Android builds it. */
	public static ActivityController<? extends WMWActivity> launch() throws ClassNotFoundException
	{
		newProcess();
		Context app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage( app.getPackageName() );
		Class<? extends WMWActivity> activity = Class.forName( launcher.getComponent().getClassName() ).asSubclass( WMWActivity.class );
		return Robolectric.buildActivity( activity, launcher );
	}

	public static WMWView gameView( WMWActivity game )
	{
		return ReflectionHelpers.getField( game, "_view" );
	}

	/** The GL thread's part: a surface is made and sized to the game view, then frames are drawn. */
	public static GL10 surface( WMWActivity game, int frames )
	{
		GL10 gl = PlainGL10.filledWith( 0, 128, 255, 255 );
		WMWView view = gameView( game );
		// The renderer gets a null EGLConfig and runs on the caller's thread, where GLSurfaceView
		// passes its chosen config and calls from its own GL thread.
		view.getRenderer().onSurfaceCreated( gl, null );
		view.getRenderer().onSurfaceChanged( gl, view.getWidth(), view.getHeight() );
		for( int i = 0; i < frames; i++ )
			view.getRenderer().onDrawFrame( gl );
		return gl;
	}

	/** One finger's touch at (x, y) of the game view. */
	public static void touch( WMWActivity game, int action, float x, float y )
	{
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain( now, now, action, x, y, 0 );
		gameView( game ).dispatchTouchEvent( event );
		event.recycle();
	}
}
