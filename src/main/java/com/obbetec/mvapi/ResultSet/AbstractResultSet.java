package com.obbetec.mvapi.ResultSet;

/**
 * Offers the library's AbstractResultSet under this package's name, as base of this package's
 * result sets.
 */
public abstract class AbstractResultSet extends com.bramemex.mvapi.ResultSet.AbstractResultSet {

}
