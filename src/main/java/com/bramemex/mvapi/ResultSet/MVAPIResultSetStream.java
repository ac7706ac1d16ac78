/*
 * Streams rows one at a time from the statement's connector instead of splitting one whole result
 * string. next() pulls the next row's bytes from the connector and decodes them into the current
 * row, which getCurrentRow and getString read; call next() first.
 */
package com.bramemex.mvapi.ResultSet;

import com.bramemex.mvapi.MVStatement;
import com.bramemex.mvapi.connector.MVConnector;
import com.bramemex.mvapi.exceptions.MVException;
import com.bramemex.mvapi.utility.MVString;

import java.io.UnsupportedEncodingException;

public class MVAPIResultSetStream extends MVAPIResultSet
{
	// instance variables
	private MVStatement m_mvStatement;
	private MVConnector m_mvConnector;
	private String m_row;
	private String m_params;
	private String m_Encoding = MVString.ENCODING;
	
	// constructor
	public MVAPIResultSetStream()
	{
		super();
		m_row = null;
		m_mvStatement = null;
		m_mvConnector = null;
	}
	/**
	 * Constructor
	 * @param statement Requesting MVStatement
	 * @param params Parameters saved from initial request
	 * @param columns Column name array
	 */
	public MVAPIResultSetStream(MVStatement statement, String params,String[] columns)
	{
		super();
		m_mvStatement = statement;
		m_mvConnector = m_mvStatement.getConnection().getConnector();
		m_params= params;
		// Without given columns, names come from the space-separated fifth field of the saved
		// parameters, so "NAME CITY" gives two columns.
		String ADIList = MVString.extract(m_params, 5);
		if (columns == null)
		{
			m_columns = ADIList.split(" ");
		}
		else
		{
			// deep copy of column names
			m_columns = new String[columns.length];
			System.arraycopy(columns, 0, m_columns, 0, columns.length);
		}
		m_row = null;
	}
	
	@Override
	public String getCurrentRow() throws MVException
	{
		return m_row;
	}
	
	@Override
	public boolean next() throws MVException
	{
		int count = 0;
		try
		{
			count = m_mvConnector.next();
			// A count of -1 ends the stream; otherwise it is the row's byte length in the
			// connector's buffer.
			if (count != -1)
			{
				m_row =
						new String(m_mvConnector.getResult(), 
								   0, 
								   count, 
								   MVString.ENCODING
								  );
			}
		}
		catch(UnsupportedEncodingException ex)
		{
			throw new MVException(ex);			
		}
		return count != -1;
	}

	@Override
	public String getString(int columnIndex) throws MVException
	{
		String result = "";
		// Before the first successful next() this returns an empty string, not an exception.
		if (m_row != null)
		{
			result = MVString.extract(m_row, columnIndex);
		}
		return result;
	}
}
