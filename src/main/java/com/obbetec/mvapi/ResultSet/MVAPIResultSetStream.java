package com.obbetec.mvapi.ResultSet;

import com.bramemex.mvapi.connector.MVConnector;
import com.bramemex.mvapi.i18n.Resources;
import com.obbetec.mvapi.MVStatement;
import com.obbetec.mvapi.exceptions.MVException;
import com.obbetec.mvapi.utility.MVString;

import java.io.UnsupportedEncodingException;

/**
 * Reads rows one at a time from the connector instead of parsing a result string. next,
 * getCurrentRow and getString use the stream, getColumns and getColumnCount its own columns; every
 * other method still reaches the inherited base set.
 */
public class MVAPIResultSetStream extends MVAPIResultSet {

	private MVStatement 	m_mvStatement 	= null;
	private MVConnector	 	m_mvConnector 	= null;
	private String			m_row			= null;
	private String			m_params		= null;
	private String			m_Encoding		= null;
	
	/**
	 * constructor<br><br>
	 * 
	 * Create a default constructor for class inheritance purposes.
	 */
	public MVAPIResultSetStream()
	{	
		super();
		
		// next() decodes row bytes with this encoding.
		m_Encoding = MVString.ENCODING;
		m_row = null;
		m_mvStatement = null;
		m_mvConnector = null;
	}
	
	
	/**
	 * constructor<br><br>
	 * 
	 * Create a result set that streams rows from the statement's connector.
	 */	
	public MVAPIResultSetStream(MVStatement statement,String params,String[]columns)
	{	
		super();
		
		m_Encoding = MVString.ENCODING;
		m_mvStatement = statement;
		// The connector comes from the statement's base connection. Rows are read directly from
		// it, not through the statement.
		m_mvConnector = m_mvStatement.getConnection().getConnector();
		m_params = params;
		
		// Position 5 of params holds the column list used when no columns are given.
		String ADIList = MVString.extract(m_params,5);
		
		// the columns can be given - this object will work just as well if
		// they are not they can be taken from the query
		if (columns == null) {
			
			// The split is on a single space. "A  B" gives A, an empty name and B, and an empty
			// list gives one empty name.
			m_columns = ADIList.split(" ");
		}
		else {
			
			// The array is copied, so later changes to the caller's array do not alter these
			// column names.
			m_columns = new String[columns.length];
			System.arraycopy(columns,0,m_columns,0,columns.length);
		}
		m_row = null;
	}
	
	
	@Override
	public String[] getColumns()
	{
		return m_columns;
	}
	
	
	@Override
	public int getColumnCount()
	{
		return m_columns.length;
	}
	
	
	@Override
	public String getString(String columnName)
	throws MVException
	{
		// Names match case-insensitively, as in the library's result sets.
		for (int i = 0; i < m_columns.length; i++) {
			if (m_columns[i].equalsIgnoreCase(columnName)) {
				return getString(i + 1);
			}
		}
		throw new MVException(Resources.getText("column.not.found"));
	}
	
	
	@Override
	public String getCurrentRow ()
	throws MVException
	{
		return m_row;
	}
	
	
	
	/**
	 * Move the cursor to the next row in the result set. When using SELECT,
	 * the result set will initially be positioned before the first row.
	 *
	 * @return							True if there is a valid new current
	 * 
	 * @throws MVException
	 */
	@Override
	public boolean next()
	throws MVException
	{
		int count = 0;
		boolean result = false;
	
		try {
			
			try {
			
				// The return value is the byte length of the next row; -1 is taken as the end of
				// rows.
				count = m_mvConnector.next();
			}
			catch(com.bramemex.mvapi.exceptions.MVException mvException) {
		
				throw new MVException(mvException.getErrorMessage());
			}
		
			if (count != -1) {
				
				// Only the first count bytes of the connector's buffer are decoded as this row.
				m_row = new String (m_mvConnector.getResult(),0,count,m_Encoding);
			}
			// At the end m_row still holds the last row read, so getCurrentRow and getString keep
			// returning it.
			result = (count != -1);
		}
		catch (UnsupportedEncodingException e) {
			
			// The encoding exception itself is handed to MVException, not just a message.
			throw new MVException(e);
		}
		
		return result;
	}
	
	
	/**
	 * Get the Value in a column as a String
	 *
	 * @param columnIndex				1-based index of the column to retrieve
	 * @return							The column value
	 * @throws MVException
	 */
	@Override
	public String getString(int columnIndex) 
	throws MVException
	{
		// Before the first successful next() there is no row, so every column reads as "".
		String result = "";
		
		if (m_row != null) {
			
			// columnIndex is handed to MVString.extract unchanged and is 1-based, as the method
			// comment says.
			result = MVString.extract(m_row,columnIndex);
		}
		return result;
	}	
}
