/*
 * Subclasses the same-named exception from the base package and adds nothing: each constructor
 * passes its arguments unchanged to the matching superclass constructor.
 */
package com.obbetec.mvapi.exceptions;

public class MVException extends com.bramemex.mvapi.exceptions.MVException {
    public MVException(Exception e) {
        super(e);
    }

    public MVException(Exception e, String errorMessage, int errorCode) {
        super(e, errorMessage, errorCode);
    }

    public MVException(String errorMessage) {
        super(errorMessage);
    }

    public MVException(String errorMessage, int errorCode) {
        super(errorMessage, errorCode);
    }
}
