package com.bramemex.mvapi;

import com.bramemex.mvapi.ResultSet.MVAPIResultSetStream;
import com.bramemex.mvapi.ResultSet.MVResultSet;
import com.bramemex.mvapi.exceptions.MVException;
import com.bramemex.mvapi.utility.MVString;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A statement on an {@link MVConnection}: TCL commands, subroutine calls and streamed queries.
 */
public class MVStatement extends AbstractStatement {
	/**
	 * Name of the server routine that opens a streamed query.
	 */
	private static final String QUERY_STREAM = "MVAPI.QUERY.STREAM";
	/**
	 * The connection the statement runs on.
	 */
	private MVConnection m_connection;
	/**
	 * The TCL statement given to the constructor, run by getResultSet() when nothing has been
	 * executed yet.
	 */
	private String m_tcl;
	/**
	 * The result set of the last execute.
	 */
	private MVResultSet m_resultSet;

	/**
	 * Constructor.
	 *
	 * @param connection - the connection to run on
	 */
	public MVStatement(MVConnection connection) {
		this(connection, null);
	}

	/**
	 * Constructor.
	 *
	 * @param connection - the connection to run on
	 * @param tcl        - a TCL statement that getResultSet() runs
	 */
	public MVStatement(MVConnection connection, String tcl) {
		m_connection = connection;
		m_tcl = tcl;
		m_resultSet = null;
	}

	/**
	 * Executes a TCL command, or a subroutine call written as the name followed by its parameters,
	 * each after an attribute mark. The result set holds the captured output of a command, or the
	 * returned parameters of a call, a row each.
	 *
	 * @param tcl - the command or subroutine call
	 * @return true
	 */
	@Override
	public boolean execute(String tcl) throws MVException {
		if (tcl.contains(MVString.AM)) {
			String[] parts = MVString.split(tcl, MVString.AM);
			List<String> parameters = new ArrayList<String>(Arrays.asList(parts).subList(1, parts.length));
			m_connection.call(parts[0], parameters);
			m_resultSet = new MVResultSet(String.join(MVString.AM, parameters));
		} else {
			m_connection.execute(tcl);
			m_resultSet = new MVResultSet(m_connection.getExecuteCapturing());
		}
		return true;
	}

	/**
	 * Returns the result set of the last execute, running the constructor's TCL statement first
	 * when nothing has been executed yet.
	 */
	@Override
	public MVResultSet getResultSet() throws MVException {
		if (m_resultSet == null && m_tcl != null) {
			execute(m_tcl);
		}
		return m_resultSet;
	}

	/**
	 * Executes a TCL command or subroutine call and returns its result set.
	 */
	@Override
	public MVResultSet executeQuery(String tcl) throws MVException {
		execute(tcl);
		return getResultSet();
	}

	/**
	 * Opens a streamed query.
	 *
	 * @param filename          - the file to query
	 * @param selectionCriteria - the selection, such as WITH NAME = "A]"
	 * @param sortCriteria      - the sort, such as BY NAME
	 * @param ADIList           - the column names, separated by spaces
	 * @return the streamed result set
	 */
	public MVResultSet executeQuery(String filename, String selectionCriteria, String sortCriteria, String ADIList) throws MVException {
		return executeQuery(filename, selectionCriteria, sortCriteria, ADIList, "", "");
	}

	/**
	 * Opens a streamed query of the given items.
	 *
	 * @param ItemIdList - the item ids, separated by spaces
	 */
	public MVResultSet executeQuery(String filename, String selectionCriteria, String sortCriteria, String ADIList, String ItemIdList) throws MVException {
		return executeQuery(filename, selectionCriteria, sortCriteria, ADIList, ItemIdList, "");
	}

	/**
	 * Opens a streamed query of the given items with query keywords.
	 *
	 * @param queryKeywords - keywords such as TOP n
	 */
	public MVResultSet executeQuery(String filename, String selectionCriteria, String sortCriteria, String ADIList, String ItemIdList, String queryKeywords) throws MVException {
		return openStream(filename, selectionCriteria, sortCriteria, ADIList, ItemIdList, queryKeywords, null);
	}

	/**
	 * Opens a streamed query; the ADI array gives the columns.
	 */
	public MVResultSet executeQuery(String filename, String selectionCriteria, String sortCriteria, String[] ADIArray) throws MVException {
		return executeQuery(filename, selectionCriteria, sortCriteria, ADIArray, new String[0], "");
	}

	/**
	 * Opens a streamed query of the given items; the ADI array gives the columns.
	 */
	public MVResultSet executeQuery(String filename, String selectionCriteria, String sortCriteria, String[] ADIArray, String[] ItemIdArray) throws MVException {
		return executeQuery(filename, selectionCriteria, sortCriteria, ADIArray, ItemIdArray, "");
	}

	/**
	 * Opens a streamed query of the given items with query keywords; the ADI array gives the
	 * columns.
	 */
	public MVResultSet executeQuery(String filename, String selectionCriteria, String sortCriteria, String[] ADIArray, String[] ItemIdArray, String queryKeywords) throws MVException {
		return openStream(filename, selectionCriteria, sortCriteria, String.join(" ", ADIArray), String.join(" ", ItemIdArray), queryKeywords, ADIArray);
	}

	/**
	 * Starts the stream with the parameters &lt;1&gt; filename &lt;2&gt; selectionCriteria
	 * &lt;3&gt; sortCriteria &lt;4&gt; ItemIdList &lt;5&gt; ADIList &lt;6&gt; queryKeywords.
	 */
	private MVResultSet openStream(String filename, String selectionCriteria, String sortCriteria, String ADIList, String ItemIdList, String queryKeywords, String[] columns) throws MVException {
		String params = String.join(MVString.AM, filename, selectionCriteria, sortCriteria, ItemIdList, ADIList, queryKeywords);
		m_connection.call(QUERY_STREAM, params);
		m_resultSet = new MVAPIResultSetStream(this, params, columns);
		return m_resultSet;
	}

	/**
	 * Closes the current result set.
	 */
	@Override
	public void close() throws MVException {
		if (m_resultSet != null) {
			m_resultSet.close();
		}
	}

	/**
	 * @return the connection the statement runs on
	 */
	@Override
	public MVConnection getConnection() {
		return m_connection;
	}
}
