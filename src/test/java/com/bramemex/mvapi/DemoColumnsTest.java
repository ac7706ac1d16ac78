/*
 * Starts one MVSPStubServer on port 9000 for the whole class. Each test then runs a DemoColumns
 * entry point with both standard streams redirected into buffers and compares the captured stdout
 * lines with known customer rows. Anything written to stderr fails the test, so a demo that prints
 * an error instead of throwing is still caught.
 */
package com.bramemex.mvapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bramemex.mvapi.demo.DemoColumns;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import mvspstub.MVSPStubServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Tests the program DemoColumns, which is wired to localhost:9000: a stand-in server is started on
 * that port, and what main() and test() print is captured.
 */
class DemoColumnsTest {

    private static MVSPStubServer s_server;

    @BeforeAll
    static void startServer() throws Exception {
        // Port 9000 is fixed rather than 0 because the demo code connects to that port itself.
        s_server = new MVSPStubServer(9000);
        s_server.start();
    }

    @AfterAll
    static void stopServer() {
        s_server.close();
    }

    /** Runs the demo code with System.out and System.err captured; returns the printed lines. */
    private static List<String> printed(Runnable demo) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        // The original streams are saved so the finally block can put them back even when the demo
        // throws; without that, every later test in the JVM would print into these buffers.
        PrintStream stdout = System.out;
        PrintStream stderr = System.err;
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        System.setErr(new PrintStream(err, true, StandardCharsets.UTF_8));
        try {
            demo.run();
        } finally {
            System.setOut(stdout);
            System.setErr(stderr);
        }
        // This is checked only after the streams are restored, so a failure here is reported on
        // the real console.
        assertEquals("", err.toString(StandardCharsets.UTF_8));
        // lines() splits on any line terminator and yields no trailing empty line, so index 0 is
        // the first printed row.
        return out.toString(StandardCharsets.UTF_8).lines().toList();
    }

    @Test
    void mainListsCustomersAndPrintsHelloResults() {
        List<String> lines = printed(() -> DemoColumns.main(new String[0]));
        assertEquals("1 Acme Hardware 12 Main Street Denver CO 80202 303-555-0101 1250.00", lines.get(0));
        assertEquals("6 Foxglove Florist 3 Market Square Austin TX 73301 512-555-0110 640.00", lines.get(5));
        assertTrue(lines.containsAll(List.of("Hello X", "Hello Y", "Hello Z")), lines.toString());
        // The hello results must come after the sixth customer row at index 5, so the listing is
        // printed first.
        assertTrue(lines.indexOf("Hello X") > 5, lines.toString());
    }

    @Test
    void testPrintsColumnsAndTheTwoRobertRows() {
        List<String> lines = printed(() -> new DemoColumns().test());
        assertEquals(List.of("0 CONTACTNAME ", "1 CITY ", "Robert Miller\u00feDenver", "Robert Okafor\u00feSeattle"), lines);
    }
}
