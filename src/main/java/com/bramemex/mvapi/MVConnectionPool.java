package com.bramemex.mvapi;

import com.rdta.error.PoolException;
import com.rdta.util.npool.BaseObjectPool;
import com.rdta.util.npool.PoolLoggingContext;
import com.bramemex.mvapi.exceptions.MVErrors;
import com.bramemex.mvapi.exceptions.MVException;
import com.bramemex.mvapi.i18n.Resources;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

/**
 * MVConnectionPool is an implementation of the @see {@link BaseObjectPool}
 * class to represent a connection pool for connections with a multi-value database server.
 *
 */
public class MVConnectionPool extends BaseObjectPool implements PoolLoggingContext {

	private Properties m_connProperties;
	private String m_urlConnection;
	private boolean m_isConnectionAvailable;
	private boolean m_isClosingPool;
	private List<MVConnection> m_activeConnections;

	/**
	 * Constructs a connection pool
	 */
	public MVConnectionPool() {
		super(true);
		m_connProperties = null;
		m_urlConnection = null;
		m_isConnectionAvailable = false;
		m_isClosingPool = false;
		// Synchronized so that add, remove and contains from getConnection, releaseConnection and
		// expireContent each run atomically.
		m_activeConnections = Collections.synchronizedList(new ArrayList<MVConnection>());
		setPoolLoggingContext(this);
	}

	/**
	 * Initializes the connection pool
	 *
	 * @param host - host of server
	 * @param port - port number to be used for MVSP links
	 * @param dbUser - name of user for logging to server
	 * @param dbUserPassword - password for logging to server
	 * @param dbAccount - name of account in which working process of logging
	 *        is execute
	 * @param dbAccountPassword - password of the account
	 * @param sslConnect - if the SSL protocol will be used
	 * @param minimumCapacity - minimum number of connections in the pool
	 * @param maximumCapacity - maximum number of connections in the pool
	 * @exception PoolException if an error occurs during parameters
	 *            validation.
	 */
	public void openPool(String host, int port, String dbUser, String dbUserPassword,
						 String dbAccount, String dbAccountPassword, boolean sslConnect,
						 int minimumCapacity, int maximumCapacity) throws PoolException {

		// dbUserPassword, dbAccount and dbAccountPassword are not checked here, but setProperty
		// below throws NullPointerException on a null value.
		if ( (host != null) && (host.length() > 0) && (port > 0) && (dbUser != null) && (dbUser.length() > 0) &&
			 (minimumCapacity >= 0) && (minimumCapacity <= maximumCapacity) ) {

			if (isClosed()) {
				m_urlConnection = "jdbc:mv:d3:" + host + ":" + port;
				m_connProperties = new Properties();
				m_connProperties.setProperty("username", dbUser);
				m_connProperties.setProperty("password", dbUserPassword);
				m_connProperties.setProperty("account", dbAccount);
				m_connProperties.setProperty("accountPassword", dbAccountPassword);
				m_connProperties.setProperty("sslConnect", Boolean.toString(sslConnect));
				// Pooled connections always use the d3 vendor and no enterprise licence.
				m_connProperties.setProperty("licEnterprise", Boolean.toString(false));

				setIsPoolClosed(false);
				setMinimumCapacity((minimumCapacity > 0) ? minimumCapacity : 0);
				// Validation guarantees min <= max. With both set to 0, the maximum becomes
				// Integer.MAX_VALUE, meaning no upper bound.
				setMaximumCapacity((maximumCapacity > 0) ? maximumCapacity : Integer.MAX_VALUE);
			}
			else {
				throw new PoolException(Integer.toString(MVErrors.CONNPOOL_ALREADY_OPEN), Resources.getText("connectpool.alreadyopen"));
			}
		}
		else {
			throw new PoolException(Integer.toString(MVErrors.CONNPOOL_INVALID_PARAMS), Resources.getText("connectpool.invalidparams"));
		}
	}

	/**
	 * Closes the pool. Connections expired while the pool is closing
	 * are closed.
	 *
	 * @exception PoolException if an expire error occurs.
	 */
	public void closePool() throws PoolException {
		if (!isClosed()) {
			// Set around closeall() so expireContent also closes checked-out connections. The
			// finally block clears it even if closeall throws.
			m_isClosingPool = true;
			try{
				closeall();
			}
			finally {
				m_isClosingPool = false;
			}
		}
	}

	/**
	 * Returns the status of connection to database
	 */

	public boolean isConnectionAvailable() {
		return m_isConnectionAvailable;
	}

	/**
	 * Marks the pool as unavailable.
	 */
	public void markUnavailable () {
		m_isConnectionAvailable = false;
	}

	/**
	 * Gets an unused MVConnection. Connections that fail a ping are
	 * returned to the pool and another one is taken.
	 *
	 * @return MVConnection connection.
	 * @exception PoolException if an error occurs
	 */
	public MVConnection getConnection () throws PoolException {
		MVConnection mvConnection = null;

		// There is no retry limit; the loop ends only with a connection that answered ping or when
		// checkout throws. A connection that failed ping once keeps failing, because ping()
		// refuses once m_isAlive is false.
		while (mvConnection == null) {
			mvConnection = (MVConnection)checkout();
			if (pingConnection(mvConnection) == false) {
				checkin(mvConnection);
				mvConnection = null;
			}
		}
		// Recorded as handed out so expireContent leaves it open until releaseConnection removes
		// it or the pool closes.
		m_activeConnections.add(mvConnection);
		return mvConnection;
	}

