package com.evtetec.GameApp.Debug.Utils;

import com.evtetec.GameApp.Debug.Logging.LoggerHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Future catch all for DEBUGGING code support specific to this 'app', which so far is not obvious
 * or a clear fit for the GlobalInfo or Utilities packages.
 * 
 * When they become clear, they should be moved to those locations ...
 * 
 */
@SuppressWarnings("deprecation")
public class DebugGeneral
{
	// Class Attributes
	private static final Logger LOG = LoggerFactory.getLogger(DebugGeneral.class);

	/// Log System ///
	private static LoggerHelper loggerHelper;


	/**
	 * Setup logging specific to DEBUGGING features only. WARNING: We need a very low level
	 * instantiation before running this code in Main() Recommend: Be the first function called
	 * within Main() <-- #NeverForget that
	 */
	public static final void SetupLogging()
	{
		// A new helper is built on every call, replacing any earlier one; the static reference
		// keeps only the latest.
		loggerHelper = new LoggerHelper();
		// Currently an empty method, so this call only marks the point where backend setup
		// belongs.
		loggerHelper.ConfigureLogSystem();
	}


	/**
	 * Placeholder for waiting on a native debugger to attach; currently does nothing.
	 */
	public static final void WaitForNativeDebugger()
	{
	}
}
