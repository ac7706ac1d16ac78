/*
 * MVField built without contents, whose getContent overloads all return "" and whose count methods
 * return 0, so the null contents array is never read.
 */
package com.bramemex.mvapi.utility;

public class MVNullableField extends MVField
{
    public MVNullableField(final int fieldNumber)
    {
        super(fieldNumber);
    }
    
    @Override
    public String getContent(final int amPos)
    {
        return "";
    }
    
    @Override
    public String getContent(final int amPos, final int vmPos)
    {
        return "";
    }
    
    @Override
    public String getContent(final int amPos, final int vmPos, final int svmPos)
    {
        return "";
    }
    
    @Override
    public int countValueMark()
    {
        return 0;
    }
    
    @Override
    public int countSubValueMark(final int vmPos)
    {
        return 0;
    }
}
