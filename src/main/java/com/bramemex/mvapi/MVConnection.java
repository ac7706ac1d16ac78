package com.bramemex.mvapi;

import com.bramemex.mvapi.ResultSet.MVResultSet;
import com.bramemex.mvapi.connector.MVConnector;
import com.bramemex.mvapi.connector.MVConnectorManager;
import com.bramemex.mvapi.exceptions.MVErrors;
import com.bramemex.mvapi.exceptions.MVException;
import com.bramemex.mvapi.i18n.Resources;

import java.net.SocketException;
import java.util.List;
import java.util.Properties;

/**
 * MVConnection represents a session with a multi-value database server.
 * <br>
 * The class holds a reference to an implementation of a multi-value server
 * connector -- {@link MVConnector}-derived class. Loading a descendant
 * of the {@link MVConnector} class typically represents instantiating a
 * connection to the server.
 *
 */
public class MVConnection extends AbstractConnection {
	/**
	 * JDBC url that points to the multi-value database server.
	 *
	 * @see #parseURL(String)
	 */
	private String m_url;
	/**
	 * Name of the multi-value DB vendor described by {@code m_url} variable.
	 *
	 * @see #parseURL(String)
	 */
	private String m_vendor;
	/**
	 * Server's host name in DNS or IP form described by {@code m_url} variable.
	 *
	 * @see #parseURL(String)
	 */
	private String m_host;
	/**
	 * Port number to be used for MVSP links, described by {@code m_url} variable.
	 *
	 * @see #parseURL(String)
	 */
	private int m_port;
	/**
	 * Connection properties. Contains server's user/password credentials,
	 * account name and other related parameters.
	 *
	 */
	private Properties m_props;
	/**
	 * Server protocol to DB connection abstraction level. The member is created on
	 * opening the connection by calling {@link MVConnectorManager#getConnector}
	 * routine.
	 */
	private MVConnector m_MVConnector;
	/**
	 * Status of physical connection to the multi-value DB server.
	 *
	 */
	private boolean m_isConnected;
	/**
	 * Status of current physical connection to the multi-value DB server. Tracks
	 * the connections status every time when ping() method is called.
	 *
	 */
	private boolean m_isAlive;

	/**
	 * Constructor. Creates an unconnected instance.
	 */
	public MVConnection() {
		// No URL is parsed here, so vendor, host and port keep their default values.
		m_url = "";
		m_props = null;
		m_MVConnector = null;
		m_isConnected = false;
		m_isAlive = false;
	}

	/**
	 * Constructor. Creates a connection to a multi-value DB server.
	 *
	 * @param url   - server's jdbc connection url in the form
	 *              "jdbc:mv:&lt;vendor&gt;:&lt;host&gt;:&lt;port&gt;"
	 * @param props - connection properties
	 * @throws MVException
	 */
	public MVConnection(String url, Properties props) throws MVException {
		// m_isAlive keeps its default of false until connect() runs.
		m_url = url;
		m_props = props;
		m_MVConnector = null;
		m_isConnected = false;

		// The URL is parsed before any connection attempt, so a malformed URL fails with 1000 and
		// nothing is opened.
		parseURL(m_url);
		// props must not be null. Only a case-insensitive "true" defers the connection. Until
		// connect() is called, m_MVConnector stays null and every asserted call fails with 1001.
		boolean deferredConnect = Boolean.parseBoolean(m_props.getProperty("deferredConnect", "false"));
		if (!deferredConnect) {
			// Connect the call
			connect();
		}
	}

	/**
	 * Constructor. Creates a connection to a multi-value DB server.
	 *
	 * @param host           - host of server
	 * @param port           - port number to be used for MVSP links
	 * @param user           - name of user for logging to server
	 * @param pwd            - password for logging to server
	 * @param account        - name of account in which working process of logging
	 *                       is execute
	 * @param sslConnect     - SSL capability of server
	 * @param licEnterprise  - Enterprise licence
	 * @throws                 MVException
	 */
	public MVConnection(String host, int port, String user, String pwd, String account, boolean sslConnect, boolean licEnterprise) throws MVException {
		// These constructors always use the "d3" vendor segment and never defer the connection.
		m_url = "jdbc:mv:d3:" + host + ":" + port;
		m_props = new Properties();
		// Properties.setProperty rejects null values, so user, pwd and account must be non-null.
		// An empty account is what the shorter constructors pass when no account is given.
		m_props.setProperty("username", user);
		m_props.setProperty("password", pwd);
		m_props.setProperty("account", account);
		m_props.setProperty("sslConnect", Boolean.toString(sslConnect));
		m_props.setProperty("licEnterprise", Boolean.toString(licEnterprise));
		m_MVConnector = null;
		m_isConnected = false;

		parseURL(m_url);
		connect();
	}

