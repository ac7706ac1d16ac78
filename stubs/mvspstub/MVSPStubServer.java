/*
 * Stand-in for an MVSP database server: no such server can be had here, so mvspstub answers
 * MVSPConnector itself, speaking the MVSP protocol exactly as MVSPConnector speaks it. It keeps
 * real state from what its clients send (no canned answers): users, accounts and files come from
 * a plain data file (MVDEMO.txt), and writes, locks, enabled accounts, select lists, index roots
 * and transactions live in memory for the life of the server. This file is the server: it listens
 * on loopback and runs a session (MVSPSession) per client on its own thread. What each command
 * does is described in MVSPSession, the query language in MVQuery, the data file in MVDatabase.
 * Connection variants: it can serve TLS with the self-signed key in stubs/tls, and greet with
 * either telnet text MVSPConnector.openConnection recognises instead of the MVSP VERSION reply;
 * the client-id exchange of enterprise-licence clients is always answered (see MVSPSession).
 */
package mvspstub;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * A stand-in MVSP server on 127.0.0.1.
 * <pre>
 * MVSPStubServer server = new MVSPStubServer(0, "1.5.0.0");
 * int port = server.start();
 * ... new MVConnection("localhost", port, "dm", "") ...
 * server.close();
 * </pre>
 * The version is what the greeting reports. It must start with three dotted numbers, the third
 * ending at its first non-digit, such as "1.5.0.0", "1.5.0" or "1.1.0_059DSTTS", as
 * MVSPConnector reads them; the client turns features on from it (escapes 1.0.20, READV/WRITEV
 * 1.2, transactions 1.4, query keywords 1.5) and this server answers the matching commands only
 * from those versions on.
 * <p>
 * The data file is the system property {@value #DATA_PROPERTY}, by default
 * {@value #DEFAULT_DATA} relative to the working directory; each server loads its own copy.
 * <p>
 * Before start, {@link #tls(boolean)} makes it serve TLS only, with the PKCS12 key
 * {@value #DEFAULT_KEY_STORE} (system property {@value #KEY_STORE_PROPERTY}, password
 * {@value #KEY_STORE_PASSWORD}); clients trust it through javax.net.ssl.trustStore set to that
 * file. {@link #greeting(Greeting)} (at any time, for later connections) picks the greeting.
 */
public class MVSPStubServer implements Closeable {

	/** The version that turns on every feature. */
	public static final String DEFAULT_VERSION = "1.5.0.0";
	/** The port main uses when none is given. */
	public static final int DEFAULT_PORT = 9000;
	/** System property naming the data file. */
	public static final String DATA_PROPERTY = "mvsp.data";
	/** The data file used when {@value #DATA_PROPERTY} is not set. */
	public static final String DEFAULT_DATA = "stubs/mvspstub/MVDEMO.txt";
	/** System property naming the TLS key store. */
	public static final String KEY_STORE_PROPERTY = "mvsp.keystore";
	/** The TLS key store used when {@value #KEY_STORE_PROPERTY} is not set, and its password. */
	public static final String DEFAULT_KEY_STORE = "stubs/tls/mvspstub.p12", KEY_STORE_PASSWORD = "mvspstub";

	/**
	 * What a session answers the client's first line with: the framed MVSP VERSION reply, or a
	 * telnet greeting MVSPConnector.openConnection recognises, followed by the telnet login that
	 * MVSPConnector then types (described in MVSPSession) and at its end the MVSP VERSION reply.
	 */
	public enum Greeting {
		MVSP(""), MVBASE("Welcome to the mvBase telnet server."), UNIVERSE("Welcome to the IBM UniVerse Telnet Server.");

		/** The greeting text. */
		public final String m_text;

		Greeting(String text) {
			m_text = text;
		}
	}

	private final int m_requestedPort;
	private final String m_version;
	private final int[] m_versionNumbers = new int[3];
	private final Path m_dataFile;
	private final Set<MVSPSession> m_sessions = ConcurrentHashMap.newKeySet();
	private final AtomicInteger m_sessionCount = new AtomicInteger();
	private MVDatabase m_database;
	private ServerSocket m_serverSocket;
	private Thread m_acceptThread;
	private volatile boolean m_closed;
	private volatile boolean m_tls;
	private volatile Greeting m_greeting = Greeting.MVSP;

	/** A server with the default version; port 0 means any free port. */
	public MVSPStubServer(int port) {
		this(port, DEFAULT_VERSION);
	}

	/** A server on the data file the system property names; port 0 means any free port. */
	public MVSPStubServer(int port, String version) {
		this(port, version, Path.of(System.getProperty(DATA_PROPERTY, DEFAULT_DATA)));
	}

	/**
	 * @param port the port, 0 for any free one
	 * @param version the version the greeting reports, such as "1.5.0.0"
	 * @param dataFile the data file to load at start
	 * @throws IllegalArgumentException if the version does not start with three dotted numbers
	 */
	public MVSPStubServer(int port, String version, Path dataFile) {
		if (version == null || !version.matches("\\d{1,9}\\.\\d{1,9}\\.\\d{1,9}(\\D.*)?")) {
			throw new IllegalArgumentException("version must look like 1.5.0.0 or 1.1.0_059DSTTS: " + version);
		}
		String[] numbers = version.split("\\D", 4);
		Arrays.setAll(m_versionNumbers, i -> Integer.parseInt(numbers[i]));
		m_requestedPort = port;
		m_version = version;
		m_dataFile = dataFile;
	}

	/**
	 * Loads the data file, binds 127.0.0.1 and accepts clients on a background daemon thread.
	 *
	 * @return the port bound
	 * @throws IOException if the data file cannot be read or the port cannot be bound
	 */
	public synchronized int start() throws IOException {
		if (m_serverSocket != null) {
			return getPort();
		}
		m_database = MVDatabase.load(m_dataFile);
		ServerSocket serverSocket = m_tls ? tlsContext().getServerSocketFactory().createServerSocket() : new ServerSocket();
		serverSocket.setReuseAddress(true);
		serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), m_requestedPort));
		m_serverSocket = serverSocket;
		m_acceptThread = new Thread(this::acceptClients, "mvsp-stub-accept-" + getPort());
		m_acceptThread.setDaemon(true);
		m_acceptThread.start();
		return getPort();
	}

	/** @return a TLS context holding the key of the key store */
	private static SSLContext tlsContext() throws IOException {
		char[] password = KEY_STORE_PASSWORD.toCharArray();
		try (var in = Files.newInputStream(Path.of(System.getProperty(KEY_STORE_PROPERTY, DEFAULT_KEY_STORE)))) {
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			keyStore.load(in, password);
			KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keys.init(keyStore, password);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(keys.getKeyManagers(), null, null);
			return context;
		} catch (GeneralSecurityException e) {
			throw new IOException("cannot load the TLS key: " + e, e);
		}
	}

	/** Accepts clients until the server is closed, each session on its own daemon thread. */
	private void acceptClients() {
		while (!m_closed) {
			try {
				Socket socket = m_serverSocket.accept();
				MVSPSession session = new MVSPSession(this, socket, m_sessionCount.incrementAndGet());
				m_sessions.add(session);
				if (m_closed) {
					session.close();
				}
				Thread thread = new Thread(session, "mvsp-stub-session-" + m_sessionCount.get());
				thread.setDaemon(true);
				thread.start();
			} catch (IOException e) {
				if (m_closed) {
					return;
				}
			}
		}
	}

	/**
	 * Stops accepting and closes every session's connection. On return the port refuses
	 * connections: the JDK finishes closing a listening socket only once the thread blocked in
	 * accept has woken, so this waits for that thread.
	 */
	@Override
	public synchronized void close() {
		m_closed = true;
		try {
			if (m_serverSocket != null) {
				m_serverSocket.close();
			}
			if (m_acceptThread != null && m_acceptThread != Thread.currentThread()) {
				m_acceptThread.join(5000);
			}
		} catch (IOException e) {
			// closing anyway
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		m_sessions.forEach(MVSPSession::close);
	}

	/** @return the port bound, or the port asked for before start */
	public int getPort() {
		return m_serverSocket == null ? m_requestedPort : m_serverSocket.getLocalPort();
	}

	/** Serves TLS (true) or plain connections; call before start. @return this server */
	public MVSPStubServer tls(boolean tls) {
		m_tls = tls;
		return this;
	}

	/** Sets the greeting of later connections. @return this server */
	public MVSPStubServer greeting(Greeting greeting) {
		m_greeting = greeting;
		return this;
	}

	/** @return the greeting of new connections */
	Greeting greeting() {
		return m_greeting;
	}

	/** @return the version the greeting reports */
	public String getVersion() {
		return m_version;
	}

	/** @return true if this server's version is at least major.minor.patch */
	boolean supports(int major, int minor, int patch) {
		return Arrays.compare(m_versionNumbers, new int[] { major, minor, patch }) >= 0;
	}

	/** @return the database the sessions share */
	MVDatabase database() {
		return m_database;
	}

	/** Called by a session as it ends. */
	void sessionEnded(MVSPSession session) {
		m_sessions.remove(session);
	}

	/**
	 * Runs a server until the process is killed.
	 *
	 * @param args [port (default 9000) [version (default 1.5.0.0) [tls] [mvbase|universe]]]: tls
	 *        serves TLS, mvbase or universe greets with that telnet greeting
	 */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		MVSPStubServer server = new MVSPStubServer(port, args.length > 1 ? args[1] : DEFAULT_VERSION);
		for (int i = 2; i < args.length; i++) {
			if (args[i].equalsIgnoreCase("tls")) {
				server.tls(true);
			} else {
				server.greeting(Greeting.valueOf(args[i].toUpperCase(Locale.ROOT)));
			}
		}
		server.start();
		System.out.println("MVSP stand-in server " + server.getVersion() + " listening on 127.0.0.1:" + server.getPort()
				+ (server.m_tls ? " (TLS)" : "") + " greeting " + server.m_greeting + " with data "
				+ server.m_dataFile.toAbsolutePath());
		server.m_acceptThread.join();
	}
}
