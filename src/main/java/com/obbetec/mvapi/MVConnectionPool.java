/*
 * Subclasses the library connection pool without adding or overriding anything.
 */
package com.obbetec.mvapi;

public class MVConnectionPool extends com.bramemex.mvapi.MVConnectionPool{

}
