/*
 * Adapts a connection object from an underlying client library to this package's API. Each public
 * method forwards its arguments unchanged to the wrapped library connection in m_MVConnection and
 * returns its result. Returned statements, result sets and subroutines are wrapped in this
 * package's own types. Methods with a catch turn a library MVException into this package's
 * MVException built from the error message alone. Besides the wrapped connection, the only state
 * is the connector wrapper, which connect() creates and getConnector() hands out.
 * getBaseConnection() exposes the wrapped object so sibling wrappers such as MVIndex can call the
 * library directly.
 */
package com.obbetec.mvapi;

import com.obbetec.mvapi.ResultSet.MVResultSet;
import com.obbetec.mvapi.connector.MVConnector;
import com.obbetec.mvapi.connector.MVSPConnector;
import com.obbetec.mvapi.exceptions.MVException;

import java.util.List;
import java.util.Properties;

public class MVConnection {

    /**
     * The library connection that every call is delegated to. It is set once by whichever
     * constructor runs and is never reassigned, since the class has no setter.
     */
    private com.bramemex.mvapi.MVConnection m_MVConnection;
    /**
     * Wrapper around the library's connector. It stays null until connect() runs, so
     * getConnector() returns null on a connection that was never connected, including one adopted
     * through the base-connection constructor.
     */
    private MVSPConnector m_MVConnector = null;
 
    /**
     * Passes the URL and properties unchanged to the library constructor. This wrapper opens
     * nothing itself, and on failure no instance is created.
     */
    public MVConnection(String url, Properties info) throws MVException{
        
        try{
           m_MVConnection = new com.bramemex.mvapi.MVConnection(url, info);
                    
        }
        catch (com.bramemex.mvapi.exceptions.MVException ex) {
           // Only the message text is carried over. The library exception's type, stack trace and
           // cause are not attached, so callers must rely on the message when diagnosing.
           throw new MVException(ex.getErrorMessage());
        }
        
        
    }
    
    /**
     * This overload supplies every setting explicitly: host, port, credentials, account, the SSL
     * flag and the enterprise-license flag. All are handed to the matching library constructor in
     * the same order.
     */
    public MVConnection(String host, int port, String user,
            String pwd, String account, boolean sslConnect,
            boolean licEnterprise)  throws MVException  {
        
        try{
            m_MVConnection = new com.bramemex.mvapi.MVConnection(host, port, user, pwd, account, sslConnect, licEnterprise);
        }
        catch (com.bramemex.mvapi.exceptions.MVException ex) {
           throw new MVException(ex.getErrorMessage());
        }
    }

    /**
     * Uses the four-argument library constructor, so this wrapper supplies no account and neither
     * of the two flags.
     */
    public MVConnection(String host, int port, String user,
            String pwd)  throws MVException  {
        try{
            m_MVConnection = new com.bramemex.mvapi.MVConnection(host, port, user, pwd);
        }
        catch (com.bramemex.mvapi.exceptions.MVException ex) {
           throw new MVException(ex.getErrorMessage());
        }
    }

    /**
     * Same as the full overload but without the account argument. The two flags are passed through
     * in the same order.
     */
    public MVConnection(String host, int port, String user,
            String pwd, boolean sslConnect,
            boolean licEnterprise) throws MVException {
        try{
            m_MVConnection = new com.bramemex.mvapi.MVConnection(host, port, user, pwd, sslConnect, licEnterprise);
        }
        catch (com.bramemex.mvapi.exceptions.MVException ex) {
           throw new MVException(ex.getErrorMessage());
        }
    }
    
    /**
     * Adopts an already built library connection, as MVDriver.connect does. There is no null check
     * and no catch, so a null argument fails only on the first delegated call, with a
     * NullPointerException.
     */
    public MVConnection(com.bramemex.mvapi.MVConnection baseConnection ) {
        
        m_MVConnection = baseConnection;
        
    }

