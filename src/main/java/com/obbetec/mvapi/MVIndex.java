/*
 * Wraps one named index of a file, backed by the library index built on the connection behind an
 * MVConnection. The key and item-id setters and getters, and the file-name and index-name getters,
 * forward directly without exception translation. Only the constructor, fileKey and fileCloseRoot
 * turn a library MVException into this package's MVException, keeping just its message.
 */
package com.obbetec.mvapi;

import com.obbetec.mvapi.exceptions.MVException;

public class MVIndex {
    
    /**
     * Set only by the constructor. If the library constructor fails, no instance exists, so every
     * method can assume this field is non-null.
     */
    private com.bramemex.mvapi.MVIndex m_MVIndex;

    public MVIndex(MVConnection connection, String indexFileName, String indexName) throws MVException {
        
        try {
            // getBaseConnection() must return the library's connection, or the cast fails. A null
            // connection throws NullPointerException here, which is not translated.
            m_MVIndex = new com.bramemex.mvapi.MVIndex((com.bramemex.mvapi.MVConnection)connection.getBaseConnection(), indexFileName, indexName);
        } catch (com.bramemex.mvapi.exceptions.MVException ex) {
            throw new MVException(ex.getErrorMessage());
        }
    }

    public void setKey(String i_Key){
        m_MVIndex.setKey(i_Key);
    }

    public String getKey(){
        return m_MVIndex.getKey();
    }

    public void setItemId(String i_ItemId){
        m_MVIndex.setItemId(i_ItemId);
    }

    public String getItemId(){
        return m_MVIndex.getItemId();
    }
    
    public String getFileName(){
        return m_MVIndex.getFileName();
    }

    public String getIndexName(){
        return m_MVIndex.getIndexName();
    }    

    /**
     * The operator string is passed unchanged with no check here. The key and item id set
     * beforehand are read from the library index object, not from this wrapper.
     */
    public void fileKey(String i_Operator) throws MVException {
        
        try {
            m_MVIndex.fileKey(i_Operator);
        } catch (com.bramemex.mvapi.exceptions.MVException ex) {
            throw new MVException(ex.getErrorMessage());
        }
        
    }

    /**
     * Forwarded with no argument. This wrapper keeps no state, so repeated or out-of-order calls
     * behave however the library handles them.
     */
    public void fileCloseRoot() throws MVException {
        try {
            m_MVIndex.fileCloseRoot();
        } catch (com.bramemex.mvapi.exceptions.MVException ex) {
            throw new MVException(ex.getErrorMessage());
        }
    }
    

}
