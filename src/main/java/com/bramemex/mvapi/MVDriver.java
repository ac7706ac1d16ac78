package com.bramemex.mvapi;

import com.bramemex.mvapi.exceptions.MVException;

import java.sql.SQLException;
import java.util.Properties;

/**
 * Opens connections for "jdbc:mv:" URLs.
 */
public class MVDriver {
	/**
	 * The prefix of the URLs this driver accepts.
	 */
	private static final String URL_PREFIX = "jdbc:mv:";

	/**
	 * Opens a connection.
	 *
	 * @param url  - "jdbc:mv:&lt;vendor&gt;:&lt;host&gt;:&lt;port&gt;"
	 * @param info - connection properties, as {@link MVConnection#MVConnection(String, Properties)} reads them
	 */
	public MVConnection connect(String url, Properties info) throws MVException {
		return new MVConnection(url, info);
	}

	/**
	 * @return whether the url is a "jdbc:mv:" URL
	 */
	public boolean acceptsURL(String url) throws SQLException {
		return url != null && url.startsWith(URL_PREFIX);
	}

	/**
	 * @return the major number of the API version
	 */
	public int getMajorVersion() {
		return getVersionPart(0);
	}

	/**
	 * @return the minor number of the API version
	 */
	public int getMinorVersion() {
		return getVersionPart(1);
	}

	/**
	 * Reads one dot-separated number of the API version.
	 */
	private int getVersionPart(int part) {
		return Integer.parseInt(MVConstants.API_PROPERTIES.getProperty("version").split("\\.")[part]);
	}
}