	/**
	 * Constructor. Creates a connection to a multi-value DB server.
	 *
	 * @param host    - host of server
	 * @param port    - port number to be used for MVSP links
	 * @param user    - name of user for logging to server
	 * @param pwd     - password for logging to server
	 * @throws          MVException
	 */
	public MVConnection(String host, int port, String user, String pwd) throws MVException {
		// The account is empty, SSL is off and the enterprise licence is off.
		this(host, port, user, pwd, "", false, false);
	}

	/**
	 * Constructor. Creates a connection to a multi-value DB server.
	 *
	 * @param host           - host of server
	 * @param port           - port number to be used for MVSP links
	 * @param user           - name of user for logging to server
	 * @param pwd            - password for logging to server
	 * @param sslConnect     - SSL capability of server
	 * @param licEnterprise  - Enterprise licence
	 * @throws                 MVException
	 */
	public MVConnection(String host, int port, String user, String pwd, boolean sslConnect, boolean licEnterprise) throws MVException {
		// The account is empty; the SSL and licence flags are passed through.
		this(host, port, user, pwd, "", sslConnect, licEnterprise);
	}

	/**
	 * Creates physical MVServer session via MVConnector-derived object
	 *
	 * {@link #close} method is to be called to end the session.
	 *
	 * @return true in case connection was successful, false otherwise
	 */
	public boolean connect() throws MVException {
		// Username, password and account may be null here; they are handed to the connector as
		// they are.
		String user = m_props.getProperty("username");
		String pwd = m_props.getProperty("password");
		String account = m_props.getProperty("account");
		// The client name sent to the server defaults to "MVAPI" when MVSP_CLIENT_APPNAME is not
		// set.
		String clientId = m_props.getProperty("MVSP_CLIENT_APPNAME", "MVAPI");
		String clientConnectionOptions = m_props.getProperty("connectionOptions", "");
		// Boolean.parseBoolean gives false for a missing value or anything other than "true" (ignoring
		// case), so SSL and the enterprise licence stay off unless set explicitly.
		boolean sslConnect = Boolean.parseBoolean(m_props.getProperty("sslConnect"));
		boolean licEnterprise = Boolean.parseBoolean(m_props.getProperty("licEnterprise"));

		// Each call fetches a connector for m_url and replaces the previous reference without
		// closing it. reset() closes the old one before calling this.
		m_MVConnector = MVConnectorManager.getConnector(m_url);
		m_isConnected =  m_MVConnector.openConnection(m_host, m_port, user, pwd, clientId, account, sslConnect, licEnterprise, clientConnectionOptions);
		// m_isAlive starts from the open result, so ping() is allowed right after a successful
		// connect and refused after a failed one.
		m_isAlive = m_isConnected;
		return m_isConnected;
	}

	/**
	 * Get connection properties from server
	 *
	 */
	public String getConnectionProperties() {
		String properties = "";
		// Returns an empty string instead of throwing when no connector exists, unlike the
		// asserted delegates.
		if(m_MVConnector != null) {
			properties = m_MVConnector.getConnectionProperties();
		}
		return properties;
	}

	/**
	 * Re-creates physical MVServer session via MVConnector-derived object
	 *
	 * {@link #close} method is to be called to end the session.
	 *
	 * @return true in case connection was successful, false otherwise
	 */
	public boolean reset() throws MVException {
		// The current connector is closed before connect() fetches a new one. If closeConnection
		// throws, the exception propagates and no new session is opened. The flags are cleared
		// once it is closed, so a connect() that throws leaves the connection closed.
		if (m_MVConnector != null) {
			// Close the supposed bad connection
			m_MVConnector.closeConnection();
		}
		m_isConnected = false;
		m_isAlive = false;
		return connect();
	}

