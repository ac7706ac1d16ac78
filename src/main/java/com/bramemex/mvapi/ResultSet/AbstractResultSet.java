/*
 * Implements java.sql.ResultSet as an abstract base: it holds the parsed result state subclasses
 * share, and it answers every interface method it declares by throwing
 * SQLFeatureNotSupportedException. A subclass only supplies the operations it actually supports,
 * and it overrides any declared here that it wants to serve. The interface methods this class does
 * not declare stay abstract, so any concrete subclass must implement them or it will not compile;
 * among them are next, close, first, getRow and getString by index and by label. m_rows and
 * m_rowCount hold the parsed rows and m_currentRow is the 0-based cursor. Because
 * SQLFeatureNotSupportedException extends SQLException, callers catching SQLException also catch
 * these refusals.
 */
package com.bramemex.mvapi.ResultSet;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.*;
import java.util.Calendar;
import java.util.Map;

/**
 * Base of {@link MVResultSet}: the state its subclasses share, and the java.sql.ResultSet methods that
 * it does not offer, each throwing SQLFeatureNotSupportedException.
 */
public abstract class AbstractResultSet implements ResultSet
{
	/** The result text the rows were parsed from. */
	protected String m_result;
	/** The rows, one string each. */
	protected String[] m_rows;
	/** The number of rows. */
	protected int m_rowCount;
	/** The cursor, 0-based; -1 before the first row. */
	protected int m_currentRow;
	/** Whether the result set comes from a query. */
	protected boolean m_isQuery;
	/** The column names. */
	protected String[] m_columns;

