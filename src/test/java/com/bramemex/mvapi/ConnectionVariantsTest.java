package com.bramemex.mvapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bramemex.mvapi.exceptions.MVException;
import com.bramemex.mvapi.utility.MVString;
import java.io.IOException;
import java.time.Duration;
import mvspstub.MVSPStubServer;
import mvspstub.MVSPStubServer.Greeting;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Tests the connection variants: TLS, the enterprise-licence client-id exchange (plain and TLS),
 * the mvBase and UniVerse telnet greetings, and data escaped both ways. Each connection must then
 * work: logged to MVDEMO, it runs a query. The TLS key is trusted through javax.net.ssl.trustStore
 * (set for the tests in pom.xml), for the host names it holds.
 */
class ConnectionVariantsTest extends ServerBase {

    /** A TLS server beside ServerBase's plain one. */
    private static MVSPStubServer s_tls;

    @BeforeAll
    static void startTlsServer() throws IOException {
        s_tls = new MVSPStubServer(0).tls(true);
        s_tls.start();
    }

    @AfterAll
    static void stopTlsServer() {
        s_tls.close();
    }

    /** Checks the connection reads the server's greeting, logs to MVDEMO and queries; closes it. */
    private static void works(MVConnection connection) throws MVException {
        try {
            assertEquals(MVSPStubServer.DEFAULT_VERSION, connection.getServerVersion());
            assertEquals("ENVIRONMENT=MVSP stand-in " + MVSPStubServer.DEFAULT_VERSION, connection.getServerEnvironment());
            connection.logTo("MVDEMO", "");
            assertEquals(2, connection.executeQuery("LIST CUSTOMERS NAME WITH STATE = \"TX\"").getRowCount());
        } finally {
            connection.close();
        }
    }

    @Test
    void tlsConnectionWorks() throws MVException {
        works(new MVConnection("localhost", s_tls.getPort(), "dm", "", true, false));
    }

    @Test
    void tlsRefusesAServerWhoseCertificateDoesNotNameTheHost() throws MVException {
        // mvsp-alias is this machine too (src/test/resources/hosts), but the TLS key names
        // localhost and 127.0.0.1 alone
        new MVConnection("mvsp-alias", s_port, "dm", "").close();
        MVException refused = assertThrows(MVException.class, () -> new MVConnection("mvsp-alias", s_tls.getPort(), "dm", "", true, false));
        assertEquals(1006, refused.getErrorCode());
    }

    @Test
    void commandAfterAnOpenStreamReopensTheTlsSession() throws MVException {
        MVConnection connection = new MVConnection("localhost", s_tls.getPort(), "dm", "", true, false);
        try {
            connection.logTo("MVDEMO", "");
            assertTrue(connection.createStatement().executeQuery("CUSTOMERS", "", "BY NAME", "NAME").next());
            assertEquals("Hello X", connection.call("hello", "X"));
        } finally {
            connection.close();
        }
    }

    @Test
    void enterpriseLicenceConnectionsExchangeTheClientId() throws MVException {
        // the client waits 3 s for the server's client-id request; answered, it goes on at once
        works(assertTimeoutPreemptively(Duration.ofMillis(2500),
                () -> new MVConnection("localhost", s_port, "dm", "", false, true)));
        works(new MVConnection("localhost", s_tls.getPort(), "dm", "", "", true, true));
    }

    @Test
    void mvBaseTelnetGreetingLeadsToMvsp() throws Exception {
        try (MVSPStubServer server = new MVSPStubServer(0).greeting(Greeting.MVBASE)) {
            works(new MVConnection("localhost", server.start(), "dm", ""));
        }
    }

    @Test
    void universeTelnetGreetingLogsOnOrRefusesTheUser() throws Exception {
        try (MVSPStubServer server = new MVSPStubServer(0).greeting(Greeting.UNIVERSE)) {
            int port = server.start();
            works(new MVConnection("localhost", port, "dm", ""));
            MVException refused = assertThrows(MVException.class, () -> new MVConnection("localhost", port, "dm", "wrong"));
            assertEquals(1017, refused.getErrorCode());
        }
    }

    @Test
    void escapedDataTravelsIntactBothWays() throws MVException {
        MVConnection connection = connect();
        try {
            String item = "line 1\rline 2\nline 3\u0010" + MVString.AM + "ends [MVSP001] here";
            assertEquals("", connection.fileWrite("CUSTOMERS", "ESCAPED", item));
            assertEquals(0, connection.getFileStatusCode());
            assertEquals(item, connection.fileRead("CUSTOMERS", "ESCAPED"));
            assertEquals(2, connection.executeQuery("LIST CUSTOMERS NAME WITH STATE = \"TX\"").getRowCount());
        } finally {
            connection.close();
        }
    }
}
