/*
 * Runs the game once under Robolectric with the engine shadowed; the main looper's clock advances
 * only through idleFor, not in real time.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;

import com.evtetec.common.WMWActivity;
import com.evtetec.common.WMWView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start (see README): launches the game under Robolectric as Android would, plays the GL
 * thread and one touch, lets 20 s pass, then closes it, printing each call that reaches the
 * engine. Its name keeps it out of the normal test run.
 */
@RunWith( RobolectricTestRunner.class )
public class StartGame
{
	@Test
	public void run() throws Exception
	{
		ActivityController<? extends WMWActivity> controller = Host.launch().setup();
		WMWActivity game = controller.get();
		game.onWindowFocusChanged( true );

		Host.surface( game, 3 );
		WMWView view = Host.gameView( game );
		Host.touch( game, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f );
		Host.touch( game, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f );
		shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofSeconds( 20 ) );

		controller.pause().stop().destroy();
		System.out.println( "The engine heard " + EngineCalls.all().size() + " calls." );
	}
}