	/**
	 * Ends physical MVServer session via
	 * {@link MVConnector#closeConnection()}
	 */
	@Override
	public void close() throws MVException {
		// The flag is cleared before the connector is closed, so isClosed() reports true even if
		// closeConnection throws.
		m_isConnected = false;
		// The connector reference is kept after closing. assertConnection therefore still passes
		// and later calls reach the closed connector; only isClosed() and isConnected() reflect
		// the closed state.
		if (m_MVConnector != null) {
			m_MVConnector.closeConnection();
		}
	}

	/**
	 * Closes the connection.
	 */
	public void closeConnection() throws MVException {
		close();
	}

	/**
	 * Generates an Insert statement for multi-value DBMS.
	 *
	 * @param dArray   - input dynamic array
	 * @param attrNum  - the byte position in the select list associated with the
	 *                   given record identifier that will be inserted after
	 * @param valNum   - the line in attribute a that follows attrNum that will be
	 *                   inserted after
	 * @param subValNum- the subvalue in attribute valNum that will be inserted after
	 * @param subValue - the data which will be inserted
	 *
	 * @return result of execution this statement
	 */
	public String insert(String dArray, int attrNum, int valNum, int subValNum, String subValue) throws MVException {
		// The data operations below share one pattern: assertConnection, then a direct delegate to
		// the connector. None of them checks m_isConnected or m_isAlive.
		assertConnection();
		return m_MVConnector.insert(dArray, attrNum, valNum, subValNum, subValue);
	}

	/**
	 * Generates an Insert statement for multi-value DBMS.
	 *
	 * @param dArray  - input dynamic array
	 * @param attrNum - the byte position in the select list associated with the
	 *                given record identifier that will be inserted after
	 * @param valNum  - the line in attribute a that follows attrNum that will be
	 *                inserted after
	 * @param value   - the data which will be inserted
	 *
	 * @return result of execution this statement
	 */
	public String insert(String dArray, int attrNum, int valNum, String value) throws MVException {
		assertConnection();
		return m_MVConnector.insert(dArray, attrNum, valNum, value);
	}

	/**
	 * Generates an Insert statement for multi-value DBMS.
	 *
	 * @param dArray    - input dynamic array
	 * @param attrNum   - the byte position in the select list associated with the
	 *                  given record identifier that will be inserted after
	 * @param attribute - the data which will be inserted
	 *
	 * @return result of execution this statement
	 */
	public String insert(String dArray, int attrNum, String attribute) throws MVException {
		assertConnection();
		return m_MVConnector.insert(dArray, attrNum, attribute);
	}

	/**
	 * Generates an Replace statement for multi-value DBMS.
	 *
	 * @param dArray   - input dynamic array
	 * @param attrNum  - the byte position in the select list associated with the
	 *                   given record identifier that will be replace after
	 * @param valNum   - the line in attribute a that follows attrNum that will be
	 *                   replace after
	 * @param subValNum- the subvalue in attribute valNum that will be replace after
	 * @param subValue - the data which will be replace
	 *
	 * @return result of execution this statement
	 */
	public String replace(String dArray, int attrNum, int valNum, int subValNum, String subValue) throws MVException {
		assertConnection();
		return m_MVConnector.replace(dArray, attrNum, valNum, subValNum, subValue);
	}

	/**
	 * Generates an Replace statement for multi-value DBMS.
	 *
	 * @param dArray  - input dynamic array
	 * @param attrNum - the byte position in the select list associated with the
	 *                given record identifier that will be replace after
	 * @param valNum  - the line in attribute a that follows attrNum that will be
	 *                replace after
	 * @param value   - the data which will be replace
	 *
	 * @return result of execution this statement
	 */
	public String replace(String dArray, int attrNum, int valNum, String value) throws MVException {
		assertConnection();
		return m_MVConnector.replace(dArray, attrNum, valNum, value);
	}

	/**
	 * Generates an Replace statement for multi-value DBMS.
	 *
	 * @param dArray    - input dynamic array
	 * @param attrNum   - the byte position in the select list associated with the
	 *                  given record identifier that will be replace after
	 * @param attribute - the data which will be replace
	 *
	 * @return result of execution this statement
	 */
	public String replace(String dArray, int attrNum, String attribute) throws MVException {
		assertConnection();
		return m_MVConnector.replace(dArray, attrNum, attribute);
	}

