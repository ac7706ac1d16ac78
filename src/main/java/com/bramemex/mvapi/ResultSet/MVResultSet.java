package com.bramemex.mvapi.ResultSet;

import com.bramemex.mvapi.exceptions.MVErrors;
import com.bramemex.mvapi.exceptions.MVException;
import com.bramemex.mvapi.i18n.Resources;
import com.bramemex.mvapi.utility.MVString;

/**
 * Result set built from a delimited result string.
 */
public class MVResultSet extends AbstractResultSet
{
	// constructors
	public MVResultSet()
	{
		m_result = null;
		m_rows = null;
		m_rowCount = 0;
		m_currentRow = -1;
		m_isQuery = false;
	}
	public MVResultSet(String result) throws MVException
	{
		// this() sets the empty state first, because setResults is overridable and subclasses
		// parse their own format there.
		this();
		setResults(result);
	}
	
	// methods
	/**
	 * Advances to the next row in this <code>ResultSet</code> object.
	 * @return <code>false</code>if there is no next row;<code>true</code> otherwise
	 * @throws MVException
	 */
	@Override
	public boolean next() throws MVException
	{
		boolean result = false;
		if (m_rows != null)
		{
			// The cursor never passes m_rows.length. With 3 rows, repeated calls stop at 3, and
			// each call after the last row returns false.
			if (m_currentRow == -1 || m_currentRow < m_rows.length)
			{
				m_currentRow++;
			}
			// Validity is judged against m_rowCount, which a subclass may take from a header
			// rather than from m_rows.length.
			if (m_currentRow < m_rowCount)
			{
				result = true;
			}
		}
		
		return result;
	}
	/**
	 * Closes this <code>ResultSet</code> object.
	 * @throws MVException
	 */
	@Override
	public void close() throws MVException 
	{
		// m_columns is not cleared, so getColumnCount and getColumns still answer after close.
		m_result = null;
		m_rows = null;
		m_rowCount = 0;
		m_currentRow = -1;
		
		//super class close() is not called
	}

	/**
	 * Retrieves the value of the designated column in the current row of 
	 * this <code>ResultSet</code> object as a <code>String</code>.
	 * @param columnName the column name
	 * @return the column value; an empty string if there are no columns
	 * @throws MVException 
	 * <ul>
	 * 		<li>if the column is not found</li>
	 * 		<li>if the current cursor position is not on a valid row</li>
	 * </ul>
	 */
	@Override
	public String getString(String columnName) throws MVException
	{
		String result = "";
		boolean found = false;
		// With no columns, any name returns an empty string instead of throwing.
		if (m_columns != null)
		{
			for (int i = 0; i < m_columns.length; i++)
			{
				// Names match case-insensitively and the first match wins. Array position i maps
				// to 1-based column i+1.
				if (m_columns[i].equalsIgnoreCase(columnName))
				{
					result = getString(i+1);
					found = true;
					break;
				}
			}
			if (!found)
			{
				throw new MVException(Resources.getText("column.not.found"), MVErrors.COLUMN_NOT_FOUND);
			}
		}
		
		return result;
	}
	/**
	 * Retrieves the value of the designated column in the current row of 
	 * this <code>ResultSet</code> object as a <code>String</code>.
	 * @param columnIndex the column index. Column indexes start at 1
	 * @return the column value
	 * @throws MVException if the current cursor position is not on a valid row
	 */
	@Override
	public String getString(int columnIndex) throws MVException
	{
		// Requires a row reached by next() or first(). With 3 rows, cursor 3 (past the end) fails
		// the length check and throws 1003.
		if( m_currentRow >= 0 && m_currentRow <= m_rowCount && m_currentRow < m_rows.length)
		{
			return MVString.extract(m_rows[m_currentRow], columnIndex);
		}
		else
		{
			throw new MVException(Resources.getText("resultset.invalidrow") + " " + m_currentRow, MVErrors.RESULT_SET_INVALID_ROW);
		}
	}
	
	/**
	 * Moves the cursor to the first row in this <code>ResultSet</code> object.
	 * @return <code>true</code> if the cursor is on a valid row;<code>false</code> 
	 * if there are no rows in the result set
	 * @throws MVException
	 */
	@Override
	public boolean first() throws MVException
	{
		boolean result = false;
		if (m_rows != null && m_rowCount > 0)
		{
			m_currentRow = 0;
			result = true;
		}
		
		return result;
	}
	/** 
	 * Retrieves the current row number.  The first row is number 0, the
	 * second number 1, and so on.
	 * @return the current row number; -1 before the first row.
	 * @throws MVException
	 */
	@Override
	public int getRow() throws MVException
	
	{
		return m_currentRow;
	}
	
	/**
	 * Set the result of a search
	 * @param result the search result
	 * @throws MVException the result is an error message
	 */
	public void setResults(String result) throws MVException
	{
		m_result = result;
		// An empty result holds no rows.
		m_rows = result.isEmpty() ? new String[0] : MVString.split(result,MVString.AM);
		m_rowCount = m_rows.length;
		m_columns = new String[1];
		m_columns[0] = "output";
	}
	/**
	 * Returns the record count of this result set
	 * @return record count
	 */
	public int getRowCount()
	{
		return m_rowCount;
	}

	/**
	 * Get rows in result set.
	 * @return array of rows
	 */
	public String[] getRows()
	{
		return m_rows;
	}
	
	/**
	 * Returns current row data, moving to the first row if there is no current row
	 * @return current row
	 * @throws MVException if there are no rows or the row is not valid
	 */
	public String getCurrentRow() throws MVException
	{
		boolean haveRow = true;
		if (m_rows != null)
		{
			if (m_currentRow == -1)
			{
				// A cursor still before the first row is advanced here, so the first call returns
				// row 0.
				haveRow = next();
			}
			if (haveRow)
			{
				// If next() accepted a position that m_rows does not hold, this read is rejected.
				if (m_currentRow < m_rows.length) 
				{
					return m_rows[m_currentRow];
				}
				else
				{
					throw new MVException(Resources.getText("resultset.invalidrowread"), MVErrors.RESULT_SET_INVALID_ROW);
				}
			}
			else
			{
				throw new MVException(Resources.getText("resultset.norows"), MVErrors.RESULT_SET_EMPTY);
			}
		}
		else
		{
			throw new MVException(Resources.getText("resultset.norows"), MVErrors.RESULT_SET_EMPTY);
		}
	}

	/**
	 * Number of columns
	 * @return the number of columns, 
	 * -1 if the data is invalid
	 */
	public int getColumnCount()
	{
		if (m_columns != null)
		{
			// -1 is returned only while m_columns is null.
			return m_columns.length;
		}
		return -1;
	}
	
	/**
	 * List of column names
	 * @return the column names contained in the result set
	 */
	public String[] getColumns()
	{
		return m_columns;
	}
	
	/**
	 * Is result set a query
	 * @return the isQuery
	 */
	public boolean isQuery()
	{
		return m_isQuery;
	}
}
