/*
 * Two sessions to the server of ServerBase stay open across all tests of the class. This lets one
 * session's locks and uncommitted writes be observed from the other. Because the sessions are
 * shared, each test works on item ids of its own and releases its locks and ends its transaction
 * before returning; a lock left behind would make another test's U read see status 235. Status
 * codes are read right after each call because every file job overwrites them. The version test
 * starts its own servers and connections and closes both.
 */
package com.bramemex.mvapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bramemex.mvapi.exceptions.MVErrors;
import com.bramemex.mvapi.exceptions.MVException;
import java.util.List;
import mvspstub.MVSPStubServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/**
 * Tests the file item and transaction jobs of MVConnection against the stand-in server: read,
 * write and delete round trips with their status codes, the single-attribute (V) forms, item
 * locks seen from a second session, transactions, and the version gates of older servers. Each
 * test writes items of its own in CUSTOMERS.
 */
class FileItemsTest extends ServerBase {

    private static final String FILE = "CUSTOMERS";
    /**
     * The attribute mark is written out here so item bodies can be built by concatenation.
     */
    private static final String AM = "\u00fe";
    /** Server status of an item locked by another session. */
    private static final int LOCKED = 235;

    /**
     * Two sessions, so a lock or pending write taken by s_first can be tested from s_second.
     */
    private static MVConnection s_first;
    private static MVConnection s_second;

    @BeforeAll
    static void openConnections() throws MVException {
        s_first = connect();
        s_second = connect();
    }

    @AfterAll
    static void closeConnections() throws MVException {
        s_first.close();
        s_second.close();
    }

    @Test
    void writeReadDeleteRoundTripReportsFileStatus() throws Exception {
        // The body has three attributes, separated by the attribute mark.
        String body = "Zeta Tools" + AM + "1 Elm Street" + AM + "Reno";
        s_first.fileWrite(FILE, "RT1", body);
        assertEquals(0, s_first.getFileStatusCode());
        assertEquals(body, s_first.fileRead(FILE, "RT1"));
        assertEquals(0, s_first.getFileStatusCode());

        s_first.fileDelete(FILE, "RT1");
        assertEquals(0, s_first.getFileStatusCode());
        // Reading a missing item returns an empty string instead of throwing; the outcome is only
        // in the status code and message.
        assertEquals("", s_first.fileRead(FILE, "RT1"));
        assertEquals(MVErrors.MV_ITEM_NOT_FOUND, s_first.getFileStatusCode());
        assertTrue(s_first.getFileStatusMessage().contains("RT1"), s_first.getFileStatusMessage());
        // Deleting an item that is already gone also reports not found through the status code
        // rather than raising.
        s_first.fileDelete(FILE, "RT1");
        assertEquals(MVErrors.MV_ITEM_NOT_FOUND, s_first.getFileStatusCode());

        // An unknown file follows the same pattern: an empty string, with the file-not-found
        // status.
        assertEquals("", s_first.fileRead("NOSUCHFILE", "1"));
        assertEquals(MVErrors.MV_FILE_NOT_FOUND, s_first.getFileStatusCode());
        assertTrue(s_first.getFileStatusMessage().startsWith(MVErrors.S_FILE_NOT_FOUND));
    }

    @Test
    void vFormsReadAndWriteOneAttributeAndTheUFormsLock() throws Exception {
        // Attribute numbers start at 1; attribute 3 of item 1 is its city.
        assertEquals("Denver", s_first.fileReadV(FILE, "1", 3));
        s_first.fileWrite(FILE, "V1", "a" + AM + "b" + AM + "c");
        // Only attribute 2 is replaced, so the body becomes a, B, c.
        s_first.fileWriteV(FILE, "V1", "B", 2);
        assertEquals("a" + AM + "B" + AM + "c", s_first.fileRead(FILE, "V1"));

        // The VU read takes the item lock, so the second session's U read is refused with LOCKED.
        assertEquals("B", s_first.fileReadVU(FILE, "V1", 2));
        s_second.fileReadU(FILE, "V1");
        assertEquals(LOCKED, s_second.getFileStatusCode());
        // The VU write keeps the lock, so the second session is still refused after it.
        s_first.fileWriteVU(FILE, "V1", "C", 2);
        s_second.fileReadU(FILE, "V1");
        assertEquals(LOCKED, s_second.getFileStatusCode());

        // A plain V write releases the lock, which is why the second session's U read on the next
        // line succeeds and returns the new attribute.
        s_first.fileWriteV(FILE, "V1", "D", 2);
        assertEquals("a" + AM + "D" + AM + "c", s_second.fileReadU(FILE, "V1"));
        // Releases the lock so no later test is blocked on V1.
        s_second.fileRelease(FILE, "V1");
    }

