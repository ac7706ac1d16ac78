package com.bramemex.mvapi.log;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The library's log, handed on to java.util.logging under the logger "com.bramemex.mvapi".
 */
public class Log
{
	private static final Logger LOGGER = Logger.getLogger("com.bramemex.mvapi");

	public static void log(String s)
	{
		LOGGER.log(Level.FINE, s);
	}

	public static void info(String s)
	{
		LOGGER.info(s);
	}

	public static void error(String s)
	{
		LOGGER.severe(s);
	}
}