	/**
	 * Places active MVConnection back to the pool.
	 *
	 * @param mvConnection connection to be released.
	 * @exception PoolException if an error occurs
	 */
	public void releaseConnection (MVConnection mvConnection) throws PoolException {
		m_activeConnections.remove(mvConnection);
		checkin (mvConnection);
	}

	/**
	 * Creates the JDBC connection content with the URL connection and the
	 * connection properties specific of the connection pool.
	 * 
	 * @return object new MVConnection object.
	 * @throws PoolException if the new connection object throw an exception.
	 */
	protected Object createContent () throws PoolException {
		MVConnection connection = null;
		try {
			// No deferredConnect property is set, so the constructor opens the session
			// immediately.
			connection = new MVConnection(m_urlConnection, m_connProperties);

			// relog to the specified account (if any)
			String account = m_connProperties.getProperty("account");
			String accountPassword = m_connProperties.getProperty("accountPassword");

			// The account "mvsp" (in any case), an empty account or a missing account keeps the
			// login account without relogging.
			if (account != null && account.length() > 0 &&
				!account.equalsIgnoreCase("mvsp"))
				connection.logTo(account, accountPassword);

			// A successful create marks the pool available again.
			m_isConnectionAvailable = true;
			return connection;
		}
		catch (MVException sqle) {
			// Only error 1006 marks the pool unavailable; other failures leave the flag as it was.
			if (sqle.getErrorCode() == MVErrors.CONNECTION_ERROR) {
				m_isConnectionAvailable = false;
			}
			// A session opened before the relog failed is closed, not left to leak.
			if (connection != null) {
				try {
					connection.close();
				} catch (MVException e) {
					// the relog failure is the one reported
				}
			}
			throw new PoolException(Integer.toString(sqle.getErrorCode()), sqle.getErrorMessage());
		}
	}

	/**
	 * Checks whether a MVConnection is still valid (ping database).
	 * 
	 * @param object content to be tested.
	 * @return boolean true if the MVConnection is usable or false if not.
	 */
	protected boolean validateContent (Object object) {
		boolean contentIsValid = true;
		if (object != null && object instanceof MVConnection) {
			MVConnection mvConnection = (MVConnection)object;
			contentIsValid = pingConnection(mvConnection);
		}
		// While the flag is false, every content fails validation. A null or non-MVConnection
		// object passes or fails on the flag alone.
		return m_isConnectionAvailable && contentIsValid;
	}

	/**
	 * Resets the state of the MVConnection before it is returned to the pool.
	 * If an exception is thrown the MVConnection and invalid
	 * and will attempt to be expired.
	 * 
	 * @param object MVConnection object to reset
	 * @throws PoolException If an error occurs.
	 */
	protected void resetContent(Object object) throws PoolException {
		if (object != null && object instanceof MVConnection) {
			try {
				MVConnection mvConnection = (MVConnection)object;

				// relog to the specified account (if any)
				String account = m_connProperties.getProperty("account");
				String accountPassword = m_connProperties.getProperty("accountPassword");

				// reset current selection
				mvConnection.clearSelect();

				// The selection is cleared first. The relog runs only when the current account
				// differs, ignoring case, and here "mvsp" is not exempt.
				if (account != null && account.length() > 0) {
					String currentAccount = mvConnection.getCurrentAccount();
					if (!account.equalsIgnoreCase(currentAccount))
						mvConnection.logTo(account, accountPassword);
				}

			} catch (MVException sqle) {
				throw new PoolException(Integer.toString(sqle.getErrorCode()), sqle.getErrorMessage());
			}
		}
	}

	/**
	 * Expires the MVConnection so it can not be reused.
	 *
	 * @param object MVConnection object to expire
	 * @throws PoolException If an error occurs.
	 */
	protected void expireContent(Object object) throws PoolException {
		if (object != null && object instanceof MVConnection) {
			// The SQLException catch also covers the MVException that isClosed() and close()
			// declare, so expiring never throws.
			try {
				MVConnection mvConnection = (MVConnection)object;
				// Java binds && tighter than ||, so this reads as "pool closing" or "not handed
				// out and pool available", and in both cases only if still open. While closePool
				// runs, every connection is closed, including checked-out ones. Otherwise a
				// checked-out connection, or any connection while the pool is unavailable, is left
				// open.
				if ( (m_isClosingPool || (!m_activeConnections.contains(mvConnection)) && (m_isConnectionAvailable)) && (!mvConnection.isClosed()) ) {
					mvConnection.close();
				}
			}
			catch (SQLException sqle) {
				// ignored exception here
			}
		}
	}

	/**
	 * Tries to send a 'ping request' to the connection instance in order to verify if the state
	 * of instance is valid.
	 * 
	 * @param connection instance to be pinged
	 * @return true if the connection instance is still valid, false otherwise.
	 */
	private boolean pingConnection (MVConnection connection) {

		boolean connected = false;

		try {
			// Any MVException, including the refusal for a connection already marked dead, counts
			// as a failed ping.
			connection.ping();
			connected = true;

		} catch (MVException e) {
			// ping error
		}

		return connected;
	}

	/**
	 * Log information in the current log.
	 */
	public void logInfo(Object sourceObject, String message) {
		// NOP
	}

	/**
	 * Log exception in the current log.
	 */
	public void logException(Object sourceObject, Exception exception) {
		// NOP
	}

}