	/**
	 * Checks if the connection is closed
	 *
	 * @return whether the connection is closed
	 */
	@Override
	public boolean isClosed() throws MVException {
		// Reflects only the local flag set by connect() and close(). It does not query the server,
		// and a failed ping does not change it.
		return !m_isConnected;
	}

	/**
	 * Creates a statement object bound to this connection.
	 */
	@Override
	public MVStatement createStatement() throws MVException {
		return new MVStatement(this);
	}

	/**
	 * Parses connection URL into structure
	 *
	 * @throws MVException if {@link #m_url} is malformed
	 */
	private void parseURL(String url) throws MVException {
		// Splits on every colon, so the URL must be exactly "jdbc:mv:<vendor>:<host>:<port>" with
		// no colon inside the host. For example, "jdbc:mv:d3:srv1:9000" gives vendor "d3", host
		// "srv1" and port 9000. Parts after the fifth are ignored.
		String[] parts = url.split(":");
		try {
			m_vendor = parts[2];
			m_host = parts[3];
			m_port = Integer.parseInt(parts[4]);
		} catch (Exception e) {
			// Both too few parts (index out of bounds) and a non-numeric port
			// (NumberFormatException) end up here and are reported as error 1000 with the
			// offending URL.
			throw new MVException(e, Resources.getText("network.urlparseerror") + " " + url, MVErrors.URL_PARSE_ERROR);
		}
	}

	/**
	 * Gets connection status
	 *
	 * @return connection status
	 */
	public boolean isConnected() {
		// Same flag as isClosed(); a failed ping does not clear it.
		return m_isConnected;
	}

	/**
	 * Relogs to the specified account with the specified password.
	 */
	public void logTo(String account, String password) throws MVException {
		assertConnection();
		m_MVConnector.logTo(account, password);
	}

	/**
	 * Returns name of current account
	 */
	public String getCurrentAccount() throws MVException {
		assertConnection();
		return m_MVConnector.getCurrentAccount();
	}

	/**
	 * Returns password of the current account
	 */
	public String getCurrentAccountPwd() throws MVException {
		assertConnection();
		return m_MVConnector.getCurrentAccountPwd();
	}

	/**
	 * Clears currently selected list for current session
	 */
	public void clearSelect() throws MVException {
		assertConnection();
		m_MVConnector.clearSelect();
	}

	/**
	 * Calls {@link MVConnector#call} method
	 *
	 * @param name   - the name of Basic Function / Subroutine to be called
	 * @param data   - passed parameters to the function/subroutine
	 * @return called function's return value (subroutine's return value is empty
	 *         string)
	 */
	public String call(String name, String data) throws MVException {
		assertConnection();
		// Subroutines return an empty string; functions return their value.
		return m_MVConnector.call(name, data);
	}

	/**
	 * Calls {@link MVConnector#call} method
	 *
	 * @param name      - the name of Basic Function / Subroutine to be called
	 * @param arguments - passed arguments (can be parsed further by the
	 *                  subroutine)
	 * @return called function's return value (subroutine's return value is empty
	 *         string)
	 */
	public String call(String name, List<String> arguments) throws MVException {
		assertConnection();
		return m_MVConnector.call(name, arguments);
	}

	/**
	 * Calls {@link MVConnector#execute(String, String)} method with empty data
	 *
	 * @param command - command or statement
	 */
	public void execute(String command) throws MVException {
		// Delegates with an empty data string.
		execute(command, "");
	}

	/**
	 * Calls {@link MVConnector#execute(String, String)} method
	 *
	 * @param command - command or statement
	 * @param data    - data passed along with the command
	 */
	public void execute(String command, String data) throws MVException {
		assertConnection();
		m_MVConnector.execute(command, data);
	}

	/**
	 * Gets value of "@" variable
	 *
	 * @return the value of "@ variable"
	 */
	public String getExecuteReturning() throws MVException {
		assertConnection();
		return m_MVConnector.getExecuteReturning();
	}

	/**
	 * Gets output of last command
	 *
	 * @return output of last command
	 */
	public String getExecuteCapturing() throws MVException {
		assertConnection();
		return m_MVConnector.getExecuteCapturing();
	}

	/**
	 * Calls {@link MVConnector#query(String)} method
	 *
	 * @param query - non-parametrized query
	 */
	public MVResultSet executeQuery(String query) throws MVException {
		assertConnection();

		// Any MVException from the connector propagates; null is returned only if the connector
		// itself returns null.
		return m_MVConnector.query(query);
	}

