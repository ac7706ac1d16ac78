/*
 * Wraps one field object from the base utility package and forwards content lookups and mark
 * counts to it. Every constructor sets the wrapped field, and every other method reads it.
 */
package com.obbetec.mvapi.utility;

public class MVField {
    private com.bramemex.mvapi.utility.MVField m_MVField;

    public MVField(int fieldNumber) {
        m_MVField = new com.bramemex.mvapi.utility.MVField(fieldNumber);
    }

    /**
     * Stores the given instance itself, so this wrapper and the caller refer to one object.
     */
    public MVField(com.bramemex.mvapi.utility.MVField rocketField) {
        m_MVField = rocketField;
    }

    public MVField(int fieldNumber, String data) {
        m_MVField = new com.bramemex.mvapi.utility.MVField(fieldNumber, data);
    }

    public MVField(MVField tigrField) {
        // The cast always succeeds because getBaseField returns the wrapped base field.
        m_MVField = new com.bramemex.mvapi.utility.MVField((com.bramemex.mvapi.utility.MVField)tigrField.getBaseField());
    }

    /**
     * Typed as Object, so callers must cast it, as the copy constructor does.
     */
    public Object getBaseField() {
        return m_MVField;
    }

    public String getContent(int amNumber) {
        return m_MVField.getContent(amNumber);
    }

    public String getContent(int amNumber, int vmNumber) {
        return m_MVField.getContent(amNumber, vmNumber);
    }

    public String getContent(int amNumber, int vmNumber, int smNumber) {
        return m_MVField.getContent(amNumber, vmNumber, smNumber);
    }

    public int countValueMark() {
        return m_MVField.countValueMark();
    }

    public int countSubValueMark(int vmNumber) {
        return m_MVField.countSubValueMark(vmNumber);
    }
}
