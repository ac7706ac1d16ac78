/*
 * Drives each wrapper in this package against the server reached through the inherited url(),
 * s_port and dm(). One shared connection is opened before all tests, switched to an account, and
 * closed after them. Most tests call through a wrapper and compare the reply with what that server
 * is expected to give, such as the hello subroutine's greeting or rows of the CUSTOMERS file. The
 * last test makes each failing call on the library type and on its wrapper, and requires the same
 * message from both. The logging test captures the library logger to see what the wrapper's Log
 * forwards.
 */
package com.obbetec.mvapi;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bramemex.mvapi.ServerBase;
import com.obbetec.mvapi.ResultSet.MVAPIResultSet;
import com.obbetec.mvapi.ResultSet.MVAPIResultSetStream;
import com.obbetec.mvapi.ResultSet.MVResultSet;
import com.obbetec.mvapi.connector.MVSPConnector;
import com.obbetec.mvapi.exceptions.MVException;
import com.obbetec.mvapi.log.Log;
import com.obbetec.mvapi.utility.MVField;
import com.obbetec.mvapi.utility.MVNullableField;
import com.obbetec.mvapi.utility.MVRecord;
import com.obbetec.mvapi.utility.MVString;
import com.rdta.util.IntObjectMap;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/**
 * Tests the jobs of the com.obbetec.mvapi wrappers against the stand-in server, logged to MVDEMO:
 * each wrapper reaches the library (whose own behaviour the com.bramemex.mvapi tests cover), and a
 * library error comes back as this package's MVException with the library's message.
 */
class ObbetecApiTest extends ServerBase {

    /**
     * Joins the attributes of expected multi-field rows and of stream parameters.
     */
    private static final String AM = MVString.AM;
    /** Opened deferred through the URL constructor, then by connect(). */
    private static MVConnection s_connection;

    @BeforeAll
    static void open() throws MVException {
        // With deferredConnect set, the constructor is expected to leave the opening to connect(),
        // and the assertion checks that connect() succeeds.
        Properties props = dm();
        props.setProperty("deferredConnect", "true");
        s_connection = new MVConnection(url(), props);
        assertTrue(s_connection.connect());
        // Later tests expect getCurrentAccount to report the account switched to here.
        s_connection.logTo("MVDEMO", "");
    }

    @AfterAll
    static void close() throws MVException {
        s_connection.close();
    }

    /**
     * Drains the result set from its current position, so rows already passed with next() are not
     * returned; an exhausted set gives an empty list.
     */
    private static List<String> rows(MVResultSet results) throws MVException {
        List<String> rows = new ArrayList<>();
        while (results.next()) {
            rows.add(results.getCurrentRow());
        }
        return rows;
    }

    /** The streamed-query parameters: file, selection, sort, item ids, ADI names, keywords. */
    private static String streamParams(String names) {
        // Six attributes in a fixed order, so the empty item ids and keywords still hold their
        // slots and the ADI names stay fifth.
        return String.join(AM, "CUSTOMERS", "WITH STATE = \"TX\"", "BY NAME", "", names, "");
    }

    @Test
    void connectionDelegatesToItsSession() throws MVException {
        s_connection.execute("LIST CUSTOMERS NAME WITH STATE = \"CO\"");
        // After execute, getExecuteReturning must hold "1" for this command.
        assertEquals("1", s_connection.getExecuteReturning());
        assertArrayEquals(new String[] {"Cedar Plumbing"},
                s_connection.executeQuery("LIST CUSTOMERS ID-SUPP NAME WITH STATE = \"OR\"").getRows());
        assertEquals("Hello Q", s_connection.call("hello", "Q"));
        // fileRead returns the whole item, and extract takes its third attribute.
        assertEquals("Portland", s_connection.extract(s_connection.fileRead("CUSTOMERS", "3"), 3));
        assertEquals("MVDEMO", s_connection.getCurrentAccount());
    }

