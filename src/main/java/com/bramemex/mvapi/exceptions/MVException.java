/*
 * SQLException subtype that holds an optional wrapped exception, its own copy of the message and
 * an error code. getErrorCode is overridden to return that code, which stays 0 when a constructor
 * without a code is used.
 */
package com.bramemex.mvapi.exceptions;

import java.sql.SQLException;

public class MVException extends SQLException {
    private Exception m_exception;
    private String m_errorMessage;
    private int m_errorCode;

    public MVException(Exception exception)
    {
        // Both the message and the SQLException reason come from the wrapped exception, and the
        // code is left at 0.
        super(exception.getMessage());
        this.m_exception = exception;
        this.m_errorMessage = exception.getMessage();
    }

    public MVException(Exception exception, String errorMessage, int errorCode)
    {
        super(errorMessage);
        this.m_exception = exception;
        this.m_errorMessage = errorMessage;
        this.m_errorCode = errorCode;
    }


    public MVException(String errorMessage)
    {
        super(errorMessage);
        this.m_errorMessage = errorMessage;
    }

    public MVException(String errorMessage, int errorCode)
    {
        this(errorMessage);
        this.m_errorCode = errorCode;
    }


    public Exception getException()
    {
        return m_exception;
    }

    public String getErrorMessage() 
    {
        return m_errorMessage;
    }

    @Override
    public int getErrorCode()
    {
        return this.m_errorCode;
    }
}
