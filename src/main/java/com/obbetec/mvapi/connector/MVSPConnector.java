package com.obbetec.mvapi.connector;

import com.obbetec.mvapi.ResultSet.MVResultSet;
import com.obbetec.mvapi.exceptions.MVException;

import java.net.SocketException;
import java.util.List;

/**
 * MVSPConnector for connectivity to MV databases, delegating to the
 * Rocket Software MVSPConnector and rethrowing its errors as MVException.
 */

public class MVSPConnector implements MVConnector {
    /**
     * The one vendor connector that every method forwards to. It holds all connection, account,
     * query-option and transaction state; this wrapper keeps none of its own. Only the
     * constructors assign it, and nothing reassigns it.
     */
    private com.bramemex.mvapi.connector.MVSPConnector m_MVSPConnector;

    /**
     * Default Constructor.
     */
    public MVSPConnector() {
        // Creates a vendor connector owned by this wrapper alone, so its state is not shared with
        // any other wrapper unless getBaseConnector hands it out.
        this.m_MVSPConnector = new com.bramemex.mvapi.connector.MVSPConnector();
    }

    /**
     * Pass-through Constructor.
     *
     * @param mvspConnector - the underlying connector to delegate to
     */
    public MVSPConnector(com.bramemex.mvapi.connector.MVSPConnector mvspConnector) {
        // The given connector is stored by reference and not checked for null. A null here shows
        // up only later, as a NullPointerException on the first delegated call. Whatever state the
        // connector already has, such as an open connection or a current account, carries over,
        // and it stays shared with every other holder of that object.
        this.m_MVSPConnector = mvspConnector;
    }

    /**
     * Opens socket connection to existing mvim server.
     *
     * @param address  - Server address
     * @param port     - Server port
     * @param user     - Username used for authentication
     * @param password - Password used for authentication
     * @return - true if connection is successful, otherwise false.
     */
    public boolean openConnection(String address, int port, String user, String password) throws MVException {
        try {
            // Both a false return and an MVException are possible outcomes, and callers must
            // handle each. The vendor's boolean passes through unchanged.
            return this.m_MVSPConnector.openConnection(address, port, user, password);
        } catch (com.bramemex.mvapi.exceptions.MVException e) {
            // Same pattern in every catch of this class: the vendor's checked exception is
            // replaced by the local MVException built from getErrorMessage() alone. The vendor
            // exception itself, with its type and stack trace, is not attached as a cause, so
            // callers and logs see only the message text. Callers catch the local type and never
            // the vendor one.
            throw new MVException(e.getErrorMessage());
        }
    }


    /**
     * Opens socket connection to qmclient server.
     *
     * @param address   - Server address
     * @param port      - Server port
     * @param user      - Username used for authentication
     * @param password  - Password used for authentication
     * @param accountId - Account: ServerAccountFqdn
     * @param acctName  - Account: Name
     * @return - true if connection is successful, otherwise false.
     */
    public boolean openConnection(String address, int port, String user, String password, String accountId, String acctName) throws MVException {
        try {
            return this.m_MVSPConnector.openConnection(address, port, user, password, accountId, acctName);
        } catch (com.bramemex.mvapi.exceptions.MVException e) {
            throw new MVException(e.getErrorMessage());
        }
    }

    /**
     * Opens socket connection to existing mvim server.
     *
     * @param address       - Server address
     * @param port          - Server port
     * @param user          - Username used for authentication
     * @param password      - Password used for authentication
     * @param clientAppType - Client id
     * @return - true if connection is successful, otherwise false.
     * @throws MVException
     */
    public boolean openConnection(String address, int port, String user, String password, String clientAppType) throws MVException {
        try {
            return this.m_MVSPConnector.openConnection(address, port, user, password, clientAppType);
        } catch (com.bramemex.mvapi.exceptions.MVException e) {
            throw new MVException(e.getErrorMessage());
        }
    }

    /**
     * Opens socket connection to secure (using ssl) existing mvim server.
     *
     * @param address   - Server address
     * @param port      - Server port
     * @param user      - Username used for authentication
     * @param password  - Password used for authentication
     * @param sslConnect - true if SSL connection is required
     * @param LicEnterprise - true if Licence is Enterprise
     * @return - true if connection is successful, otherwise false.
     */
    public boolean openConnection(String address, int port, String user, String password, boolean sslConnect, boolean LicEnterprise) throws MVException {
        try {
            // The compiler picks the overload from the static argument types. Two booleans select
            // this SSL variant; two Strings in the same positions select the account variant
            // above, which takes no SSL flags.
            return this.m_MVSPConnector.openConnection(address, port, user, password, sslConnect, LicEnterprise);
        } catch (com.bramemex.mvapi.exceptions.MVException e) {
            throw new MVException(e.getErrorMessage());
        }
    }

