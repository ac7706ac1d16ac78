package com.obbetec.mvapi;

import com.obbetec.mvapi.ResultSet.MVResultSet;
import com.obbetec.mvapi.exceptions.MVException;

/**
 * Class for Making Statements to Universe
 * 
 */
public class MVStatement {

	/**
	 * The underlying statement that every method here delegates to. Only a constructor sets it,
	 * and nothing in this class replaces it.
	 */
	private com.bramemex.mvapi.MVStatement	m_statement	= null;
	
	
	/**
	 * MVStatement constructor
	 * 
	 * @param mvConnection				the MVConnection
	 */
	public MVStatement(MVConnection mvConnection) {
		
		// The cast requires getBaseConnection() to return the base library's MVConnection. Any
		// other type throws a ClassCastException here, before any statement exists.
		m_statement = new com.bramemex.mvapi.MVStatement((com.bramemex.mvapi.MVConnection)mvConnection.getBaseConnection());
	}
	

	/**
	 * MVStatement constructor
	 * 
	 * @param mvConnection				the MVConnection
	 * @param statement				TCL statement
	 */	
	public MVStatement(MVConnection mvConnection, String statement) {
		
		// The same cast rule as the one-argument constructor applies. The TCL statement is passed
		// to the base statement unchanged.
		m_statement = new com.bramemex.mvapi.MVStatement((com.bramemex.mvapi.MVConnection)mvConnection.getBaseConnection(),statement);
	}	
	
	
	/**
	 * MVStatement constructor
	 * 
	 * @param mvStatement				the base MVStatement object
	 */	
	public MVStatement(com.bramemex.mvapi.MVStatement mvStatement)
	{
		// The given object is wrapped, not copied. This wrapper and any other holder of the base
		// statement share it, so close() here closes it for both.
		m_statement = mvStatement;
	}
	
	
	/**
	 * This method defines the execution path for traversing a dictionary
	 * buffer, using a call to a universe paragraph. It is a member method of
	 * MVStatement.
	 * 
	 * @param TCL						The TCL statement the store can 
	 * 									interpret
	 * @return							The result set for the given statement
	 * @throws MVException
	 */
	public MVResultSet executeQuery (String TCL)
	throws MVException
	{		
		try {
		
			// Each call wraps the base result in a new MVResultSet, so every query gets its own
			// wrapper object.
			return (new MVResultSet(m_statement.executeQuery(TCL)));
		}
		catch (com.bramemex.mvapi.exceptions.MVException mvException) {
			
			// Only the error message reaches the local MVException; the base exception's type,
			// cause and stack trace are dropped. Every catch block in this class follows the same
			// rule.
			throw new MVException(mvException.getErrorMessage());
		}
 	}
	
	
	/**
	 * This method defines the execution path for traversing a dictionary
	 * buffer, using an MVQL select statement. It is a member method of
	 * MVStatement.
	 * 
	 * @param filename					the file to execute the query on
	 * @param selectionCriteria			the selection criteria
	 * @param sortCriteria				the sort criteria
	 * @param ADIList					the list of Attribute Defining Items
	 * @param ItemIdList				the list of item identifiers
	 * @param queryKeywords				the query keywords
	 * @return							The result set for the given statement
	 * @throws MVException
	 */
	public MVResultSet executeQuery (String filename,   
                               		 String selectionCriteria, String sortCriteria, 
                               		 String ADIList,           String ItemIdList,
                               		 String queryKeywords)
	throws MVException
	{		
		try {
		
			// All six arguments are passed through unchanged. This overload adds queryKeywords to
			// the five-argument form.
			return (new MVResultSet(m_statement.executeQuery(filename, 
														selectionCriteria, 
														sortCriteria, 
														ADIList, 
														ItemIdList, 
														queryKeywords)));
		}
		catch (com.bramemex.mvapi.exceptions.MVException mvException) {
			
			throw new MVException(mvException.getErrorMessage());
		}
 	}
	
	
	/**
	 * This method defines the execution path for traversing a dictionary
	 * buffer, using an MVQL select statement. It is a member method of
	 * MVStatement.
	 * 
	 * @param filename					the file to execute the query on
	 * @param selectionCriteria			the selection criteria
	 * @param sortCriteria				the sort criteria
	 * @param ADIList					the list of Attribute Defining Items
	 * @param ItemIdList				the list of item identifiers
	 * @return							The result set for the given statement
	 * @throws MVException
	 */	
	public MVResultSet executeQuery (String filename,   
									 String selectionCriteria, String sortCriteria, 
									 String ADIList,           String ItemIdList)
	throws MVException
	{
		try {
		
			// Null or empty strings go to the base statement as they are; no checks are made here.
			return (new MVResultSet(m_statement.executeQuery(filename, 
															 selectionCriteria, 
															 sortCriteria, 
															 ADIList, 
															 ItemIdList)));
		}
		catch (com.bramemex.mvapi.exceptions.MVException mvException) {
			
			throw new MVException(mvException.getErrorMessage());
		}
	}
	
	
	/**
	 * This method defines the execution path for traversing a dictionary
	 * buffer, using an MVQL select statement. It is a member method of
	 * MVStatement.
	 * 
	 * @param filename					the file to execute the query on
	 * @param selectionCriteria			the selection criteria
	 * @param sortCriteria				the sort criteria
	 * @param ADIList					the list of Attribute Defining Items
	 * @return							The result set for the given statement
	 * @throws MVException
	 */		
	public MVResultSet executeQuery (String filename,   
									 String selectionCriteria, String sortCriteria, 
									 String ADIList)
	throws MVException
	{
		try {
		
			return (new MVResultSet(m_statement.executeQuery(filename, 
															 selectionCriteria, 
															 sortCriteria, 
															 ADIList)));
		}
		catch (com.bramemex.mvapi.exceptions.MVException mvException) {
			
			throw new MVException(mvException.getErrorMessage());
		}
	}
	
	
	/**
	 * This method defines the execution path for traversing a dictionary
	 * buffer, using an MVQL select statement. It is a member method of
	 * MVStatement.
	 * 
	 * @param filename					the file to execute the query on
	 * @param selectionCriteria			the selection criteria
	 * @param sortCriteria				the sort criteria
	 * @param ADIArray					the array of Attribute Defining Items
	 * 									(column names)
	 * @return							The result set for the given statement
	 * @throws MVException
	 */	
	public MVResultSet executeQuery (String filename,   
			 						 String selectionCriteria, String sortCriteria, 
			 						 String[]ADIArray)
	throws MVException
	{
		try {
		
			// The ADI array is passed by reference, so later changes the caller makes to it can
			// reach the base statement.
			return (new MVResultSet(m_statement.executeQuery(filename, 
															 selectionCriteria, 
															 sortCriteria, 
															 ADIArray)));
		}
		catch (com.bramemex.mvapi.exceptions.MVException mvException) {
			
			throw new MVException(mvException.getErrorMessage());
		}
	}
	
	
	/**
	 * This method defines the execution path for traversing a dictionary
	 * buffer, using an MVQL select statement. It is a member method of
	 * MVStatement.
	 * 
	 * @param filename					the file to execute the query on
	 * @param selectionCriteria			the selection criteria
	 * @param sortCriteria				the sort criteria
	 * @param ADIArray					the array of Attribute Defining Items
	 * @param ItemIdArray				the array of item identifiers
	 * @param queryKeywords				the query keywords
	 * @return							The result set for the given statement
	 * @throws MVException
	 */
	public MVResultSet executeQuery (String  filename,   
                               		 String  selectionCriteria, String sortCriteria, 
									 String  ADIArray[],        
									 String  ItemIdArray[],
									 String  queryKeywords)
	throws MVException
	{		
		try {
		
			// Same as the String overload with keywords, but the ADI and item id lists are given
			// as arrays.
			return (new MVResultSet(m_statement.executeQuery(filename, 
														selectionCriteria, 
														sortCriteria, 
														ADIArray, 
														ItemIdArray, 
														queryKeywords)));
		}
		catch (com.bramemex.mvapi.exceptions.MVException mvException) {
			
			throw new MVException(mvException.getErrorMessage());
		}
 	}
	
	
	/**
	 * This method defines the execution path for traversing a dictionary
	 * buffer, using an MVQL select statement. It is a member method of
	 * MVStatement.
	 * 
	 * @param filename					the file to execute the query on
	 * @param selectionCriteria			the selection criteria
	 * @param sortCriteria				the sort criteria
	 * @param ADIArray					the arrayof Attribute Defining Items
	 * @param ItemIdArray				the array of item identifiers
	 * @return							The result set for the given statement
	 * @throws MVException
	 */	
	public MVResultSet executeQuery (String  filename,   
									 String  selectionCriteria, String sortCriteria, 
									 String  ADIArray[],  
									 String  ItemIdArray[])
	throws MVException
	{
		try {
		
			return (new MVResultSet(m_statement.executeQuery(filename, 
															 selectionCriteria, 
															 sortCriteria, 
															 ADIArray, 
															 ItemIdArray)));
		}
		catch (com.bramemex.mvapi.exceptions.MVException mvException) {
			
			throw new MVException(mvException.getErrorMessage());
		}
	}	
	
	
	/**
	 * This method closes the current statement and resets the implementation
	 * 
	 * @throws MVException
	 */
	public void close ()
	throws MVException
	{		
		try {
			
			// The reference to the base statement is kept after closing, so later calls still
			// reach the closed base statement.
			m_statement.close();
		}
		catch (com.bramemex.mvapi.exceptions.MVException mvException) {
			
			throw new MVException(mvException.getErrorMessage());
		}
	}
	
	
	/**
	 * This method executes a TCL statement
	 *
	 * @param TCL						The TCL command
	 * @return							True if the operation succeeds
	 * @throws MVException
	 */
	public boolean execute (String TCL)
	throws MVException
	{
		try {
			
			// Returns the base statement's result unchanged.
			return (m_statement.execute(TCL));
		}
		catch (com.bramemex.mvapi.exceptions.MVException mvException) {
			
			throw new MVException(mvException.getErrorMessage());
		}
	}
	
	
	/**
	 * This method retrieves an MVResultSet object for the result of the
	 * current executeQuery command. Close every MVResultSet before calling
	 * getResultSet again to be sure that no errors occur.
	 * 
	 * @return							The MVResultSet from the last query
	 * @throws MVException
	 */
	public MVResultSet getResultSet ()
	throws MVException
	{		
		try {
		
			// A new wrapper is built on every call around whatever the base statement returns.
			// Close earlier result sets before calling this again, as the method comment says.
			return (new MVResultSet(m_statement.getResultSet()));
		}
		catch (com.bramemex.mvapi.exceptions.MVException mvException) {
			
			throw new MVException(mvException.getErrorMessage());
		}
	}
	
	/**
	 * Returns the base library's connection, not a wrapper. MVAPIResultSetStream uses it to reach
	 * the connector.
	 */
	public com.bramemex.mvapi.MVConnection getConnection()
	{
		return m_statement.getConnection();
	}
}
