/*
 * Connects to a multivalue database server over a plain or TLS socket, runs a framed text protocol
 * over it, and offers file, query, call, stream, account and transaction commands on top.
 * openConnection performs an optional client-id exchange and answers either of two telnet welcome
 * banners. It then parses the server's version line into feature flags and logs on. Each later
 * command writes one CR-terminated line through writeToServer and reads a marker-framed reply
 * through readFromServer and strip, which can turn a server error marker into an MVException. All
 * commands share one socket, one byte buffer and a stream flag, and each calls closeStream first
 * so that an unread query stream cannot corrupt the next reply. The class also carries local
 * dynamic-array string helpers that never touch the network.
 */
package com.bramemex.mvapi.connector;

import com.bramemex.mvapi.MVConstants;
import com.bramemex.mvapi.ResultSet.MVResultSet;
import com.bramemex.mvapi.exceptions.MVErrors;
import com.bramemex.mvapi.exceptions.MVException;
import com.bramemex.mvapi.i18n.Resources;
import com.bramemex.mvapi.log.Log;
import com.bramemex.mvapi.utility.MVDynArray;
import com.bramemex.mvapi.utility.MVString;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class MVSPConnector implements MVConnector
  {

  /**
   * Connection parameters are kept after openConnection so that resetConnection can reopen an
   * identical session without the caller supplying them again.
   */
  private String m_hostName;
  private int m_port;
  private String m_user;
  private String m_userPwd;
  private String m_clientId;
  private String m_clientConnectionOptions;
  private boolean m_isSSL;
  private boolean m_isEntLic;

  /**
   * Socket state for the current session; openConnection sets these fields and closeConnection
   * clears them, and m_isConnected becomes true only after a successful LOGON.
   */
  private Socket m_socket;
  private InputStreamReader m_inputStreamReader;
  private OutputStreamWriter m_outputStreamWriter;
  private boolean m_isConnected = false;
  private String m_connectionProperties;

  /**
   * Values parsed from the server's connect reply by setConnectionProperties; the three numeric
   * version parts drive setSupportedFeatures.
   */
  private String m_serverVersion;
  private int m_versionMajor;
  private int m_versionMinor;
  private int m_versionPatch;
  private String m_serverPort;
  private String m_serverPlatform;
  private String m_serverEnvironment;
  private String m_returning;
  private String m_capturing;
  /**
   * Sent as the middle attribute of every AQLQUERY command; it stays empty unless setQueryOptions
   * is called.
   */
  private String m_queryOptions;

  /**
   * Used both for the socket send and receive buffer sizes and as the starting size of m_buffer,
   * so one read can take up to 64 KB.
   */
  private static final int READ_BUFFER_SIZE = 64 * 1024;
  /**
   * next() first reads one byte whose digit value tells how many ASCII digits of item length
   * follow.
   */
  private static final int HEADER_SIZE = 1;
  /**
   * Caps how much pending server output readStreamError collects to explain a malformed stream
   * header.
   */
  private static final int ERROR_BUFFER_READ_SIZE = 4 * 1024;
  /**
   * logonUser treats the logon as successful when the reply contains this text anywhere.
   */
  private static final String MVSP_LOGON_USER_RESPONSE = "LOGON OK";

  /**
   * Holds the decoded text of the reply currently being read; readFromServer empties it at the
   * start of every call, and connectMVBase seeds it with the banner.
   */
  private StringBuilder m_readBuffer;
  /**
   * Filled during the enterprise client-id exchange and consumed only by the next connecting read,
   * which prepends its contents to the reply.
   */
  private StringBuilder m_readAheadBuffer;
  private StringBuilder m_writeBuffer;
  private String m_currentAccount;
  private String m_currentAccountPwd;

  /**
   * Raw byte buffer shared by socket reads, stream items and getResult; next() replaces it with a
   * larger array when an item exceeds its length, and it never shrinks again.
   */
  private byte[] m_buffer;
  private BufferedInputStream m_inputStream;
  /**
   * True between a successful openStream and the zero-length end header read by next(); while
   * true, the socket carries stream items rather than framed replies.
   */
  private boolean m_bStreamOpen;
  /**
   * Feature flags set only by setSupportedFeatures from the server version; nothing in this class
   * resets them to false on reconnect.
   */
  private boolean m_isEscapeCharSupported;
  private boolean m_isFileExistCmdSupported;
  private boolean m_isReadVWriteVSupported;
  private boolean m_isTransactionSupported;
  private boolean m_isQueryKeywordsSupported;

  /**
   * Static, so the count is shared by every instance; readStream adds one for each 1 ms sleep it
   * makes while waiting for stream bytes.
   */
  public static long readms = 0;
  public static long timing_header_read_ms = 0;
  public static long timing_data_read_ms = 0;
  public static long timing_string_convert_ms = 0;

  /**
   * Text forms of the escape byte sequences, built on first use by escape and then reused.
   */
  public String m_ESC_LF;
  public String m_ESC_CR;
  public String m_ESC_DLE;
  private boolean m_isDebugging = false;

  /**
   * Created on the first TLS connection and kept, so reconnects reuse the same factory.
   */
  private SSLContext m_sslContext;
  private SSLSocketFactory m_sslSocketFactory;

  /**
   * Fixed capacity handed to the helper that builds the enterprise client id.
   */
  private final int NET_CLIENT_ID_BUFFER_SIZE = 1024;
  private byte[] m_netClientId;
  private int m_netClientIdSize;

  /**
   * Subroutine name used by mvCall; it must be set with setRuleModule before mvCall is used.
   */
  private String m_ruleModule;

  /**
   * Leaves the connector unconnected with port -1 and empty account state; openConnection must be
   * called before any command.
   */
  public MVSPConnector()
    {

    m_hostName = "";
    m_port = -1;
    m_socket = null;
    m_inputStreamReader = null;
    m_outputStreamWriter = null;
    m_readBuffer = new StringBuilder();
    m_readAheadBuffer = new StringBuilder();
    m_writeBuffer = new StringBuilder();
    m_currentAccount = "";
    m_currentAccountPwd = "";
    m_queryOptions = "";

    // Allocated once here; the read methods reuse it for every chunk instead of allocating per
    // read.
    m_buffer = new byte[READ_BUFFER_SIZE];
    m_inputStream = null;
    m_bStreamOpen = false;
    m_ESC_LF = null;
    m_ESC_CR = null;
    m_ESC_DLE = null;
    m_isEscapeCharSupported = false;
    m_isFileExistCmdSupported = false;
    m_isReadVWriteVSupported = false;
    m_isTransactionSupported = false;
    m_isQueryKeywordsSupported = false;
    m_isSSL = false;
    m_isEntLic = false;
    m_sslContext = null;
    m_sslSocketFactory = null;

    m_netClientId = null;

    }

  /**
   * The shorter overloads fill in client id "MVAPI", no TLS, no enterprise licence, an empty
   * account and empty connection options.
   */
  public boolean openConnection( String hostName, int port, String user, String password ) throws MVException
    {
    return openConnection( hostName, port, user, password, "MVAPI", "", false, false, "" );
    }

  public boolean openConnection( String hostName, int port, String user, String password, String clientId, String account ) throws MVException
    {
    return openConnection( hostName, port, user, password, clientId, account, false, false, "" );
    }

  public boolean openConnection( String hostName, int port, String user, String password, String clientId ) throws MVException
    {
    return openConnection( hostName, port, user, password, clientId, "", false, false, "" );
    }

  public boolean openConnection( String hostName, int port, String user, String password, boolean sslConnect, boolean LicEnterprise ) throws MVException
    {
    return openConnection( hostName, port, user, password, "MVAPI", "", sslConnect, LicEnterprise, "" );
    }

  public boolean openConnection( String hostName, int port, String user, String password, String clientId, boolean sslConnect, boolean LicEnterprise )
          throws MVException
    {
    return openConnection( hostName, port, user, password, clientId, "", sslConnect, LicEnterprise, "" );
    }

  /**
   * The connect sequence is ordered: open the socket, run the optional client-id exchange, send an
   * empty line, recognise a telnet banner or framed reply, parse the version line, then LOGON.
   * Every step before LOGON runs under the connect timeout. The account argument is accepted but
   * not sent; logTo selects an account after connecting.
   */
  public boolean openConnection( String hostName, int port, String user, String password, String clientId, String account, boolean sslConnect, boolean LicEnterprise, String clientConnectionOptions ) throws MVException
    {
    // These assignments happen before any network work, so resetConnection can reopen with the
    // same values even after a failed attempt.
    m_hostName = hostName;
    m_port = port;
    m_user = user;
    m_userPwd = password;
    m_clientId = clientId;
    m_clientConnectionOptions = clientConnectionOptions;
    m_isSSL = sslConnect;
    m_isEntLic = LicEnterprise;
    m_socket = null;
    m_inputStreamReader = null;
    m_outputStreamWriter = null;

    try
      {
        // A TLS socket from the factory is already connected when it is created, which is why the
        // later connect call is guarded by isConnected.
        if ( m_isSSL )
          {
            // The SSL context is created on the first connection and reused afterwards
            if ( m_sslSocketFactory == null )
              {
                // Passing null key and trust managers makes the context use the JVM's default key
                // managers and default trust store.
                m_sslContext = SSLContext.getInstance( "TLS" );
                m_sslContext.init( null, null, new SecureRandom() );
                m_sslSocketFactory = m_sslContext.getSocketFactory();
              }
            // Parameters set on the socket here still take effect, because an SSLSocket starts its
            // handshake only on its first read or write.
            m_socket = m_sslSocketFactory.createSocket( m_hostName, m_port );
            // The server's certificate must name the host connected to.
            SSLParameters sslParameters = ( (SSLSocket) m_socket ).getSSLParameters();
            sslParameters.setEndpointIdentificationAlgorithm( "HTTPS" );
            ( (SSLSocket) m_socket ).setSSLParameters( sslParameters );
          }
        else
          {
            // The plain socket is created unconnected so that buffer sizes and TCP_NODELAY are set
            // before the connect call.
            m_socket = new Socket();
          }

        // Establish the socket connection.
        InetSocketAddress serverAddress = new InetSocketAddress( m_hostName, m_port );

        // The buffer sizes match READ_BUFFER_SIZE, the amount one read into m_buffer can take.
        m_socket.setSendBufferSize( READ_BUFFER_SIZE );
        m_socket.setReceiveBufferSize( READ_BUFFER_SIZE );
        // Each command is a single short line that is flushed at once, so disabling Nagle's
        // algorithm sends it immediately instead of waiting to batch it.
        m_socket.setTcpNoDelay( true );

        if ( !m_socket.isConnected() )
          {
            m_socket.connect( serverAddress );

          }

        // Outgoing text is encoded with MVString.ENCODING; incoming bytes stay raw and are decoded
        // per chunk, since stream items must be read as exact byte counts.
        m_outputStreamWriter = new OutputStreamWriter( new BufferedOutputStream( m_socket.getOutputStream() ), MVString.ENCODING );
        m_inputStream = new BufferedInputStream( m_socket.getInputStream() );

        // The property gives the connect timeout in milliseconds and must be an integer, because
        // parseInt throws NumberFormatException for anything else; the timeout applies only until
        // the finally block resets it to 0.
        String soTimeout = System.getProperty( "MVAPI_CONNECTION_TIMEOUT", "5000" );
        m_socket.setSoTimeout( Integer.parseInt( soTimeout ) );  // default is 5 seconds on initial connect

        // The client id must exist before either exchange below, because sendClientIdResponse
        // sends nothing when m_netClientId is null or empty.
        if ( m_isEntLic )
          {
            buildClientId();
          }

        // Over TLS the client sends its id without waiting; over plain TCP with an enterprise
        // licence it first answers the server's request. Any reply text read during that exchange
        // is kept in m_readAheadBuffer.
        if ( m_isSSL )
          {
            sendClientIdResponse();
          }
        else
          {
            if ( m_isEntLic )
              {
                getClientIdRequest();  // Responds to the client id request cycle
              }
            sendClientIdResponse();
          }

        // Initial Connection.
        writeToServer( "" );

        // This read returns early with the raw text if either welcome banner appears; otherwise it
        // returns the stripped body once the end marker arrives.
        String connect = readConnectResponse();

        // Treat this as a connection to a generic mvBase telnet server.
        if ( connect.contains( "Welcome to the mvBase telnet server." ) )
          {
            // connectMVBase replaces the banner with the body of the framed version reply, so
            // setConnectionProperties sees the same shape of text on every path.
            connect = connectMVBase( connect );
          }
        // Treat this as a connection to a UniVerse telnet server.
        if ( connect.contains( "Welcome to the IBM UniVerse Telnet Server." ) )
          {
            // First login a user
            // Parse through messages.. waiting for password prompt.
            writeToServer( user );

            // Each prompt read returns as soon as the expected text appears, without waiting for
            // the end marker that telnet prompts never send.
            String response = readConnectResponse( "Enter password:" );

            writeToServer( password );

            // Wait for login and logto message.
            response = readConnectResponse( new String[]
                    {
                        "logged on:", "Account name or path", "Invalid domain/user/password" } );

            // closeConnection runs here and again in the MVException handler below; the second run
            // finds the writer and socket null and only clears m_isConnected.
            if ( response.contains( "Invalid domain/user/password" ) )
              {
                closeConnection();
                throw new MVException( Resources.getText( "invalid.user.or.password" ), MVErrors.INVALID_USER_OR_PASSWORD );
              }

            // Answers the account prompt; the next reply shows whether the server already logged
            // on or still wants a LOGTO.
            writeToServer( "MVSP" );

            // Whether this reply contains "logged on:" decides between sending LOGTO or answering
            // the account prompt again.
            response = readConnectResponse();

            // logto if we did not immediately get the prompt after logon.
            if ( response.contains( "logged on:" ) )
              {
                // The reply to either command is read and discarded before the server program is
                // started.
                writeToServer( "LOGTO MVSP" );
              }
            else
              {
                writeToServer( "MVSP" );
              }

            // Reply discarded; only the reply to the program start below is parsed.
            response = readFromServer();

            writeToServer( "MVSP.MAIN" );

            // This reply replaces the banner text, so setConnectionProperties parses the server
            // program's version reply.
            connect = readFromServer();
          }
        // Establish that this is an MVSP connection
        setConnectionProperties( connect );

        // A reply without "LOGON OK" returns false but leaves the socket open, so every later
        // command fails its isConnected check with NOT_CONNECTED.
        m_isConnected = logonUser( user, password, clientId, clientConnectionOptions );

        // Read only after a completed connect; when true, fileCore prints each command and its
        // reply to standard output.
        m_isDebugging = Boolean.valueOf( System.getProperty( "MVSP-DEBUG", "false" ) );
        }
      catch ( SocketTimeoutException e )
        {
        // The timeout and IOException branches throw without calling closeConnection, while the
        // MVException branch closes first.
        throw new MVException( Resources.getText( "server.connect" ), MVErrors.SERVER_CONNECT );
        }
      catch ( IOException e )
        {
        Log.log( e.getMessage() );
        throw new MVException( Resources.getText( "network.connection.error" ), MVErrors.CONNECTION_ERROR );
        }
      catch ( MVException e )
        {
        Log.log( e.getErrorMessage() );
        closeConnection();
        throw e;
        }
      catch ( NoSuchAlgorithmException e )
        {
        Log.log( e.getMessage() );
        throw new MVException( e.getMessage(), MVErrors.CONNECTION_ERROR );
        }
      catch ( KeyManagementException e )
        {
        Log.log( e.getMessage() );
        throw new MVException( e.getMessage(), MVErrors.CONNECTION_ERROR );
        }
      finally
        {
        /* Reset the socket back to its original timeout of 0
         * once the connect sequence is over.
         */
        if ( m_socket != null )
          {
          try
            {
            // Runs on success and failure alike, so every later read blocks without a time limit
            // unless a caller sets a timeout through setSoTimeout.
            m_socket.setSoTimeout( 0 );
            }
          catch ( SocketException e )
            {
            Log.log( e.getMessage() );
            }
          }

        }
      return m_isConnected;
    }

  /**
   * Drops the server's active select list and marks the local list as finished.
   */
  @Override
  public void clearSelect() throws MVException
    {

    try
      {
        if ( !isConnected() )
          {
          throw new MVException( Resources.getText( "clearselect.not.connected" ), MVErrors.NOT_CONNECTED );
          }

        // Any open stream must be drained or reset first; otherwise its item bytes would be read
        // as the CLEARSELECT reply.
        closeStream();

        writeToServer( "CLEARSELECT" );

        readFromServer();

        // After this, getEol reports the end of the list until fileSelect succeeds again.
        m_fileEol = true;

      }
    catch ( IOException e )
      {
      throw new MVException( e, Resources.getText( "io.exception" ), MVErrors.SOCKET_IO_ERROR );
      }

    }

  /**
   * Sends EXIT, makes one short best-effort read, then closes the writer and socket; failures are
   * logged and m_isConnected always ends false.
   */
  @Override
  public void closeConnection() throws MVException
    {

    try
      {
      // EXIT is sent only when the writer exists, so a connector that never opened goes straight
      // to the closing steps.
      if ( m_outputStreamWriter != null )
        {
        writeToServer( "EXIT" );
        /* Wait for 1 second and do one final read.
         * Any MVException from that read is ignored.
         */
        try
          {
          Thread.sleep( 1000 );
          }
        catch ( InterruptedException e )
          {
          }

        try
          {
          // With a stream open, the pending bytes are stream items rather than a framed reply, so
          // the final read is skipped.
          if ( !m_bStreamOpen )
            {
            // Use a short timeout for the final read.
            setSoTimeout( 3000 );
            // A timeout or server error raised by this read becomes an MVException and is ignored;
            // the socket is closed below either way.
            readFromServer();
            setSoTimeout( 0 );
            }
          }
        catch ( MVException e )
          {
          }
        }
      if ( m_inputStreamReader != null )
        {
        try
          {
          m_inputStreamReader.close();
          m_inputStreamReader = null;
          }
        catch ( IOException e )
          {
          Log.error( "closeConnection: close input stream raised an IOException" );
          }
        }
      if ( m_outputStreamWriter != null )
        {
        try
          {
          m_outputStreamWriter.close();
          m_outputStreamWriter = null;
          }
        catch ( IOException e )
          {
          Log.error( "closeConnection: close output stream raised an IOException" );
          }
        }
      // Closing the socket also closes its input and output streams, so m_inputStream becomes
      // unusable from here.
      if ( m_socket != null )
        {
        try
          {
          m_socket.close();
          m_socket = null;
          }
        catch ( IOException e )
          {
          Log.error( "closeConnection: close socket raised an IOException" );
          }
        }
      }
    catch ( IOException e )
      {
      Log.log( e.getMessage() );
      }
    finally
      {
      // Set in finally, so the connector reports disconnected even when EXIT or a close call
      // failed.
      m_isConnected = false;
      }
    }

  /**
   * Reopens with the SSL and enterprise flags and the connection options the session was opened
   * with. It then forces a LOGTO to the last account even if nothing changed.
   */
  private void resetConnection() throws MVException
    {
    try
      {
      closeConnection();
      }
    catch ( MVException e )
      {
      Log.error( "resetConnection: closeConnection exception: " + e.getErrorMessage() );
      }
    // Cleared before reopening so that the account calls made inside logTo do not reach
    // closeStream with the flag still set and start another reset.
    m_bStreamOpen = false;
    // The account argument is empty here; the account is restored by the forced LOGTO that
    // follows.
    openConnection( m_hostName, m_port, m_user, m_userPwd, m_clientId, "", m_isSSL, m_isEntLic, m_clientConnectionOptions );
    // Forced because m_currentAccount still holds the previous session's name, which would make an
    // ordinary logTo return without sending LOGTO on the new socket.
    logTo( m_currentAccount, m_currentAccountPwd, true );

    }

  @Override
  public void logTo( String account, String password ) throws MVException
    {
    logTo( account, password, false );
    }

  /**
   * Without force, a request for the current account and password, compared ignoring case, returns
   * without contacting the server.
   */
  private void logTo( String account, String password, boolean force ) throws MVException
    {
    // A null password is treated as empty, both for the comparison and for the command.
    String chkPassword = password;
    if ( chkPassword == null )
      {
      chkPassword = "";
      }

    try
      {
      // Both checks come before any network traffic, so an empty account or a closed connection
      // never sends a command.
      if ( account == null || account.length() <= 0 )
        {
        throw new MVException( Resources.getText( "logto.no.account" ), MVErrors.INVALID_ACCOUNT_OR_PASSWORD );
        }

      if ( !isConnected() )
        {
        throw new MVException( Resources.getText( "logto.not.connected" ), MVErrors.NOT_CONNECTED );
        }

      if ( !force )
        {
        if ( account.equalsIgnoreCase( m_currentAccount ) && chkPassword.equalsIgnoreCase( m_currentAccountPwd ) )
          {
          return;
          }
        }

      // The account is enabled first, which costs one or two extra CALL round trips before LOGTO.
      enableAccount( account );

      String cmd = "LOGTO " + account;

      // The password is sent as a second attribute only when it is non-empty, for example "LOGTO
      // SALES" followed by an attribute mark and "pw".
      if ( chkPassword != null && chkPassword.length() > 0 )
        {
        cmd += MVString.AM + chkPassword;
        }

      writeToServer( cmd );

      String response = readFromServer();

      // The server must echo the account name as the first attribute of its reply, compared
      // ignoring case; any other reply is treated as an invalid account or password.
      if ( !MVString.extract( response, 1 ).equalsIgnoreCase( account ) )
        {
        throw new MVException( Resources.getText( "logto.invalid.account" ), MVErrors.INVALID_ACCOUNT_OR_PASSWORD );
        }

      // The current account and password change only after a confirmed LOGTO, so a failed switch
      // keeps the previous values.
      m_currentAccount = account;
      m_currentAccountPwd = chkPassword;
      }
    catch ( IOException e )
      {
      throw new MVException( e, Resources.getText( "io.exception" ), MVErrors.SOCKET_IO_ERROR );
      }

    }

  @Override
  public String getCurrentAccount()
    {
    return m_currentAccount;
    }

  @Override
  public String getCurrentAccountPwd()
    {
    return m_currentAccountPwd;
    }

  /**
   * Checks first so that enabling an already enabled account does not produce the "already
   * enabled" error code 5.
   */
  @Override
  public void enableAccount( String name ) throws MVException
    {

    if ( !this.isAccountEnabled( name ) )
      {
      this.enableAccount( name, true );
      }

    }

  @Override
  public void disableAccount( String name ) throws MVException
    {
    // No pre-check here, so disabling an account that is already disabled throws with code 5.
    this.enableAccount( name, false );
    }

  /**
   * Sends ENABLE or DISABLE and the account name as two attributes through call; the name does not
   * start with "MVAPI.", so the command goes out as CALL.
   */
  private void enableAccount( String name, boolean enable ) throws MVException
    {
    final String functionName = "MVSP.ACCOUNT.MAINT.SUB";

    String param = ( enable == true ) ? "ENABLE" : "DISABLE";
    param += MVString.AM + name;
    String value = this.call( functionName, param );

    // A first attribute that is not an integer makes parseInt throw an unchecked
    // NumberFormatException, which propagates to the caller.
    int response = Integer.parseInt( MVString.extract( value, 1 ) );
    String msg = "";
    // Code 0 is success; 4, 5, 6 and 7 map to specific messages, and any other number maps to a
    // generic one. The number is appended to the text, for example code 4 gives the
    // invalid-account message followed by " 4".
    switch ( response )
      {
      case 0:
        // success
        break;
      case 4:
        msg = "accountmaint.invalidaccount";
        break;
      case 5:
        msg = ( enable == true ) ? "accountmaint.alreadyenabled" : "accountmaint.alreadydisabled";
        break;
      case 6:
      case 7:
        msg = "accountmaint.openfailed";
        break;
      default:
        msg = "accountmaint.error";
        break;
      }

    if ( msg.length() > 0 )
      {
      throw new MVException( Resources.getText( msg ) + " " + response, MVErrors.MVSP_ACCOUNT_MAINT_ERROR );
      }
    }

  /**
   * Asks the server for the enabled account list, drops the reply's first attribute and compares
   * the rest, split on value marks, to the name while ignoring case.
   */
  @Override
  public boolean isAccountEnabled( String name ) throws MVException
    {
    boolean result = false;

    final String functionName = "MVSP.ACCOUNT.MAINT.SUB";
    final String functionArgument = "GETENABLEDACCOUNTS";

    String value = this.call( functionName, functionArgument );
    value = MVString.delete( value, 1 );
    String[] accounts = value.split( MVString.VM );

    for ( int i = 0; i < accounts.length; i++ )
      {
      if ( accounts[i].equalsIgnoreCase( name ) )
        {
        result = true;
        break;
        }
      }

    return result;
    }

  @Override
  public void execute( String command ) throws MVException
    {
    this.execute( command, "" );
    }

  /**
   * The reply's first attribute becomes the value returned by getExecuteReturning, and everything
   * after it becomes the text returned by getExecuteCapturing.
   */
  @Override
  public void execute( String command, String data ) throws MVException
    {
    try
      {
      if ( command == null || command.length() <= 0 )
        {
        throw new MVException( Resources.getText( "execute.cmd.null" ), MVErrors.EXECUTE_CMD_NULL );
        }

      if ( !isConnected() )
        {
        throw new MVException( Resources.getText( "execute.not.connected" ), MVErrors.NOT_CONNECTED );
        }

      closeStream();

      // The data attribute is always appended, so a command without data still ends with an
      // attribute mark and an empty attribute.
      String cmd = "EXECUTE " + command + MVString.AM + data;

      writeToServer( cmd );

      String response = readFromServer();
      // Appending an attribute mark and CR guarantees a second attribute; for example a
      // one-attribute reply "0" gives returning "0" and capturing "\r".
      response += MVString.AM + "\r";
      setExecuteReturning( MVString.extract( response, 1 ) );
      setExecuteCapturing( MVString.delete( response, 1 ) );

      }
    catch ( IOException e )
      {
      throw new MVException( e, Resources.getText( "io.exception" ), MVErrors.SOCKET_IO_ERROR );
      }
    }

  private void setExecuteReturning( String data )
    {
    m_returning = data;
    }

  private void setExecuteCapturing( String data )
    {
    m_capturing = data;
    }

  /* (non-Javadoc)
   * @see com.bramemex.mvapi.connector.MVConnector#query(java.lang.String)
   */
  @Override
  public synchronized MVResultSet query( String query ) throws MVException
    {
    // The reply body is passed to MVResultSet unparsed; a server error marker in the reply raises
    // an exception before setResults is reached.
    MVResultSet result = new MVResultSet();
    try
      {
      if ( query == null || query.length() <= 0 )
        {
        throw new MVException( Resources.getText( "execute.cmd.null" ), MVErrors.EXECUTE_CMD_NULL );
        }

      if ( !isConnected() )
        {
        throw new MVException( Resources.getText( "execute.not.connected" ), MVErrors.NOT_CONNECTED );
        }

      closeStream();

      // Layout is "AQLQUERY GRID", attribute mark, the stored query options, attribute mark, then
      // the query text.
      String cmd = "AQLQUERY GRID" + MVString.AM + getQueryOptions() + MVString.AM + query;

      writeToServer( cmd );

      String response = readFromServer();

      result.setResults( response );
      }
    catch ( IOException e )
      {
      throw new MVException( e, Resources.getText( "io.exception" ), MVErrors.SOCKET_IO_ERROR );
      }
    return result;
    }

  @Override
  public boolean isConnected()
    {
    return m_isConnected;
    }

  @Override
  public String getExecuteCapturing()
    {
    return m_capturing;
    }

  @Override
  public String getExecuteReturning()
    {
    return m_returning;
    }

  @Override
  public synchronized String call( String name, List<String> arguments ) throws MVException
    {
    // Names starting with "MVAPI.QUERY.STREAM" open a stream using only the first argument, and
    // the return value is the stream start token rather than a call result.
    if ( name.startsWith( "MVAPI.QUERY.STREAM" ) )
      { // start stream
      return this.openStream( name, arguments.get( 0 ) );
      }
    else
      {
      try
        {
        if ( name.length() <= 0 )
          {
          throw new MVException( Resources.getText( "call.subname.null" ), MVErrors.CALL_SUBNAME_NULL );
          }

        if ( !isConnected() )
          {
          throw new MVException( Resources.getText( "call.not.connected" ), MVErrors.NOT_CONNECTED );
          }

        closeStream();

        // The header carries the subroutine name and the argument count separated by a value mark,
        // and each argument follows as its own CR-terminated line.
        String cmd = "CALL " + name + MVString.VM + arguments.size();

        writeToServer( cmd );

        for ( String argument : arguments )
          {
          writeToServer( argument );
          }

        // Reading one byte at a time stops exactly at the end marker, so the replies that follow
        // are not swallowed into this read and then lost when the buffer is cleared.
        String result = readFromServer( false, false );

        // One reply arrives per argument, and each replaces its argument in the list in place; the
        // caller's list must therefore be modifiable.
        for ( int i = 0; i < arguments.size(); i++ )
          {
          result = readFromServer( false, false );

          arguments.set( i, result );
          }
        // Returns the last reply read; with two arguments that is the new value of the second
        // argument, and with none it is the first reply.
        return result;
        }
      catch ( SocketException skex )
        {
        throw new MVException( skex, Resources.getText( "network.connection.error" ), MVErrors.CONNECTION_ERROR );
        }
      catch ( IOException e )
        {
        throw new MVException( e, Resources.getText( "io.exception" ), MVErrors.SOCKET_IO_ERROR );
        }
      }
    }

  /* (non-Javadoc)
   * @see com.bramemex.mvapi.connector.MVConnector#call(java.lang.String, java.lang.String)
   */
  @Override
  public synchronized String call( String name, String data ) throws MVException
    {
    // Names starting with "MVAPI." go out as CALLC and all others as CALL, with the data as the
    // second attribute of the same line.
    if ( name.startsWith( "MVAPI.QUERY.STREAM" ) )
      { // start stream
      return this.openStream( name, data );
      }
    else
      {

      try
        {
        if ( name.length() <= 0 )
          {
          throw new MVException( Resources.getText( "call.subname.null" ), MVErrors.CALL_SUBNAME_NULL );
          }

        if ( !isConnected() )
          {
          throw new MVException( Resources.getText( "call.not.connected" ), MVErrors.NOT_CONNECTED );
          }

        closeStream();

        String cmd = name.startsWith( "MVAPI." ) ? "CALLC" : "CALL";
        cmd += " " + name + MVString.AM + data;

        writeToServer( cmd );

        String result = readFromServer();

        // The first two attributes of the reply are dropped; for a reply "a", "b", "c" separated
        // by attribute marks, the caller receives "c".
        result = MVString.delete( result, 1 );
        result = MVString.delete( result, 1 );

        return result;
        }
      catch ( SocketException skex )
        { // catch this exception specifically...
        throw new MVException( skex, Resources.getText( "network.connection.error" ), MVErrors.CONNECTION_ERROR );
        }
      catch ( IOException e )
        {
        throw new MVException( e, Resources.getText( "io.exception" ), MVErrors.SOCKET_IO_ERROR );
        }
      }
    }

  /* (non-Javadoc)
   * @see com.bramemex.mvapi.connector.MVConnector#openStream(java.lang.String, java.lang.String)
   */
  @Override
  public synchronized String openStream( String name, String data ) throws MVException
    {

    try
      {
      // A null or empty name is rejected here, before any stream is closed or any command is sent.
      if ( name == null || name.length() <= 0 )
        {
        throw new MVException( Resources.getText( "call.subname.null" ), MVErrors.CALL_SUBNAME_NULL );
        }

      if ( !isConnected() )
        {
        throw new MVException( Resources.getText( "call.not.connected" ), MVErrors.NOT_CONNECTED );
        }

      closeStream();

      // Streams are always started with CALLC, whatever the name's prefix.
      String cmd = "CALLC " + name + MVString.AM + data;

      writeToServer( cmd );

      // One-byte reads stop exactly at the end marker, so the first stream item that follows stays
      // unread in the socket for next().
      String result = readFromServer( false, false );
      // The reply must be exactly "[MVAPI_STREAM_START]", ignoring case; any other reply is handed
      // to raiseServerError.
      if ( !result.equalsIgnoreCase( "[MVAPI_STREAM_START]" ) )
        { // error something went wrong on the server side
        MVErrors.raiseServerError( result, "" );
        }

      // From here every command calls closeStream first, and next() reads items until the
      // zero-length header clears this flag.
      m_bStreamOpen = true;

      return result;
      }
    catch ( SocketException skex )
      { // catch this exception specifically...
      throw new MVException( skex, Resources.getText( "network.connection.error" ), MVErrors.CONNECTION_ERROR );
      }
    catch ( IOException e )
      {
      throw new MVException( e, Resources.getText( "io.exception" ), MVErrors.SOCKET_IO_ERROR );
      }
    }

  /**
   * Closes an open stream, resetting the connection if it is still open.
   */
  private void closeStream()
    {
    // If bytes are waiting, one item is consumed with next(). When that item is the end header the
    // flag clears and no reset is needed; otherwise the remaining items would corrupt the next
    // reply, so the connection is reset.
    if ( m_bStreamOpen )
      {
      try
        {
        if ( m_inputStream.available() > 0 )
          {
          next();
          }
        if ( m_bStreamOpen )
          {
          resetConnection();
          }
        }
      catch ( Exception e )
        {
        // resetConnection clears the flag before reopening, so a reset that fails inside the try
        // is not repeated here; an exception from next() still leads to one reset.
        Log.error( "closeStream exception: " + e.getMessage() );
        if ( m_bStreamOpen )
          {
          try
            {
            resetConnection();
            }
          catch ( MVException e1 )
            {
            Log.error( "closeStream exception on connection reset: " + e1.getMessage() );
            }
          }
        }
      }
    }

  /**
   * Used to receive the and validate a response from the connection attempt.
   * Will include recognition of other connection formats (MVBase, UV, etc.)
   *
   * @return the connect response
   * @throws MVException
   */
  private String readConnectResponse() throws MVException
    {
    // Connecting reads take all available bytes, consume the read-ahead buffer and return early on
    // either welcome banner.
    return this.readFromServer( true, true );
    }

  /**
   * Wraps one expected prompt in an array so that both overloads share the same matching loop.
   */
  private String readConnectResponse( String expected ) throws MVException
    {
    return this.readFromServer( true, true, new String[]
      {
      expected } );
    }

  private String readConnectResponse( String[] expected ) throws MVException
    {
    return this.readFromServer( true, true, expected );
    }

  /**
   * Normal command replies read every available byte per chunk and are then stripped of their
   * framing.
   */
  private String readFromServer() throws MVException
    {
    return this.readFromServer( true, false );
    }

  private String readFromServer( boolean all, boolean isConnecting ) throws MVException
    {
    return this.readFromServer( all, isConnecting, null );
    }

  /**
   * Reads until "[MVSP001]" appears and returns the stripped body. During connect it can instead
   * return the raw text as soon as a banner or one of the expected prompts appears, because those
   * texts are not framed.
   */
  private String readFromServer( boolean all, boolean isConnecting, String[] expected ) throws MVException
    {
    String response = "";
    try
      {
      // Text left over from the previous call is discarded, including any bytes that call read
      // past its end marker.
      m_readBuffer.delete( 0, m_readBuffer.length() );

      // The read-ahead text from the client-id exchange is used only on connecting reads and is
      // cleared after its first use.
      if ( isConnecting && m_readAheadBuffer.length() > 0 )
        {
        response = m_readAheadBuffer.toString();

        clearReadAheadBuffer();

        m_readBuffer.append( response );
        }

      // Checked before the loop because the read-ahead text may already hold a complete reply, in
      // which case no socket read happens.
      boolean eod = m_readBuffer.indexOf( "[MVSP001]" ) != -1;

      while ( !eod )
        {
        int count;
        // With all false, exactly one byte is read per loop, so reading never passes the end
        // marker into bytes that belong to a later reply or a stream.
        if ( all )
          {
          // Asking for at least one byte makes read block until data arrives instead of spinning
          // when nothing is available.
          count = m_inputStream.available() > 0 ? m_inputStream.available() : 1;
          }
        else
          {
          count = 1;
          }

        // The chunk is capped at the buffer length, which is 64 KB, or more if next() has enlarged
        // the buffer.
        int chunk = m_buffer.length > count ? count : m_buffer.length;
        int readCount = m_inputStream.read( m_buffer, 0, chunk );

        // A negative count means the peer closed the connection before the end marker arrived.
        if ( readCount < 0 )
          {
          throw new MVException( Resources.getText( "io.error" ), MVErrors.SOCKET_IO_ERROR );
          }

        // Each chunk is decoded and appended right away, so the marker search below always sees
        // all text received so far.
        m_readBuffer.append( new String( m_buffer, 0, readCount, MVString.ENCODING ) );

        eod = m_readBuffer.indexOf( "[MVSP001]" ) != -1;

        // Only connecting reads check for banners and prompts after each chunk; ordinary replies
        // wait for the end marker.
        if ( isConnecting )
          {
          response = m_readBuffer.toString();

          if ( response.contains( "Welcome to the mvBase telnet server." ) || response.contains( "Welcome to the IBM UniVerse Telnet Server." ) )
            {
            return response;
            }

          if ( expected != null )
            {
            for ( int i = 0; i < expected.length; i++ )
              {
              if ( response.contains( expected[i] ) )
                {
                return m_readBuffer.toString();
                }
              }
            }

          }
        }

      // strip removes the framing and raises a server error when the reply carries the error
      // marker.
      return this.strip( m_readBuffer );

      }
    catch ( SocketTimeoutException e )
      {
      // Allow for certain connections to work despite this exception
      if ( isConnecting && response.contains( "Enter your user id" ) )
        {
        // During connect, a timeout after a prompt containing "Enter your user id" is treated as a
        // complete response.
        return response;
        }
      // Otherwise, release the Exception
      MVErrors.raiseServerError( "", m_readBuffer.toString() );
      // Any other timeout is handed to raiseServerError with the partial buffer as detail.
      return strip( m_readBuffer );
      }
    catch ( IOException e )
      {
      throw new MVException( e, Resources.getText( "io.exception" ), MVErrors.SOCKET_IO_ERROR );
      }
    }

  /* (non-Javadoc)
   * @see com.bramemex.mvapi.connector.MVConnector#next()
   */
  @Override
  public int next() throws MVException
    {
    // Item framing is one digit n, then n ASCII digits giving the length L, then L data bytes. For
    // example, "3", "120" and 120 bytes make next return 120, with the item in the first 120 bytes
    // of m_buffer. A header of "0" ends the stream and returns -1.
    if ( !m_bStreamOpen )
      { // no stream open
      return -1;
      }

    // readStream waits until it has the exact count, so a short header here means the socket
    // reached end of stream.
    if ( readStream( MVSPConnector.HEADER_SIZE ) != HEADER_SIZE )
      {
      throw new MVException( Resources.getText( "stream.item.header.read.error" ), MVErrors.STREAM_HEADER_READ_ERROR );
      }

    // A byte below '0' gives a negative size, which is reported together with up to 4 KB of
    // whatever the server sent.
    int size = m_buffer[0] - '0'; // 1 char first
    if ( size < 0 )
      { // no more items in the stream or something went wrong
      String msg;
      msg = Resources.getText( "stream.item.header.read.error" ) + " " + Resources.getText( "server.response" );
      msg += readStreamError();
      throw new MVException( msg, MVErrors.SERVER_ERROR );
      }

    // After the end header the server sends a framed reply, which is read and discarded here so
    // the next command starts with a clean socket.
    if ( size == 0 )
      { // end of stream
      readFromServer(); // just read response
      m_bStreamOpen = false;
      return -1;
      }

    if ( readStream( size ) != size )
      {
      String msg;
      msg = Resources.getText( "stream.item.header.read.error" ) + " " + Resources.getText( "server.response" );
      msg += readStreamError();
      throw new MVException( msg, MVErrors.STREAM_HEADER_READ_ERROR );
      }

    String header = "";
    try
      {
      header = new String( m_buffer, 0, size, MVString.ENCODING );
      size = Integer.parseInt( header );
      }
    catch ( NumberFormatException e )
      { // something we read was not an integer as expected
      String msg;
      msg = Resources.getText( "stream.item.header.read.error" ) + " " + Resources.getText( "server.response" ) + header;
      msg += readStreamError();
      throw new MVException( msg, MVErrors.STREAM_HEADER_READ_ERROR );
      }
    catch ( Exception e )
      {
      throw new MVException( e );
      }

    // The buffer only ever grows, so callers of getResult must use the size that next returned,
    // not the array length.
    if ( size > m_buffer.length )
      {
      m_buffer = new byte[size];
      }

    // The item overwrites the header bytes at the start of m_buffer.
    int r = readStream( size );

    if ( r < 0 || r != size )
      {
      throw new MVException( Resources.getText( "io.error" ) + " =  " + r, MVErrors.SOCKET_IO_ERROR );
      }
    else
      {
      return size;
      }

    }

  /* (non-Javadoc)
   * @see com.bramemex.mvapi.connector.MVConnector#getResult()
   */
  @Override
  public byte[] getResult()
    {
    // Returns the shared buffer itself; its contents are overwritten by the next read, and only
    // the first size bytes from the last next() belong to the current item.
    return m_buffer;
    }

  /**
   * Never throws; if reading the server output fails, a localised placeholder text is returned
   * instead.
   */
  private String readStreamError()
    {
    String result;

    try
      {
      result = getServerOutput( MVSPConnector.ERROR_BUFFER_READ_SIZE );
      }
    catch ( MVException e )
      {
      result = Resources.getText( "stream.read.error" );
      }

    return result;
    }

  /**
   * Reads without waiting, so it returns only what has already arrived, up to count bytes, and
   * returns an empty string when nothing is pending.
   */
  private String getServerOutput( int count ) throws MVException
    {

    String result = "";

    try
      {
      // The bytes are decoded from the start of m_buffer, which the call to readStream has just
      // filled.
      int size = readStream( count, false );

      if ( size > 0 )
        {
        result = new String( m_buffer, 0, size, MVString.ENCODING );
        }

      return result;
      }
    catch ( UnsupportedEncodingException e )
      {
      throw new MVException( e );
      }

    }

  /**
   * The waiting form blocks until exactly count bytes have arrived.
   */
  private int readStream( int count ) throws MVException
    {
    return this.readStream( count, true );
    }

  /**
   * Fills m_buffer from offset 0 with exactly count bytes, sleeping 1 ms between partial reads.
   * End of stream before count bytes throws ITEM_BYTE_COUNT_ERROR. The caller must keep count
   * within m_buffer's length.
   */
  private int readStream( int count, boolean wait ) throws MVException
    {
    int bytesRead = 0;

    try
      {
      // Without waiting, count is lowered to the bytes already available and may become 0; a read
      // of zero bytes returns at once, and the method then returns 0.
      if ( !wait )
        {
        if ( count > m_inputStream.available() )
          {
          count = m_inputStream.available();
          }
        }

      do
        {
        int remaining = count - bytesRead;
        int r = m_inputStream.read( m_buffer, bytesRead, remaining );

        // End of stream stops the loop, and the count check below turns the shortfall into an
        // exception.
        if ( r < 0 )
          {
          break;
          }
        bytesRead += r;
        if ( bytesRead < count )
          {
          // wait briefly for more input
          try
            {
            Thread.sleep( 1 );
            readms += 1;
            }
          catch ( InterruptedException e )
            {
            }
          }
        }
      while ( bytesRead < count );
      if ( bytesRead != count )
        {
        throw new MVException( Resources.getText( "resultset.rowsize" ), MVErrors.ITEM_BYTE_COUNT_ERROR );
        }
      else
        {
        return bytesRead;
        }
      }
    catch ( IOException e )
      {
      // The IOException is not attached as a cause, so only the error code and message reach the
      // caller.
      throw new MVException( Resources.getText( "io.exception" ), MVErrors.SOCKET_IO_ERROR );
      }

    }

  /**
   * Writes caller provided commands to the connection.
   * Each command is terminated with a <CR>.
   *
   * @param data caller provided controls and commands
   * @throws IOException
   */
  private void writeToServer( String data ) throws IOException
    {
    // The CR ends the command on the server side, which is why escape must remove raw CR and LF
    // from the data. The flush is required because the writer is buffered and the server answers
    // only once the line arrives.
    m_outputStreamWriter.write( this.escape( data ) + "\r" );
    m_outputStreamWriter.flush();
    }

  /**
   * Converts non-text characters to escape sequences using MVSP command set.
   *
   * If the server does not support escape characters, the unchanged string is
   * returned.
   * @param data
   * @return escaped string
   * @throws UnsupportedEncodingException
   */
  private String escape( String data ) throws UnsupportedEncodingException
    {
    // The flag is false until a version reply of 1.0.20 or later has been parsed, so the LOGON
    // line on a first connection is sent unescaped.
    if ( !m_isEscapeCharSupported )
      {
      return data;
      }

    if ( data.indexOf( "\n" ) == -1 && data.indexOf( "\r" ) == -1 && data.indexOf( "\u0010" ) == -1 )
      {
      return data;
      }

    // The three sequences are built together, so one null check covers all of them.
    if ( m_ESC_LF == null )
      {
      // init escape sequences from constants
      m_ESC_LF = new String( MVConstants.ESC_LF_SEQ, 0, MVConstants.ESC_LF_SEQ.length, MVString.ENCODING );
      m_ESC_CR = new String( MVConstants.ESC_CR_SEQ, 0, MVConstants.ESC_CR_SEQ.length, MVString.ENCODING );
      m_ESC_DLE = new String( MVConstants.ESC_DLE_SEQ, 0, MVConstants.ESC_DLE_SEQ.length, MVString.ENCODING );
      }

    // Each DLE, LF and CR in the data is replaced by its escape sequence, so the line sent
    // contains no raw line break that would end the command early.
    return data.replaceAll( "\u0010", m_ESC_DLE ).replaceAll( "\n", m_ESC_LF ).replaceAll( "\r", m_ESC_CR );
    }

  /*
   * Special connection requirements for mvBase.
   */
  private String connectMVBase( String response ) throws SocketTimeoutException, IOException, MVException
    {
    // Ensures the logon lines are sent at most once, the first time the server goes quiet before a
    // version reply has arrived.
    boolean loggedOn = false;
    // The banner text already read is kept, so a version reply that arrived in the same chunk is
    // still found.
    m_readBuffer.setLength( 0 );
    m_readBuffer.append( response );

    // Loops until the buffer holds a framed reply whose body starts with "MVSP VERSION"; each pass
    // reads at least one byte.
    while ( ( response = this.getConnectResponse() ).length() == 0 )
      {
      int available = m_inputStream.available();
      // writeToServer adds its own CR, so each "\r" sent here reaches the server as two CRs.
      if ( available == 0 && !loggedOn )
        {
        writeToServer( "\r" );
        writeToServer( "MVSP" );
        writeToServer( "\r" );
        writeToServer( "MVSP.MAIN" );
        loggedOn = true;
        try
          {
          Thread.sleep( 500 );
          }
        catch ( InterruptedException e )
          {
          }

        available = m_inputStream.available();
        }

      // Reading one byte when nothing is available blocks under the connect timeout, so a server
      // that never answers ends in SocketTimeoutException and openConnection reports
      // SERVER_CONNECT.
      if ( available == 0 )
        {
        available = 1;
        }

      int chunk = m_buffer.length > available ? available : m_buffer.length;
      int readCount = m_inputStream.read( m_buffer, 0, chunk );

      if ( readCount < 0 )
        {
        throw new MVException( Resources.getText( "io.error" ), MVErrors.SOCKET_IO_ERROR );
        }

      m_readBuffer.append( new String( m_buffer, 0, readCount, MVString.ENCODING ) );
      }

    // Returns only the body between the markers, the same shape that setConnectionProperties
    // expects on every connect path.
    return response;

    }

  /**
   * Returns "" until the buffer holds [MVSP000], one separator, a body, one separator and
   * [MVSP001], with the body starting with MVSP VERSION.
   */
  private String getConnectResponse()
    {
    int beg = m_readBuffer.indexOf( "[MVSP000]" );
    if ( beg == -1 )
      {
      return "";
      }

    // The added 1 skips the single separator character after the start marker.
    beg += "[MVSP000]".length() + 1;

    if ( beg > m_readBuffer.length() )
      {
      return "";
      }

    int end = m_readBuffer.indexOf( "[MVSP001]", beg );
    if ( end == -1 )
      {
      return "";
      }

    // end - 1 drops the separator character in front of the end marker.
    String response = m_readBuffer.substring( beg, end - 1 );

    if ( response != null && response.startsWith( "MVSP VERSION" ) )
      {
      return response;
      }
    else
      {
      return "";
      }

    }

  public String getHostName()
    {
    return m_hostName;
    }

  public int getPort()
    {
    return m_port;
    }

  /**
   * Rejects empty file or index names before closing any stream or sending a command; the reply
   * body is returned unparsed.
   */
  @Override
  public String root( String fileName, String indexName ) throws MVException
    {

    String result = "";

    try
      {
      if ( fileName == null || fileName.length() <= 0 || indexName == null || indexName.length() <= 0 )
        {
        throw new MVException( Resources.getText( "root.file.null" ), MVErrors.ROOT_FILE_NULL );
        }

      if ( !isConnected() )
        {
        throw new MVException( Resources.getText( "root.not.connected" ), MVErrors.NOT_CONNECTED );
        }

      closeStream();

      // File and index names travel as two attributes of a single ROOT line.
      writeToServer( "ROOT " + fileName + MVString.AM + indexName );

      result = readFromServer();
      }
    catch ( IOException e )
      {
      throw new MVException( e, Resources.getText( "io.exception" ), MVErrors.SOCKET_IO_ERROR );
      }

    return result;
    }

  @Override
  public String key( int index, String operator, String key, String itemId ) throws MVException
    {
    String result = "";

    try
      {
      if ( !isConnected() )
        {
        throw new MVException( Resources.getText( "root.not.connected" ), MVErrors.NOT_CONNECTED );
        }

      closeStream();

      // The index, operator, key and item id are sent as four attributes; the index is converted
      // to decimal text.
      writeToServer( "KEY " + index + MVString.AM + operator + MVString.AM + key + MVString.AM + itemId );

      result = readFromServer();
      }
    catch ( IOException e )
      {
      throw new MVException( e, Resources.getText( "io.exception" ), MVErrors.SOCKET_IO_ERROR );
      }

    return result;
    }

  @Override
  public void closeRoot( int index ) throws MVException
    {

    try
      {
      if ( !isConnected() )
        {
        throw new MVException( Resources.getText( "root.not.connected" ), MVErrors.NOT_CONNECTED );
        }

      closeStream();

      writeToServer( "CLOSEROOT " + index );

      // The reply is read only to keep request and reply paired; a server error marker in it still
      // throws.
      readFromServer();
      }
    catch ( IOException e )
      {
      throw new MVException( e, Resources.getText( "io.exception" ), MVErrors.SOCKET_IO_ERROR );
      }

    }

  /**
   * Body start follows "[MVSP000]", or "[MVSP999]" when there is no normal start, and "[MVSP500]"
   * overrides both; each start skips one separator character. The body ends one character before
   * "[MVSP001]". For example "[MVSP000]sHELLOs[MVSP001]" gives start 10 and end 15, and so
   * "HELLO".
   */
  private static String strip( CharSequence sequence ) throws MVException
    {
    String buffer = sequence.toString();

    int begEsc = buffer.indexOf( "[MVSP500]" );
    int beg = buffer.indexOf( "[MVSP000]" );
    int err = buffer.indexOf( "[MVSP999]" );
    int end = buffer.indexOf( "[MVSP001]" );

    int start = 0;
    if ( beg >= 0 )
      {
      start = beg + "[MVSP000]".length() + 1;
      }
    else if ( err >= 0 )
      {
      start = err + "[MVSP999]".length() + 1;
      }

    // escaped data start
    if ( begEsc >= 0 )
      {
      start = begEsc + "[MVSP500]".length() + 1;
      }

    // A missing end marker is logged and the end is set to 0.
    if ( end > 0 )
      {
      end = end - 1;
      }
    else
      { // incomplete data received
      Log.error( "MVSP protocol error: missing data end: " + buffer );
      end = 0;
      }

    // The body is cut before any escape is restored, so an escaped end marker inside the data is
    // never mistaken for the real one.
    String result = buffer.substring( start, end );

    if ( begEsc >= 0 )
      {
      // This needs to happen before the MVAPI Error processing to recover escape
      result = result.replace( "[MVSP@001]", "[MVSP001]" );
      }

    // The error marker is tested by position, so a reply carrying it always goes to
    // raiseServerError with both the body and the full raw text.
    if ( err != -1 )
      { // there was an error on the server side that we need to process
      MVErrors.raiseServerError( result, buffer );
      }

    return result;
    }

  /**
   * Does nothing when no socket exists, so it is harmless to call before openConnection or after
   * closeConnection.
   */
  @Override
  public void setSoTimeout( int milliseconds ) throws SocketException
    {
    if ( this.m_socket != null )
      {
      this.m_socket.setSoTimeout( milliseconds );
      }
    }

  private void setConnectionProperties( String connect ) throws MVException
    {
    //      0 2 0 3   M V S P   V E R S I O N   1   .   1   .   0   _   0   5   9   D   S   T   T   S R   S E R V E R   P   0   5   2   3   P O R T = P 0 5 2 3
    int pos = connect.indexOf( "MVSP VERSION" );
    // Text before "MVSP VERSION" is dropped; when the phrase is missing, the whole string is kept
    // and the checks below then decide whether it parses.
    if ( pos > 0 )
      {
      connect = connect.substring( pos );
      }

    // The whole reply is kept; getConnectionProperties later returns its third attribute.
    m_connectionProperties = connect;

    // MVSP VERSION 1.1.0_059DSTTS SERVER
    String[] arr = MVString.extract( connect, 1 ).split( " " );

    // The first attribute is split on single spaces; with "MVSP VERSION 1.1.0_059DSTTS" the third
    // word, "1.1.0_059DSTTS", becomes the version.
    if ( arr.length < 3 )
      {
      throw new MVException( "invalid connect response<1> " + connect );
      }

    m_serverVersion = arr[2];

    //  PORT=P0523 PLATFORM=UNIX   OPTIONS=C A L L C
    arr = MVString.extract( connect, 2 ).split( " " );
    // Splitting on single spaces turns runs of spaces into empty tokens, and those tokens count
    // toward the six required and shift the positions taken as port and platform.
    if ( arr.length < 6 )
      {
      throw new MVException( "invalid connect response<2> " + connect );
      }
    m_serverPort = arr[3];
    m_serverPlatform = arr[5];

    //    ENVIRONMENT=mvSE 6.4.01.2811
    m_serverEnvironment = MVString.extract( connect, 3 );

    // determine server version
    int[] version = new int[3];
    // Each pass reads the digits from last up to the first non-digit, then skips that one
    // separator character.
    int last = 0;
    pos = 0;
    for ( int i = 0; i < 3; ++i )
      {
      version[i] = 0;
      // Each number ends at its first non-digit: 1.5.0.0, 1.5.0 and 1.1.0_059DSTTS all work
      while ( pos < m_serverVersion.length() && Character.isDigit( m_serverVersion.charAt( pos ) ) )
        {
        ++pos;
        }
      // Tracing "1.1.0_059DSTTS" gives 1, 1 and 0, with the suffix after "_" ignored. A version
      // with fewer than three numeric parts makes this parse throw an unchecked exception.
      version[i] = Integer.parseInt( m_serverVersion.substring( last, pos ) );
      pos += 1;
      last = pos;
      }

    m_versionMajor = version[0];
    m_versionMinor = version[1];
    m_versionPatch = version[2];

    setSupportedFeatures();
    }

  /**
   * Thresholds: 1.0.20 enables escaping and FILE EXIST, 1.2 enables READV and WRITEV, 1.4 enables
   * transactions, and 1.5 enables query keywords. Version 1.1.0 thus gets only the first pair,
   * while any 2.x version gets all of them. Flags are only ever set true here.
   */
  private void setSupportedFeatures()
    {
    // 1.0.20 escape character feature is supported
    if ( ( m_versionMajor == 1 && ( ( m_versionMinor == 0 && m_versionPatch >= 20 ) || m_versionMinor >= 1 ) ) || m_versionMajor > 1 )
      {
      m_isEscapeCharSupported = true;
      m_isFileExistCmdSupported = true;
      }

    // 1.2 CMD FILE READV, FILE WRITEV, FILE READVU, FILE WRITEVU supported
    if ( ( m_versionMajor == 1 && m_versionMinor >= 2 ) || m_versionMajor > 1 )
      {
      m_isReadVWriteVSupported = true;
      }

    // 1.4 TRX support
    if ( ( m_versionMajor == 1 && m_versionMinor >= 4 ) || m_versionMajor > 1 )
      {
      m_isTransactionSupported = true;
      }

    // 1.5 query default options and query keywords supported
    if ( ( m_versionMajor == 1 && m_versionMinor >= 5 ) || m_versionMajor > 1 )
      {
      m_isQueryKeywordsSupported = true;
      }

    }

  private boolean logonUser( String user, String password, String clientId, String clientConnectionOptions ) throws MVException
    {
    try
      {
      boolean loggedOn = false;
      // The LOGON line carries eight attributes in this order: user, password, local OS user,
      // local host name, client id, the literal "Java", client version and connection options.
      String userInfo = user + MVString.AM + password;
      userInfo += MVString.AM + System.getProperty( "user.name" ); // local user name
      userInfo += MVString.AM + getLocalHostName(); // workstation name
      userInfo += MVString.AM + clientId;
      userInfo += MVString.AM + "Java";
      userInfo += MVString.AM + MVSPClientVersion();
      userInfo += MVString.AM + clientConnectionOptions;

      writeToServer( "LOGON " + userInfo );

      String response = readFromServer();

      // Any reply containing the success text counts, even when other text surrounds it.
      if ( response.indexOf( MVSP_LOGON_USER_RESPONSE ) != -1 )
        {
        loggedOn = true;
        }

      return loggedOn;
      }
    catch ( IOException e )
      {
      throw new MVException( e, Resources.getText( "io.exception" ), MVErrors.SOCKET_IO_ERROR );
      }
    }

  /**
   * Returns an empty host name and logs the error when the local host cannot be resolved, so the
   * logon still proceeds.
   */
  private static String getLocalHostName()
    {
    String hostname = "";
    try
      {
      hostname = InetAddress.getLocalHost().getHostName();
      }
    catch ( UnknownHostException e )
      {
      Log.error( Resources.getText( "network.getlocalhostname" ) + e.getMessage() );
      }

    return hostname;

    }

  public String getServerVersion()
    {
    return m_serverVersion;
    }

  public String getServerPlatform()
    {

    return m_serverPlatform;
    }

  public String getServerPort()
    {

    return m_serverPort;
    }

  public String getQueryOptions()
    {
    return m_queryOptions;
    }

  public void setQueryOptions( String options )
    {
    m_queryOptions = options;
    }

  /**
   * Only the third attribute of the stored reply is returned; it is the same value held in
   * m_serverEnvironment.
   */
  public String getConnectionProperties()
    {
    return MVString.extract( m_connectionProperties, 3 );
    }

  /**
   * mvCall depends on this value; it is passed to call unchanged.
   */
  public void setRuleModule( String rule )
    {
    this.m_ruleModule = rule;

    }

  public String getRuleModule()
    {
    return this.m_ruleModule;

    }

  /**
   * The parameters are sent as the data attribute of an ordinary call to the stored rule module.
   */
  public String mvCall( String RuleParams ) throws MVException
    {
    return this.call( this.m_ruleModule, RuleParams );
    }

  /**
   * These extract overloads parse locally without contacting the server, narrowing level by level:
   * attribute, then value, then subvalue.
   */
  public String extract( String dArray, int attrNum )
    {
    return this.extractCore( dArray, MVString.AM, attrNum );
    }

  public String extract( String dArray, int attrNum, int valNum )
    {
    String element = this.extractCore( dArray, MVString.AM, attrNum );

    element = this.extractCore( element, MVString.VM, valNum );

    return element;
    }

  public String extract( String dArray, int attrNum, int valNum, int subValNum )
    {

    String element = this.extractCore( dArray, MVString.AM, attrNum );

    element = this.extractCore( element, MVString.VM, valNum );

    return this.extractCore( element, MVString.SVM, subValNum );
    }

  /**
   * Positions are 1-based, and 0 or a negative position yields an empty string. String.split
   * treats delim as a regular expression and drops trailing empty elements, so a position past the
   * last non-empty element also yields an empty string.
   */
  private String extractCore( String dArray, String delim, int pos )
    {

    if ( pos <= 0 )
      {
      return "";
      }

    String[] elements = dArray.split( delim );

    int i = pos - 1; // point to the right element.

    if ( i < elements.length )
      {
      return elements[i];
      }
    else
      {
      return "";
      }
    }

  /**
   * Insert and replace pass 0 for the levels they do not address, and MVDynArray does the work on
   * a copy built from the string.
   */
  public String insert( String dArray, int attrNum, int valNum, int subValNum, String subValue )
    {
    return insertCore( dArray, attrNum, valNum, subValNum, subValue );
    }

  public String insert( String dArray, int attrNum, int valNum, String value )
    {
    return insertCore( dArray, attrNum, valNum, 0, value );
    }

  public String insert( String dArray, int attrNum, String attribute )
    {
    return insertCore( dArray, attrNum, 0, 0, attribute );
    }

  public String replace( String dArray, int attrNum, int valNum, int subValNum, String subValue )
    {
    return replaceCore( dArray, attrNum, valNum, subValNum, subValue );
    }

  public String replace( String dArray, int attrNum, int valNum, String value )
    {
    return replaceCore( dArray, attrNum, valNum, 0, value );
    }

  public String replace( String dArray, int attrNum, String attribute )
    {
    return replaceCore( dArray, attrNum, 0, 0, attribute );
    }

  private String insertCore( String dArray, int attrNum, int valNum, int subValNum, String insertString )
    {
    return new MVDynArray( dArray ).insert( attrNum, valNum, subValNum, insertString );
    }

  private String replaceCore( String dArray, int attrNum, int valNum, int subValNum, String insertString )
    {
    return new MVDynArray( dArray ).replace( attrNum, valNum, subValNum, insertString );
    }

  /**
   * Delegates to MVString.extract with a caller-chosen delimiter instead of the three mark
   * characters.
   */
  public String field( String dArray, String delim, int pos )
    {
    return MVString.extract( dArray, delim, pos );
    }

  public String delete( String dArray, int attrNum )
    {
    return deleteCore( dArray, attrNum, 0, 0 );
    }

  public String delete( String dArray, int attrNum, int valNum )
    {
    return deleteCore( dArray, attrNum, valNum, 0 );
    }

  public String delete( String dArray, int attrNum, int valNum, int subValNum )
    {
    return deleteCore( dArray, attrNum, valNum, subValNum );
    }

  /**
   * Deletes one attribute, value or subvalue by copying later characters down over it; a value or
   * subvalue of 0 means the whole enclosing element. The three delimiter characters are fixed
   * literals here. A position past the last existing delimiter returns the input unchanged.
   */
  private String deleteCore( String dArray, int attrNum, int valNum, int subValNum )
    {
    final char amChar = '\u00FE';
    final char vmChar = '\u00FD';
    final char svmChar = '\u00FC';

    // invalid positions yield an empty result
    if ( ( attrNum <= 0 ) || ( valNum < 0 ) || ( subValNum < 0 ) )
      {
      return "";
      }

    int inLen = dArray.length();
    char[] workArray = new char[inLen];
    dArray.getChars( 0, inLen, workArray, 0 );

    int outLen = 0;
    int attCount;
    int valCount;
    int subValCount;
    int srcIndex = 0;
    boolean firstElement = false;
    boolean sameDelimiter = false;

    // find place we need to copy from skipping over "others"
    attCount = 1;
    // Skipping attrNum - 1 attribute marks leaves srcIndex at the first character of the target
    // attribute.
    while ( ( attCount < attrNum ) && ( srcIndex < inLen ) )
      {
      if ( workArray[srcIndex] == amChar )
        {
        attCount++;
        }
      srcIndex++;
      }

    // if start of the attribute delimiter does not exist return the original
    // element as no changes
    if ( attCount < attrNum )
      {
      return dArray;
      }

    // outLen marks where the deleted element starts, and later characters are copied to this
    // point.
    outLen = srcIndex;

    // Value and subvalue searches continue from the attribute start, so value numbers count only
    // within the target attribute.
    if ( valNum != 0 )
      {
      valCount = 1;
      while ( ( valCount < valNum ) && ( srcIndex < inLen ) )
        {
        if ( workArray[srcIndex] == vmChar )
          {
          valCount++;
          }
        srcIndex++;
        }

      // if start of the value delimiter does not exist return the original
      // element as no changes
      if ( valCount < valNum )
        {
        return dArray;
        }

      outLen = srcIndex;

      // The subvalue search likewise counts only within the target value.
      if ( subValNum != 0 )
        {
        subValCount = 1;
        while ( ( subValCount < subValNum ) && ( srcIndex < inLen ) )
          {
          if ( workArray[srcIndex] == svmChar )
            {
            subValCount++;
            }
          srcIndex++;
          }

        // if start of the subvalue delimiter does not exist return the original
        // element as no changes
        if ( subValCount < subValNum )
          {
          return dArray;
          }

        outLen = srcIndex;

        // decide if we have identical or different delimiters
        while ( srcIndex < inLen )
          {
          // The scan stops at the end of the element. A following mark of the same level means
          // another sibling exists, while a higher-level mark ends the enclosing element.
          char test = workArray[srcIndex];
          if ( test == svmChar )
            {
            sameDelimiter = true;
            break;
            }
          else if ( ( test == vmChar ) || ( test == amChar ) )
            {
            break;
            }
          srcIndex++;
          }

        // The first element has no leading mark of its own, so removing it must take the mark
        // after it instead.
        if ( subValNum == 1 )
          {
          firstElement = true;
          }
        }
      else
        {
        // decide if we have identical or different delimiters
        while ( srcIndex < inLen )
          {
          char test = workArray[srcIndex];
          if ( test == vmChar )
            {
            sameDelimiter = true;
            break;
            }
          else if ( test == amChar )
            {
            break;
            }
          srcIndex++;
          }
        if ( valNum == 1 )
          {
          firstElement = true;
          }
        }
      }
    else
      {
      // decide if we have identical or different delimiters
      while ( srcIndex < inLen )
        {
        if ( workArray[srcIndex] == amChar )
          {
          sameDelimiter = true;
          break;
          }
        srcIndex++;
        }
      if ( attrNum == 1 )
        {
        firstElement = true;
        }
      }

    // For a first element, a following sibling's mark is skipped so that sibling becomes first.
    // With nothing after the element, the mark before it is removed, which for attribute 1 leaves
    // outLen at -1 and an empty result.
    if ( firstElement )
      {
      // When a first element ends at a higher-level mark, nothing extra is removed, so an empty
      // element remains in its place.
      if ( srcIndex < inLen )
        {
        if ( sameDelimiter )
          {
          srcIndex++;
          }
        }
      else
        {
        outLen--;
        }
      }
    else
      {
      // Any later element drops the mark in front of it. For example, deleting attribute 2 from
      // "A", "B", "C" (attribute marks between) moves outLen back to 1 and copies the mark and
      // "C", giving "A" and "C".
      outLen--;
      }

    // Copies the rest of the string down, starting from the terminator found by the scan, or past
    // it when it was skipped.
    while ( srcIndex < inLen )
      {
      workArray[outLen] = workArray[srcIndex];
      outLen++;
      srcIndex++;
      }

    // An empty or negative output length yields an empty string rather than a String built from a
    // negative count.
    if ( outLen <= 0 )
      {
      return "";
      }
    else
      {
      return new String( workArray, 0, outLen );
      }

    }

  /**
   * Counts exact char matches; an empty string returns 0 before any array is built.
   */
  public int count( String stringToSearch, char charToCount )
    {
    int inLen = stringToSearch.length();

    if ( inLen == 0 )
      {
      return 0;
      }

    char[] workArray = new char[inLen];
    stringToSearch.getChars( 0, inLen, workArray, 0 );

    int charCount = 0;
    for ( int i = 0; i < inLen; i++ )
      {
      if ( workArray[i] == charToCount )
        {
        charCount++;
        }
      }

    return charCount;
    }

  /**
   * Counts elements as delimiters plus one, for example 2 for "a,b" with ','; null or empty input
   * gives 0, not 1.
   */
  public int dCount( String dArray, char delim )
    {

    if ( dArray == null || dArray.length() == 0 )
      {
      return 0;
      }

    return this.count( dArray, delim ) + 1;
    }

  /**
   * Replaces every non-overlapping match, scanning left to right. An empty search string returns
   * the input unchanged.
   */
  public String swap( String array, String oldStr, String newStr )
    {

    int oldLen = oldStr.length();

    if ( oldLen == 0 )
      {
      return array;
      }

    int newLen = newStr.length();

    // if newLen is bigger than oldLen then there is no point in doing this
    // swap in place so we make another call to a method that will not do
    // the swap in place
    if ( newLen > oldLen )
      {
      // A longer replacement cannot be written over the input in place, so swapLongWay builds a
      // new array instead.
      return this.swapLongWay( array, oldStr, newStr );
      }

    int arrayLen = array.length();

    char[] workArray = new char[arrayLen];
    array.getChars( 0, arrayLen, workArray, 0 );

    char[] oldArray = new char[oldLen];
    oldStr.getChars( 0, oldLen, oldArray, 0 );

    char[] newArray = new char[newLen];
    newStr.getChars( 0, newLen, newArray, 0 );

    int outLen = 0;
    int current = 0;
    int oldPtr;
    int newPtr;
    int testPtr;

    boolean match;
    boolean shrinking = false;
    // With equal lengths, matches are overwritten where they stand and nothing moves; with a
    // shorter replacement, every later character shifts left.
    boolean willShrink = ( newLen < oldLen );

    while ( current < arrayLen )
      {
      match = false;

      if ( workArray[current] == oldArray[0] )
        {
        oldPtr = 1;
        testPtr = current + 1;
        match = true;
        while ( oldPtr < oldLen )
          {
          if ( testPtr >= arrayLen || oldArray[oldPtr] != workArray[testPtr] )
            {
            match = false;
            break;
            }
          oldPtr++;
          testPtr++;
          }
        }

      // if we have a match we overlay our new string at the
      // current "output" location
      if ( match )
        {
        // Until shrinking starts, the output position is simply the match position; with equal
        // lengths this stays true for every match.
        if ( !shrinking )
          {
          // this is the first time we are had a match
          // so we are going to mark where the first match
          // occurs
          outLen = current;
          }
        // For "aXbXc" with "X" swapped for "", the first match sets outLen to 1. 'b' moves to
        // index 1, the second match writes nothing and 'c' moves to index 2, giving "abc".
        shrinking = willShrink;

        for ( newPtr = 0; newPtr < newLen; newPtr++ )
          {
          workArray[outLen] = newArray[newPtr];
          outLen++;
          }

        current += oldLen;

        // we have made the swap now bump to new location
        continue;
        }

      // we do not have a match bump the input and output
      // if we have started shrinking
      if ( shrinking )
        {
        // Characters are copied only after the first shrinking match; before it they are already
        // in place.
        workArray[outLen] = workArray[current];
        outLen++;
        }

      current++;
      }

    // Equal-length swaps keep the original length, and shrinking swaps end at outLen.
    if ( shrinking )
      {
      return new String( workArray, 0, outLen );
      }
    else
      {
      return new String( workArray, 0, arrayLen );
      }
    }

  /**
   * Works in two passes. The first counts matches, so the output can be sized as arrayLen +
   * (newLen - oldLen) × count; the second copies into it. For example "aXb" with "X" swapped for
   * "YY" allocates 4 chars and gives "aYYb".
   */
  private String swapLongWay( String array, String oldStr, String newStr )
    {

    // newLen must be > oldLen
    int oldLen = oldStr.length();
    int newLen = newStr.length();
    int arrayLen = array.length();

    char[] workArray = new char[arrayLen];
    array.getChars( 0, arrayLen, workArray, 0 );

    char[] oldArray = new char[oldLen];
    oldStr.getChars( 0, oldLen, oldArray, 0 );

    char[] newArray = new char[newLen];
    newStr.getChars( 0, newLen, newArray, 0 );

    char[] outArray;
    int outLen = 0;
    int current = 0;
    int oldPtr;
    int newPtr;
    int testPtr;

    boolean match;

    // The count uses the same left-to-right, non-overlapping matching as the copy pass, so the
    // allocated size always fits.
    int instanceCtr = 0;
    while ( current < arrayLen )
      {
      match = false;

      if ( workArray[current] == oldArray[0] )
        {
        oldPtr = 1;
        testPtr = current + 1;
        match = true;
        while ( oldPtr < oldLen )
          {
          if ( testPtr >= arrayLen || oldArray[oldPtr] != workArray[testPtr] )
            {
            match = false;
            break;
            }
          oldPtr++;
          testPtr++;
          }
        }

      if ( match )
        {
        instanceCtr++;
        current += oldLen;
        continue;
        }

      current++;
      }

    // With no matches the input string is returned as is, without a second pass.
    if ( instanceCtr == 0 )
      {
      return array;
      }

    outArray = new char[arrayLen + ( newLen - oldLen ) * instanceCtr];

    current = 0;
    outLen = 0;

    while ( current < arrayLen )
      {
      match = false;

      if ( workArray[current] == oldArray[0] )
        {
        oldPtr = 1;
        testPtr = current + 1;
        match = true;
        while ( oldPtr < oldLen )
          {
          if ( testPtr >= arrayLen || oldArray[oldPtr] != workArray[testPtr] )
            {
            match = false;
            break;
            }
          oldPtr++;
          testPtr++;
          }
        }

      // if we have a match we overlay our new string at the
      // current "output" location
      if ( match )
        {

        for ( newPtr = 0; newPtr < newLen; newPtr++ )
          {
          outArray[outLen] = newArray[newPtr];
          outLen++;
          }

        current += oldLen;

        // we have made the swap now bump to new location
        continue;
        }

      outArray[outLen] = workArray[current];
      outLen++;

      current++;
      }

    return new String( outArray, 0, outLen );
    }

  /**
   * Status of the last fileCore call. It is 0 on success, the server's code or the MVException
   * code on failure, and 1 when the command could not be written.
   */
  private int m_fileResultCode = 0;
  /**
   * True when no select list is active or the last READNEXT reported the end of the list.
   */
  private boolean m_fileEol = true;
  /**
   * Holds the failure text from the last failed file call; a successful call leaves the previous
   * text in place.
   */
  private String m_fileError = "";

  public int getFileStatusCode()
    {
    return m_fileResultCode;
    }

  public boolean getEol()
    {
    return m_fileEol;
    }

  public String getFileStatusMessage()
    {
    return m_fileError;
    }

  /**
   * Each file method sends "FILE", the operation, then path and item id as attributes, and returns
   * the reply after its status attribute. Errors are recorded in the status fields instead of
   * being thrown.
   */
  public String fileRead( String path, String itemId )
    {
    return this.fileCore( "READ", path, itemId );
    }

  public String fileReadU( String path, String itemId )
    {
    return this.fileCore( "READU", path, itemId );
    }

  /**
   * Returns true whatever the status; the outcome is only visible through getFileStatusCode.
   */
  public boolean fileCacheRelease( String path )
    {
    this.fileCore( "CACHERELEASE", path, "" );
    return true;
    }

  /**
   * The attribute number is sent as a fourth attribute; on servers older than 1.2 the method
   * throws instead of sending anything.
   */
  public String fileReadV( String path, String itemId, int attribute ) throws MVException
    {
    if ( m_isReadVWriteVSupported )
      {
      return this.fileCore( "READV", path, itemId, attribute );
      }

    throw new MVException( Resources.getText( "feature.readwritev.notsupported" ) + " " + m_serverVersion );
    }

  public String fileReadVU( String path, String itemId, int attribute ) throws MVException
    {
    if ( m_isReadVWriteVSupported )
      {
      return this.fileCore( "READVU", path, itemId, attribute );
      }

    throw new MVException( Resources.getText( "feature.readwritev.notsupported" ) + " " + m_serverVersion );
    }

  public String fileDelete( String path, String itemId )
    {
    return this.fileCore( "DELETE", path, itemId );
    }

  public String fileRelease( String path, String itemId )
    {
    return this.fileCore( "RELEASE", path, itemId );
    }

  /**
   * Item id and body joined by an attribute mark become the third and later attributes of the FILE
   * command.
   */
  public String fileWrite( String path, String itemId, String itemBody )
    {
    return this.fileCore( "WRITE", path, itemId + MVString.AM + itemBody );
    }

  public String fileWriteU( String path, String itemId, String itemBody )
    {
    return this.fileCore( "WRITEU", path, itemId + MVString.AM + itemBody );
    }

  public String fileWriteV( String path, String itemId, String attributeBody, int attribute ) throws MVException
    {
    if ( m_isReadVWriteVSupported )
      {
      return this.fileCore( "WRITEV", path, itemId + MVString.AM + attributeBody, attribute );
      }

    throw new MVException( Resources.getText( "feature.readwritev.notsupported" ) + " " + m_serverVersion );
    }

  public String fileWriteVU( String path, String itemId, String attributeBody, int attribute ) throws MVException
    {
    if ( m_isReadVWriteVSupported )
      {
      return this.fileCore( "WRITEVU", path, itemId + MVString.AM + attributeBody, attribute );
      }

    throw new MVException( Resources.getText( "feature.readwritev.notsupported" ) + " " + m_serverVersion );
    }

  /**
   * A status of 0 opens the local list state, and any other status leaves it marked finished.
   */
  public boolean fileSelect( String path )
    {
    this.fileCore( "SELECT", path, "" );
    if ( m_fileResultCode == 0 )
      {
      m_fileEol = false;
      return true;
      }

    m_fileEol = true;
    return false;
    }

  /**
   * Uses an empty path and item id, so it reads from the list opened by the last fileSelect.
   */
  public String fileReadNext()
    {
    String result = this.fileCore( "READNEXT", "", "" );
    // Only status 1 ends the list. fileCore also uses 1 when the command cannot be written, so
    // that failure ends the list too, while any other error code leaves it open.
    if ( m_fileResultCode == 1 )
      {
      m_fileEol = true;
      }
    else
      {
      m_fileEol = false;
      }

    return result;
    }

  public String getServerEnvironment()
    {
    return m_serverEnvironment;
    }

  /**
   * @return True if connected server supports FILE EXIST command else false.
   */
  public boolean isFileExistCmdSupported()
    {

    return m_isFileExistCmdSupported;
    }

  public boolean isQueryKeywordsSupported()
    {

    return m_isQueryKeywordsSupported;
    }

  /**
   * Sent as the seventh logon attribute; if the property is missing, string concatenation sends
   * the text "null".
   */
  public String MVSPClientVersion()
    {
    return MVConstants.API_PROPERTIES.getProperty( "version" );

    }

  /**
   * All transaction methods need a server of version 1.4 or later and return true whenever the
   * reply carries no server error.
   */
  @Override
  public boolean transactionBegin() throws MVException
    {
    return transactionCore( "TRANSACTION BEGIN" );
    }

  @Override
  public boolean transactionCommit() throws MVException
    {
    return transactionCore( "TRANSACTION COMMIT" );
    }

  @Override
  public boolean transactionRollback() throws MVException
    {

    return transactionCore( "TRANSACTION ROLLBACK" );
    }

  public Object getBaseConnector()
    {
    return this;
    }

  @Override
  public boolean transactionStatus()
    {
    // Any MVException, including an unsupported server, reads as false, so false does not tell
    // those cases apart.
    boolean result = false;
    try
      {
      result = transactionCore( "TRANSACTION STATUS" );
      }
    catch ( MVException e )
      {
      result = false;
      }
    return result;
    }

  /**
   * -99 marks "no attribute number", so the four-part command is sent without a fourth attribute.
   */
  private String fileCore( String cmd, String path, String itemId )
    {
    return this.fileCore( cmd, path, itemId, -99 );
    }

  private String fileCore( String cmd, String path, String itemId, int attribute )
    {
    try
      {
      // Both closeStream and the write sit inside the same try, so only the write can raise the
      // IOException caught below.
      closeStream();

      String sCmd = "FILE " + cmd + MVString.AM + path + MVString.AM + itemId;
      // Any attribute other than -99 is appended, including 0 and negative numbers.
      if ( attribute != -99 )
        {
        sCmd += MVString.AM + attribute;
        }
      writeToServer( sCmd );
      }
    catch ( IOException e )
      {
      // A write failure is recorded as status 1 with the exception message, and no read is
      // attempted.
      m_fileResultCode = 1;
      m_fileError = e.getMessage();
      return "";
      }

    String response;
    try
      {
      response = readFromServer();
      }
    catch ( MVException e )
      {
      // Server error markers and timeouts reach here as MVException, and their code and message
      // become the file status.
      m_fileError = e.getErrorMessage();
      m_fileResultCode = e.getErrorCode();
      return "";
      }

    // Debug output is printed only when the MVSP-DEBUG system property was true at connect time.
    if ( m_isDebugging )
      {
      System.out.println( "************ DEBUG ************ " );
      System.out.println( "cmd: " + cmd );
      System.out.println( "path:" + path );
      System.out.println( "itemId: " + itemId );
      System.out.println( "attribute: " + attribute );
      System.out.println( "response:" + response );
      }

    // The reply is parsed locally: attribute 1 must be an integer status, or parseInt throws an
    // unchecked NumberFormatException. For "0", "X", "Y" separated by attribute marks, the call
    // returns "X" and "Y" with the mark between them.
    m_fileResultCode = Integer.parseInt( extract( response, 1 ) );

    // On a non-zero status the rest of the reply becomes the error text and the caller receives an
    // empty string.
    if ( m_fileResultCode != 0 )
      {
      m_fileError = delete( response, 1 );
      return "";
      }
    else
      {
      return delete( response, 1 );
      }

    }

  private boolean transactionCore( String operation ) throws MVException
    {
    // The support check comes before closeStream, so an unsupported server leaves any open stream
    // untouched.
    if ( !m_isTransactionSupported )
      {
      throw new MVException( Resources.getText( "trx.not.supported" ), MVErrors.TRX_NOT_SUPPORTED );
      }

    try
      {
      closeStream();

      writeToServer( operation );
      // The reply is discarded; only a server error marker in it matters, and that reaches the
      // caller as an MVException.
      this.readFromServer();
      }
    catch ( IOException e )
      {
      Log.log( e.getMessage() );
      throw new MVException( Resources.getText( "network.connection.error" ), MVErrors.CONNECTION_ERROR );
      }

    return true;
    }

  // **************************************************************************
  // utility functions for m_netClientId ( network client id )
  // **************************************************************************
  private boolean getClientIdRequest() throws IOException
    {
    // The read-ahead buffer is passed so that text received during the exchange can be used later
    // by the first connecting read.
    return MVIPHelper.getClientIdRequest( m_socket, m_readAheadBuffer );
    }

  private void sendClientIdResponse() throws IOException
    {

    // Sends nothing without an enterprise licence or when the built id is null or empty.
    if ( m_isEntLic )
      {
      if ( m_netClientId != null && m_netClientId.length > 0 )
        {
        MVIPHelper.sendClientIdResponse( m_socket, m_netClientId, m_isSSL);
        }
      }

    }

  /**
   * Runs before any client-id exchange, because sendClientIdResponse checks the buffer this method
   * fills.
   */
  private void buildClientId()
    {
    // Allocate the buffer and fill in the client id
    m_netClientId = new byte[ NET_CLIENT_ID_BUFFER_SIZE ];
    // The helper receives the open socket and the buffer's capacity, and its return value is kept
    // as the id size.
    m_netClientIdSize = MVIPHelper.BuildClientId2( m_socket, m_netClientId, m_netClientId.length );
    }

  private void clearReadAheadBuffer()
    {
    this.m_readAheadBuffer.delete( 0, this.m_readAheadBuffer.length() );
    }
  }