    /**
     * Opens socket connection to qmclient server
     *
     * @param address   - Server address
     * @param port      - Server port
     * @param user      - Username used for authentication
     * @param password  - Password used for authentication
     * @param accountId - Client id
     * @param sslConnect - true if SSL connection is required
     * @param LicEnterprise - true if Licence is Enterprise
     * @return - true if connection is successful, otherwise false.
     * @throws MVException
     */
    public boolean openConnection(String address, int port, String user, String password, String accountId, boolean sslConnect, boolean LicEnterprise) throws MVException {
        try {
            return this.m_MVSPConnector.openConnection(address, port, user, password, accountId, sslConnect, LicEnterprise);
        } catch (com.bramemex.mvapi.exceptions.MVException e) {
            throw new MVException(e.getErrorMessage());
        }
    }

    /**
     * Opens socket connection to qmclient server
     *
     * @param u2svr_addr     - Server address
     * @param u2svr_port     - Server port
     * @param u2user         - Username used for authentication
     * @param u2pswd         - Password used for authentication
     * @param u2clientIdAcct - Account: ServerAccountFqdn
     * @param u2acctName     - Account: Name
     * @param sslConnect     - true if SSL connection is required
     * @param LicEnterprise  - true if Licence is Enterprise
     * @param CertConfig     - parameters for Identity for Certificate Validation
     * @return - true if connection is successful, otherwise false.
     */
    public boolean openConnection(String u2svr_addr, int u2svr_port, String u2user, String u2pswd, String u2clientIdAcct, String u2acctName, boolean sslConnect, boolean LicEnterprise, String CertConfig) throws MVException {
        try {
            // All nine arguments are forwarded in this order with no checks. CertConfig is used
            // only by this overload, and none of the shorter ones supply it.
            return this.m_MVSPConnector.openConnection(u2svr_addr, u2svr_port, u2user, u2pswd, u2clientIdAcct, u2acctName, sslConnect, LicEnterprise, CertConfig);
        } catch (com.bramemex.mvapi.exceptions.MVException e) {
            throw new MVException(e.getErrorMessage());
        }
    }

    /**
     * Clears Select.
     */
    public void clearSelect() throws MVException {
        try {
            this.m_MVSPConnector.clearSelect();
        } catch (com.bramemex.mvapi.exceptions.MVException e) {
            throw new MVException(e.getErrorMessage());
        }
    }

    /**
     * Close the MVConnector connection.
     *
     * @throws MVException
     */
    public void closeConnection() throws MVException {
        try {
            this.m_MVSPConnector.closeConnection();
        } catch (com.bramemex.mvapi.exceptions.MVException e) {
            throw new MVException(e.getErrorMessage());
        }
    }

    /**
     * Execute logto command
     *
     * @param acctName     - account to change to
     * @param acctPassword - optional account password
     */
    public void logTo(String acctName, String acctPassword) throws MVException {
        try {
            this.m_MVSPConnector.logTo(acctName, acctPassword);
        } catch (com.bramemex.mvapi.exceptions.MVException e) {
            throw new MVException(e.getErrorMessage());
        }
    }

    /**
     * Returns the current account connected to.
     */
    public String getCurrentAccount() {
        // No exception is declared, so the account name comes straight from the vendor connector.
        return this.m_MVSPConnector.getCurrentAccount();
    }

    /**
     * Returns the current account password.
     */
    public String getCurrentAccountPwd() {
        return this.m_MVSPConnector.getCurrentAccountPwd();
    }

    /**
     * Enable the given account.
     *
     * @param account the account to enable
     */
    public void enableAccount(String account) throws MVException {
        try {
            this.m_MVSPConnector.enableAccount(account);
        } catch (com.bramemex.mvapi.exceptions.MVException e) {
            throw new MVException(e.getErrorMessage());
        }
    }