	/**
	 * Throws even right after a successful read, so a caller cannot ask whether the last value
	 * read was SQL NULL. Any null handling has to come from the row text itself.
	 */
	@Override
	public boolean wasNull() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * The typed getters by column index, from here through getBinaryStream, all throw. A numeric
	 * or boolean column has to be read as a string through the getString a subclass supplies, then
	 * converted by the caller. None of them checks the index first, so an out-of-range column
	 * fails the same way a valid one does.
	 */
	@Override
	public boolean getBoolean(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public byte getByte(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public short getShort(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public int getInt(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public long getLong(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public float getFloat(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public double getDouble(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * This is the JDBC scale overload of getBigDecimal. It throws exactly as the plain
	 * getBigDecimal(int) further down does, so switching between the two forms changes nothing
	 * here.
	 */
	@Override
	public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public byte[] getBytes(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * Date, time and timestamp reads throw, both here and in the Calendar overloads below. Date
	 * values must be converted by the caller from the row text.
	 */
	@Override
	public java.sql.Date getDate(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public java.sql.Time getTime(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public java.sql.Timestamp getTimestamp(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * The ASCII, Unicode and binary stream getters throw, so column data is never handed out as an
	 * InputStream by this base.
	 */
	@Override
	public java.io.InputStream getAsciiStream(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public java.io.InputStream getUnicodeStream(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public java.io.InputStream getBinaryStream(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * The label-based getters mirror the index-based ones above and throw without looking the
	 * label up. An unknown label fails the same way a known one does, and m_columns is never
	 * consulted.
	 */
	@Override
	public boolean getBoolean(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public byte getByte(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public short getShort(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public int getInt(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public long getLong(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public float getFloat(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public double getDouble(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public byte[] getBytes(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public java.sql.Date getDate(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public java.sql.Time getTime(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public java.sql.Timestamp getTimestamp(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public java.io.InputStream getAsciiStream(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public java.io.InputStream getUnicodeStream(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public java.io.InputStream getBinaryStream(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * Warnings are not kept. Tools that call getWarnings or clearWarnings after reading get this
	 * exception rather than null or a no-op, so such callers must catch it.
	 */
	@Override
	public SQLWarning getWarnings() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public void clearWarnings() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * No cursor name is exposed, so positioned updates by cursor name cannot be built on this
	 * result set.
	 */
	@Override
	public String getCursorName() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * The column names held in m_columns are not exposed through ResultSetMetaData by this base.
	 * Generic JDBC code that inspects metadata before reading rows fails here.
	 */
	@Override
	public ResultSetMetaData getMetaData() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * getObject throws for both index and label, so object-mapping code that reads every column as
	 * Object fails on the first column.
	 */
	@Override
	public Object getObject(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public Object getObject(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * Label-to-index lookup is not done here, even though m_columns holds names. Code that calls
	 * findColumn and then an index getter fails at the lookup step.
	 */
	@Override
	public int findColumn(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * Character streams are not offered for either index or label.
	 */
	@Override
	public java.io.Reader getCharacterStream(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public java.io.Reader getCharacterStream(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * The non-deprecated getBigDecimal throws just like its scale overload, for both index and
	 * label.
	 */
	@Override
	public BigDecimal getBigDecimal(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public BigDecimal getBigDecimal(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * Position queries throw, although m_currentRow could answer them. With m_rowCount 3,
	 * before-first is m_currentRow -1 and the last row is index 2, so these checks would need a
	 * subclass override to work.
	 */
	@Override
	public boolean isBeforeFirst() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public boolean isAfterLast() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public boolean isFirst() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public boolean isLast() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * beforeFirst, afterLast and last throw, as do absolute, relative and previous below. Through
	 * this base, movement is limited to first and next, which subclasses must supply.
	 */
	@Override
	public void beforeFirst() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public void afterLast() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public boolean last() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * Absolute and relative jumps throw for every row argument, including 0 and negative values.
	 */
	@Override
	public boolean absolute(int row) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public boolean relative(int rows) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * Moving backward throws, so a second pass over the rows has to go through first.
	 */
	@Override
	public boolean previous() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * Fetch direction and size hints throw rather than being ignored. Code that sets FETCH_FORWARD
	 * or a fetch size as a harmless hint fails here and must catch the exception.
	 */
	@Override
	public void setFetchDirection(int direction) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public int getFetchDirection() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public void setFetchSize(int rows) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public int getFetchSize() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * Type and concurrency queries throw. Callers cannot learn TYPE_FORWARD_ONLY or
	 * CONCUR_READ_ONLY from this base and have to assume them.
	 */
	@Override
	public int getType() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public int getConcurrency() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * Change detection throws for updated, inserted and deleted rows alike.
	 */
	@Override
	public boolean rowUpdated() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public boolean rowInserted() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public boolean rowDeleted() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * From here the update methods by index all throw, so the result set cannot be changed through
	 * this base.
	 */
	@Override
	public void updateNull(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public void updateBoolean(int columnIndex, boolean x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public void updateByte(int columnIndex, byte x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public void updateShort(int columnIndex, short x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public void updateInt(int columnIndex, int x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public void updateLong(int columnIndex, long x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public void updateFloat(int columnIndex, float x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public void updateDouble(int columnIndex, double x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * updateString throws too, although getString is left to subclasses. Reading a column and
	 * writing it back are therefore not symmetric here.
	 */
	@Override
	public void updateString(int columnIndex, String x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public void updateBytes(int columnIndex, byte[] x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public void updateDate(int columnIndex, java.sql.Date x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public void updateTime(int columnIndex, java.sql.Time x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public void updateTimestamp(int columnIndex, java.sql.Timestamp x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public void updateAsciiStream(int columnIndex, java.io.InputStream x, int length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public void updateBinaryStream(int columnIndex, java.io.InputStream x, int length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public void updateCharacterStream(int columnIndex, java.io.Reader x, int length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public void updateObject(int columnIndex, Object x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * The label-based update methods repeat the rule of the index-based ones and throw without
	 * resolving the label.
	 */
	@Override
	public void updateNull(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public void updateBoolean(String columnLabel, boolean x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public void updateByte(String columnLabel, byte x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public void updateShort(String columnLabel, short x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public void updateInt(String columnLabel, int x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public void updateLong(String columnLabel, long x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public void updateFloat(String columnLabel, float x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public void updateDouble(String columnLabel, double x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public void updateString(String columnLabel, String x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public void updateBytes(String columnLabel, byte[] x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public void updateDate(String columnLabel, java.sql.Date x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public void updateTime(String columnLabel, java.sql.Time x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public void updateTimestamp(String columnLabel, java.sql.Timestamp x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public void updateAsciiStream(String columnLabel, java.io.InputStream x, int length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public void updateBinaryStream(String columnLabel, java.io.InputStream x, int length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public void updateCharacterStream(String columnLabel, java.io.Reader reader, int length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public void updateObject(String columnLabel, Object x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * Insert, update, delete, refresh and cancel all throw. moveToInsertRow below also throws, so
	 * the standard JDBC insert sequence fails at its very first step.
	 */
	@Override
	public void insertRow() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public void updateRow() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public void deleteRow() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public void refreshRow() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public void cancelRowUpdates() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public void moveToInsertRow() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public void moveToCurrentRow() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * Throws instead of returning the statement that produced the rows. A caller holding only the
	 * result set cannot reach the statement or its connection this way.
	 */
	@Override
	public Statement getStatement() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * Custom type maps are refused for both index and label, whatever the map holds, including an
	 * empty map.
	 */
	@Override
	public Object getObject(int columnIndex, java.util.Map<String,Class<?>> map) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * Ref, Blob, Clob and Array columns are not mapped, so no value is returned as a java.sql
	 * wrapper type.
	 */
	@Override
	public Ref getRef(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public Blob getBlob(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public Clob getClob(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public Array getArray(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public Object getObject(String columnLabel, java.util.Map<String,Class<?>> map) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public Ref getRef(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public Blob getBlob(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public Clob getClob(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public Array getArray(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * The Calendar overloads for dates, times and timestamps throw, so a time zone supplied by the
	 * caller is never applied.
	 */
	@Override
	public java.sql.Date getDate(int columnIndex, Calendar cal) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public java.sql.Date getDate(String columnLabel, Calendar cal) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public java.sql.Time getTime(int columnIndex, Calendar cal) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public java.sql.Time getTime(String columnLabel, Calendar cal) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public java.sql.Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public java.sql.Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * URL values are not converted from column text for either index or label.
	 */
	@Override
	public java.net.URL getURL(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public java.net.URL getURL(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * Updating Ref, Blob, Clob and Array values throws, matching the refused getters above.
	 */
	@Override
	public void updateRef(int columnIndex, java.sql.Ref x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public void updateRef(String columnLabel, java.sql.Ref x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public void updateBlob(int columnIndex, java.sql.Blob x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public void updateBlob(String columnLabel, java.sql.Blob x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public void updateClob(int columnIndex, java.sql.Clob x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public void updateClob(String columnLabel, java.sql.Clob x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public void updateArray(int columnIndex, java.sql.Array x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public void updateArray(String columnLabel, java.sql.Array x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * Row ids are neither read nor written, so rows cannot be re-identified through RowId.
	 */
	@Override
	public RowId getRowId(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public RowId getRowId(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public void updateRowId(int columnIndex, RowId x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public void updateRowId(String columnLabel, RowId x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * Holdability is not reported, so callers cannot tell whether rows survive a commit.
	 */
	@Override
	public int getHoldability() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * Throws instead of answering. try-with-resources still works, since it calls close, which
	 * subclasses must implement, but code that checks isClosed before reading must catch this.
	 */
	@Override
	public boolean isClosed() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * The national-character, NClob and SQLXML methods from here down throw for both index and
	 * label, getters and updates alike.
	 */
	@Override
	public void updateNString(int columnIndex, String nString) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public void updateNString(String columnLabel, String nString) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public void updateNClob(int columnIndex, NClob nClob) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public void updateNClob(String columnLabel, NClob nClob) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public NClob getNClob(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public NClob getNClob(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public SQLXML getSQLXML(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public SQLXML getSQLXML(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public void updateSQLXML(int columnIndex, SQLXML xmlObject) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public void updateSQLXML(String columnLabel, SQLXML xmlObject) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * getNString throws even though it reads text, so callers must use getString for every text
	 * column.
	 */
	@Override
	public String getNString(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public String getNString(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public java.io.Reader getNCharacterStream(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public java.io.Reader getNCharacterStream(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * The update overloads taking a long length throw, exactly as the int-length overloads above
	 * do.
	 */
	@Override
	public void updateNCharacterStream(int columnIndex, java.io.Reader x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public void updateNCharacterStream(String columnLabel, java.io.Reader reader, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public void updateAsciiStream(int columnIndex, java.io.InputStream x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public void updateBinaryStream(int columnIndex, java.io.InputStream x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public void updateCharacterStream(int columnIndex, java.io.Reader x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public void updateAsciiStream(String columnLabel, java.io.InputStream x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public void updateBinaryStream(String columnLabel, java.io.InputStream x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public void updateCharacterStream(String columnLabel, java.io.Reader reader, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public void updateBlob(int columnIndex, InputStream inputStream, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public void updateBlob(String columnLabel, InputStream inputStream, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public void updateClob(int columnIndex, Reader reader, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public void updateClob(String columnLabel, Reader reader, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public void updateNClob(String columnLabel, Reader reader, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * The update overloads without a length throw as well, so no stream or reader passed in is
	 * read.
	 */
	@Override
	public void updateNCharacterStream(int columnIndex, java.io.Reader x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public void updateNCharacterStream(String columnLabel, java.io.Reader reader) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public void updateAsciiStream(int columnIndex, java.io.InputStream x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public void updateBinaryStream(int columnIndex, java.io.InputStream x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public void updateCharacterStream(int columnIndex, java.io.Reader x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public void updateAsciiStream(String columnLabel, java.io.InputStream x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public void updateBinaryStream(String columnLabel, java.io.InputStream x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public void updateCharacterStream(String columnLabel, java.io.Reader reader) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public void updateBlob(int columnIndex, InputStream inputStream) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public void updateBlob(String columnLabel, InputStream inputStream) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public void updateClob(int columnIndex, Reader reader) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public void updateClob(String columnLabel, Reader reader) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public void updateNClob(int columnIndex, Reader reader) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public void updateNClob(String columnLabel, Reader reader) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * The typed getObject throws for every target class, including String.class.
	 */
	@Override
	public <T> T getObject(int columnIndex, Class<T> type) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override
	public <T> T getObject(String columnLabel, Class<T> type) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * Throws even when asked for ResultSet itself, so unwrap(ResultSet.class) fails rather than
	 * returning this object.
	 */
	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * Throws instead of returning false. Code that probes for vendor interfaces before unwrapping
	 * must catch the exception.
	 */
	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException { throw new SQLFeatureNotSupportedException(); }
}
