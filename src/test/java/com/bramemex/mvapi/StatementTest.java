/*
 * Every test shares one connection from ServerBase, logged to MVDEMO. The connection allows one
 * open stream at a time, so every test reads its streams to the end with rows(), except the one
 * about an open stream. That test checks that a later TCL command, call, file read or transaction
 * on the same connection ends the stream first. Rows of streamed queries join the requested
 * columns with the attribute mark.
 */
package com.bramemex.mvapi;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bramemex.mvapi.ResultSet.MVResultSet;
import com.bramemex.mvapi.exceptions.MVException;
import com.bramemex.mvapi.utility.MVString;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Tests MVStatement on a connection to the stand-in server, logged to MVDEMO: TCL commands and
 * subroutine calls (name, then each parameter after an attribute mark), the constructor's TCL,
 * executeQuery, close, and the streamed queries in their String and String[] forms with
 * selection, sort, item ids and the TOP keyword, including a command sent while a stream is open.
 * Every test reads its streams to the end, except the one about an open stream.
 */
class StatementTest extends ServerBase {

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

    /** Reads the rest of a result set, a row each. */
    private static List<String> rows(MVResultSet results) throws MVException {
        // Collects rows from the cursor's current position, so rows already read with next are not
        // included.
        List<String> rows = new ArrayList<>();
        while (results.next()) {
            rows.add(results.getCurrentRow());
        }
        return rows;
    }

    @Test
    void executeRunsACommandOrASubroutineCall() throws MVException {
        MVStatement statement = s_connection.createStatement();
        assertSame(s_connection, statement.getConnection());

        // execute returns true for a LIST, and only the first two output rows, the Austin
        // customers, are compared.
        assertTrue(statement.execute("LIST CUSTOMERS NAME WITH CITY = \"Austin\""));
        MVResultSet results = statement.getResultSet();
        assertEquals(List.of("2 Bluebird Books", "6 Foxglove Florist"), rows(results).subList(0, 2));

        // hello is called with X and Y; each parameter gives one result row.
        statement.execute("hello" + AM + "X" + AM + "Y");
        assertArrayEquals(new String[] {"Hello X", "Hello Y"}, statement.getResultSet().getRows());

        // After close, the statement's result set has null rows.
        statement.close();
        assertNull(statement.getResultSet().getRows());
    }

    @Test
    void statementRunsItsTclForGetResultSetAndExecuteQuery() throws MVException {
        // A new statement has no result set, while a statement built with TCL has already run it
        // when getResultSet is called.
        assertNull(s_connection.createStatement().getResultSet());
        MVStatement statement = new MVStatement(s_connection, "LIST CUSTOMERS NAME WITH STATE = \"OR\"");
        assertEquals("3 Cedar Plumbing", statement.getResultSet().getCurrentRow());

        MVResultSet results = statement.executeQuery("LIST CUSTOMERS NAME WITH STATE = \"MA\"");
        assertEquals("4 Delta Marine Supply", results.getCurrentRow());
    }

    @Test
    void streamedQueryAppliesSelectionSortItemIdsAndTop() throws MVException {
        MVStatement statement = s_connection.createStatement();
        // The trailing ] in the selection matches contact names that start with Robert; BY-DSND
        // CITY puts Seattle before Denver.
        MVResultSet results = statement.executeQuery("CUSTOMERS", "WITH CONTACTNAME = \"Robert]\"", "BY-DSND CITY",
                "CONTACTNAME CITY");
        assertArrayEquals(new String[] {"CONTACTNAME", "CITY"}, results.getColumns());
        assertTrue(results.next());
        assertEquals("Seattle", results.getString("CITY"));
        assertEquals("Robert Okafor", results.getString(1));
        // rows() starts after the Seattle row that was already read, so only the Denver row
        // remains.
        assertEquals(List.of("Robert Miller" + AM + "Denver"), rows(results));

        assertEquals(List.of("Delta Marine Supply", "Bluebird Books"),
                rows(statement.executeQuery("CUSTOMERS", "", "", "NAME", "4 2")));
        assertEquals(List.of("Acme Hardware", "Bluebird Books"),
                rows(statement.executeQuery("CUSTOMERS", "", "BY NAME", "NAME", "", "TOP 2")));
        // A query on an unknown file raises 1018.
        assertEquals(1018, assertThrows(MVException.class,
                () -> statement.executeQuery("NOFILE", "", "", "NAME")).getErrorCode());
    }

    @Test
    void streamedQueryTakesColumnsFromTheArray() throws MVException {
        String[] names = {"NAME", "ZIP"};
        MVResultSet results = s_connection.createStatement().executeQuery("CUSTOMERS", "WITH STATE = \"TX\"",
                "BY-DSND NAME", names);
        // Changing the array after the call leaves the columns unchanged, so they are taken when
        // the query is made.
        names[0] = "CHANGED";
        assertArrayEquals(new String[] {"NAME", "ZIP"}, results.getColumns());
        assertEquals(List.of("Foxglove Florist" + AM + "73301", "Bluebird Books" + AM + "73301"), rows(results));
    }

    @Test
    void commandWhileAStreamIsOpenClosesTheStream() throws MVException {
        MVResultSet results = s_connection.createStatement().executeQuery("CUSTOMERS", "", "BY NAME", "NAME");
        assertTrue(results.next());
        assertEquals("Acme Hardware", results.getCurrentRow());

        // The TCL command is sent while the stream is open; afterwards the stream's next returns
        // false, and the account and calls still answer normally.
        s_connection.execute("LIST CUSTOMERS NAME WITH STATE = \"CO\"");
        assertEquals("1", s_connection.getExecuteReturning());
        assertFalse(results.next());
        assertEquals("MVDEMO", s_connection.getCurrentAccount());
        assertEquals("Hello Q", s_connection.call("hello", "Q"));

        // file items and transactions close it too, so its rows are not read as their replies
        s_connection.createStatement().executeQuery("CUSTOMERS", "", "BY NAME", "NAME").next();
        // Attribute 1 of item 1 is the name, so a correct value here shows the reply was not a
        // stream row.
        assertEquals("Acme Hardware", MVString.extract(s_connection.fileRead("CUSTOMERS", "1"), 1));
        assertEquals(0, s_connection.getFileStatusCode());
        s_connection.createStatement().executeQuery("CUSTOMERS", "", "BY NAME", "NAME").next();
        assertTrue(s_connection.transactionBegin());
        assertTrue(s_connection.transactionStatus());
        assertTrue(s_connection.transactionRollback());
    }
}