    /**
     * Disable the given account.
     *
     * @param account the account to disable
     */
    public void disableAccount(String account) throws MVException {
        try {
            this.m_MVSPConnector.disableAccount(account);
        } catch (com.bramemex.mvapi.exceptions.MVException e) {
            throw new MVException(e.getErrorMessage());
        }
    }

    /**
     * Checks if the given account is enabled.
     *
     * @param account the account to check
     */
    public boolean isAccountEnabled(String account) throws MVException {
        try {
            return this.m_MVSPConnector.isAccountEnabled(account);
        } catch (com.bramemex.mvapi.exceptions.MVException e) {
            throw new MVException(e.getErrorMessage());
        }
    }

    /**
     * Send an execute call to mv server (qm/jbase only).
     *
     * @param command - qm command
     * @throws MVException if command failed
     */
    public void execute(String command) throws MVException {
        try {
            this.m_MVSPConnector.execute(command);
        } catch (com.bramemex.mvapi.exceptions.MVException e) {
            throw new MVException(e.getErrorMessage());
        }
    }

    /**
     * Sends an execute call to mv server (qm/jbase only)
     * and receives responce specified in returningClause.
     * <p/>
     * Note: for jbase you have to include execute capture <clause> in your command
     *
     * @param command - qm command
     * @throws MVException if command failed
     */
    public void execute(String command, String clause) throws MVException {
        try {
            // clause is passed unchanged with the command. Per the javadoc, for jbase the capture
            // clause must also appear inside command.
            this.m_MVSPConnector.execute(command, clause);
        } catch (com.bramemex.mvapi.exceptions.MVException e) {
            throw new MVException(e.getErrorMessage());
        }
    }

    /**
     * Execute the given query on the MV server.
     *
     * @param command command to execute
     * @return result set
     * @throws MVException
     */
    public synchronized MVResultSet query(String command) throws MVException {
        // Only query, both call overloads and openStream are synchronized, and they lock this
        // wrapper, not the vendor connector. Two wrappers built around one vendor connector with
        // the pass-through constructor do not block each other. The unsynchronized methods can
        // also run at the same moment as these. Each call wraps the vendor result in a new
        // MVResultSet, so no result object is handed out twice.
        try {
            return new MVResultSet(this.m_MVSPConnector.query(command));
        } catch (com.bramemex.mvapi.exceptions.MVException e) {
            throw new MVException(e.getErrorMessage());
        }
    }

    /**
     * Checks connection state.
     */
    public boolean isConnected() {
        // Reflects only what the vendor connector reports; this wrapper tracks no connection state
        // of its own.
        return this.m_MVSPConnector.isConnected();
    }

    /**
     * Returns execute capturing stored property
     */
    public String getExecuteCapturing() {
        // Read from the vendor connector, which also serves the execute overloads.
        return this.m_MVSPConnector.getExecuteCapturing();
    }

    /**
     * Returns execute returning stored property
     */
    public String getExecuteReturning() {
        return this.m_MVSPConnector.getExecuteReturning();
    }

    /**
     * Calls remote function specified in callString with the array of params.
     * Returns resulting string.
     *
     * @param callString - Function & filename to call
     * @param paramList  - List of parameters to be passed into function.
     * @return - result string.
     */
    public synchronized String call(String callString, List<String> paramList) throws MVException {
        try {
            // The list is forwarded as given, with no copy or null check here.
            return this.m_MVSPConnector.call(callString, paramList);
        } catch (com.bramemex.mvapi.exceptions.MVException e) {
            throw new MVException(e.getErrorMessage());
        }
    }

    /**
     * Calls remote function specified in callString with the array of params.
     * Returns resulting string.
     *
     * @param callString - Function & filename to call
     * @param params     - String of parameters.  Each parameter is a String.
     *                   Individual fields are separated by chr(254), Values
     *                   are separated by chr(253), and SubVals are separated
     *                   by chr(252).
     * @return - result string.
     */
    public synchronized String call(String callString, String params) throws MVException {
        try {
            // params is forwarded unchanged, so callers must build the field, value and subvalue
            // separators described above themselves.
            return this.m_MVSPConnector.call(callString, params);
        } catch (com.bramemex.mvapi.exceptions.MVException e) {
            throw new MVException(e.getErrorMessage());
        }
    }

