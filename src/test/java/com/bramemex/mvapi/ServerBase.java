package com.bramemex.mvapi;

import com.bramemex.mvapi.exceptions.MVException;
import mvspstub.MVSPStubServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

import java.io.IOException;
import java.util.Properties;

/**
 * Base of the tests that need a server: starts a stand-in MVSP server on a free loopback port
 * for the tests of a class, and closes it after them.
 */
public abstract class ServerBase {
    /** The server of the running test class. */
    protected static MVSPStubServer s_server;
    /** Its port. */
    protected static int s_port;

    @BeforeAll
    static void startServer() throws IOException {
        s_server = new MVSPStubServer(0);
        s_port = s_server.start();
    }

    @AfterAll
    static void stopServer() {
        s_server.close();
    }

    /** @return the URL of the server */
    protected static String url() {
        return "jdbc:mv:d3:localhost:" + s_port;
    }

    /** @return the properties of the user dm, who has an empty password */
    protected static Properties dm() {
        Properties props = new Properties();
        props.setProperty("username", "dm");
        props.setProperty("password", "");
        return props;
    }

    /** @return a new connection as dm, logged to MVDEMO */
    protected static MVConnection connect() throws MVException {
        MVConnection connection = new MVConnection(url(), dm());
        connection.logTo("MVDEMO", "");
        return connection;
    }
}