	/**
	 * Gets the type of server connector representing one of available MV server
	 * types.
	 * 
	 * @return a sub-class of {@link MVConnector} representing a certain type of multi-value server
	 *         connection.
	 */
	public MVConnector getConnector() {
		return m_MVConnector;
	}

	/**
	 * Returns server version, or an empty string if there is no connector
	 *
	 * @return server version
	 */
	public String getServerVersion() {
		String version = "";
		// As with getConnectionProperties, an unconnected instance yields an empty string rather
		// than an exception.
		if (m_MVConnector != null) {
			version = m_MVConnector.getServerVersion();
		}
		return version;
	}

	/**
	 * Sets rulemodule name
	 * 
	 * @param rule - rule module name
	 */
	public void setRuleModule(String rule) throws MVException {
		assertConnection();
		m_MVConnector.setRuleModule(rule);
	}

	/**
	 * Gets current rulemodule name
	 */
	public String getRuleModule() throws MVException {
		assertConnection();
		return m_MVConnector.getRuleModule();
	}

	/**
	 * Calls user procedure from application business rule process type
	 * 
	 * @param RuleParams - syntax similar to MV xCall verbs. Example:
	 *                   m_Conn.mvCall("rulemdule,rule,param1,param2")
	 * @return rule return value
	 */
	public String mvCall(String RuleParams) throws MVException {
		assertConnection();
		return m_MVConnector.mvCall(RuleParams);
	}

	/**
	 * Extracts the data from either a literal or a variable.
	 * 
	 * @param dArray  - input dynamic array
	 * @param attrNum - the byte position of the start of attribute a in
	 *                dArray
	 * @return the data which is in an array in the full attribute a
	 */
	public String extract(String dArray, int attrNum) throws MVException {
		assertConnection();
		return m_MVConnector.extract(dArray, attrNum);
	}

	/**
	 * Extracts the data from either a literal or a variable.
	 * 
	 * @param dArray  - input dynamic array
	 * @param attrNum - the byte position of the start of attribute a in
	 *                dArray
	 * @param valNum  - the byte position in the line of attribute a that
	 *                will return the given data which is in an array
	 * @return the data which is in an array in the the valNum value
	 */
	public String extract(String dArray, int attrNum, int valNum) throws MVException {
		assertConnection();
		return m_MVConnector.extract(dArray, attrNum, valNum);
	}

	/**
	 * Extracts the data from either a literal or a variable.
	 * 
	 * @param dArray  - input dynamic array
	 * @param attrNum - the byte position of the start of attribute a in
	 *                dArray
	 * @param valNum  - the byte position in the line of attribute a valNum
	 * @param stvNum  - the byte position in the subvalue of the value valNum
	 * @return the data which is in an array in the the stvNum value
	 */
	public String extract(String dArray, int attrNum, int valNum, int stvNum) throws MVException {
		assertConnection();
		return m_MVConnector.extract(dArray, attrNum, valNum, stvNum);
	}

	/**
	 * {@link MVConnector#field} implementation.
	 */
	public String field(String dArray, String delim, int pos) throws MVException {
		assertConnection();
		return m_MVConnector.field(dArray, delim, pos);
	}

	/**
	 * {@link MVConnector#delete(String, int)} implementation. Removes
	 * attribute from the argument string and returns the modified array.
	 * 
	 * @param dArray  - a string from which attribute will be deleted
	 * @param attrNum - the attribute number which will be deleted from the
	 *                array
	 * @return a modified array based on the dArray parameter, with the
	 *         specified attribute removed
	 */
	public String delete(String dArray, int attrNum) throws MVException {
		assertConnection();
		return m_MVConnector.delete(dArray, attrNum);
	}

	/**
	 * {@link MVConnector#delete(String, int, int)} implementation.
	 * Removes value from the argument string and returns the modified
	 * array.
	 * 
	 * @param dArray  - a string from which value will be deleted
	 * @param attrNum - the attribute number of the array from where the
	 *                value is to be deleted
	 * @param valNum  - the line number of the given attribute of the array
	 *                from where the value is to be deleted
	 * @return a modified array based on the dArray parameter, with the
	 *         specified value removeed
	 */
	public String delete(String dArray, int attrNum, int valNum) throws MVException {
		assertConnection();
		return m_MVConnector.delete(dArray, attrNum, valNum);
	}