    @Test
    void hostConstructorsAndDriverOpenSessions() throws MVException {
        // Each opened connection is collected first, so the finally block closes all of them even
        // when a later constructor or assertion fails.
        List<MVConnection> connections = new ArrayList<>();
        try {
            connections.add(new MVConnection("localhost", s_port, "dm", ""));
            connections.add(new MVConnection("localhost", s_port, "dm", "", false, false));
            connections.add(new MVConnection("localhost", s_port, "dm", "", "MVDEMO", false, false));
            connections.add(new MVDriver().connect(url(), dm()));
            for (MVConnection connection : connections) {
                assertTrue(connection.isConnected());
            }
        } finally {
            for (MVConnection connection : connections) {
                connection.close();
            }
        }
    }

    @Test
    void connectorOfTheSessionQueriesCallsStreamsAndWalksIndexes() throws MVException {
        MVSPConnector connector = (MVSPConnector) s_connection.getConnector();
        assertEquals("MVDEMO", connector.getCurrentAccount());

        assertArrayEquals(new String[] {"Delta Marine Supply"},
                connector.query("LIST CUSTOMERS ID-SUPP NAME WITH STATE = \"MA\"").getRows());
        assertEquals("Hello R", connector.call("hello", "R"));
        // The list form of call writes the outputs back into the list it was given, so "S" is
        // replaced by the greeting.
        List<String> arguments = new ArrayList<>(List.of("S"));
        connector.call("hello", arguments);
        assertEquals(List.of("Hello S"), arguments);

        connector.openStream("MVAPI.QUERY.STREAM", streamParams("NAME"));
        List<String> streamed = new ArrayList<>();
        // next() returns the byte length of the next row, held at the start of getResult(), or -1
        // at the end. ISO-8859-1 maps each byte to one character, so the marks survive decoding.
        for (int size = connector.next(); size != -1; size = connector.next()) {
            streamed.add(new String(connector.getResult(), 0, size, StandardCharsets.ISO_8859_1));
        }
        assertEquals(List.of("Bluebird Books", "Foxglove Florist"), streamed);

        // The handle for the CITY index is the first attribute of root's reply, and key() is then
        // called with it.
        int root = Integer.parseInt(MVString.extract(connector.root("CUSTOMERS", "CITY"), 1));
        // The first "f" key must reply 0, the key Austin and item id 2, separated by attribute
        // marks.
        assertEquals("0" + AM + "Austin" + AM + "2", connector.key(root, "f", "", ""));
        connector.closeRoot(root);
        // Once the root is closed, the same key call must answer with a reply starting with "2"
        // instead of 0.
        assertTrue(connector.key(root, "f", "", "").startsWith("2"));
    }

    /** One openConnection form. */
    private interface Open {
        /**
         * Lets each overload be written as a lambda, so one loop covers them all.
         */
        boolean open(MVSPConnector connector) throws MVException;
    }

    @Test
    void connectorOpensWithEachForm() throws MVException {
        String host = "localhost";
        // One connector is reused, and the finally block closes it after each form so that the
        // next form opens it afresh.
        MVSPConnector connector = new MVSPConnector();
        for (Open form : List.<Open>of(
                c -> c.openConnection(host, s_port, "dm", ""),
                c -> c.openConnection(host, s_port, "dm", "", "APP"),
                c -> c.openConnection(host, s_port, "dm", "", "APP", "MVDEMO"),
                c -> c.openConnection(host, s_port, "dm", "", false, false),
                c -> c.openConnection(host, s_port, "dm", "", "APP", false, false),
                c -> c.openConnection(host, s_port, "dm", "", "APP", "MVDEMO", false, false, ""))) {
            try {
                assertTrue(form.open(connector));
                assertTrue(connector.isConnected());
            } finally {
                connector.closeConnection();
            }
        }
    }