    /**
     * Creates a TPool entry which contains an attribute list. Must be closed using .next()
     *
     * @param openPath  - ol_fileOpen
     * @param textField - basic function result
     * @return - result string.
     */
    public synchronized String openStream(String openPath, String textField) throws MVException {
        // The javadoc above requires the stream to be drained with next(). next() is not
        // synchronized, so the lock held here ends when this returns and does not cover the read
        // loop. Keep openStream and its next() calls on one thread, or hold a lock around the
        // whole sequence.
        try {
            return this.m_MVSPConnector.openStream(openPath, textField);
        } catch (com.bramemex.mvapi.exceptions.MVException e) {
            throw new MVException(e.getErrorMessage());
        }
    }


    /**
     * Fetches the next attribute. Returns 1 if stream is active, else returns 0. Must be called at least once until returns 0.
     *
     * @throws MVException
     */
    public int next() throws MVException {
        // The vendor's int is returned unchanged. The 1 and 0 meanings come from the javadoc and
        // are not checked here; a failure during the loop arrives as MVException, not as 0.
        try {
            return this.m_MVSPConnector.next();
        } catch (com.bramemex.mvapi.exceptions.MVException e) {
            throw new MVException(e.getErrorMessage());
        }
    }

    /**
     * Returns list of results.
     */
    public byte[] getResult() {
        return this.m_MVSPConnector.getResult();
    }

    /**
     * Returns host name
     */
    public String getHostName() {
        return this.m_MVSPConnector.getHostName();
    }

    /**
     * Returns server port
     *
     * @return 0 if not connected
     */
    public int getPort() {
        // Value comes straight from the vendor. The javadoc's 0 when not connected describes that
        // vendor result.
        return this.m_MVSPConnector.getPort();
    }

    /**
     * Execute remote ol_root call for read only filehandler.
     *
     * @param filename - file to open
     * @param key      - key selects subset of keys that match the search criteria.
     * @return the count of selected records. This call may be issued multiple times in a session or in a stored procedure.
     */
    public String root(String filename, String key) throws MVException {
        // The count comes back as a String from the vendor and is not parsed here.
        try {
            return this.m_MVSPConnector.root(filename, key);
        } catch (com.bramemex.mvapi.exceptions.MVException e) {
            throw new MVException(e.getErrorMessage());
        }
    }

    /**
     * Return the next key from the already selected list of keys defined by the root filename, by key param
     *
     * @param cmd      - can be next, all,
     * @param filename - file to open
     * @param key      - key selects subset of keys that match the search criteria.
     * @param option   CRLF,TEXT,FULL
     *                 if command is all, the option can be TEXT, CRLF, FULL. The call uses the IODEVICE to return a list of all entries.
     *                 if command is next, the option is not relevent
     * @return the key read.
     */
    public String key(int cmd, String filename, String key, String option) throws MVException {
        // cmd and option are passed unchanged. This wrapper does not check cmd against the next
        // and all commands or option against CRLF, TEXT and FULL.
        try {
            return this.m_MVSPConnector.key(cmd, filename, key, option);
        } catch (com.bramemex.mvapi.exceptions.MVException e) {
            throw new MVException(e.getErrorMessage());
        }
    }

    /**
     * Execute remote ol_rootRelease command.
     *
     * @param handle - root index to close
     */
    public void closeRoot(int handle) throws MVException {
        // The handle is forwarded unchanged. This wrapper keeps no list of open roots, so matching
        // root and closeRoot calls is the caller's job.
        try {
            this.m_MVSPConnector.closeRoot(handle);
        } catch (com.bramemex.mvapi.exceptions.MVException e) {
            throw new MVException(e.getErrorMessage());
        }
    }

    /**
     * Set socket read timeout for connection. please note it is not read timeout and can not be controlled on udcs server side.
     *
     * @param millis - timeout in milliseconds.
     * @throws java.net.SocketException
     */
    public void setSoTimeout(int millis) throws SocketException {
        // The SocketException from the vendor is rethrown as is, not turned into MVException. This
        // is the only method here with that checked type, so callers must handle
        // java.net.SocketException separately.
        this.m_MVSPConnector.setSoTimeout(millis);
    }

    /**
     * Return udcs server version. Warning: This is the interface only for udcs server for qm or jbase mvim server returns empty string.
     *
     * @return udcs server version
     */
    public String getServerVersion() {
        return this.m_MVSPConnector.getServerVersion();
    }

    /**
     * Return udcs server platform. Warning: This is the interface only for udcs server for qm or jbase mvim server returns empty string.
     *
     * @return - udcs server platform server version.
     */
    public String getServerPlatform() {
        return this.m_MVSPConnector.getServerPlatform();
    }

