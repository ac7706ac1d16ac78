/*
 * Declares every operation a protocol connection to a multi-value server offers, grouped by the
 * marker comments: opening and closing a session, server facts, account moves, commands, queries
 * and subroutine calls, streams, index walks, dynamic-array string functions, item-level file
 * access and transactions. Getters without arguments, such as getExecuteReturning,
 * getCurrentAccount and getFileStatusCode, can only read state kept from earlier calls, so their
 * order relative to those calls matters. The whole-item file methods and the dynamic-array
 * functions declare no checked exception, while fileReadV, fileWriteV and their U forms declare
 * MVException.
 */
package com.bramemex.mvapi.connector;

import com.bramemex.mvapi.ResultSet.MVResultSet;
import com.bramemex.mvapi.exceptions.MVException;

import java.net.SocketException;
import java.util.List;

/**
 * A connection to a multi-value server over one protocol. {@link MVConnectorManager} hands out
 * the implementation for a URL; {@link MVSPConnector} speaks MVSP.
 */
public interface MVConnector
{
	// session
	boolean openConnection(String hostName, int port, String user, String password, String clientId, String account, boolean sslConnect, boolean LicEnterprise, String clientConnectionOptions) throws MVException;
	void closeConnection() throws MVException;
	boolean isConnected();
	void setSoTimeout(int milliseconds) throws SocketException;
	/**
	 * Returns Object, so a caller must cast it to the implementation it expects; the obbetec
	 * MVConnector declares the same method.
	 */
	Object getBaseConnector();

	// server facts
	String getServerVersion();
	String getServerPort();
	String getServerPlatform();
	String getServerEnvironment();
	String getConnectionProperties();
	boolean isFileExistCmdSupported();
	boolean isQueryKeywordsSupported();
	String MVSPClientVersion();

	// accounts
	void logTo(String account, String password) throws MVException;
	String getCurrentAccount();
	/**
	 * AccountTest reads back, through MVConnection, the password given to the last successful
	 * logTo, such as "secret" after logTo("MVTEST", "secret").
	 */
	String getCurrentAccountPwd();
	/**
	 * On MVSP, enabling an account that is already enabled sends nothing and succeeds, while
	 * disabling a disabled account fails with 1009 and a message ending in " 5", and an unknown
	 * account fails with 1009, as AccountTest shows.
	 */
	void enableAccount(String name) throws MVException;
	void disableAccount(String name) throws MVException;
	/**
	 * Names match without regard to case on MVSP: AccountTest sees "mvtest" report the MVTEST
	 * account.
	 */
	boolean isAccountEnabled(String name) throws MVException;

	// commands, queries and calls
	void execute(String command) throws MVException;
	void execute(String command, String data) throws MVException;
	String getExecuteReturning();
	String getExecuteCapturing();
	MVResultSet query(String query) throws MVException;
	/**
	 * Through MVConnection, the list form writes each parameter the subroutine set back into the
	 * list and returns the last one, while the data form takes and returns the parameters joined
	 * by attribute marks; an empty name fails with 1011 and an unknown one with 1023.
	 */
	String call(String name, List<String> arguments) throws MVException;
	String call(String name, String data) throws MVException;
	void setRuleModule(String rule);
	String getRuleModule();
	/**
	 * Runs the subroutine named by setRuleModule with RuleParams; with "hello" set, "Z" gives
	 * "Hello Z".
	 */
	String mvCall(String RuleParams) throws MVException;
	void clearSelect() throws MVException;

	// streams
	String openStream(String name, String data) throws MVException;
	int next() throws MVException;
	byte[] getResult();

	// indexes
	String root(String fileName, String indexName) throws MVException;
	String key(int index, String operator, String key, String itemId) throws MVException;
	void closeRoot(int index) throws MVException;

	// dynamic arrays
	String extract(String dArray, int attrNum);
	String extract(String dArray, int attrNum, int valNum);
	String extract(String dArray, int attrNum, int valNum, int subValNum);
	String insert(String dArray, int attrNum, int valNum, int subValNum, String subValue);
	String insert(String dArray, int attrNum, int valNum, String value);
	String insert(String dArray, int attrNum, String attribute);
	String replace(String dArray, int attrNum, int valNum, int subValNum, String subValue);
	String replace(String dArray, int attrNum, int valNum, String value);
	String replace(String dArray, int attrNum, String attribute);
	String field(String dArray, String delim, int pos);
	String delete(String dArray, int attrNum);
	String delete(String dArray, int attrNum, int valNum);
	String delete(String dArray, int attrNum, int valNum, int subValNum);
	int count(String stringToSearch, char charToCount);
	int dCount(String dArray, char delim);
	String swap(String array, String oldStr, String newStr);

	// file items and select lists
	int getFileStatusCode();
	boolean getEol();
	String getFileStatusMessage();
	String fileRead(String path, String itemId);
	String fileReadU(String path, String itemId);
	/**
	 * Unlike the whole-item forms, the single-attribute forms declare MVException; ConnectionTest
	 * sees fileReadV throw on server version 1.1.0_059DSTTS.
	 */
	String fileReadV(String path, String itemId, int attribute) throws MVException;
	String fileReadVU(String path, String itemId, int attribute) throws MVException;
	String fileWrite(String path, String itemId, String itemBody);
	String fileWriteU(String path, String itemId, String itemBody);
	String fileWriteV(String path, String itemId, String attributeBody, int attribute) throws MVException;
	String fileWriteVU(String path, String itemId, String attributeBody, int attribute) throws MVException;
	String fileDelete(String path, String itemId);
	String fileRelease(String path, String itemId);
	boolean fileCacheRelease(String path);
	boolean fileSelect(String path);
	String fileReadNext();

	// transactions
	boolean transactionBegin() throws MVException;
	/**
	 * On server version 1.1.0_059DSTTS, ConnectionTest sees this fail with code 1100.
	 */
	boolean transactionCommit() throws MVException;
	boolean transactionRollback() throws MVException;
	boolean transactionStatus();
}