    /**
     * Connects through the library, then wraps the library's base connector in an MVSPConnector.
     * The cast to the library's MVSPConnector type must hold, otherwise a ClassCastException
     * escapes untranslated. The connector is built whatever connect() returned, so even a false
     * result leaves getConnector() non-null.
     */
    public boolean connect()  throws MVException   {
        try{
            boolean isConnected = m_MVConnection.connect();
            m_MVConnector = new MVSPConnector(
                    (com.bramemex.mvapi.connector.MVSPConnector)m_MVConnection.getConnector().getBaseConnector());
            // The library's connect result is returned as is. If building the connector throws,
            // this result is lost and only the exception reaches the caller.
            return isConnected; 
          
        }
        catch (com.bramemex.mvapi.exceptions.MVException ex) {
           throw new MVException(ex.getErrorMessage());
        }
    }
    
    /**
     * Has no catch, so anything the library call throws reaches the caller untranslated.
     */
    public String getConnectionProperties() {
        
        return m_MVConnection.getConnectionProperties();
    }

    /**
     * Returns the library's reset result unchanged. This wrapper keeps no state that a reset would
     * need to clear, and m_MVConnector is left in place.
     */
    public boolean reset() throws MVException {
        try{
            return   m_MVConnection.reset();
        }
        catch (com.bramemex.mvapi.exceptions.MVException ex) {
           throw new MVException(ex.getErrorMessage());
        }
        
    }

    /**
     * close() and closeConnection() forward to two distinct library methods. Neither changes
     * m_MVConnector, so getConnector() still returns the old wrapper after either call.
     */
    public void close()  throws MVException  {
        try{
             m_MVConnection.close();
        }
        catch (com.bramemex.mvapi.exceptions.MVException ex) {
           throw new MVException(ex.getErrorMessage());
        }
    }
    
    public void closeConnection()  throws MVException  {
        try{
             m_MVConnection.closeConnection();
        }
        catch (com.bramemex.mvapi.exceptions.MVException ex) {
           throw new MVException(ex.getErrorMessage());
        }
    }
        

    /**
     * The insert overloads differ only in how many position numbers they pass: attribute;
     * attribute and value; or attribute, value and subvalue. Java strings are immutable, so dArray
     * is untouched and callers must use the returned string.
     */
    public String insert(String dArray, int attrNum, int valNum,
            int subValNum, String subValue) throws MVException {
        try{
           return   m_MVConnection.insert(dArray, attrNum, valNum, subValNum,
                subValue);
        }
        catch (com.bramemex.mvapi.exceptions.MVException ex) {
           throw new MVException(ex.getErrorMessage());
        }
    }

    public String insert(String dArray, int attrNum, int valNum, String value)  throws MVException {
        
        try{
            return m_MVConnection.insert(dArray, attrNum, valNum, value);
        }
        catch (com.bramemex.mvapi.exceptions.MVException ex) {
           throw new MVException(ex.getErrorMessage());
        }
    }

    public String insert(String dArray, int attrNum, String attribute)  throws MVException {
  
         try{
             return m_MVConnection.insert(dArray, attrNum, attribute);
         }
         catch (com.bramemex.mvapi.exceptions.MVException ex) {
           throw new MVException(ex.getErrorMessage());
         }
    }
    
    /**
     * Like insert, each replace overload forwards its position numbers with no range check here.
     * Zero, negative or out-of-range positions are left entirely to the library.
     */
    public String replace(String dArray, int attrNum, int valNum,
            int subValNum, String subValue) throws MVException {
        try{
           return   m_MVConnection.replace(dArray, attrNum, valNum, subValNum, subValue);
        }
        catch (com.bramemex.mvapi.exceptions.MVException ex) {
           throw new MVException(ex.getErrorMessage());
        }
    }

