package com.bramemex.mvapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bramemex.mvapi.connector.MVConnector;
import com.bramemex.mvapi.exceptions.MVException;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Tests the account jobs against the stand-in server: logTo and getCurrentAccount with their
 * errors (1007, 1009), and enabling, disabling and checking accounts for MVSP through the
 * connector. MVDEMO starts disabled in the stand-in's data and has no password; MVTEST starts
 * enabled with the password "secret". Each test leaves MVTEST enabled.
 */
class AccountTest extends ServerBase {

    private static MVConnection s_connection;
    private static MVConnector s_connector;

    @BeforeAll
    static void open() throws MVException {
        s_connection = connect();
        s_connector = s_connection.getConnector();
    }

    @AfterAll
    static void closeConnection() throws MVException {
        s_connection.close();
    }

    private static MVException logToFails(String account, String password) {
        return assertThrows(MVException.class, () -> s_connection.logTo(account, password));
    }

    @Test
    void logToMovesToTheAccountEnablingItFirst() throws MVException {
        // MVDEMO is disabled in the data: logTo enabled it before sending LOGTO
        assertEquals("MVDEMO", s_connection.getCurrentAccount());
        assertTrue(s_connector.isAccountEnabled("MVDEMO"));

        s_connection.logTo("MVTEST", "secret");
        assertEquals("MVTEST", s_connection.getCurrentAccount());
        assertEquals("secret", s_connection.getCurrentAccountPwd());

        // the same account again sends nothing: a LOGTO would first enable MVTEST again
        s_connector.disableAccount("MVTEST");
        try {
            s_connection.logTo("MVTEST", "secret");
            assertFalse(s_connector.isAccountEnabled("MVTEST"));
        } finally {
            s_connector.enableAccount("MVTEST");
        }
        s_connection.logTo("MVDEMO", "");
        assertEquals("MVDEMO", s_connection.getCurrentAccount());
    }

    @Test
    void logToRefusesEmptyUnknownAndWrongPasswordAccounts() throws MVException {
        s_connection.logTo("MVDEMO", "");
        assertEquals(1007, logToFails("", "").getErrorCode());

        MVException unknown = logToFails("NOSUCH", "");
        assertEquals(1009, unknown.getErrorCode());
        assertTrue(unknown.getErrorMessage().endsWith(" 4"), unknown.getErrorMessage());

        assertEquals(1007, logToFails("MVTEST", "wrong").getErrorCode());
        assertEquals("MVDEMO", s_connection.getCurrentAccount());
    }

    @Test
    void accountsCanBeDisabledAndEnabledOnce() throws MVException {
        assertTrue(s_connector.isAccountEnabled("mvtest"));
        s_connector.disableAccount("MVTEST");
        try {
            assertFalse(s_connector.isAccountEnabled("MVTEST"));
            MVException twice = assertThrows(MVException.class, () -> s_connector.disableAccount("MVTEST"));
            assertEquals(1009, twice.getErrorCode());
            assertTrue(twice.getErrorMessage().endsWith(" 5"), twice.getErrorMessage());
        } finally {
            s_connector.enableAccount("MVTEST");
        }
        assertTrue(s_connector.isAccountEnabled("MVTEST"));
        // enabling an enabled account is not sent, so it does not fail with code 5
        s_connector.enableAccount("MVTEST");
        assertEquals(1009, assertThrows(MVException.class, () -> s_connector.disableAccount("NOSUCH")).getErrorCode());
    }
}
