package com.bramemex.mvapi.connector;

import com.bramemex.mvapi.MVConnection;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * A factory for connections to the physical data source.
 * @see MVConnection
 */
public class MultivalueDataSource implements DataSource
{
	// ------------------------------------------------
	// This class is a singleton: there is only one
	// ------------------------------------------------
	private static final MultivalueDataSource INSTANCE = new MultivalueDataSource();
	/**
	 * State here is shared by every caller of getInstance().
	 */
	private PrintWriter m_log = null;
	private int m_loginTimeout = 0;
	
	/**
	 * Constructor - needed for singleton design pattern
	 */
	protected MultivalueDataSource()
	{
		// Protected so subclasses can exist; other callers should go through getInstance().
		super();
	}
	/**
	 * Returns the instance of this class
	 * @return the instance of this class
	 */
	public static MultivalueDataSource getInstance()
	{
		return INSTANCE;
	}
	/**
	 * Attempt to established a database connection. 
	 * @param url The connection url
	 * @param username The login user name.
	 * @param password The user's password.
	 * @return a Connection to the URL
	 * @throws SQLException If a database access error occurs
	 */
	public Connection getConnection(String url, String username, String password) throws SQLException
	{ 
		// Each call builds fresh properties. Properties rejects null values, so a null username or
		// password throws NullPointerException before any connection is tried.
		Properties props = new Properties();
		props.setProperty("username", username);
		props.setProperty("password", password);
		// Every connection from this data source carries the same fixed client application name.
		props.setProperty("MVSP_CLIENT_APPNAME", "TL_XDMS_MV_ADAPTER");
		return(new MVConnection(url, props));
	}
	/**
	 * Not supported
	 * @throws UnsupportedOperationException always
	 */
	public Connection getConnection() throws SQLException
	{
		// This is an unchecked exception, not SQLException, so callers catching only SQLException
		// will not catch it.
		throw new UnsupportedOperationException("MultivalueDataSource.getConnection(): " +
		   "is not supported.");
	}
	/**
	 * Not supported
	 * @throws UnsupportedOperationException always
	 */
	public Connection getConnection(String username, String password) throws SQLException
	{
		throw new UnsupportedOperationException("MultivalueDataSource.getConnection(username, password): " +
		   "is not supported.");
	}
	
	/**
	 * Retrieve the log writer for this data source.
	 * @return PrintWriter  the log writer for this data source, null if not set
	 * @throws SQLException if a database access error occurs
	 */
	public PrintWriter getLogWriter() throws SQLException
	{
		return m_log;
	}
	/**
	 * Set the log writer for this data source.
	 * @param out the new log writer
	 * @throws SQLException if a database access error occurs
	 */
	public void setLogWriter(PrintWriter out) throws SQLException
	{
		m_log = out;
	}
	/**
	 * Sets the maximum time in seconds that this data source can wait while attempting to
	 * connect to a database. The login timeout is initially zero.
	 * @param seconds the data source login time limit
	 * @throws SQLException if a database access error occurs
	 */
	public void setLoginTimeout(int seconds) throws SQLException
	{
		// Stored as given, with no range check; negative values are kept.
		m_loginTimeout = seconds;
	}
	/**
	 * Gets the maximum time in seconds that this data source can wait while attempting to
	 * connect to a database. The login timeout is initially zero.
	 * @return int the data source login time limit
	 * @throws SQLException if a database access error occurs
	 */
	public int getLoginTimeout() throws SQLException
	{
		return m_loginTimeout;
	}
	/**
	 * Not supported: this data source does not log through java.util.logging.
	 * @throws SQLFeatureNotSupportedException always
	 */
	public Logger getParentLogger() throws SQLFeatureNotSupportedException
	{
		throw new SQLFeatureNotSupportedException("MultivalueDataSource.getParentLogger(): is not supported.");
	}
	/**
	 * Returns this data source as the given interface.
	 * @throws SQLException if this data source does not implement it
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException
	{
		if (!iface.isInstance(this))
		{
			throw new SQLException("MultivalueDataSource is not a wrapper for " + iface.getName());
		}
		return iface.cast(this);
	}
	/**
	 * @return whether this data source implements the given interface
	 */
	public boolean isWrapperFor(Class<?> iface) throws SQLException
	{
		return iface.isInstance(this);
	}
}
