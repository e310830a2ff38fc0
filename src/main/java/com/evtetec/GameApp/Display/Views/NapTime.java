package com.evtetec.GameApp.Display.Views;

import android.os.SystemClock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * NapTime is a 'wait' mechanism that throttles the update loop toward a target timestep by
 * sleeping off the difference between the target and a smoothed average of measured frame times.
 */
public class NapTime
{
	// --------------------------------------------------------------------
	// [Constants]
	// --------------------------------------------------------------------
	// @formatter:off
	private static final boolean ENABLE_NAPTIME                 = (true);
	/**
	 * When false, Update still measures frames but never sleeps.
	 */
	private static final boolean ENABLE_SMOOTHING               = (true);

	/**
	 * Caps one measured delta so a single long stall (a pause, a GC) cannot drag the averages far
	 * from the target.
	 */
	private static final long    OBNOXIOUS_MILLIS               = 45;                       // <-- Upper clamp on a measured timestep
	private static final long    NAPTIME_SLEEP_THRESHOLD        = 2;                        // <-- Can't afford the overhead of sleeping less than 2ms
	/**
	 * Target of 33 ms is roughly 30 updates per second; sleep time is this minus the smoothed
	 * average.
	 */
	private static final long    TARGET_TIMESTEP_MS             = 33;
	// @formatter:on


	// --------------------------------------------------------------------
	// [Static]
	// --------------------------------------------------------------------
	private static final float SPEED_LIMIT_60FPS_DT             = (1.f / 60.f);             // 16.66.. ms
	private static final float SPEED_LIMIT_30FPS_DT             = (1.f / 30.f);             // 33.33.. ms
	private static final float SPEED_LIMIT_15FPS_DT             = (1.f / 15.f);             // 66.66.. ms

	/**
	 * Weight of 1/10 per sample in both averages. Example: moving average 33, new delta 23 gives
	 * (33*9+23)/10 = 32.
	 */
	private static final float SMOOTHING_PERIOD                 = 10;
	private static final float SMOOTHING_FACTOR                 = (1 / SMOOTHING_PERIOD);

	/**
	 * Starts true so the first Update only primes the clock and averages and does not measure a
	 * delta against time 0.
	 */
	private boolean            needInit                         = true;
	private long               tymPrevUpdate                    = 0;
	/**
	 * Integer copy of smoothedAverageMillis, truncated toward zero, so 32.9 becomes 32 and yields
	 * a 1 ms nap.
	 */
	private long               avgDeltaFromMovingAverage        = TARGET_TIMESTEP_MS;

	// --------------------------------------------------------------------
	// [Attributes]
	// --------------------------------------------------------------------
	private float              movingAverageMillis              = TARGET_TIMESTEP_MS;
	private float              smoothedAverageMillis            = TARGET_TIMESTEP_MS;

	private final Logger log = LoggerFactory.getLogger(getClass());

	/**
	 * Constructor.
	 */
	public NapTime()
	{
		// Nothing to do ....
	}


	// --------------------------------------------------------------------
	// [Methods]
	// --------------------------------------------------------------------


	/**
	 * Mark the Napper as needing a reset at a later date.
	 */
	public void Reset()
	{
		// Only sets a flag; the clock and averages are re-primed on the next Update, so a long gap
		// before it is never measured.
		needInit = true;
	}


	/**
	 * Update
	 * <p>
	 * Measures the time since the previous call and sleeps as needed to hold the loop near the
	 * target timestep.
	 */
	public void Update()
	{
		long tymCurrent = 0;
		long deltaActualMillis = 0;

		// First decision -- is the NapTime engine current initialized?
		if( needInit )
		{
			needInit = false;
			Init();
		}
		else
		{
			// Measure the elapsed time and fold it into the running averages
			tymCurrent = SystemClock.uptimeMillis();
			// Uptime clock does not count deep sleep, so device suspend does not show up as a huge
			// delta; any delta over 45 ms is still cut to 45.
			deltaActualMillis = Math.min(tymCurrent - tymPrevUpdate, OBNOXIOUS_MILLIS);
			if( log.isTraceEnabled() )
				log.trace("Actual MS/timestep: " + deltaActualMillis);
			// Must run before the nap is computed, because the nap reads the average this call
			// updates.
			CalcMovingAverage(deltaActualMillis);

			// Now make adjustments and compensations
			tymPrevUpdate = tymCurrent; // <- Updated before sleeping, so the nap itself counts toward the next measured interval
			if( ENABLE_SMOOTHING )
			{
				// Smoothed Nap Time
				if( avgDeltaFromMovingAverage <= TARGET_TIMESTEP_MS )
				{
					// Example: smoothed average 25 ms gives 33 - 25 = 8 ms of sleep; an average
					// above 33 skips this branch and never sleeps.
					long napTime = (TARGET_TIMESTEP_MS - avgDeltaFromMovingAverage);
					if( log.isTraceEnabled() )
						log.trace("MovingAverage MS/timestep: " + avgDeltaFromMovingAverage + "\n" + "MovingAverage NapTime: " + napTime);
					if (ENABLE_NAPTIME) {
						// Naps of 0 or 1 ms are skipped because the sleep overhead would exceed
						// them.
						if (napTime >= NAPTIME_SLEEP_THRESHOLD) {
							try {
								Thread.sleep(napTime);
							}
							catch (InterruptedException ignore)
							{
							}
						}
					}
				}
			}
		}
	}


	// --------------------------------------------------------------------
	// [Private]
	// --------------------------------------------------------------------
	/**
	 * Init Prime all the internal variables in the NapTime Engine to ensure a soft startup of
	 * operation that is self-compensating.
	 */
	private void Init()
	{
		// Sets the start of the first measured interval to now, so the next Update sees one real
		// frame time.
		tymPrevUpdate = SystemClock.uptimeMillis();
		// Resets all averages to the target, so after a reset the napper starts at zero nap and
		// adapts from there.
		avgDeltaFromMovingAverage = TARGET_TIMESTEP_MS;
		movingAverageMillis = TARGET_TIMESTEP_MS;
		smoothedAverageMillis = TARGET_TIMESTEP_MS;
	}


	/**
	 * Calc Moving Average
	 * 
	 * @param deltaActualMillis
	 *            -- Amount of time that elapsed 'relative to the devices up-time' between the last 2
	 *            invocations of the top level timestep consumption loop.
	 */
	private void CalcMovingAverage(long deltaActualMillis)
	{
		// Weighted average with period 10: each new delta adds one tenth of its difference.
		// Example: 33 and 43 give (33*9+43)/10 = 34.
		movingAverageMillis = (((movingAverageMillis * (SMOOTHING_PERIOD - 1)) + deltaActualMillis) / SMOOTHING_PERIOD);
		// Second smoothing pass over the first, so one spike moves the nap by well under a
		// millisecond. Example: 34 and 33 give 33 + 0.1 = 33.1.
		smoothedAverageMillis += (SMOOTHING_FACTOR * (movingAverageMillis - smoothedAverageMillis));
		avgDeltaFromMovingAverage = (long) smoothedAverageMillis;
	}
}
