package com.bramemex.mvapi;

import com.bramemex.mvapi.connector.MVConnector;
import com.bramemex.mvapi.exceptions.MVException;

import java.util.ArrayList;
import java.util.List;

/**
 * A subroutine on the server with its argument list. mvCall() passes the arguments to the
 * connector, which writes the returned values back into the list.
 */
public class MVSubroutine {
	/**
	 * The connector the subroutine is called through.
	 */
	private MVConnector m_connector;
	/**
	 * Name of the subroutine.
	 */
	private String m_name;
	/**
	 * The arguments; argument n is at index n - 1.
	 */
	private List<String> m_arguments;

	/**
	 * Constructor.
	 *
	 * @param connector - the connector to call through
	 * @param subName   - name of the subroutine
	 * @param argumentCount - number of arguments, each starting empty
	 */
	public MVSubroutine(MVConnector connector, String subName, int argumentCount) {
		m_connector = connector;
		m_name = subName;
		m_arguments = new ArrayList<String>();
		for (int i = 0; i < argumentCount; i++) {
			m_arguments.add("");
		}
	}

	/**
	 * Sets an argument, growing the list with empty arguments when needed.
	 *
	 * @param argumentNumber - 1-based argument number
	 * @param value          - value of the argument
	 */
	public void setArg(int argumentNumber, String value) {
		while (m_arguments.size() < argumentNumber) {
			m_arguments.add("");
		}
		m_arguments.set(argumentNumber - 1, value);
	}

	/**
	 * Gets an argument; after mvCall() it holds the value the subroutine returned.
	 *
	 * @param argumentNumber - 1-based argument number
	 * @return the value of the argument
	 */
	public String getArg(int argumentNumber) {
		return m_arguments.get(argumentNumber - 1);
	}

	/**
	 * @return the name of the subroutine
	 */
	public String getName() {
		return m_name;
	}

	/**
	 * Calls the subroutine with the arguments and keeps the values it returns.
	 */
	public void mvCall() throws MVException {
		m_connector.call(m_name, m_arguments);
	}
}