    @Test
    void readULockBlocksAnotherSessionUntilReleased() throws Exception {
        s_first.fileWrite(FILE, "L1", "held");
        assertEquals("held", s_first.fileReadU(FILE, "L1"));
        // A locked U read returns an empty string, with 235 in the status code and LOCKED in the
        // message.
        assertEquals("", s_second.fileReadU(FILE, "L1"));
        assertEquals(LOCKED, s_second.getFileStatusCode());
        assertTrue(s_second.getFileStatusMessage().contains("LOCKED"), s_second.getFileStatusMessage());

        s_first.fileRelease(FILE, "L1");
        assertEquals("held", s_second.fileReadU(FILE, "L1"));
        assertEquals(0, s_second.getFileStatusCode());

        // The U write keeps s_second's lock, so s_first is refused; the plain write two lines down
        // drops it.
        s_second.fileWriteU(FILE, "L1", "rewritten");
        assertEquals("", s_first.fileReadU(FILE, "L1"));
        assertEquals(LOCKED, s_first.getFileStatusCode());
        s_second.fileWrite(FILE, "L1", "plain");
        assertEquals("plain", s_first.fileReadU(FILE, "L1"));
        s_first.fileRelease(FILE, "L1");

        // This call returns true and leaves the status code at 0.
        assertTrue(s_first.fileCacheRelease(FILE));
        assertEquals(0, s_first.getFileStatusCode());
    }

    @Test
    void committedWriteReachesOtherSessionsOnlyAfterCommit() throws Exception {
        // Inside the transaction the writing session reads its own pending write, while the other
        // session sees the item as missing until the commit.
        assertTrue(s_first.transactionBegin());
        assertTrue(s_first.transactionStatus());
        s_first.fileWrite(FILE, "T1", "pending");
        assertEquals("pending", s_first.fileRead(FILE, "T1"));
        assertEquals("", s_second.fileRead(FILE, "T1"));
        assertEquals(MVErrors.MV_ITEM_NOT_FOUND, s_second.getFileStatusCode());

        assertTrue(s_first.transactionCommit());
        // The status turns false once the commit ends the transaction.
        assertFalse(s_first.transactionStatus());
        assertEquals("pending", s_second.fileRead(FILE, "T1"));
    }

    @Test
    void rollbackDropsWritesAndNoOpenTransactionIsRefused() throws Exception {
        assertFalse(s_first.transactionStatus());
        // Commit and rollback both raise an MVException when no transaction is open.
        assertThrows(MVException.class, s_first::transactionCommit);
        assertThrows(MVException.class, s_first::transactionRollback);

        s_first.transactionBegin();
        s_first.fileWrite(FILE, "T2", "dropped");
        assertTrue(s_first.transactionRollback());
        assertFalse(s_first.transactionStatus());
        // The rolled-back item is absent, just as if it had never been written.
        assertEquals("", s_first.fileRead(FILE, "T2"));
        assertEquals(MVErrors.MV_ITEM_NOT_FOUND, s_first.getFileStatusCode());
    }

    @Test
    void olderServersRefuseVFormsBelow12AndTransactionsBelow14() throws Exception {
        try (MVSPStubServer server = new MVSPStubServer(0, "1.1.0.0")) {
            MVConnection old = connectTo(server);
            try {
                List<Executable> vForms = List.of(() -> old.fileReadV(FILE, "1", 3),
                        () -> old.fileReadVU(FILE, "1", 3), () -> old.fileWriteV(FILE, "1", "x", 3),
                        () -> old.fileWriteVU(FILE, "1", "x", 3));
                for (Executable vForm : vForms) {
                    String message = assertThrows(MVException.class, vForm).getMessage();
                    assertTrue(message.contains("not supported") && message.endsWith("1.1.0.0"), message);
                }
            } finally {
                old.close();
            }
        }
        try (MVSPStubServer server = new MVSPStubServer(0, "1.3.0.0")) {
            MVConnection old = connectTo(server);
            try {
                assertEquals("Denver", old.fileReadV(FILE, "1", 3));
                assertEquals(1100, assertThrows(MVException.class, old::transactionBegin).getErrorCode());
                assertFalse(old.transactionStatus());
            } finally {
                old.close();
            }
        }
    }

    private static MVConnection connectTo(MVSPStubServer server) throws Exception {
        // server.start() returns the bound port, so the server is started and its URL built in one
        // step; try-with-resources closes the server after the connection.
        MVConnection connection = new MVConnection("jdbc:mv:d3:localhost:" + server.start(), dm());
        connection.logTo("MVDEMO", "");
        return connection;
    }
}
