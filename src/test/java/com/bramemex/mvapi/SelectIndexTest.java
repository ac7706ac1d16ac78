/*
 * Uses one connection, logged to MVDEMO, for all tests of the class. The select list and the
 * end-of-list flag live on that connection, so each test starts its own select before reading. The
 * index tests open an MVIndex on the CITY index and move through it with one-letter operators.
 * After each move, the current key and item id are compared with the known city order.
 */
package com.bramemex.mvapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bramemex.mvapi.exceptions.MVErrors;
import com.bramemex.mvapi.exceptions.MVException;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Tests the select-list jobs of MVConnection (fileSelect, fileReadNext, getEol, clearSelect) and
 * MVIndex traversal over the CITY index of CUSTOMERS, reading the stand-in server's data
 * unchanged: CITY sorts as Austin 2, Austin 6, Boston 4, Denver 1, Portland 3, Seattle 5.
 */
class SelectIndexTest extends ServerBase {

    private static final String FILE = "CUSTOMERS";

    private static MVConnection s_connection;

    @BeforeAll
    static void openConnection() throws MVException {
        s_connection = connect();
    }

    @AfterAll
    static void closeConnection() throws MVException {
        s_connection.close();
    }

    @Test
    void selectListYieldsItemIdsThenEol() throws Exception {
        // A successful select returns true and leaves getEol false until a read goes past the last
        // id.
        assertTrue(s_connection.fileSelect(FILE));
        assertFalse(s_connection.getEol());
        List<String> ids = new ArrayList<>();
        String id = s_connection.fileReadNext();
        // The cap of 10 ends the loop even if getEol never turns true.
        while (!s_connection.getEol() && ids.size() < 10) {
            ids.add(id);
            id = s_connection.fileReadNext();
        }
        assertEquals(List.of("1", "2", "3", "4", "5", "6"), ids);
        // The read past the end returns an empty id and sets the file status to 1.
        assertEquals("", id);
        assertEquals(1, s_connection.getFileStatusCode());
    }

    @Test
    void clearSelectAndFailedSelectEndTheList() throws Exception {
        s_connection.fileSelect(FILE);
        assertEquals("1", s_connection.fileReadNext());
        // clearSelect ends the list at once; further reads return an empty string with getEol
        // still true.
        s_connection.clearSelect();
        assertTrue(s_connection.getEol());
        assertEquals("", s_connection.fileReadNext());
        assertTrue(s_connection.getEol());

        s_connection.fileSelect(FILE);
        // A failed select returns false and also ends the list started on the line above,
        // reporting file not found.
        assertFalse(s_connection.fileSelect("NOSUCHFILE"));
        assertTrue(s_connection.getEol());
        assertEquals(MVErrors.MV_FILE_NOT_FOUND, s_connection.getFileStatusCode());
    }

    @Test
    void indexWalksWithEachOperator() throws Exception {
        MVIndex index = new MVIndex(s_connection, FILE, "CITY");
        // f goes to the first entry. Entries with the same key come in item id order, so n moves
        // from Austin 2 to Austin 6, and p from Boston 4 back to Austin 6.
        assertPosition(index, "f", "Austin", "2");
        assertPosition(index, "n", "Austin", "6");
        assertPosition(index, "n", "Boston", "4");
        assertPosition(index, "p", "Austin", "6");
        // With the key set and the item id cleared, x lands on Denver 1.
        index.setKey("Denver");
        index.setItemId("");
        assertPosition(index, "x", "Denver", "1");
        // E is not a city; c then gives Portland 3, the first key that sorts after E. l gives the
        // last entry, Seattle 5.
        index.setKey("E");
        assertPosition(index, "c", "Portland", "3");
        assertPosition(index, "l", "Seattle", "5");
        index.fileCloseRoot();
    }

    @Test
    void indexErrorsPastTheEndAfterCloseAndForUnknownIndexes() throws Exception {
        MVIndex index = new MVIndex(s_connection, FILE, "CITY");
        index.fileKey("l");
        // n at the last entry raises KEY_ERROR and leaves the position on Seattle 5.
        assertEquals(MVErrors.KEY_ERROR, assertThrows(MVException.class, () -> index.fileKey("n")).getErrorCode());
        assertEquals("Seattle", index.getKey());
        assertEquals("5", index.getItemId());

        index.fileCloseRoot();
        // After fileCloseRoot, any operator raises KEY_INDEX_ERROR.
        assertEquals(MVErrors.KEY_INDEX_ERROR,
                assertThrows(MVException.class, () -> index.fileKey("f")).getErrorCode());

        // An unknown index name fails in the constructor with ROOT_ERROR; an empty name fails with
        // 1026.
        assertEquals(MVErrors.ROOT_ERROR,
                assertThrows(MVException.class, () -> new MVIndex(s_connection, FILE, "NOSUCH")).getErrorCode());
        assertEquals(1026, assertThrows(MVException.class, () -> new MVIndex(s_connection, FILE, "")).getErrorCode());
    }

    private static void assertPosition(MVIndex index, String operator, String key, String itemId) throws MVException {
        index.fileKey(operator);
        // Key and id are joined with a space, so a failure shows both at once, labelled by the
        // operator.
        assertEquals(key + " " + itemId, index.getKey() + " " + index.getItemId(), "operator " + operator);
    }
}