    /**
     * Return udcs server port. Warning: This is the interface only for udcs server for qm or jbase mvim server returns empty string.
     *
     * @return - udcs server port
     */
    public String getServerPort() {
        // Returns a String, unlike getPort's int. Per the javadoc it is an empty string for
        // servers other than udcs.
        return this.m_MVSPConnector.getServerPort();
    }


    /**
     * Get string that is as currently set for the query options.
     *
     * @return - string value
     */
    public String getQueryOptions() {
        return this.m_MVSPConnector.getQueryOptions();
    }

    /**
     * Set string that will be applied to the current and all subsequent query operations.
     *
     * @param queryOptions - string value
     */
    public void setQueryOptions(String queryOptions) {
        // The option string is stored in the vendor connector, not here. It stays in effect for
        // later query calls, and for any other holder of the same vendor object, until it is set
        // again.
        this.m_MVSPConnector.setQueryOptions(queryOptions);
    }

    /**
     * Forwards whatever the vendor connector reports; nothing is cached or reformatted here.
     */
    public String getConnectionProperties() {
        return this.m_MVSPConnector.getConnectionProperties();
    }

    /**
     * Set Rule Module
     *
     * @param ruleModuleName - string rules value.
     */
    public void setRuleModule(String ruleModuleName) {
        // Stored in the vendor connector like the query options. It is the module mvCall works
        // against until replaced.
        this.m_MVSPConnector.setRuleModule(ruleModuleName);
    }

    /**
     * Get Rule Module
     *
     * @return the Rules specified
     */
    public String getRuleModule() {
        return this.m_MVSPConnector.getRuleModule();
    }

    /**
     * Execute Rules
     *
     * @return the Rules return results
     */
    public String mvCall(String RuleParams) throws MVException {
        // RuleParams is forwarded untouched; the rules to run come from whatever setRuleModule
        // last stored in the vendor connector.
        try {
            return this.m_MVSPConnector.mvCall(RuleParams);
        } catch (com.bramemex.mvapi.exceptions.MVException e) {
            throw new MVException(e.getErrorMessage());
        }
    }

    /**
     * This is a server-side method that returns the string at attribute attrNum from dArray.
     *
     * @param dArray  the dynamic array
     * @param attrNum the attribute number
     * @return the value in the attribute
     */
    public String extract(String dArray, int attrNum) {
        // The dynamic-array helpers from here on forward their arguments, including attribute,
        // value and subvalue positions, unchanged. They declare no checked exception, so only
        // unchecked vendor exceptions can reach the caller.
        return this.m_MVSPConnector.extract(dArray, attrNum);
    }

    /**
     * This is a server-side method that returns the string at attribute attrNum, Value valNum from dArray.
     *
     * @param dArray  the dynamic array
     * @param attrNum the attribute number
     * @param valNum  the specific Value to get
     * @return the value in the attribute,Value
     */
    public String extract(String dArray, int attrNum, int valNum) {
        return this.m_MVSPConnector.extract(dArray, attrNum, valNum);
    }

    /**
     * This is a server-side method that returns the string at attribute attrNum, Value valNum, SubValue svalNum from dArray.
     *
     * @param dArray  the dynamic array
     * @param attrNum the attribute number
     * @param valNum  the specific Value to get
     * @param svalNum the specific SubValue to get
     * @return the SubValue
     */
    public String extract(String dArray, int attrNum, int valNum, int svalNum) {
        return this.m_MVSPConnector.extract(dArray, attrNum, valNum, svalNum);
    }

    /**
     * This is a server-side method that inserts the string at attribute attrNum, Value valNum, SubValue svalNum in dArray
     *
     * @param dArray  the dynamic array
     * @param attrNum the attribute number
     * @param valNum  the specific Value to get
     * @param svalNum the specific SubValue to get
     * @param newval  the new SubValue
     * @return the updated dArray
     */
    public String insert(String dArray, int attrNum, int valNum, int svalNum, String newval) {
        // Returns the string the vendor produces. Whether dArray itself is altered is up to the
        // vendor, since Java strings cannot be changed in place.
        return this.m_MVSPConnector.insert(dArray, attrNum, valNum, svalNum, newval);
    }

