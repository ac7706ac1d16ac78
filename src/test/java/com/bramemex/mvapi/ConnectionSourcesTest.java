package com.bramemex.mvapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bramemex.mvapi.connector.MultivalueDataSource;
import com.rdta.error.PoolException;
import java.sql.Connection;
import org.junit.jupiter.api.Test;

/**
 * Tests the other ways to get a connection to the stand-in server: MVConnectionPool (connections
 * logged to the pool's account, reused after release, replaced once the pool is marked
 * unavailable, closed with the pool, closed when the relog fails), MultivalueDataSource and
 * MVDriver.
 */
class ConnectionSourcesTest extends ServerBase {

    @Test
    void poolHandsOutConnectionsLoggedToItsAccount() throws Exception {
        MVConnectionPool pool = new MVConnectionPool();
        pool.openPool("localhost", s_port, "dm", "", "MVTEST", "secret", false, 0, 2);
        MVConnection dropped = null;
        try {
            MVConnection first = pool.getConnection();
            assertTrue(pool.isConnectionAvailable());
            assertEquals("MVTEST", first.getCurrentAccount());

            // released, it is reset to the pool's account and handed out again
            first.logTo("MVDEMO", "");
            pool.releaseConnection(first);
            MVConnection again = pool.getConnection();
            assertSame(first, again);
            assertEquals("MVTEST", again.getCurrentAccount());

            // once the pool is marked unavailable, an idle connection is not handed out again
            pool.releaseConnection(again);
            pool.markUnavailable();
            assertFalse(pool.isConnectionAvailable());
            dropped = again;
            MVConnection fresh = pool.getConnection();
            assertNotSame(dropped, fresh);
            assertTrue(pool.isConnectionAvailable());

            // closing the pool closes the connections still checked out
            pool.closePool();
            assertTrue(fresh.isClosed());
        } finally {
            pool.closePool();
            if (dropped != null && !dropped.isClosed()) {
                dropped.close();
            }
        }
    }

    @Test
    void poolClosesTheSessionOfAConnectionWhoseRelogFails() throws Exception {
        long sessions = sessionThreads();
        MVConnectionPool pool = new MVConnectionPool();
        pool.openPool("localhost", s_port, "dm", "", "MVTEST", "wrong", false, 0, 2);
        try {
            assertEquals("1007", assertThrows(PoolException.class, pool::getConnection).getCode());
            // the stand-in's session ends once the client has closed it
            for (int i = 0; i < 100 && sessionThreads() > sessions; i++) {
                Thread.sleep(50);
            }
            assertTrue(sessionThreads() <= sessions, "a session is left open");
        } finally {
            pool.closePool();
        }
    }

    /** @return the number of live session threads of the stand-in servers */
    private static long sessionThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("mvsp-stub-session-")).count();
    }

    @Test
    void dataSourceOpensAConnectionForUrlUserAndPassword() throws Exception {
        Connection connection = MultivalueDataSource.getInstance().getConnection(url(), "dm", "");
        try {
            assertFalse(assertInstanceOf(MVConnection.class, connection).isClosed());
        } finally {
            connection.close();
        }
    }

    @Test
    void driverConnectsToAUrl() throws Exception {
        MVConnection connection = new MVDriver().connect(url(), dm());
        try {
            assertTrue(connection.isConnected());
            assertEquals(String.valueOf(s_port), connection.getServerPort());
        } finally {
            connection.close();
        }
    }
}