    public String replace(String dArray, int attrNum, int valNum, String value)  throws MVException {
        
        try{
            return m_MVConnection.replace(dArray, attrNum, valNum, value);
        }
        catch (com.bramemex.mvapi.exceptions.MVException ex) {
           throw new MVException(ex.getErrorMessage());
        }
    }

    public String replace(String dArray, int attrNum, String attribute)  throws MVException {
  
         try{
             return m_MVConnection.replace(dArray, attrNum, attribute);
         }
         catch (com.bramemex.mvapi.exceptions.MVException ex) {
           throw new MVException(ex.getErrorMessage());
         }
    }

    /**
     * Unlike isConnected(), this check can throw and is translated.
     */
    public boolean isClosed() throws MVException {
        try{
             return  m_MVConnection.isClosed();
        }
        catch (com.bramemex.mvapi.exceptions.MVException ex) {
           throw new MVException(ex.getErrorMessage());
        }
    }

    /**
     * Each call wraps a fresh library statement in a new MVStatement. This wrapper keeps no list
     * of the statements it creates, so closing them is the caller's concern.
     */
    public MVStatement createStatement() throws MVException {
        try{
              return new MVStatement(m_MVConnection.createStatement());
        }
        catch (com.bramemex.mvapi.exceptions.MVException ex) {
           throw new MVException(ex.getErrorMessage());
        }
    }

    /**
     * No catch here, so a runtime failure in the library call passes through as is.
     */
    public boolean isConnected() {
        return   m_MVConnection.isConnected();
    }

    
    /**
     * The account and password are forwarded without being kept in this wrapper.
     * getCurrentAccount() and getCurrentAccountPwd() therefore always ask the library rather than
     * echo these arguments.
     */
    public void logTo(String account, String password) throws MVException {
        try{
              m_MVConnection.logTo(account, password);
        }
        catch (com.bramemex.mvapi.exceptions.MVException ex) {
           throw new MVException(ex.getErrorMessage());
        }
    }

    public String getCurrentAccount() throws MVException  {
        try{
             return m_MVConnection.getCurrentAccount();
        }
        catch (com.bramemex.mvapi.exceptions.MVException ex) {
           throw new MVException(ex.getErrorMessage());
        }
    }

    public String getCurrentAccountPwd() throws MVException {
        try{
             return  m_MVConnection.getCurrentAccountPwd();
        }
        catch (com.bramemex.mvapi.exceptions.MVException ex) {
           throw new MVException(ex.getErrorMessage());
        }
    }

    /**
     * Forwards with no argument. This wrapper holds no select state of its own to reset.
     */
    public void clearSelect() throws MVException  {
        try{
              m_MVConnection.clearSelect();
        }
        catch (com.bramemex.mvapi.exceptions.MVException ex) {
           throw new MVException(ex.getErrorMessage());
        }
    }

    /**
     * One call overload sends a single data string and the other a list of argument strings. The
     * list reference is handed over as is, not copied by this wrapper.
     */
    public String call(String name, String data)  throws MVException {
        try{
             return m_MVConnection.call(name, data);
        }
        catch (com.bramemex.mvapi.exceptions.MVException ex) {
           throw new MVException(ex.getErrorMessage());
        }
    }

    public String call(String name, List<String> arguments) throws MVException  {
        try{
             return m_MVConnection.call(name, arguments);
        }
        catch (com.bramemex.mvapi.exceptions.MVException ex) {
           throw new MVException(ex.getErrorMessage());
        }
    }

    /**
     * execute returns nothing. The two getExecute getters below are separate library calls on the
     * same wrapped connection.
     */
    public void execute(String command) throws MVException  {
        try{
              m_MVConnection.execute(command);
        }
        catch (com.bramemex.mvapi.exceptions.MVException ex) {
           throw new MVException(ex.getErrorMessage());
        }
    }

    /**
     * The two-argument form adds a data string alongside the command, passed in the same order.
     */
    public void execute(String command, String data) throws MVException  {
        try{
              m_MVConnection.execute(command, data);
        }
        catch (com.bramemex.mvapi.exceptions.MVException ex) {
           throw new MVException(ex.getErrorMessage());
        }
    }

