/*
 * Wraps the library driver. The constructor creates one library driver instance, and connect()
 * hands the library connection it returns to MVConnection's adopting constructor, translating a
 * library MVException into this package's. acceptsURL and the version getters forward directly, so
 * acceptsURL can still throw SQLException.
 */
package com.obbetec.mvapi;

import com.obbetec.mvapi.exceptions.MVException;

import java.sql.SQLException;
import java.util.Properties;

public class MVDriver {
    private com.bramemex.mvapi.MVDriver m_MVDriver;
    public MVDriver() {
        m_MVDriver = new com.bramemex.mvapi.MVDriver();
    }
    
    
    public MVConnection connect(String url, Properties info) throws MVException{
        try {
            return new MVConnection(m_MVDriver.connect(url,info));
        } catch (com.bramemex.mvapi.exceptions.MVException ex) {
            throw new MVException(ex.getErrorMessage());
        }
    }
        
    public boolean acceptsURL(String url) throws SQLException{
        return m_MVDriver.acceptsURL(url);
    }
    
        
    public int getMajorVersion(){    
        return  m_MVDriver.getMajorVersion();
    }
        
    
    public int getMinorVersion(){
        return   m_MVDriver.getMinorVersion();
    }
    
}
