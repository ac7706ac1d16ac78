package com.bramemex.mvapi;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

/**
 * Constants shared by the library classes.
 */
public class MVConstants
{
	/**
	 * The shared, unmodifiable empty list that MVField returns for empty content.
	 */
	public static final List<String> EMPTY_STR_LST = Collections.emptyList();

	/**
	 * Escape sequences for commands sent to servers that support escapes. Each starts with DLE, so
	 * DLE itself is escaped first.
	 */
	public static final byte[] ESC_DLE_SEQ = { 0x10, 0x10 };
	public static final byte[] ESC_LF_SEQ = { 0x10, 'J' };
	public static final byte[] ESC_CR_SEQ = { 0x10, 'M' };

	/**
	 * The API properties, loaded from mvapi.properties beside this class. version is the client
	 * version that LOGON sends.
	 */
	public static final Properties API_PROPERTIES = new Properties();

	static
	{
		try (InputStream in = MVConstants.class.getResourceAsStream("mvapi.properties"))
		{
			API_PROPERTIES.load(in);
		}
		catch (IOException e)
		{
			throw new ExceptionInInitializerError(e);
		}
	}
}