    /**
     * Reads from the library on each call; nothing from a previous execute is cached in this
     * wrapper.
     */
    public String getExecuteReturning() throws MVException {
        try{
             return  m_MVConnection.getExecuteReturning();
        }
        catch (com.bramemex.mvapi.exceptions.MVException ex) {
           throw new MVException(ex.getErrorMessage());
        }
    }

    public String getExecuteCapturing() throws MVException {
        try{
             return m_MVConnection.getExecuteCapturing();
        }
        catch (com.bramemex.mvapi.exceptions.MVException ex) {
           throw new MVException(ex.getErrorMessage());
        }
    }

    /**
     * The library's result set is wrapped in a new MVResultSet on every call, and the wrapper
     * keeps no reference to it.
     */
    public MVResultSet executeQuery(String query)  throws MVException {
        try{
              return new MVResultSet(m_MVConnection.executeQuery(query));
        }
        catch (com.bramemex.mvapi.exceptions.MVException ex) {
           throw new MVException(ex.getErrorMessage());
        }
    }

    /**
     * Returns the instance stored by the most recent connect(), or null if connect() was never
     * called. A later connect() replaces it with a new wrapper.
     */
    public MVConnector getConnector() {
        
        return m_MVConnector;
    }

    /**
     * No catch, so this getter declares no MVException, and any runtime failure in the library
     * call surfaces untranslated.
     */
    public String getServerVersion() {
        return m_MVConnection.getServerVersion();
    }

    /**
     * The rule module name is not kept here. getRuleModule() asks the library each time.
     */
    public void setRuleModule(String ruleModuleName) throws MVException {
        try{
              m_MVConnection.setRuleModule(ruleModuleName);
        }
        catch (com.bramemex.mvapi.exceptions.MVException ex) {
           throw new MVException(ex.getErrorMessage());
        }
    }

    public String getRuleModule()  throws MVException {
        try{
             return   m_MVConnection.getRuleModule();
        }
        catch (com.bramemex.mvapi.exceptions.MVException ex) {
           throw new MVException(ex.getErrorMessage());
        }
    }

    /**
     * The parameter string goes to the library unchanged, and the library's string reply is
     * returned.
     */
    public String mvCall(String RuleParams)  throws MVException {
        try{
              return m_MVConnection.mvCall(RuleParams);
        }
        catch (com.bramemex.mvapi.exceptions.MVException ex) {
           throw new MVException(ex.getErrorMessage());
        }
    }

    /**
     * The extract overloads take one, two or three position numbers and return the library's
     * string. None of them changes dArray.
     */
    public String extract(String dArray, int attrNum)  throws MVException {
        try{
              return m_MVConnection.extract(dArray, attrNum);
        }
        catch (com.bramemex.mvapi.exceptions.MVException ex) {
           throw new MVException(ex.getErrorMessage());
        }
    }

    public String extract(String dArray, int attrNum, int valNum)  throws MVException {
        try{
              return m_MVConnection.extract(dArray, attrNum, valNum);
        }
        catch (com.bramemex.mvapi.exceptions.MVException ex) {
           throw new MVException(ex.getErrorMessage());
        }
    }

    public String extract(String dArray, int attrNum, int valNum,
            int subValNum)  throws MVException {
        try{
              return m_MVConnection.extract(dArray, attrNum, valNum, subValNum);
        }
        catch (com.bramemex.mvapi.exceptions.MVException ex) {
           throw new MVException(ex.getErrorMessage());
        }
    }

    /**
     * The delimiter is passed as a String, not a char, and fieldNum is forwarded without a range
     * check.
     */
    public String field(String dArray, String delim, int fieldNum) throws MVException  {
        try{
              return m_MVConnection.field(dArray, delim, fieldNum);
        }
        catch (com.bramemex.mvapi.exceptions.MVException ex) {
           throw new MVException(ex.getErrorMessage());
        }
    }

