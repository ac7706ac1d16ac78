package com.bramemex.mvapi.connector;

/**
 * The MVIPTimer class
 * 
 */
class MVIPTimer implements Runnable
{
	private volatile boolean m_hasExpired = false;
	private int m_millis = 0;
	
    /**
     * Initialize the timer to fire after millis milliseconds
     * @param millis
     */
	public MVIPTimer(int millis)
	{
		super();
		
		m_millis = millis;
		m_hasExpired = false;
	}
	
    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    public void run()
    {
        try
        {
            // An interrupt only ends the wait early; the timer is still marked expired.
            Thread.sleep(m_millis);
        }
        catch (InterruptedException e)
        {
            // do nothing here
        }
        // Set once and never reset, so each timer serves a single wait.
        m_hasExpired = true;
    }
    
    /**
     * @return true if the timer has expired.
     */
    public boolean hasExpired()
    {
        return m_hasExpired;
    }

}
