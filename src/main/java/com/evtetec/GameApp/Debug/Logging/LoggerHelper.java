package com.evtetec.GameApp.Debug.Logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Becoming more and more the CANONICAL Platform Logging module !!!
 * 
 * Referencing - http://slf4j.org/manual.html
 * 
 * This is an important tool for debugging complicated environments like mobile 'possibly'
 * with concurrency !!
 * 
 * - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
 * Logging Does not need to be super accurate - just good enough, plus very general statistics info
 * - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
 * 
 * - Log Formatting
 *   Example:
 *   
 *     --> private final Logger LOG = LoggerFactory.getLogger(getClass());
 *     
 *     ...
 *     
 *     --> LOG.trace(String.format("RSB 07   (addrCurr:%08x addrNext:%08x) %s", addrNext));
 * 
 *   What I'm showing here is the _best case class embedding style within source code_
 * 
 * - Logging Levels
 *   - ERROR: for all errors, that the user can do nothing about
 *   - WARN: for all usage mistakes, non-critical errors
 *   - INFO: step by step progress reporting
 *   - DEBUG: stuff a developer cares about, but users not (e.g. memory flush operations)
 *   - TRACE: stuff even a developer doesn't care about, unless they are "deep in bed with this part of the code"
 *   
 *   The decision is "which level exactly" comes down to:
 *    - Can the user do anything about it -> yes - WARN, no - ERROR
 *    - Will the user want to know about this - yes - INFO, no - DEBUG
 * 
 */
public class LoggerHelper
{
	/**
	 * Keyed on getClass(), so a subclass logs under its own name, not LoggerHelper's.
	 */
	private final Logger LOG = LoggerFactory.getLogger( getClass() );


	/**
	 * Constructs a new LoggerHelper.
	 */
	public LoggerHelper()
	{
		// nothing
	}


	// Hook for configuring the logging backend; currently nothing needs configuring
	@SuppressWarnings("static-method")
	public void ConfigureLogSystem()
	{
	}

}