    /**
     * The delete overloads mirror extract's positions and return a new string from the library.
     * The caller's dArray is left unchanged.
     */
    public String delete(String dArray, int attrNum) throws MVException {
        try{
              return   m_MVConnection.delete(dArray, attrNum);
        }
        catch (com.bramemex.mvapi.exceptions.MVException ex) {
           throw new MVException(ex.getErrorMessage());
        }
    }

    public String delete(String dArray, int attrNum, int valNum) throws MVException {
        try{
              return   m_MVConnection.delete(dArray, attrNum, valNum);
        }
        catch (com.bramemex.mvapi.exceptions.MVException ex) {
           throw new MVException(ex.getErrorMessage());
        }
    }

    public String delete(String dArray, int attrNum,
            int valNum, int subValNum) throws MVException {
        try{
              return   m_MVConnection.delete(dArray, attrNum, valNum, subValNum);
        }
        catch (com.bramemex.mvapi.exceptions.MVException ex) {
           throw new MVException(ex.getErrorMessage());
        }
    }

    /**
     * count takes the searched text and a single char. dCount below has the same shape, taking a
     * dynamic array and a char delimiter.
     */
    public int count(String stringToSearch, char charToCount) throws MVException {
        try{
               return  m_MVConnection.count(stringToSearch, charToCount);
        }
        catch (com.bramemex.mvapi.exceptions.MVException ex) {
           throw new MVException(ex.getErrorMessage());
        }
    }

    public int dCount(String dArray, char delim) throws MVException {
        try{
               return  m_MVConnection.dCount(dArray, delim);
        }
        catch (com.bramemex.mvapi.exceptions.MVException ex) {
           throw new MVException(ex.getErrorMessage());
        }
    }

    /**
     * Returns the library's result string. The input array is not altered, because Java strings
     * are immutable.
     */
    public String swap(String array, String oldStr, String newStr)  throws MVException {
          try{
               return  m_MVConnection.swap(array, oldStr, newStr);
        }
        catch (com.bramemex.mvapi.exceptions.MVException ex) {
           throw new MVException(ex.getErrorMessage());
        }
    }

    /**
     * File status code and message are read from the library on every call, so they reflect
     * whatever the library last recorded, not anything tracked here.
     */
    public int getFileStatusCode()  throws MVException {
         try{
             return  m_MVConnection.getFileStatusCode();
        }
        catch (com.bramemex.mvapi.exceptions.MVException ex) {
           throw new MVException(ex.getErrorMessage());
        }
    }

    /**
     * Forwarded directly; this wrapper keeps no flag of its own.
     */
    public boolean getEol() throws MVException {
         try{
             return   m_MVConnection.getEol();
        }
        catch (com.bramemex.mvapi.exceptions.MVException ex) {
           throw new MVException(ex.getErrorMessage());
        }
    }

    public String getFileStatusMessage()  throws MVException {
         try{
             return    m_MVConnection.getFileStatusMessage();
        }
        catch (com.bramemex.mvapi.exceptions.MVException ex) {
           throw new MVException(ex.getErrorMessage());
        }
    }

    /**
     * The wildcard string is passed unchanged. Any pattern matching is done by the library.
     */
    public boolean fileCacheRelease(String WildCard)  throws MVException {
         try{
             return     m_MVConnection.fileCacheRelease(WildCard);
        }
        catch (com.bramemex.mvapi.exceptions.MVException ex) {
           throw new MVException(ex.getErrorMessage());
        }
    }

    /**
     * Each read variant forwards File and Item, plus AttrNumber for the V forms, to the library
     * method of the same name, in the same order.
     */
    public String fileRead(String File, String Item)  throws MVException {
         try{
             return      m_MVConnection.fileRead(File, Item);
        }
        catch (com.bramemex.mvapi.exceptions.MVException ex) {
           throw new MVException(ex.getErrorMessage());
        }
    }

