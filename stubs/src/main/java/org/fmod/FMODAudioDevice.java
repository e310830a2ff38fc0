package org.fmod;

import android.util.Log;

/**
 * Stand-in for FMOD's audio device: there is no audio output here, so start and stop are logged.
 */
public class FMODAudioDevice
{
	public void start()
	{
		Log.i( "FMOD", "audio device started" );
	}

	public void stop()
	{
		Log.i( "FMOD", "audio device stopped" );
	}
}
