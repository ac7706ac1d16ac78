package com.obbetec.mvapi;

import com.obbetec.mvapi.connector.MVConnector;
import com.obbetec.mvapi.exceptions.MVException;

/**
 * Class to handle Universe subroutine calls<br><br>
 * 
 * Using the connector for communicating to the universe server
 *
 */
public class MVSubroutine {

	/**
	 * The base subroutine that holds the name and the argument list; every method here delegates
	 * to it.
	 */
	private com.bramemex.mvapi.MVSubroutine m_MVSubroutine = null;
	
	
	/**
	 * MVSubroutine constructor.
	 * 
	 * @param connector				The MVConnector
	 * @param subName				name of subroutine to be called
	 * @param arguments				number of arguments for the subroutine
	 */
	public MVSubroutine(MVConnector connector, String subName, int arguments)
	{
		// The cast requires getBaseConnector() to return the base library's MVConnector, otherwise
		// a ClassCastException is thrown. The arguments count goes to the base subroutine as
		// given.
		m_MVSubroutine = new com.bramemex.mvapi.MVSubroutine((com.bramemex.mvapi.connector.MVConnector)connector.getBaseConnector(),subName,arguments);
	}
	
	
	/**
	 * MVSubroutine constructor
	 * 
	 * @param mvSubroutine				the base MVSubroutine object
	 */
	public MVSubroutine(com.bramemex.mvapi.MVSubroutine mvSubroutine)
	{
		// Wrapped, not copied: arguments set through either reference are seen by both.
		m_MVSubroutine = mvSubroutine;
	}
	
	
	/**
	 * Set an argument in the subroutine list
	 * 
	 * @param argument			1st based index for value
	 * @param value				value of the argument
	 */
	public void setArg(int argument, String value)
	{
		// The argument index is 1-based, as the method comment states, and is passed through
		// unchanged.
		m_MVSubroutine.setArg(argument,value);
	}
	
	
	/**
	 * Get an argument from the subroutine list
	 * 
	 * @param argument			1st based index for value
	 * @return				the value of the argument
	 */
	public String getArg(int argument)
	{
		return m_MVSubroutine.getArg(argument);
	}
	
	
	/**
	 * get the name of the current subroutine
	 * 
	 * @return				the name of the subroutine
	 */
	public String getName()
	{
		return m_MVSubroutine.getName();
	}
	
	
	/**
	 * call the subroutine
	 * 
	 * @throws MVException
	 */
	public void mvCall()
	throws MVException
	{
		try {
			
			m_MVSubroutine.mvCall();
		}
		catch (com.bramemex.mvapi.exceptions.MVException mvException) {
			
			// Only the error message is kept in the local MVException; the base exception's cause
			// is dropped.
			throw new MVException(mvException.getErrorMessage());
		}
	}	
}