    /**
     * This is a server-side method that inserts the string at attribute attrNum, Value valNum in dArray
     *
     * @param dArray  the dynamic array
     * @param attrNum the attribute number
     * @param valNum  the specific Value to get
     * @param newval  the new Value
     * @return the updated dArray
     */
    public String insert(String dArray, int attrNum, int valNum, String newval) {
        return this.m_MVSPConnector.insert(dArray, attrNum, valNum, newval);
    }

    /**
     * This is a server-side method that inserts the string at attribute attrNum of dArray.
     *
     * @param dArray  the dynamic array
     * @param attrNum the attribute number
     * @param newval  the new attribute
     * @return the updated dArray
     */
    public String insert(String dArray, int attrNum, String newval) {
        return this.m_MVSPConnector.insert(dArray, attrNum, newval);
    }

    /**
     * This is a server-side method that replaces the string at attribute attrNum, Value valNum,
     * SubValue svalNum in dArray
     *
     * @param dArray  the dynamic array
     * @param attrNum the attribute number
     * @param valNum  the specific Value to get
     * @param svalNum the specific SubValue to get
     * @param newval  the new SubValue
     * @return the updated dArray
     */
    public String replace(String dArray, int attrNum, int valNum, int svalNum, String newval) {
        return this.m_MVSPConnector.replace(dArray, attrNum, valNum, svalNum, newval);
    }

    /**
     * This is a server-side method that replaces the string at attribute attrNum, Value valNum in dArray
     *
     * @param dArray  the dynamic array
     * @param attrNum the attribute number
     * @param valNum  the specific Value to get
     * @param newval  the new Value
     * @return the updated dArray
     */
    public String replace(String dArray, int attrNum, int valNum, String newval) {
        return this.m_MVSPConnector.replace(dArray, attrNum, valNum, newval);
    }

    /**
     * This is a server-side method that replaces the string at attribute attrNum of dArray.
     *
     * @param dArray  the dynamic array
     * @param attrNum the attribute number
     * @param newval  the new attribute
     * @return the updated dArray
     */
    public String replace(String dArray, int attrNum, String newval) {
        return this.m_MVSPConnector.replace(dArray, attrNum, newval);
    }

    /**
     * This is a server-side method that returns the string between the number specified delimiters
     *
     * @param string    the string to parse from
     * @param delim     the string to determine where the substring begins and ends.
     * @param fieldNum  how many delimiters to look for
     * @return the field
     */
    public String field(String string, String delim, int fieldNum){
        return this.m_MVSPConnector.field(string, delim, fieldNum);
    }

    /**
     * This is a server-side method that deletes the string at attribute attrNum.
     *
     * @param dArray  the dynamic array
     * @param attrNum the attribute number
     * @return the updated dArray
     */
    public String delete(String dArray, int attrNum) {
        return this.m_MVSPConnector.delete(dArray, attrNum);
    }

    /**
     * This is a server-side method that deletes the string at attribute attrNum at Value ValNum.
     *
     * @param dArray  the dynamic array
     * @param attrNum the attribute number
     * @param valNum  the specific Value to get
     * @return the updated dArray
     */
    public String delete(String dArray, int attrNum, int valNum) {
        return this.m_MVSPConnector.delete(dArray, attrNum, valNum);
    }

    /**
     * This is a server-side method that deletes the string at attribute attrNum at Value ValNum, SubValue svalNum.
     *
     * @param dArray  the dynamic array
     * @param attrNum the attribute number
     * @param valNum  the specific Value to get
     * @param svalNum the specific SubValue to get
     * @return the updated dArray
     */
    public String delete(String dArray, int attrNum, int valNum, int svalNum) {
        return this.m_MVSPConnector.delete(dArray, attrNum, valNum, svalNum);
    }

    /**
     * This is a server-side method that returns a count of occurance of a delimiter in a string
     *
     * @param stringToSearch the dynamic array
     * @param delim          the char to search for
     * @return number of occurances count
     */
    public int count(String stringToSearch, char delim){
        // delim is a single char, forwarded unchanged.
        return this.m_MVSPConnector.count(stringToSearch, delim);
    }

    /**
     * This is a server-side method that returns a count of occurance of a delimiter in a dynamic array
     *
     * @param dArray the dynamic array
     * @param delim  the delim to search for
     * @return number of occurances count
     */
    public int dCount(String dArray, char delim){
        // Same argument types as count; only the vendor decides how the two results differ.
        return this.m_MVSPConnector.dCount(dArray, delim);
    }


