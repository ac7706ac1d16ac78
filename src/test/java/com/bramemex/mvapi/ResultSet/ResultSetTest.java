/*
 * Builds result sets directly from reply strings and checks cursor movement, column lookup and the
 * codes raised on bad reads. No server is involved. The mv helper turns readable marker characters
 * into the real delimiter characters, and the code helper returns the error code of the
 * MVException a call must raise.
 */
package com.bramemex.mvapi.ResultSet;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bramemex.mvapi.exceptions.MVException;
import org.junit.jupiter.api.Test;

/**
 * Tests parsing and navigation of MVResultSet and MVAPIResultSet, and their 1003, 1005, 1022 and
 * 1023 errors. In the literals, ^ stands for the attribute mark, ] for the value mark and # for
 * the \u00fb row mark of the MVAPI format.
 */
class ResultSetTest {

    private static String mv(String s) {
        return s.replace('^', '\u00fe').replace(']', '\u00fd').replace('#', '\u00fb');
    }

    private static int code(Executable call) {
        return assertThrows(MVException.class, call::run).getErrorCode();
    }

    /**
     * A local functional type whose run may throw checked exceptions, so constructors and methods
     * that declare MVException can be passed as lambdas or method references.
     */
    private interface Executable {
        void run() throws Exception;
    }

    @Test
    void outputRowsAreReadInOrder() throws MVException {
        // In the plain form each attribute is one row, and there is a single column named output.
        // The cursor starts at -1; getCurrentRow moves it to row 0, and next then moves it to r2.
        MVResultSet rs = new MVResultSet(mv("r1^r2^r3"));
        assertEquals(3, rs.getRowCount());
        assertArrayEquals(new String[] {"r1", "r2", "r3"}, rs.getRows());
        assertArrayEquals(new String[] {"output"}, rs.getColumns());
        assertEquals(1, rs.getColumnCount());
        assertEquals(-1, rs.getRow());

        assertEquals("r1", rs.getCurrentRow());
        assertEquals(0, rs.getRow());
        assertTrue(rs.next());
        assertEquals("r2", rs.getString(1));
        // The column name matches regardless of case: output is found as OUTPUT.
        assertEquals("r2", rs.getString("OUTPUT"));
        assertTrue(rs.next());
        assertFalse(rs.next());
        // Past the end, next keeps returning false; first goes back to row 0.
        assertFalse(rs.next());
        assertTrue(rs.first());
        assertEquals("r1", rs.getCurrentRow());

        // After close, the rows are gone: next and first return false and the count is 0.
        rs.close();
        assertFalse(rs.next());
        assertFalse(rs.first());
        assertEquals(0, rs.getRowCount());
    }

    @Test
    void apiFormatGivesRowCountColumnsAndRows() throws MVException {
        MVAPIResultSet rs = new MVAPIResultSet(mv("2^ID]NAME^1^a#2^b"));
        assertEquals(2, rs.getRowCount());
        assertArrayEquals(new String[] {"ID", "NAME"}, rs.getColumns());
        assertArrayEquals(new String[] {mv("1^a"), mv("2^b")}, rs.getRows());
        assertTrue(rs.next());
        assertEquals("1", rs.getString(1));
        assertEquals("a", rs.getString("name"));
        assertTrue(rs.next());
        assertEquals("b", rs.getString("NAME"));
        assertFalse(rs.next());

        // With a count of 0 and no rows, first and next return false, and getCurrentRow raises
        // 1005.
        MVAPIResultSet empty = new MVAPIResultSet(mv("0^NAME]CITY^"));
        assertFalse(empty.first());
        assertEquals(1005, code(empty::getCurrentRow));
        assertFalse(empty.next());
    }

    @Test
    void invalidReadsRaiseTheirErrorCodes() throws MVException {
        MVResultSet rs = new MVResultSet(mv("r1^r2"));
        // Before any next, getString raises 1003, while getCurrentRow would move to row 0.
        assertEquals(1003, code(() -> rs.getString(1)));
        rs.next();
        assertEquals(1022, code(() -> rs.getString("missing")));
        // With two rows, the third next leaves the cursor past the end, where both reads raise
        // 1003.
        rs.next();
        rs.next();
        assertEquals(1003, code(() -> rs.getString(1)));
        assertEquals(1003, code(rs::getCurrentRow));

        assertEquals(1005, code(() -> new MVResultSet().getCurrentRow()));
        // A row count that is not a number makes the constructor raise 1023.
        assertEquals(1023, code(() -> new MVAPIResultSet(mv("x^ID^1"))));
    }
}
