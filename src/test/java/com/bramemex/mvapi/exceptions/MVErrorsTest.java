/*
 * Feeds raiseServerError a set of server replies and checks the error code and message of the
 * MVException it throws. Most replies put two leading attributes before the error text, so the
 * text sits in attribute 3. Login and abort texts are matched at the start of the result, and
 * licence texts in the raw buffer.
 */
package com.bramemex.mvapi.exceptions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Tests how MVErrors.raiseServerError maps a server reply (attribute 3, the start of the result,
 * or the raw buffer) onto an MVException code.
 */
class MVErrorsTest {

    private static final String AM = "\u00fe";

    /**
     * Fails the test unless the call throws MVException, and returns that exception so its code
     * and message can be checked.
     */
    private static MVException raise(String result, String buffer) {
        return assertThrows(MVException.class, () -> MVErrors.raiseServerError(result, buffer));
    }

    @Test
    void serverRepliesMapToTheirErrorCodes() {
        // The attribute after the error text names the file, and the message must begin with it
        // followed by a space.
        MVException e = raise("0" + AM + "1" + AM + "ERROR: UNABLE TO OPEN" + AM + "CUSTOMERS", "");
        assertEquals(MVErrors.FILE_NOT_FOUND, e.getErrorCode());
        assertTrue(e.getMessage().startsWith("CUSTOMERS "));

        e = raise("0" + AM + "1" + AM + "ERROR: UNABLE TO READ ADI" + AM + "CITY", "");
        assertEquals(MVErrors.ADI_NOT_FOUND, e.getErrorCode());
        assertTrue(e.getMessage().startsWith("CITY "));

        assertEquals(MVErrors.INVALID_USER_OR_PASSWORD,
            raise("INVALID USERNAME OR PASSWORD" + AM + "x", "").getErrorCode());
        // The same login text sitting in attribute 3 instead of at the start is not recognised and
        // falls back to the generic code.
        assertEquals(MVErrors.SERVER_ERROR,
            raise("0" + AM + "1" + AM + "INVALID USERNAME OR PASSWORD", "").getErrorCode());

        e = raise("0" + AM + "1" + AM + "ERROR: UNEXPECTED RETURN CODE FROM AQL" + AM + "L4" + AM + "L5" + AM + "L6", "");
        assertEquals(MVErrors.AQL_ERROR, e.getErrorCode());
        assertTrue(e.getMessage().contains("L4") && e.getMessage().endsWith("L6"));

        // The bracketed tag and everything after it in the buffer must be cut off, leaving the
        // text before it after a colon.
        e = raise("EXECUTION ABORTED", "bad verb [MVSP999] trailer");
        assertEquals(MVErrors.EXECUTION_ABORTED, e.getErrorCode());
        assertTrue(e.getMessage().endsWith(":bad verb"));

        assertEquals(MVErrors.TOO_MANY_USERS, raise("", "Too many users").getErrorCode());
        assertEquals(MVErrors.TOO_MANY_USERS, raise("", "5 user licenses exceeded").getErrorCode());

        // An unrecognised reply gets the generic code, and its message joins attribute 3 and the
        // buffer with a space, after some leading text.
        e = raise("0" + AM + "1" + AM + "ODD REPLY", "raw bytes");
        assertEquals(MVErrors.SERVER_ERROR, e.getErrorCode());
        assertTrue(e.getMessage().contains("ODD REPLY raw bytes"));
        assertFalse(e.getMessage().startsWith("ODD"));
    }
}
