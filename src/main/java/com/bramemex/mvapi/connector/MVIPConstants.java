package com.bramemex.mvapi.connector;

/**
 * The bytes of the client id exchange that MVIPHelper runs on enterprise licence connections,
 * framed as telnet AUTHENTICATION option (37) negotiation.
 */
public class MVIPConstants
{
	/** IAC DO AUTHENTICATION: asks the server whether it wants a client id. */
	public static final byte[] m_telnetSendBuffer = { (byte) 0xFF, (byte) 0xFD, 0x25 };

	/** IAC SB AUTHENTICATION SEND IAC SE: the server's request for the client id. */
	public static final byte[] m_clientIdRequest = { (byte) 0xFF, (byte) 0xFA, 0x25, 0x01, (byte) 0xFF, (byte) 0xF0 };

	/** IAC SB AUTHENTICATION IS: sent before the client id. */
	public static final byte[] m_clientIdResponseHead = { (byte) 0xFF, (byte) 0xFA, 0x25, 0x00 };

	/** IAC SE: sent after the client id. */
	public static final byte[] m_clientIdResponseTail = { (byte) 0xFF, (byte) 0xF0 };
}
