package com.rdta.error;

/**
 * Stand-in for the com.rdta.error.PoolException class, which no registry serves: the
 * exception thrown by object pools, carrying an error code and a message. Only the members
 * this project calls.
 */
public class PoolException extends Exception {

	private static final long serialVersionUID = 1L;

	/** The error code. */
	private final String m_code;

	/**
	 * Constructs an exception.
	 *
	 * @param code the error code, e.g. "2000".
	 * @param message the message, returned by {@link #getMessage()}.
	 */
	public PoolException(String code, String message) {
		super(message);
		m_code = code;
	}

	/**
	 * Returns the error code.
	 *
	 * @return the error code given to the constructor.
	 */
	public String getCode() {
		return m_code;
	}
}
