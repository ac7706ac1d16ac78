/*
 * Exercises the driver, connection, pool and data-source entry points with no server listening, so
 * every check is either an argument check or a refused connection. The connection cases build a
 * URL or Properties and read the code of the MVException raised. The pool cases check the codes of
 * PoolException, and the data source case restores the settings it changes.
 */
package com.bramemex.mvapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bramemex.mvapi.connector.MultivalueDataSource;
import com.bramemex.mvapi.exceptions.MVException;
import com.rdta.error.PoolException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Properties;
import org.junit.jupiter.api.Test;

/**
 * Tests the core API jobs that need no server: MVDriver's URL check and version, the connection
 * errors raised before or without a server (1000, 1001, 1006), MVConnectionPool's parameter
 * checks (2000, 2001) and MultivalueDataSource's unsupported forms and settings.
 */
class ServerlessTest {

    private static int connectCode(String url, Properties props) {
        return assertThrows(MVException.class, () -> new MVConnection(url, props)).getErrorCode();
    }

    @Test
    void driverAcceptsMvUrlsAndReportsTheShippedVersion() throws Exception {
        MVDriver driver = new MVDriver();
        assertTrue(driver.acceptsURL("jdbc:mv:d3:localhost:9000"));
        assertFalse(driver.acceptsURL("jdbc:odbc:d3"));
        // A null URL is refused with false rather than an exception.
        assertFalse(driver.acceptsURL(null));

        Properties shipped = new Properties();
        // The version file sits beside MVDriver's class. The prefix keeps its trailing dot, so
        // major.minor 1.1 cannot match a version 1.10.x.
        try (InputStream in = MVDriver.class.getResourceAsStream("mvapi.properties")) {
            shipped.load(in);
        }
        String version = driver.getMajorVersion() + "." + driver.getMinorVersion() + ".";
        assertTrue(shipped.getProperty("version").startsWith(version), version);
    }

    @Test
    void connectionFailsWithoutServerWithItsCode() throws Exception {
        // A URL without a port, or with a port that is not a number, raises 1000.
        assertEquals(1000, connectCode("jdbc:mv:d3:host", new Properties()));
        assertEquals(1000, connectCode("jdbc:mv:d3:host:port", new Properties()));

        Properties deferred = new Properties();
        // With deferredConnect the constructor does not connect, so it succeeds with nothing on
        // 9000; the first execute then raises 1001.
        deferred.setProperty("deferredConnect", "true");
        MVConnection connection = new MVConnection("jdbc:mv:d3:localhost:9000", deferred);
        assertEquals(1001, assertThrows(MVException.class, () -> connection.execute("X")).getErrorCode());

        int port;
        // Binding port 0 on loopback and closing the socket at once gives a port with nothing
        // listening, so the connection attempt is refused with 1006.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        assertEquals(1006, connectCode("jdbc:mv:d3:127.0.0.1:" + port, new Properties()));
    }

    @Test
    void poolRejectsInvalidParametersAndASecondOpen() throws PoolException {
        MVConnectionPool pool = new MVConnectionPool();
        assertEquals("2001", assertThrows(PoolException.class,
            () -> pool.openPool("", 9000, "dm", "", "", "", false, 0, 1)).getCode());
        assertEquals("2001", assertThrows(PoolException.class,
            () -> pool.openPool("localhost", 9000, "dm", "", "", "", false, 2, 1)).getCode());

        pool.openPool("localhost", 9000, "dm", "", "", "", false, 0, 1);
        // Opening a pool that is already open raises 2000; closePool ends it.
        assertEquals("2000", assertThrows(PoolException.class,
            () -> pool.openPool("localhost", 9000, "dm", "", "", "", false, 0, 1)).getCode());
        pool.closePool();
    }

    @Test
    void dataSourceRefusesUnsupportedFormsAndKeepsSettings() throws Exception {
        // Settings are reset in the finally block, so later users of this instance see a null log
        // writer and a timeout of 0.
        MultivalueDataSource ds = MultivalueDataSource.getInstance();
        assertThrows(UnsupportedOperationException.class, ds::getConnection);
        assertThrows(UnsupportedOperationException.class, () -> ds.getConnection("dm", ""));

        PrintWriter writer = new PrintWriter(new StringWriter());
        ds.setLogWriter(writer);
        ds.setLoginTimeout(7);
        try {
            assertSame(writer, ds.getLogWriter());
            assertEquals(7, ds.getLoginTimeout());
        } finally {
            ds.setLogWriter(null);
            ds.setLoginTimeout(0);
        }
    }
}
