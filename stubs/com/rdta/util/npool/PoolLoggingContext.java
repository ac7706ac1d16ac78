package com.rdta.util.npool;

/**
 * Stand-in for the com.rdta.util.npool.PoolLoggingContext interface, which no registry
 * serves: the sink an object pool reports to. Only the members this project calls.
 */
public interface PoolLoggingContext {

	/**
	 * Logs an informational message.
	 *
	 * @param sourceObject the object reporting.
	 * @param message the message.
	 */
	void logInfo(Object sourceObject, String message);

	/**
	 * Logs an exception.
	 *
	 * @param sourceObject the object reporting.
	 * @param exception the exception.
	 */
	void logException(Object sourceObject, Exception exception);
}