    @Test
    void statementRunsCommandsCallsAndStreamedQueries() throws MVException {
        MVStatement statement = s_connection.createStatement();
        // Given a subroutine name followed by attribute-separated arguments, execute must yield
        // one greeting row per argument.
        statement.execute("hello" + AM + "X" + AM + "Y");
        assertArrayEquals(new String[] {"Hello X", "Hello Y"}, statement.getResultSet().getRows());
        // The constructor given a command runs it: its result set is read with no execute call,
        // and the first row is current before any next().
        MVStatement tcl = new MVStatement(s_connection, "LIST CUSTOMERS NAME WITH STATE = \"WA\"");
        assertEquals("5 Evergreen Cafe", tcl.getResultSet().getCurrentRow());

        // This form takes the column names as one space-separated string, and getColumns must
        // return them split apart.
        MVResultSet streamed = statement.executeQuery("CUSTOMERS", "WITH STATE = \"TX\"", "BY NAME", "NAME CITY");
        assertArrayEquals(new String[] {"NAME", "CITY"}, streamed.getColumns());
        assertTrue(streamed.next());
        assertEquals("Austin", streamed.getString("CITY"));
        assertEquals(List.of("Foxglove Florist" + AM + "Austin"), rows(streamed));
        // With empty selection and sort, the two arrays must narrow the stream to one row holding
        // the ZIP column.
        MVResultSet byArray = new MVStatement(s_connection).executeQuery("CUSTOMERS", "", "", new String[] {"ZIP"},
                new String[] {"4"});
        assertEquals(List.of("02110"), rows(byArray));
    }

    @Test
    void streamOpenedByACallReadsItsRowsAndColumns() throws MVException {
        MVStatement statement = s_connection.createStatement();
        String params = streamParams("NAME ZIP");
        // The call opens the stream on the session; the result set built next reads it, and with a
        // null names array it takes the column names from params.
        s_connection.call("MVAPI.QUERY.STREAM", params);
        MVAPIResultSetStream stream = new MVAPIResultSetStream(statement, params, null);
        assertArrayEquals(new String[] {"NAME", "ZIP"}, stream.getColumns());
        assertEquals(2, stream.getColumnCount());
        assertTrue(stream.next());
        // Lookup by name is case-insensitive here, and index 2 is 1-based, naming ZIP.
        assertEquals("Bluebird Books", stream.getString("name"));
        assertEquals("73301", stream.getString(2));
        assertTrue(stream.next());
        assertEquals("Foxglove Florist" + AM + "73301", stream.getCurrentRow());
        // After the last row next() is false, and asking for a column absent from the stream
        // throws.
        assertFalse(stream.next());
        assertThrows(MVException.class, () -> stream.getString("CITY"));

        s_connection.call("MVAPI.QUERY.STREAM", params);
        // A names array replaces the names from the parameters, so "Z" reaches the ZIP column.
        MVAPIResultSetStream named = new MVAPIResultSetStream(statement, params, new String[] {"N", "Z"});
        assertTrue(named.next());
        assertEquals("73301", named.getString("Z"));
        assertTrue(named.next());
        assertFalse(named.next());
    }

    @Test
    void subroutineCallsFromMvSubAndFromTheConnector() throws MVException {
        // Arguments are numbered from 1, and after mvCall the greeting is read back from the same
        // slot that was set.
        MVSubroutine sub = s_connection.mvSub("hello", 1);
        sub.setArg(1, "A");
        sub.mvCall();
        assertEquals("Hello A", sub.getArg(1));

        MVSubroutine direct = new MVSubroutine(s_connection.getConnector(), "hello", 2);
        direct.setArg(2, "B");
        direct.mvCall();
        assertEquals("Hello B", direct.getArg(2));
    }

    @Test
    void indexWalksTheCityIndex() throws MVException {
        // After the two fileKey moves, the current key and item id must be Austin and 6;
        // fileCloseRoot then releases the index.
        MVIndex index = new MVIndex(s_connection, "CUSTOMERS", "CITY");
        index.fileKey("f");
        index.fileKey("n");
        assertEquals("Austin", index.getKey());
        assertEquals("6", index.getItemId());
        index.fileCloseRoot();
    }

    @Test
    void poolConnectionsServeTheWrapper() throws Exception {
        MVConnectionPool pool = new MVConnectionPool();
        pool.openPool("localhost", s_port, "dm", "", "MVDEMO", "", false, 0, 1);
        try {
            // The pool hands out the library's connection type, which the wrapper constructor
            // wraps; the connection is released before closePool runs.
            com.bramemex.mvapi.MVConnection pooled = pool.getConnection();
            assertEquals("Hello P", new MVConnection(pooled).call("hello", "P"));
            pool.releaseConnection(pooled);
        } finally {
            pool.closePool();
        }
    }