    /**
     * This is a server-side method that swaps any matching newString/oldString characters in dArray
     *
     * @param dArray  the dynamic array
     * @param oldString the old string to replace
     * @param newString  the new string to replace
     * @return the updated dArray
     */
    public String swap(String dArray, String oldString, String newString) {
        return this.m_MVSPConnector.swap(dArray, oldString, newString);
    }

    /**
     * This returns the status of the latest file operation command.
     *
     * @return status
     */
    public int getFileStatusCode() {
        return this.m_MVSPConnector.getFileStatusCode();
    }

    /**
     * This returns whether EOL marker was reached in fileSelect and fileReadNext
     *
     * @return status
     */
    public boolean getEol() {
        return this.m_MVSPConnector.getEol();
    }

    /**
     * This returns the status of the latest file operation.
     *
     * @return status
     */
    public String getFileStatusMessage() {
        return this.m_MVSPConnector.getFileStatusMessage();
    }

    /**
     * Perform remote ol_fileRead command for read only filehandler.
     *
     * @param filename - file to open
     * @param itemid   - item id
     * @return the item read
     */
    public String fileRead(String filename, String itemid) {
        // The vendor method is called without a try/catch, which Java allows only when it declares
        // no checked vendor MVException. There is nothing to translate, and any unchecked
        // exception reaches the caller unchanged. The outcome is read afterwards through
        // getFileStatusCode, getFileStatusMessage and, after fileSelect or fileReadNext, getEol.
        // Read them before the next file operation.
        return this.m_MVSPConnector.fileRead(filename, itemid);
    }

    /**
     * Perform remote ol_fileRead command for read only and update filehandler.
     *
     * @param filename - file to open
     * @param itemid   - item id
     * @return the item read
     */
    public String fileReadU(String filename, String itemid) {
        return this.m_MVSPConnector.fileReadU(filename, itemid);
    }

    /**
     * Execute remote ol_fileRelease command.
     *
     * @param filename - file to close
     */
    public boolean fileCacheRelease(String filename) {
        // Returns the vendor's boolean unchanged and, like the file reads, raises no MVException.
        return this.m_MVSPConnector.fileCacheRelease(filename);
    }

    /**
     * Perform remote ol_fileReadv command for read only filehandler.
     *
     * @param filename  - file to open
     * @param itemid    - item id
     * @param attribute - attribute number to read
     * @return the attribute read
     */
    public String fileReadV(String filename, String itemid, int attribute) throws MVException {
        try {
            return this.m_MVSPConnector.fileReadV(filename, itemid, attribute);
        } catch (com.bramemex.mvapi.exceptions.MVException e) {
            throw new MVException(e.getErrorMessage());
        }
    }

    /**
     * Perform remote ol_fileReadV command for read only and update filehandler.
     *
     * @param filename  - file to open
     * @param itemid    - item id
     * @param attribute - attribute number to read
     * @return the attribute read
     */
    public String fileReadVU(String filename, String itemid, int attribute) throws MVException {
        try {
            return this.m_MVSPConnector.fileReadVU(filename, itemid, attribute);
        } catch (com.bramemex.mvapi.exceptions.MVException e) {
            throw new MVException(e.getErrorMessage());
        }
    }

    /**
     * Perform remote ol_fileDelete command.
     *
     * @param filename - file to open
     * @param itemid   - item id
     */
    public String fileDelete(String filename, String itemid) {
        return this.m_MVSPConnector.fileDelete(filename, itemid);
    }

    /**
     * Perform remote ol_fileRelease command for read only and update filehandler.
     *
     * @param filename - name of file
     * @param itemid   - item id
     */
    public String fileRelease(String filename, String itemid) {
        return this.m_MVSPConnector.fileRelease(filename, itemid);
    }

    /**
     * Perform remote ol_fileWrite command
     *
     * @param filename - file to open
     * @param itemid   - item id
     * @param data     - item body to write
     */
    public String fileWrite(String filename, String itemid, String data) {
        return this.m_MVSPConnector.fileWrite(filename, itemid, data);
    }

    /**
     * Perform remote fileWriteU command
     *
     * @param filename - file to open
     * @param itemid   - item id
     * @param data     - item body to write
     */
    public String fileWriteU(String filename, String itemid, String data) {
        return this.m_MVSPConnector.fileWriteU(filename, itemid, data);
    }

