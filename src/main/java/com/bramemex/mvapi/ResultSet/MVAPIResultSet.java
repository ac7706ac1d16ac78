package com.bramemex.mvapi.ResultSet;

import com.bramemex.mvapi.exceptions.MVErrors;
import com.bramemex.mvapi.exceptions.MVException;
import com.bramemex.mvapi.utility.MVString;

public class MVAPIResultSet extends MVResultSet
{
	// Result format: <row count>, <column names>, then the rows
	private final static int ROW_START = 2;
	
	// constructors
	public MVAPIResultSet()
	{
		super();
		m_columns = null;
	}
	public MVAPIResultSet(String result) throws MVException
	{
		// The parent constructor calls setResults, which runs this override and parses the header
		// format.
		super(result);
	}

	// methods
	@Override
	public void setResults(String result) throws MVException
	{
		m_result = result;
		try
		{
			// The first field is the row count; a non-integer there raises NumberFormatException,
			// which is reported below as a server error.
			m_rowCount = Integer.parseInt(MVString.extract(result,1));
			String colNames = MVString.extract(m_result,2);
			m_columns = MVString.split(colNames, MVString.VM);
			// remove <row count> and <column names> to get just the rows
			for (int i = 0; i < ROW_START; i++)
			{
				// Each delete drops the current first field, so after two passes field 1 is the
				// first row. Only the local copy shrinks; m_result keeps the full text.
				result = MVString.delete(result,1);
			}
			m_rows = MVString.split(result, "\u00fb"); //use split method from MVString to not use String.split() 
			// Should be one row returned for each row delimiter found.
			assert (m_rowCount > 0 ? (m_rows.length == m_rowCount) : true);
		} 
		catch (NumberFormatException ex)
		{
			// rowcount should be a valid integer. 
			MVErrors.raiseServerError("",ex.getMessage() + " " + result);
		}
	}

}
