package com.evtetec.GameApp.Debug;

/**
 * Debug Customizable Settings
 * 
 */
public class DebugSettings
{
	/**
	 * All flags are static final, so code guarded by them is compiled out when false; changing one
	 * needs a rebuild.
	 */
	public static final boolean					ENABLE_DEBUGGING					= false;						///< Enable/Disable execution of debugging code.  Easy single point configuration control for debugging
	/**
	 * Has no effect unless ENABLE_DEBUGGING is also true.
	 */
	public static final boolean					ENABLE_WAIT_FOR_DEBUGGER			= false;						///< Only valid if ENABLE_DEBUGGING == TRUE
	public static final boolean					ENABLE_FAKES_ForRunnableCoreProject	= false;
	public static final boolean					ENABLE_GL_DEBUGGING					= false;
	/**
	 * Needs both ENABLE_DEBUGGING and ENABLE_GL_DEBUGGING to be true before it matters.
	 */
	public static final boolean					ENABLE_GL_EXTRA_VERBOSE_LOGGING		= false;						///< Only valid if ENABLE_DEBUGGING and ENABLE_GL_DEBUGGING == TRUE

}