    public String fileReadU(String File, String Item)  throws MVException {
         try{
             return          m_MVConnection.fileReadU(File, Item);
        }
        catch (com.bramemex.mvapi.exceptions.MVException ex) {
           throw new MVException(ex.getErrorMessage());
        }
    }

    public String fileReadV(String File, String Item, int AttrNumber) throws MVException {
         try{
             return           m_MVConnection.fileReadV(File, Item, AttrNumber);
        }
        catch (com.bramemex.mvapi.exceptions.MVException ex) {
           throw new MVException(ex.getErrorMessage());
        }
    }

    public String fileReadVU(String File, String Item,
            int AttrNumber) throws MVException {
         try{
             return            m_MVConnection.fileReadVU(File, Item, AttrNumber);
        }
        catch (com.bramemex.mvapi.exceptions.MVException ex) {
           throw new MVException(ex.getErrorMessage());
        }
    }

    /**
     * Returns the library's string reply rather than a boolean, unlike fileCacheRelease.
     */
    public String fileDelete(String File, String Item) throws MVException {
         try{
             return            m_MVConnection.fileDelete(File, Item);
        }
        catch (com.bramemex.mvapi.exceptions.MVException ex) {
           throw new MVException(ex.getErrorMessage());
        }
    }

    /**
     * Takes a file name and a wildcard, where fileCacheRelease takes only a wildcard.
     */
    public String fileRelease(String File, String WildCard) throws MVException {
         try{
             return             m_MVConnection.fileRelease(File, WildCard);
        }
        catch (com.bramemex.mvapi.exceptions.MVException ex) {
           throw new MVException(ex.getErrorMessage());
        }
    }

    /**
     * The write variants mirror the reads: Data comes third, and AttrNumber is added only by the V
     * forms. The library's string reply is returned unchanged.
     */
    public String fileWrite(String File, String Item, String Data) throws MVException {
         try{
             return             m_MVConnection.fileWrite(File, Item, Data);
        }
        catch (com.bramemex.mvapi.exceptions.MVException ex) {
           throw new MVException(ex.getErrorMessage());
        }
    }

    public String fileWriteU(String File, String Item, String Data) throws MVException {
         try{
             return              m_MVConnection.fileWriteU(File, Item, Data);
        }
        catch (com.bramemex.mvapi.exceptions.MVException ex) {
           throw new MVException(ex.getErrorMessage());
        }
    }

    public String fileWriteV(String File, String Item, String Data,
            int AttrNumber) throws MVException {
         try{
             return          m_MVConnection.fileWriteV(File, Item, Data, AttrNumber);
        }
        catch (com.bramemex.mvapi.exceptions.MVException ex) {
           throw new MVException(ex.getErrorMessage());
        }
    }

    public String fileWriteVU(String File, String Item, String Data,
            int AttrNumber)  throws MVException {
         try{
             return         m_MVConnection.fileWriteVU(File, Item, Data, AttrNumber);
        }
        catch (com.bramemex.mvapi.exceptions.MVException ex) {
           throw new MVException(ex.getErrorMessage());
        }
    }

    /**
     * fileSelect and fileReadNext are separate library calls. This wrapper holds no cursor, so any
     * position between them lives in the library connection.
     */
    public boolean fileSelect(String File) throws MVException {
         try{
             return      m_MVConnection.fileSelect(File);
        }
        catch (com.bramemex.mvapi.exceptions.MVException ex) {
           throw new MVException(ex.getErrorMessage());
        }
    }

    public String fileReadNext() throws MVException {
         try{
             return      m_MVConnection.fileReadNext();
        }
        catch (com.bramemex.mvapi.exceptions.MVException ex) {
           throw new MVException(ex.getErrorMessage());
        }
    }