	/**
	 * {@link MVConnector#delete(String, int, int, int)} implementation.
	 * Removes subvalue from the argument string and returns the modified array.
	 * 
	 * @param dArray  - a string from which subvalue will be deleted
	 * @param attrNum - the attribute number of the array from where the
	 *                value is to be deleted
	 * @param valNum  - the line number of the given attribute of the array
	 *                value is to be deleted from
	 * @param stvNum  the subvalue number of the line from where the value is
	 *                to be deleted
	 * 
	 * @return a modified array based on the dArray parameter, with the
	 *         specified subvalue removed
	 */
	public String delete(String dArray, int attrNum, int valNum, int stvNum) throws MVException {
		assertConnection();
		return m_MVConnector.delete(dArray, attrNum, valNum, stvNum);
	}

	/**
	 * {@link MVConnector#count(String, char)} implementation. Returns the
	 * number of occurrences of charToCount in stringToSearch. The string to
	 * be combed may be a data array (containing delimiters) or a record of a
	 * database file. Empty elements are not counted.
	 * 
	 * @param stringToSearch - the array to be examined
	 * @param charToCount    - the attribute, value, or subvalue delimiter to
	 *                       be counted
	 * @return number of occurrences
	 */
	public int count(String stringToSearch, char charToCount) throws MVException {
		assertConnection();
		return m_MVConnector.count(stringToSearch, charToCount);
	}

	/**
	 * {@link MVConnector#dCount(String, char)} implementation. Returns the
	 * number of mv's in dynamic array dArray.
	 *
	 * @param dArray - dynamic array
	 * @param delim  - mv character
	 * @return number of characters
	 */
	public int dCount(String dArray, char delim) throws MVException {
		assertConnection();
		return m_MVConnector.dCount(dArray, delim);
	}

	/**
	 * {@link MVConnector#swap(String, String, String)} implementation.
	 * Replaces all occurrences of oldStr with the newStr in array.
	 * 
	 * @param array  - modifiable string
	 * @param oldStr substring to be replaced
	 * @param newStr substring to replace with
	 * @return modified array
	 */
	public String swap(String array, String oldStr, String newStr) throws MVException {
		assertConnection();
		return m_MVConnector.swap(array, oldStr, newStr);
	}

	/**
	 * Gets info about current file-related operation
	 * @return status code of file-related operation
	 */
	public int getFileStatusCode() throws MVException {
		assertConnection();
		return m_MVConnector.getFileStatusCode();
	}

	/**
	 * Gets info about end of file is reached
	 *
	 * @return is end of file
	 */
	public boolean getEol() throws MVException {
		assertConnection();
		return m_MVConnector.getEol();
	}

	/**
	 * Gets info about current file-related operation
	 * @return  status message of file-related operation
	 */
	public String getFileStatusMessage() throws MVException {
		assertConnection();
		return m_MVConnector.getFileStatusMessage();
	}

	/**
	 * Closes the dynamic array associated with the given file variable.
	 *
	 * @return is success
	 */
	public boolean fileCacheRelease(String fileVariable) throws MVException {
		assertConnection();
		return m_MVConnector.fileCacheRelease(fileVariable);
	}

	/**
	 * Read a line from an open file
	 * 
	 * @param fileVariable - a file variable or systemVariable
	 * @param itemId       - unique identifier
	 * @return content of itemId
	 */
	public String fileRead(String fileVariable, String itemId) throws MVException {
		assertConnection();
		return m_MVConnector.fileRead(fileVariable, itemId);
	}

	/**
	 * Reads a item from a database file
	 * 
	 * @param fileVariable - a file variable or systemVariable
	 * @param itemId       - the unique record key or attribute defining process
	 * @return content of itemId
	 */
	public String fileReadU(String fileVariable, String itemId) throws MVException {
		assertConnection();
		return m_MVConnector.fileReadU(fileVariable, itemId);
	}

	/**
	 * Reads a item from a database file
	 * 
	 * @param fileVariable  - a file variable or systemVariable
	 * @param itemId        - the unique record key or attribute defining process
	 * @param attributeNo   - attribute number
	 * @return content of attribute No
	 */
	public String fileReadV(String fileVariable, String itemId, int attributeNo) throws MVException {
		assertConnection();
		return m_MVConnector.fileReadV(fileVariable, itemId, attributeNo);
	}

