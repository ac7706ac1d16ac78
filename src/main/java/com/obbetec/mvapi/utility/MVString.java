package com.obbetec.mvapi.utility;

/**
 * Adds no behaviour; offers the library's MVString under this package's name.
 */
public class MVString extends com.bramemex.mvapi.utility.MVString {

}
