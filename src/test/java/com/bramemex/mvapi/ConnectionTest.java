/*
 * The read-only checks share one connection opened by URL with the dm() properties, while each
 * test that closes, resets, defers or needs another server version opens its own connection and
 * closes it in a finally block so no session stays open. Tests that need a given version start
 * their own MVSPStubServer with that version string, passing 0 as the port and connecting to the
 * port start() returns. Failing calls are compared by MVException error code, and dynamic-array
 * inputs and expected values both go through mv so the two sides use the same marks.
 */
package com.bramemex.mvapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bramemex.mvapi.exceptions.MVException;
import java.io.InputStream;
import java.util.Properties;
import mvspstub.MVSPStubServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/**
 * Tests opening a session against the stand-in server (by URL, by host and port, deferred), the
 * server facts and feature flags read from its greeting, a refused logon, the session's life
 * (ping, close, reset) and the connection's dynamic-array functions. In the literals, ^ stands
 * for the attribute mark, ] for the value mark and } for the sub-value mark.
 */
class ConnectionTest extends ServerBase {

    private static MVConnection s_connection;

    @BeforeAll
    static void open() throws MVException {
        s_connection = new MVConnection(url(), dm());
    }

    @AfterAll
    static void closeConnection() throws MVException {
        s_connection.close();
    }

    private static String mv(String s) {
        return s.replace('^', '\u00fe').replace(']', '\u00fd').replace('}', '\u00fc');
    }

    /**
     * Returns the error code of the MVException the call must throw; the test fails if it throws
     * nothing or throws another type.
     */
    private static int code(Executable call) {
        return assertThrows(MVException.class, call).getErrorCode();
    }

    @Test
    void connectionByUrlReportsTheServerFacts() throws Exception {
        Properties shipped = new Properties();
        // Loads the mvapi.properties resource beside MVConnection, whose version key is what
        // MVSPClientVersion must report; a missing resource leaves in null and load then fails.
        try (InputStream in = MVConnection.class.getResourceAsStream("mvapi.properties")) {
            shipped.load(in);
        }
        // getServerEnvironment and getConnectionProperties must both return this same line.
        String environment = "ENVIRONMENT=MVSP stand-in " + MVSPStubServer.DEFAULT_VERSION;

        assertTrue(s_connection.isConnected());
        assertEquals(MVSPStubServer.DEFAULT_VERSION, s_connection.getServerVersion());
        assertEquals(String.valueOf(s_port), s_connection.getServerPort());
        // The expected platform is this JVM's os.name with each run of whitespace turned into one
        // underscore, so "Mac OS X" would become "Mac_OS_X".
        assertEquals(System.getProperty("os.name").replaceAll("\\s+", "_"), s_connection.getServerPlatform());
        assertEquals(environment, s_connection.getServerEnvironment());
        assertEquals(environment, s_connection.getConnectionProperties());
        assertEquals(shipped.getProperty("version"), s_connection.MVSPClientVersion());
        assertTrue(s_connection.isFileExistCmdSupported());
        assertTrue(s_connection.isQueryKeywordsSupported());
    }

    @Test
    void connectionByHostAndPortLogsOn() throws MVException {
        MVConnection connection = new MVConnection("localhost", s_port, "dm", "");
        try {
            assertTrue(connection.isConnected());
            assertEquals(String.valueOf(s_port), connection.getServerPort());
        } finally {
            connection.close();
        }
    }

    @Test
    void featureFlagsFollowTheServerVersion() throws Exception {
        // the file-exist command comes with 1.0.20, the query keywords with 1.5
        for (String[] expected : new String[][] {{"1.0.19.0", "false", "false"}, {"1.0.20.0", "true", "false"}}) {
            // Each row gives a version and the two expected flags as text; every version gets its
            // own server, and the version string labels a failing assertion.
            try (MVSPStubServer server = new MVSPStubServer(0, expected[0])) {
                MVConnection connection = new MVConnection("localhost", server.start(), "dm", "");
                try {
                    assertEquals(expected[0], connection.getServerVersion());
                    assertEquals(Boolean.parseBoolean(expected[1]), connection.isFileExistCmdSupported(), expected[0]);
                    assertEquals(Boolean.parseBoolean(expected[2]), connection.isQueryKeywordsSupported(), expected[0]);
                } finally {
                    connection.close();
                }
            }
        }
    }

    @Test
    void versionWhoseThirdNumberEndsInLettersIsRead() throws Exception {
        // The third number, 0_059DSTTS, ends in letters, yet the version is still read: the
        // file-exist command is on and the query keywords are off, as for 1.0.20.0.
        try (MVSPStubServer server = new MVSPStubServer(0, "1.1.0_059DSTTS")) {
            MVConnection connection = new MVConnection("localhost", server.start(), "dm", "");
            try {
                assertEquals("1.1.0_059DSTTS", connection.getServerVersion());
                assertTrue(connection.isFileExistCmdSupported());
                assertFalse(connection.isQueryKeywordsSupported());
                // On this version fileReadV throws and transactionBegin fails with code 1100.
                assertThrows(MVException.class, () -> connection.fileReadV("CUSTOMERS", "1", 3));
                assertEquals(1100, assertThrows(MVException.class, connection::transactionBegin).getErrorCode());
            } finally {
                connection.close();
            }
        }
    }