    @Test
    void utilityWrappersReachTheLibrary() {
        // Attribute 2 holds values a and b, with sub-values b and c under value 2; the copy must
        // keep both the content and the attribute number.
        MVField field = new MVField(2, "a" + MVString.VM + "b" + MVString.SVM + "c");
        MVField copy = new MVField(field);
        assertEquals("c", copy.getContent(2, 2, 2));
        assertEquals(2, copy.countValueMark());
        assertEquals(2, field.countSubValueMark(2));
        assertEquals("", new MVNullableField(2).getContent(2));

        IntObjectMap<List<String>> dupTracker = new IntObjectMap<>();
        dupTracker.put(1, List.of("A"));
        dupTracker.put(2, List.of("B"));
        // The record rebuilds its raw data with a closing attribute mark after the last field.
        assertEquals("x" + AM + "y" + AM, new MVRecord(new int[] {2, 1}, "x" + AM + "y", dupTracker).getRawData());
        assertEquals("y", MVString.extract("x" + AM + "y", 2));
    }

    @Test
    void logForwardsToTheLibraryLogger() {
        List<String> messages = new ArrayList<>();
        // Records each level and message in the list, so the test sees exactly what reaches the
        // logger.
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                messages.add(record.getLevel() + " " + record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        Logger logger = Logger.getLogger("com.bramemex.mvapi");
        logger.addHandler(handler);
        // Turning off parent handlers keeps these records out of the console, and finally restores
        // both settings even if logging throws.
        logger.setUseParentHandlers(false);
        try {
            Log.info("one");
            Log.error("two");
        } finally {
            logger.setUseParentHandlers(true);
            logger.removeHandler(handler);
        }
        // error must log at SEVERE, the java.util.logging level used for errors.
        assertEquals(List.of("INFO one", "SEVERE two"), messages);
    }

    /** The wrapper's call fails with this package's MVException carrying the library call's message. */
    private static void assertTranslated(Executable library, Executable wrapper) {
        // Runs the library call first to learn its message, then requires the wrapper to throw
        // this package's exception with the same text.
        String message = assertThrows(com.bramemex.mvapi.exceptions.MVException.class, library).getMessage();
        assertEquals(message, assertThrows(MVException.class, wrapper).getMessage());
    }

    @Test
    void libraryErrorsArriveAsThisPackagesException() throws MVException {
        // Exposes the library connection behind the wrapper, so the same failing call can be made
        // on both.
        com.bramemex.mvapi.MVConnection base = (com.bramemex.mvapi.MVConnection) s_connection.getBaseConnection();
        // Both the library constructor and the driver must reject this URL.
        String badUrl = "jdbc:mv:d3:localhost";
        assertTranslated(() -> new com.bramemex.mvapi.MVConnection(badUrl, dm()), () -> new MVConnection(badUrl, dm()));
        assertTranslated(() -> new com.bramemex.mvapi.MVConnection(badUrl, dm()), () -> new MVDriver().connect(badUrl, dm()));

        assertTranslated(() -> base.executeQuery("LIST NOFILE NAME"), () -> s_connection.executeQuery("LIST NOFILE NAME"));
        MVStatement statement = s_connection.createStatement();
        assertTranslated(() -> base.createStatement().executeQuery("NOFILE", "", "", "NAME"),
                () -> statement.executeQuery("NOFILE", "", "", "NAME"));
        assertTranslated(() -> new com.bramemex.mvapi.MVIndex(base, "NOFILE", "NAME"),
                () -> new MVIndex(s_connection, "NOFILE", "NAME"));

        // An empty subroutine name must fail alike through call, through the connector's call and
        // through mvSub's mvCall.
        assertTranslated(() -> base.call("", "X"), () -> s_connection.call("", "X"));
        assertTranslated(() -> base.call("", "X"), () -> ((MVSPConnector) s_connection.getConnector()).call("", "X"));
        assertTranslated(() -> base.mvSub("").mvCall(), () -> s_connection.mvSub("").mvCall());

        // Constructing a result set from "X" throws in the library, and the wrapper must pass on
        // the same message.
        assertTranslated(() -> new com.bramemex.mvapi.ResultSet.MVAPIResultSet("X"), () -> new MVAPIResultSet("X"));
    }
}