	/**
	 * Reads a item attribute from a database file
	 * 
	 * @param fileVariable  - a file variable or systemVariable
	 * @param itemId        - the unique record key or attribute defining process
	 * @param AttributeNo   - attribute number
	 * @return content of attribute No
	 */
	public String fileReadVU(String fileVariable, String itemId, int AttributeNo) throws MVException {
		assertConnection();
		return m_MVConnector.fileReadVU(fileVariable, itemId, AttributeNo);
	}

	/**
	 * Deletes an item from a database file or directory
	 *
	 * @param fileVariable  - a file variable or systemVariable
	 * @param itemId        - the unique record key or attribute defining process
	 * @return result of this operation
	 */
	public String fileDelete(String fileVariable, String itemId) throws MVException {
		assertConnection();
		return m_MVConnector.fileDelete(fileVariable, itemId);
	}

	/**
	 * Releases the specific item ID (record) or all locked items in a file
	 *
	 * @param fileVariable  - a file variable or systemVariable
	 * @param itemId        - the unique record key
	 * @return result of this operation
	 */
	public String fileRelease(String fileVariable, String itemId) throws MVException {
		assertConnection();
		return m_MVConnector.fileRelease(fileVariable, itemId);
	}

	/**
	 * Writes a line to an open file
	 *
	 * @param fileVariable  - a file variable or systemVariable
	 * @param itemId        - the unique record key
	 * @param itemBody      - the new line to write to the file
	 * @return result of this operation
	 */
	public String fileWrite(String fileVariable, String itemId, String itemBody) throws MVException {
		assertConnection();
		return m_MVConnector.fileWrite(fileVariable, itemId, itemBody);
	}

	/**
	 * Writes a item to an database file
	 *
	 * @param fileVariable  - a file variable or systemVariable
	 * @param itemId        - the unique record key or attribute defining process
	 * @param itemBody      - the new line to write to the file
	 * @return result of this operation
	 */
	public String fileWriteU(String fileVariable, String itemId, String itemBody) throws MVException {
		assertConnection();
		return m_MVConnector.fileWriteU(fileVariable, itemId, itemBody);
	}

	/**
	 * Writes a attribute to an database file
	 *
	 * @param fileVariable    - a file variable or systemVariable
	 * @param itemId          - the unique record key or attribute defining process
	 * @param AttributeValue  - the new value for attribute No
	 * @param AttributeNo     - attribute number
	 * @return result of this operation
	 */
	public String fileWriteV(String fileVariable, String itemId, String AttributeValue, int AttributeNo) throws MVException {
		assertConnection();
		return m_MVConnector.fileWriteV(fileVariable, itemId, AttributeValue, AttributeNo);
	}

	/**
	 * Writes a attribute to an database file
	 *
	 * @param fileVariable    - a file variable or systemVariable
	 * @param itemId          - the unique record key or attribute defining process
	 * @param AttributeValue  - the new value for attribute No
	 * @param AttributeNo     - attribute number
	 * @return result of this operation
	 */
	public String fileWriteVU(String fileVariable, String itemId, String AttributeValue, int AttributeNo) throws MVException {
		assertConnection();
		return m_MVConnector.fileWriteVU(fileVariable, itemId, AttributeValue, AttributeNo);
	}

	/**
	 * Selects an indexed saved list. Sets list of dynamic array keys to list storage
	 *
	 * @param fileVariable  - a file variable or systemVariable
	 * @return is success
	 */
	public boolean fileSelect(String fileVariable) throws MVException {
		assertConnection();
		return m_MVConnector.fileSelect(fileVariable);
	}

	/**
	 * Reads a line from an open file, incrament file positions
	 *
	 * @return result of this operation
	 */
	public String fileReadNext() throws MVException {
		assertConnection();
		return m_MVConnector.fileReadNext();
	}

	/**
	 * Returns server's port associated with the connection
	 * 
	 * @return port of the server
	 */
	public String getServerPort() throws MVException {
		assertConnection();
		return m_MVConnector.getServerPort();
	}

	/**
	 * Returns server's environment
	 * 
	 * @return server's environment
	 */
	public String getServerEnvironment() throws MVException {
		assertConnection();
		return m_MVConnector.getServerEnvironment();
	}