    /**
     * Perform remote ol_fileWriteV command
     *
     * @param filename  - file to open
     * @param itemid    - item id
     * @param data      - attribute body to write
     * @param attribute - attribute number to write
     */
    public String fileWriteV(String filename, String itemid, String data, int attribute) throws MVException {
        try {
            return this.m_MVSPConnector.fileWriteV(filename, itemid, data, attribute);
        } catch (com.bramemex.mvapi.exceptions.MVException e) {
            throw new MVException(e.getErrorMessage());
        }
    }

    /**
     * Perform remote ol_fileWriteVU command
     *
     * @param filename  - file to open
     * @param itemid    - item id
     * @param data      - attribute body to write
     * @param attribute - attribute number to write
     */
    public String fileWriteVU(String filename, String itemid, String data, int attribute) throws MVException {
        try {
            return this.m_MVSPConnector.fileWriteVU(filename, itemid, data, attribute);
        } catch (com.bramemex.mvapi.exceptions.MVException e) {
            throw new MVException(e.getErrorMessage());
        }
    }

    /**
     * Perform remote ol_fileSelect command
     *
     * @param path - file to select
     */
    public boolean fileSelect(String path) {
        // Select outcome comes back only as this boolean and the file status getters; no exception
        // is raised.
        return this.m_MVSPConnector.fileSelect(path);
    }

    /**
     * Perform remote ol_fileReadNext command
     */
    public String fileReadNext() {
        // Use getEol after each call to tell the end of the list apart from an item's content.
        return this.m_MVSPConnector.fileReadNext();
    }

    /**
     * Return UDCS server environment. Warning: This is the interface only for udcs mvim server returns empty string for other MV servers.
     * @return UDCS server environment
     */
    public String getServerEnvironment() {
        return this.m_MVSPConnector.getServerEnvironment();
    }

    /**
     * Return true if Filehandler command support FileExist function. Warning: This is the interface only for udcs server.
     */
    public boolean isFileExistCmdSupported() {
        return this.m_MVSPConnector.isFileExistCmdSupported();
    }

    /**
     * Return true if Query command support introducer keywords. Warning: This is the interface only for udcs server.
     */
    public boolean isQueryKeywordsSupported() {
        return this.m_MVSPConnector.isQueryKeywordsSupported();
    }

    /**
     * Return MVSP Version, with which connector receive packet
     *
     * @return MVSP Version
     */
    public String MVSPClientVersion(){
        // Forwarded unchanged, no translation.
        return  this.m_MVSPConnector.MVSPClientVersion();
    }

    /**
     * Begin a transaction
     *
     * @return true if transaction has been started successfully
     */
    public boolean transactionBegin() throws MVException {
        // Transaction state lives in the vendor connector. Begin, commit and rollback can each
        // either return false or throw MVException. transactionStatus declares no exception and
        // reports what the vendor connector holds.
        try {
            return this.m_MVSPConnector.transactionBegin();
        } catch (com.bramemex.mvapi.exceptions.MVException e) {
            throw new MVException(e.getErrorMessage());
        }
    }

    /**
     * Commit any changes made in a transaction
     *
     * @return true if transaction has been commited successfully
     */
    public boolean transactionCommit() throws MVException {
        try {
            return this.m_MVSPConnector.transactionCommit();
        } catch (com.bramemex.mvapi.exceptions.MVException e) {
            throw new MVException(e.getErrorMessage());
        }
    }

    /**
     * Rollback any changes made in a transaction
     *
     * @return true if transaction has been rolled back successfully
     */
    public boolean transactionRollback() throws MVException {
        try {
            return this.m_MVSPConnector.transactionRollback();
        } catch (com.bramemex.mvapi.exceptions.MVException e) {
            throw new MVException(e.getErrorMessage());
        }
    }

    /**
     * Check Transaction status
     *
     * @return true if thread is running in a transaction
     */
    public boolean transactionStatus(){
        // No checked exception is declared, so the vendor's boolean is returned with no
        // translation.
        return this.m_MVSPConnector.transactionStatus();
    }

    /**
     * Returns the exact vendor instance this wrapper delegates to, typed as Object so callers need
     * not compile against the vendor class. Calls made on it directly skip the exception
     * translation used here and the lock taken by the synchronized methods. Any state they change,
     * such as the current account or query options, is what this wrapper then reads.
     */
    public Object getBaseConnector() {
        return this.m_MVSPConnector;
    }
}
