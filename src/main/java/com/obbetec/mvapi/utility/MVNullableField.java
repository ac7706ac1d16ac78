/*
 * Passes the field number straight to the base nullable field constructor.
 */
package com.obbetec.mvapi.utility;

public class MVNullableField extends com.bramemex.mvapi.utility.MVNullableField {
  public MVNullableField(int fieldNumber) {
    super(fieldNumber);
  }
  
}