	/**
	 * Returns server's platform (operating system)
	 * 
	 * @return server's platform
	 */
	public String getServerPlatform() throws MVException {
		assertConnection();
		return m_MVConnector.getServerPlatform();
	}

	/**
	 * Checks if connection is alive by running a short command with a
	 * temporary socket timeout
	 */
	public String ping() throws MVException {
		String result = "";
		// Once a ping has failed, every later ping throws 1008 here without contacting the server.
		// Only connect() or reset() can set m_isAlive back to true.
		if (!m_isAlive) {
			throw new MVException(Resources.getText("execute.not.connected"), MVErrors.SOCKET_IO_ERROR);
		}
		assertConnection();
		try {
			// Bounds the probe with a temporary timeout of 3000 so a dead peer makes the read fail
			// instead of hanging the caller. The finally block always puts it back to 0, so later
			// commands never inherit this limit.
			m_MVConnector.setSoTimeout(3000);
			m_MVConnector.execute("TIME");
			result = m_MVConnector.getExecuteCapturing();
			m_isAlive = true;
		} catch (SocketException e) {
			// A socket error is reported as not-connected (1008), the same code used when the
			// connection was already marked dead.
			m_isAlive = false;
			throw new MVException(Resources.getText("execute.not.connected"), MVErrors.SOCKET_IO_ERROR);
		} catch (MVException e) {
			// Any MVException from the probe also marks the connection dead and is rethrown
			// unchanged. Other runtime exceptions leave m_isAlive as it was.
			m_isAlive = false;
			throw e;
		} finally {
			try {
				// A failure while restoring the timeout is swallowed so it cannot replace the
				// exception or the result the probe already produced.
				m_MVConnector.setSoTimeout(0);
			} catch (SocketException e) {
			}
		}
		return result;
	}

	/**
	 * Assertion helper. Checks if the connection is present
	 * 
	 * @throws MVException in case the connections is not present.
	 */
	private void assertConnection() throws MVException {
		// Only the connector reference is checked, not m_isConnected, so a closed or failed
		// connection still passes. The error code here is 1001, distinct from ping's 1008.
		if (m_MVConnector == null) {
			throw new MVException(Resources.getText("execute.not.connected"), MVErrors.NOT_CONNECTED);
		}
	}

	/**
	 * Creates an object of type {@link MVSubroutine}
	 * 
	 * @param subName - name of subroutine
	 * @param argumentCount - number of arguments, each starting empty
	 * @return an object of type {@link MVSubroutine}
	 */
	public MVSubroutine mvSub(String subName, int argumentCount) {
		// The connector is passed without assertConnection, so on an unconnected instance the
		// subroutine receives null.
		return new MVSubroutine(m_MVConnector, subName, argumentCount);
	}

	/**
	 * Creates an object of type {@link MVSubroutine}
	 * 
	 * @param subName - name of subroutine
	 * @return an object of type {@link MVSubroutine}
	 */
	public MVSubroutine mvSub(String subName) {
		// Same as above, with zero arguments.
		return new MVSubroutine(m_MVConnector, subName, 0);
	}

	/**
	 * Checks for support of filecmd:/LL|LL2 commands
	 */
	public boolean isFileExistCmdSupported() throws MVException {
		assertConnection();
		return m_MVConnector.isFileExistCmdSupported();
	}

	/**
	 * Checks for support of query(): with TOP, RESTART and ORDER BY keywords
	 */
	public boolean isQueryKeywordsSupported() throws MVException {
		assertConnection();
		return m_MVConnector.isQueryKeywordsSupported();
	}

	/**
	 * MVSP client version
	 */
	public String MVSPClientVersion() throws MVException {
		assertConnection();
		return m_MVConnector.MVSPClientVersion();
	}

	/**
	 * Begin transaction
	 */
	public boolean transactionBegin() throws MVException {
		assertConnection();
		return m_MVConnector.transactionBegin();
	}

	/**
	 * Transaction Commit
	 */
	public boolean transactionCommit() throws MVException {
		assertConnection();
		return m_MVConnector.transactionCommit();
	}

	/**
	 * Rollback of current transaction
	 */
	public boolean transactionRollback() throws MVException {
		assertConnection();
		return m_MVConnector.transactionRollback();
	}

	/**
	 * Transaction status
	 */
	public boolean transactionStatus() throws MVException {
		assertConnection();
		return m_MVConnector.transactionStatus();
	}


}
