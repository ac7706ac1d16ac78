package com.bramemex.mvapi.connector;

/**
 * Create a connector for a given URL
 */
public class MVConnectorManager
{
	
	//-------------------------------
	// constants
	private static String DEFAULT_PROTOCOL = "MVSP";
	private static String D3_PROTOCOL = "D3TCL";	
	
	//--------------------------------
	// methods
	public static MVConnector getConnector(String url)
	{
		// Every url yields an MVSPConnector; the url is not read.
		return new MVSPConnector();
		
	}
	
	/**
	 * Get the protocol from url (the sixth colon-separated part).
	 * @param url the connection url
	 * @return the protocol, empty if not present
	 */
	private static String getProtocol(String url)
	{
		String protocol = "";
		// String.split drops trailing empty parts. "a:b:c:d:e:MVSP" gives "MVSP", but "a:b:c:d:e:"
		// gives five parts and so "".
		String[] arr = url.split(":");
		if (arr.length >= 6)
		{
			protocol = arr[5];
		}
		return protocol;
	}

}
