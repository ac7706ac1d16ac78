/*
 * Every test shares one connection, opened once before the class and closed after it, so state set
 * in one test, such as the rule module, stays for the tests after it. Failures are checked by the
 * MVException error code alone, and after error replies some tests make a normal call to show the
 * session still reads the right reply. Expected strings join fields with the attribute and value
 * marks from MVString rather than with literal characters.
 */
package com.bramemex.mvapi;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.bramemex.mvapi.ResultSet.MVResultSet;
import com.bramemex.mvapi.exceptions.MVException;
import com.bramemex.mvapi.utility.MVString;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/**
 * Tests TCL commands, AQL queries and subroutine calls on a connection to the stand-in server,
 * logged to MVDEMO: execute with its returning and captured output, executeQuery with its
 * errors (1018, 1019, 1021), call in its data and list forms, MVSubroutine, the rule module and
 * the empty-name error 1011. The stand-in's hello subroutine sets each parameter P to "Hello P".
 */
class CommandTest extends ServerBase {

    /**
     * Joins the parameters of the data form of call and splits captured output into lines.
     */
    private static final String AM = MVString.AM;
    private static MVConnection s_connection;

    @BeforeAll
    static void open() throws MVException {
        s_connection = connect();
    }

    @AfterAll
    static void closeConnection() throws MVException {
        s_connection.close();
    }

    /**
     * Fails the test unless the call throws MVException, and returns that exception's code for
     * comparing.
     */
    private static int code(Executable call) {
        return assertThrows(MVException.class, call).getErrorCode();
    }

    @Test
    void executeKeepsReturningValueAndCapturedLines() throws MVException {
        // Two customers are in TX, so the returning value is "2"; the captured output holds one
        // line per item, each the item id then the name, split here on attribute marks.
        s_connection.execute("LIST CUSTOMERS NAME WITH STATE = \"TX\"");
        assertEquals("2", s_connection.getExecuteReturning());
        String[] lines = MVString.split(s_connection.getExecuteCapturing(), AM);
        assertEquals("2 Bluebird Books", lines[0]);
        assertEquals("6 Foxglove Florist", lines[1]);

        // An empty command is refused with code 1010.
        assertEquals(1010, code(() -> s_connection.execute("")));
    }

    @Test
    void executeQueryGivesARowPerItem() throws MVException {
        // BY-DSND NAME sorts names in descending order, so Foxglove comes before Bluebird; each
        // row joins the item id and the listed attributes with value marks.
        MVResultSet results = s_connection.executeQuery("LIST CUSTOMERS NAME CITY WITH STATE = \"TX\" BY-DSND NAME");
        String vm = MVString.VM;
        assertArrayEquals(new String[] {"6" + vm + "Foxglove Florist" + vm + "Austin", "2" + vm + "Bluebird Books" + vm + "Austin"},
                results.getRows());
        assertEquals(2, results.getRowCount());
    }

    @Test
    void executeQueryThatSelectsNothingHasNoRows() throws MVException {
        MVResultSet results = s_connection.executeQuery("LIST CUSTOMERS WITH CITY = \"Nowhere\" NAME");
        // A query that selects nothing still returns a result set, with zero rows, and both next
        // and first return false on it.
        assertEquals(0, results.getRowCount());
        assertFalse(results.next());
        assertFalse(results.first());
    }

    @Test
    void executeQueryMapsServerErrors() throws MVException {
        // An unknown file gives 1018, an unknown attribute gives 1019 with the attribute name as
        // the first word of the message, and "TOP X" gives 1021.
        assertEquals(1018, code(() -> s_connection.executeQuery("LIST NOFILE NAME")));
        MVException adi = assertThrows(MVException.class, () -> s_connection.executeQuery("LIST CUSTOMERS NOSUCH"));
        assertEquals(1019, adi.getErrorCode());
        assertEquals("NOSUCH", adi.getErrorMessage().split(" ")[0]);
        assertEquals(1021, code(() -> s_connection.executeQuery("LIST CUSTOMERS TOP X")));
        // the session still answers after the error replies
        assertEquals(6, s_connection.executeQuery("LIST CUSTOMERS ID-SUPP NAME").getRowCount());
    }

    @Test
    void callReturnsTheParametersTheSubroutineSet() throws MVException {
        // Parameters go in joined by attribute marks and come back joined the same way, each set
        // by the subroutine to "Hello " followed by its input.
        assertEquals("Hello A" + AM + "Hello B", s_connection.call("hello", "A" + AM + "B"));
    }

    @Test
    void callWithAListWritesTheArgumentsBack() throws MVException {
        // A mutable ArrayList is used because call writes the results back into the list, which a
        // List.of list could not take.
        List<String> arguments = new ArrayList<>(List.of("X", "Y"));
        assertEquals("Hello Y", s_connection.call("hello", arguments));
        assertEquals(List.of("Hello X", "Hello Y"), arguments);
    }

    @Test
    void subroutineObjectCallsWithItsArguments() throws MVException {
        // Created with one argument, the subroutine still takes argument 3; argument 2, never set,
        // goes out empty and comes back as "Hello ".
        MVSubroutine sub = s_connection.mvSub("hello", 1);
        sub.setArg(1, "A");
        sub.setArg(3, "C");
        sub.mvCall();
        assertEquals("hello", sub.getName());
        assertEquals("Hello A", sub.getArg(1));
        assertEquals("Hello ", sub.getArg(2));
        assertEquals("Hello C", sub.getArg(3));
    }

    @Test
    void mvCallRunsTheRuleModule() throws MVException {
        // The rule module stays set on the shared connection after this test ends.
        s_connection.setRuleModule("hello");
        assertEquals("hello", s_connection.getRuleModule());
        assertEquals("Hello Z", s_connection.mvCall("Z"));
    }

    @Test
    void callsWithoutAKnownNameFail() throws MVException {
        // Both forms fail with 1011 for an empty name and with 1023 for an unknown one.
        assertEquals(1011, code(() -> s_connection.call("", "X")));
        assertEquals(1011, code(() -> s_connection.call("", new ArrayList<>(List.of("X")))));
        assertEquals(1023, code(() -> s_connection.call("nosuch", "X")));
        assertEquals(1023, code(() -> s_connection.call("nosuch", new ArrayList<>(List.of("X")))));
        // one error reply each: the next call reads its own reply
        assertEquals("Hello W", s_connection.call("hello", "W"));
    }
}