    /**
     * The port comes back as a String from the library, not as an int.
     */
    public String getServerPort() throws MVException {
         try{
             return         m_MVConnection.getServerPort();
        }
        catch (com.bramemex.mvapi.exceptions.MVException ex) {
           throw new MVException(ex.getErrorMessage());
        }
    }

    public String getServerEnvironment()  throws MVException {
         try{
             return         m_MVConnection.getServerEnvironment();
        }
        catch (com.bramemex.mvapi.exceptions.MVException ex) {
           throw new MVException(ex.getErrorMessage());
        }
    }

    public String getServerPlatform()  throws MVException {
         try{
             return         m_MVConnection.getServerPlatform();
        }
        catch (com.bramemex.mvapi.exceptions.MVException ex) {
           throw new MVException(ex.getErrorMessage());
        }
    }

    /**
     * Returns the library's ping reply string. A failure is translated like the other calls.
     */
    public String ping() throws MVException {
         try{
             return         m_MVConnection.ping();
        }
        catch (com.bramemex.mvapi.exceptions.MVException ex) {
           throw new MVException(ex.getErrorMessage());
        }
    }

    /**
     * mvSub has no catch, so neither overload declares MVException. Each call wraps the library
     * subroutine in a new MVSubroutine.
     */
    public MVSubroutine mvSub(String CallName, int retArgNum) {
        return new MVSubroutine(m_MVConnection.mvSub(CallName, retArgNum));
    }

    public MVSubroutine mvSub(String subName) {
        return new MVSubroutine(m_MVConnection.mvSub(subName));
    }

    /**
     * Capability checks are asked of the library on every call and are not cached here.
     */
    public boolean isFileExistCmdSupported() throws MVException {
         try{
             return   m_MVConnection.isFileExistCmdSupported();
        }
        catch (com.bramemex.mvapi.exceptions.MVException ex) {
           throw new MVException(ex.getErrorMessage());
        }
    }

    public boolean isQueryKeywordsSupported() throws MVException {
         try{
             return  m_MVConnection.isQueryKeywordsSupported();
        }
        catch (com.bramemex.mvapi.exceptions.MVException ex) {
           throw new MVException(ex.getErrorMessage());
        }
    }
        
    /**
     * Forwarded unchanged; the method name keeps the library's capitalisation.
     */
    public String MVSPClientVersion() throws MVException {
         try{
             return  m_MVConnection.MVSPClientVersion();
        }
        catch (com.bramemex.mvapi.exceptions.MVException ex) {
           throw new MVException(ex.getErrorMessage());
        }
    }
         
    
     /**
      * The four transaction calls each return the library's boolean unchanged. This wrapper tracks
      * no transaction state, so the library alone decides how they must be ordered.
      */
     public boolean transactionBegin() throws MVException {
         try{
             return  m_MVConnection.transactionBegin();
        }
        catch (com.bramemex.mvapi.exceptions.MVException ex) {
           throw new MVException(ex.getErrorMessage());
        }
    }
     
     public boolean transactionCommit() throws MVException {
         try{
             return  m_MVConnection.transactionCommit();
        }
        catch (com.bramemex.mvapi.exceptions.MVException ex) {
           throw new MVException(ex.getErrorMessage());
        }
    }
     
     public boolean transactionRollback() throws MVException {
         try{
             return  m_MVConnection.transactionRollback();
        }
        catch (com.bramemex.mvapi.exceptions.MVException ex) {
           throw new MVException(ex.getErrorMessage());
        }
    }
     
     public boolean transactionStatus() throws MVException {
         try{
             return  m_MVConnection.transactionStatus();
        }
        catch (com.bramemex.mvapi.exceptions.MVException ex) {
           throw new MVException(ex.getErrorMessage());
        }
    }

    /**
     * Declared as Object, so callers must cast to the library connection type, as MVIndex does.
     * The cast is always valid, because every constructor stores a library connection.
     */
    public Object getBaseConnection() {
        return m_MVConnection;
    }
}
