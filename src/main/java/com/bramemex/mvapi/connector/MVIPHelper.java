package com.bramemex.mvapi.connector;

import com.bramemex.mvapi.utility.MVString;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Helper functions for the MVIP driver  
 *
 */
public class MVIPHelper
{

	/**
	 * Loaded once, when the class is initialised. If the library is missing, the first use of this
	 * class fails with UnsatisfiedLinkError.
	 */
	static
	{
		System.loadLibrary("d3iphelper");	
	}
	
	private final static int m_sleepTime = 200;
	
	// Native functions of the telnet authorization implementation
    
	/*Builds Client Id in reserved part of the buffer
	 * @param buffer
	 * @return Binary Client Id length, 0 if no auth_lib
	 */
	public static native int BuildClientId2( Object socket, byte[] buffer, int bufSize );
	
    /////////////////////////////////////////////////////////////////////////////////////////    
	
	//Sends Client Id to the server over telnet.
	//'\'' -single apostrophe variable line delimiter for telnet
	public static native int SendTelnetClientId(Object sock,char cchar, Object data, boolean isSSL);
	
	///////////////////////////////////////////////////////////////////////////////////////


    public static boolean getClientIdRequest(Socket socket, StringBuilder response) throws IOException
    {
    	boolean clientIdRequest = false;
    	
    	byte[] buffer = new byte[1024];
		// Decoded in the same encoding as the incoming bytes, so contains() compares like with
		// like.
		String clientIdRequestS = new String(MVIPConstants.m_clientIdRequest, MVString.ENCODING);
		
		OutputStream os = socket.getOutputStream();
		InputStream is = socket.getInputStream();

		//look for server response to see if we need to send the client id
		os.write(MVIPConstants.m_telnetSendBuffer);
		os.flush();
		
		// The timer runs on its own thread. Polling every 200 ms for 3000 ms allows about 15
		// checks.
		MVIPTimer timer = new MVIPTimer(3000);
		new Thread(timer).start();
		
		do
		{
			if( is.available() > 0 )
			{
				do
				{
					int bytesRead = 0;
					int available = is.available();			
					// Reading no more than available() keeps read from blocking; the read is also
					// capped at the 1024-byte buffer.
					bytesRead = is.read(buffer, 0, available > buffer.length ? buffer.length : available);
					if (bytesRead > 0)
					{
						response.append(new String(buffer, 0, bytesRead, MVString.ENCODING));
						// The whole accumulated response is searched, so a marker split across two
						// reads is still found.
						if (response.toString().contains(clientIdRequestS))
						{
							clientIdRequest = true;
						}
					}
				} while (!clientIdRequest && is.available() > 0);
				if (clientIdRequest) 
				{
					// Returns as soon as the marker appears. On timeout, response still holds
					// everything read.
					return clientIdRequest;
				}
			}
	
			try
			{
				// An interrupt is swallowed; only the timer ends the loop.
				Thread.sleep(m_sleepTime);
			}
			catch(InterruptedException ex)
			{
				//do nothing
			}
		} while (!timer.hasExpired());
		
		return clientIdRequest;
    }
    
	public static int sendClientIdResponse(Socket socket, byte[] clientId, boolean isSSL) throws IOException
    {
		OutputStream os = null;
		int result = 0;
		
    	// A null or empty client id falls back to the clear-text response.
    	if (clientId != null && clientId.length > 0)
		{
			if (isSSL)
			{
	    		// The SSL path writes head, id and tail directly and returns 0. The other path
	    		// returns the native call's result.
	    		os = socket.getOutputStream();
		    	os.write (MVIPConstants.m_clientIdResponseHead, 0, MVIPConstants.m_clientIdResponseHead.length);
				os.write (clientId, 0, clientId.length);
				os.write (MVIPConstants.m_clientIdResponseTail, 0, MVIPConstants.m_clientIdResponseTail.length);
				os.flush ();
			}
			else
			{
				// The apostrophe is the line delimiter used for the telnet exchange.
				result = SendTelnetClientId(socket, '\'', null, false);
			}
		}
    	else
		{
    		// we are probably doing clear text login
    		result = sendClientIdResponseClear (socket);
		}
    	
    	return result;
    }    

    public static int sendClientIdResponseClear (Socket socket) throws IOException
	{
    	OutputStream os = null;
    			
    	os = socket.getOutputStream();
		// Head and tail are sent with nothing between them; this method always returns 0.
		os.write (MVIPConstants.m_clientIdResponseHead, 0, MVIPConstants.m_clientIdResponseHead.length);
		os.write (MVIPConstants.m_clientIdResponseTail, 0, MVIPConstants.m_clientIdResponseTail.length);
		os.flush ();
		return 0;
	}
}