    @Test
    void deferredConnectionOpensOnConnect() throws MVException {
        Properties props = dm();
        // With deferredConnect the constructor opens no session, so the server version reads empty
        // until connect returns true.
        props.setProperty("deferredConnect", "TRUE");
        MVConnection connection = new MVConnection(url(), props);
        assertFalse(connection.isConnected());
        assertEquals("", connection.getServerVersion());
        try {
            assertTrue(connection.connect());
            assertTrue(connection.isConnected());
            assertEquals(MVSPStubServer.DEFAULT_VERSION, connection.getServerVersion());
        } finally {
            connection.close();
        }
    }

    @Test
    void wrongPasswordIsRefusedWith1017() {
        Properties props = dm();
        // A wrong password at logon gives 1017, unlike the 1007 that logTo gives for a wrong
        // account password in AccountTest.
        props.setProperty("password", "wrong");
        assertEquals(1017, code(() -> new MVConnection(url(), props)));
    }

    @Test
    void pingAnswersUntilCloseAndResetReopens() throws MVException {
        MVConnection connection = new MVConnection(url(), dm());
        // The reply must start with a time, a two-digit day, a three-letter month and a four-digit
        // year; (?s) lets the trailing .* span line breaks.
        assertTrue(connection.ping().matches("\\d\\d:\\d\\d:\\d\\d \\d\\d \\w{3} \\d{4}(?s).*"));

        connection.close();
        assertTrue(connection.isClosed());
        assertFalse(connection.isConnected());
        // the first ping reaches the closed connector and marks the session dead; later ones
        // are refused at once
        assertEquals(1001, code(connection::ping));
        assertEquals(1008, code(connection::ping));

        try {
            // reset opens a new session on the closed connection and returns true; the later ping
            // checks only the time at the start of its reply.
            assertTrue(connection.reset());
            assertFalse(connection.isClosed());
            assertTrue(connection.ping().matches("\\d\\d:\\d\\d:\\d\\d(?s).*"));
        } finally {
            connection.close();
        }
    }

    @Test
    void dynamicArrayFunctionsWorkOnEachLevel() throws MVException {
        MVConnection c = s_connection;
        String rec = mv("A^B]C}D^E");
        // Positions count from 1 on each level: attribute 2, value 2, sub-value 2 of A^B]C}D^E is
        // D.
        assertEquals(mv("B]C}D"), c.extract(rec, 2));
        assertEquals(mv("C}D"), c.extract(rec, 2, 2));
        assertEquals("D", c.extract(rec, 2, 2, 2));
        // An attribute past the last one, or attribute 0, gives an empty string rather than an
        // error.
        assertEquals("", c.extract(rec, 4));
        assertEquals("", c.extract(rec, 0));

        // insert puts the new element at the given position and shifts the old one after it, while
        // replace overwrites the element in place.
        assertEquals(mv("X^A^B"), c.insert(mv("A^B"), 1, "X"));
        assertEquals(mv("A^B]X]C^D"), c.insert(mv("A^B]C^D"), 2, 2, "X"));
        assertEquals(mv("A^B]C}X}D"), c.insert(mv("A^B]C}D"), 2, 2, 2, "X"));
        assertEquals(mv("A^X^C"), c.replace(mv("A^B^C"), 2, "X"));
        assertEquals(mv("A^B]X"), c.replace(mv("A^B]C"), 2, 2, "X"));
        assertEquals(mv("A^B]C}X"), c.replace(mv("A^B]C}D"), 2, 2, 2, "X"));

        // delete removes the element with one delimiter: deleting the only attribute of "A" gives
        // "", a position past the end changes nothing, and deleting the only value of attribute 1
        // leaves that attribute empty, as in ^B.
        assertEquals(mv("A^C"), c.delete(mv("A^B^C"), 2));
        assertEquals(mv("B^C"), c.delete(mv("A^B^C"), 1));
        assertEquals("", c.delete("A", 1));
        assertEquals(mv("A^B"), c.delete(mv("A^B"), 3));
        assertEquals(mv("A^X^C"), c.delete(mv("A^X]Y^C"), 2, 2));
        assertEquals(mv("^B"), c.delete(mv("A^B"), 1, 1));
        // Deleting sub-value 1 of Y}Z leaves Z as the whole second value; deleting sub-value 2
        // leaves Y.
        assertEquals(mv("A^X]Z^C"), c.delete(mv("A^X]Y}Z^C"), 2, 2, 1));
        assertEquals(mv("A^X]Y^C"), c.delete(mv("A^X]Y}Z^C"), 2, 2, 2));

        // field counts positions from 1 over the given delimiter string.
        assertEquals("b", c.field("a,b,c", ",", 2));
        // count counts delimiter characters and dCount the fields they separate: A^B^C has 2 marks
        // and 3 fields, and an empty string has 0 fields, not 1.
        assertEquals(2, c.count(mv("A^B^C"), '\u00fe'));
        assertEquals(3, c.dCount(mv("A^B^C"), '\u00fe'));
        assertEquals(0, c.dCount("", '\u00fe'));
        // swap replaces every occurrence, with a replacement that may be empty or longer than the
        // text it replaces; an empty search string leaves the input unchanged.
        assertEquals("aYbY", c.swap("aXbX", "X", "Y"));
        assertEquals("ab", c.swap("aXbX", "X", ""));
        assertEquals("aYYbYY", c.swap("aXbX", "X", "YY"));
        assertEquals("abc", c.swap("abc", "", "Z"));
    }
}
