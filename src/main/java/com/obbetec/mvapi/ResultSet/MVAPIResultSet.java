package com.obbetec.mvapi.ResultSet;

import com.obbetec.mvapi.exceptions.MVException;

/**
 * This class holds an implementation of the MVAPI result set.<br><br>
 * 
 * The class takes the results from the MVAPI calls and parses the results for 
 * row and column data.<br><br>
 * 
 * When dealing with this result set the cursor starts pointing to row number 1.
 * You can tell when you have reached the end, when the next function returns 
 * false.
 *
 */
public class MVAPIResultSet extends MVResultSet {

	/**
	 * This base set is separate from the one MVResultSet holds privately. Every method of the
	 * parent is overridden to use this one, so the parent's set is never reached through this
	 * class.
	 */
	private com.bramemex.mvapi.ResultSet.MVAPIResultSet m_resultSet = null;
	
	
	/**
	 * constructor<br><br>
	 * 
	 * Create a default constructor for class inheritance purposes.
	 */
	public MVAPIResultSet() {
		
		// super() also builds an empty base MVResultSet inside the parent. No method of this class
		// uses it.
		super();
		// No result string is given here; setResults supplies one later.
		m_resultSet = new com.bramemex.mvapi.ResultSet.MVAPIResultSet();
	}
	
	
	/**
	 * parsing result constructor
	 * 
	 * This method parses the results return from the database to get all column
	 * names and their names.
	 * 
	 * @param result				The results they should contain:<br>
	 * 									1) A list of the column names<br>
	 * 									2) A list of the rows and columns<br>
	 * 									3) The number of rows and columns<br>
	 * @throws MVException
	 */
	public MVAPIResultSet(String result)
	throws MVException
	{	
		super();
		
		try {
			
			// Parsing happens in the base constructor. A parse failure surfaces as the local
			// MVException with only the message kept, and no object is returned.
			m_resultSet = new com.bramemex.mvapi.ResultSet.MVAPIResultSet(result);
		}
		catch (com.bramemex.mvapi.exceptions.MVException mvException) {
			
			throw new MVException(mvException.getErrorMessage());
		}
	}
	
	
	/**
	 * Move the cursor to the next row in the result set. When using SELECT,
	 * the result set will initially be positioned before the first row.
	 *
	 * @return							True if there is a valid new current row
	 * @throws MVException
	 */
	@Override
	public boolean next ()
	throws MVException
	{				
		try {
			
			return (m_resultSet.next());
		}
		catch (com.bramemex.mvapi.exceptions.MVException mvException) {
			
			// Only the message is carried into the local MVException, here and in every catch
			// block of this class.
			throw new MVException(mvException.getErrorMessage());
		}
	}
	
	
	/**
	 * close the ResultSet
	 * 
	 * @throws MVException
	 */
	@Override
	public void close()
	throws MVException
	{
		try {
			
			m_resultSet.close();
		}
		catch (com.bramemex.mvapi.exceptions.MVException mvException) {
			
			throw new MVException(mvException.getErrorMessage());
		}
	}
	
	
	/**
	 * Get the value of a column in the current row as a String
	 *
	 * @param columnName				The name of the column to get
	 * @return							The column value
	 * @throws MVException
	 */
	@Override
	public String getString(String columnName)
	throws MVException
	{
		try {
			
			return (m_resultSet.getString(columnName));
		}
		catch (com.bramemex.mvapi.exceptions.MVException mvException) {
			
			throw new MVException(mvException.getErrorMessage());
		}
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
		try {
			
			// columnIndex is passed unchanged, so it keeps the 1-based numbering the method
			// comment gives.
			return (m_resultSet.getString(columnIndex));
		}
		catch (com.bramemex.mvapi.exceptions.MVException mvException) {
			
			throw new MVException(mvException.getErrorMessage());
		}		
	}
	
	
	/**
	 * Move the cursor to the first row in the result set.
	 *
	 * @return							True if there are one or more rows and this cursor is now pointing to the first row
	 * @throws MVException
	 */
	@Override
	public boolean first()
	throws MVException
	{
		try {

			return (m_resultSet.first());
		}
		catch (com.bramemex.mvapi.exceptions.MVException mvException) {
			
			throw new MVException(mvException.getErrorMessage());
		}
	}
	
	
	/**
	 * Get the current row number. The first row is number 1, the second number 2, and so on.
	 *
	 * @return							The current row. Zero if there is no row.
	 * @throws MVException
	 */
	@Override
	public int getRow()
	throws MVException
	{
		try {

			return (m_resultSet.getRow());
		}
		catch (com.bramemex.mvapi.exceptions.MVException mvException) {
			
			throw new MVException(mvException.getErrorMessage());
		}
	}
	
	
	/**
	 * Set the results for this particular result set to the new string object
	 * that has been passed as an argument.<br><br>  Here is a simplified block
	 * diagram of what the new result parameter should look like. (For a full
	 * description of the Universe query return format see Universe
	 * documentation)
	 * 
	 * <pre>{@code 
     *
     *                                                          Field Mark (0xFE)
     *  --------------                                               |    Value Mark (0xFD)
     * |  Header Item | -----------------------------                |       |      Subvalue Mark (0xFC)
     *  --------------     Column Name            ----|        _____|___    |         |        ___  Row Mark (0xFF)
     *                                                  |       |         |   |         |       |
     *                                                  |             PAY CODE     DENTAL               
     *                                                  |       56        EP   0xFE XXXXX.XX  0xFE
     *                                                  |_      EK   0xFD 00999 0xFD     0    0xFF         
     *                                                    |     BL 0xFD 28     0xFC0xFD        0xFF    
     *                                                    |     FK 0xFE                      0xFF
     *                                                    |
     *                                                    |                
     *  Example with 2 columns and 4 rows:
     *  "PAY CODE[0xFE]DENTAL AMT[0xFE]BL[0xFD]EP[0xFD]EK[0xFD]FK[0xFE][0xFF]
     *  003             XXXXX.XX     20      0   0  01999           [0xFF]
     *  100             XXXXX.XX    105      0  78   759797,982400    [0xFF]
     *  222             XXXXX.XX    174      0  33   38900            [0xFF]
     *  333             XXXXX.XX    283      5  11   13500            [0xFF]"
     *     
     * }</pre>
     * 
     * If only 1 column is returned a FK mark can be used to delimit the column
     * names. The FK mark should only be used to delimit the column name/column
     * data if one column is selected. If more then one column is returned the
     * the FE mark should always be used.
     * 
     * If only 1 row is returned a FF should be used to delimit the column
     * values/rows.
     *
	 * @param result					The results to be parsed.
	 * @throws MVException
	 */
	@Override
	public void setResults(String result)
	throws MVException
	{
		try {
			
			// Replaces the data in this class's base set only; the parent's base set is not
			// touched.
			m_resultSet.setResults(result);
		}
		catch (com.bramemex.mvapi.exceptions.MVException mvException) {
			
			throw new MVException(mvException.getErrorMessage());
		}
	}
	
	
	/**
	 * getter to obtain the row count
	 * 
	 * @return							the row count
	 */
	@Override
	public int getRowCount()
	{
		// These getters have no exception translation, because the base calls they make declare no
		// checked MVException.
		return (m_resultSet.getRowCount());
	}
	
	
	/**
	 * getter to obtain list of column names
	 * 
	 * @return							the list of column names
	 */
	@Override
	public String[] getColumns()
	{
		return (m_resultSet.getColumns());
	}
	
	
	/**
	 * is this a result set for a query?
	 * 
	 * @return							is it a result set for a query
	 */
	@Override
	public boolean isQuery()
	{
		return (m_resultSet.isQuery());
	}
	
	
	/**
	 * getter for the list of rows
	 * 
	 * @return							list of rows
	 */
	@Override
	public String[] getRows()
	{
		// The base set's array is returned as is, with no copy made here.
		return (m_resultSet.getRows());
	}
	
	
	/**
	 * get the current row
	 * 
	 * @return							the current row
	 * @throws MVException
	 */
	@Override
	public String getCurrentRow()
	throws MVException
	{
		try {
			
			// The current row comes from this class's base set. MVAPIResultSetStream overrides
			// this to return its own streamed row.
			return (m_resultSet.getCurrentRow());
		}
		catch (com.bramemex.mvapi.exceptions.MVException mvException) {
			
			throw new MVException(mvException.getErrorMessage());
		}
	}
	
	
	/**
	 * getter for getting the count of the number of columns in this result set
	 * 
	 * @return							the count of the number of columns in result set
	 */
	@Override
	public int getColumnCount()
	{
		return (m_resultSet.getColumnCount());
	}
}
