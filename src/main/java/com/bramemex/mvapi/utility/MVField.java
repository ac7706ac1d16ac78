package com.bramemex.mvapi.utility;

import com.rdta.util.UnsyncStringBuffer;
import com.bramemex.mvapi.MVConstants;

import java.util.ArrayList;
import java.util.List;

public class MVField
{
    
    public static final int INDEX_BASED = 1;
    /**
     * Stays null after the one-argument constructor; MVNullableField uses that constructor and
     * overrides each reader.
     */
    protected final int m_fieldNumber;
    protected final String[][] m_fieldContents;
   
    public MVField(final int fieldNumber)
    {
        this.m_fieldNumber = fieldNumber;
        this.m_fieldContents = null;            
    }
    
    public MVField(final int fieldNumber, final String mvFieldContent)
    {
        assert mvFieldContent != null : "The multivalued field content cannot be null.";
        this.m_fieldNumber = fieldNumber;
        
        final String currentContent = removeLastMarkFromGivenContent(mvFieldContent, '\u00fe');
        if(currentContent.length() > 0){
        	final List<String> values = parse(currentContent, '\u00fd');
            // The extra slot keeps index 0 unused, so two values give an array of length 3.
            final int numberOfRows = values.size()+1;
            this.m_fieldContents = new String[numberOfRows][];
            
            for(int row=1; row < numberOfRows; row++)
            {
                final String value = values.get(row-1);
                final List<String> subValues = parse(removeLastMarkFromGivenContent(value, '\u00fd'), '\u00fc');
                final int numberOfColumns = subValues.size()+1;
                this.m_fieldContents[row] = new String[numberOfColumns];
                for(int col = 1; col < numberOfColumns; col++)
                {
                    this.m_fieldContents[row][col] = subValues.get(col-1);
                }
            }
        }else{
        	// Empty content still yields one value holding one empty sub-value, so countValueMark
        	// and countSubValueMark(1) both return 1.
        	this.m_fieldContents = new String[2][2];
        	this.m_fieldContents[1][1] = "";
        }
    }
    
    // copy constructor
    public MVField(final MVField mvField)
    {
        this.m_fieldNumber = mvField.m_fieldNumber;
        // Row 0 is left null as in the source; each row array is copied, while its String elements
        // are shared.
        this.m_fieldContents = new String[mvField.m_fieldContents.length][];
        for(int index = 1; index<mvField.m_fieldContents.length; index++)
        {
            final int length = mvField.m_fieldContents[index].length;
            this.m_fieldContents[index] = new String[length];
            System.arraycopy(mvField.m_fieldContents[index],0,this.m_fieldContents[index],0,length);
        }
    }
    public String getContent(final int amPos)
    {
        return getContent(amPos, -1);
    }
    
    public String getContent(final int amPos, final int vmPos)
    {
        return getContent(amPos, vmPos, -1);
    }
    
    /**
     * A position of -1 widens the result: svmPos -1 gives the whole value and vmPos -1 the whole
     * attribute. A different attribute number, or a value or sub-value out of range, gives "".
     */
    public String getContent(final int amPos, final int vmPos, final int svmPos)
    {
        if(amPos==this.m_fieldNumber)
        {
            if(vmPos==-1)
            {
                return getEntireField();
            }else if(svmPos==-1)
            {
                return getEntireValue(vmPos);
            }else if(isSubValueMarkPositionValid(vmPos,svmPos))
            {
                return this.m_fieldContents[vmPos][svmPos];
            }   
        }
        return "";
    }
    
    public int countValueMark()
    {
        // Counts values, not marks: the example above has two values and one mark.
        return this.m_fieldContents.length-1;
    }
    
    public int countSubValueMark(final int vmPos)
    {
        if(isValueMarkPositionValid(vmPos))
        {
            return this.m_fieldContents[vmPos].length-1;
        }
        return 0;
    }

    /**
     * Removes at most one trailing mark; null and empty input come back unchanged.
     */
    private static String removeLastMarkFromGivenContent(final String mvFieldContent, final char markType)
    {
        if(mvFieldContent != null)
        {
            final int length = mvFieldContent.length();
            // an empty string can be passed to this method, it needs to be handled.
            if (length > 0 && mvFieldContent.charAt(length-1) == markType)
            {
                return mvFieldContent.substring(0, length-1);
            }
        }
        
        return mvFieldContent;
    }
    private static List<String> parse(final String mvFieldContent, final char markType)
    {
        // empty string can be passed to this method, it needs to be handled.
        assert mvFieldContent != null : "given mvFieldContent cannot be null";
        assert markType == '\u00fe' || markType == '\u00fd' || markType == '\u00fc' : "Invalid given mark type: " + markType;
        
        if(mvFieldContent.length() == 0)
            return MVConstants.EMPTY_STR_LST;
        
        int start = 0;
        int pos = mvFieldContent.indexOf(markType, start);
        final List<String> result = new ArrayList<String>();
        while (pos != -1)
        {
            result.add(result.size(), mvFieldContent.substring(start, pos));
            start = pos+1;
            pos = mvFieldContent.indexOf(markType, start);
        }
        if (start < mvFieldContent.length())
        {
            result.add(result.size(), mvFieldContent.substring(start, mvFieldContent.length()));
        }
        return result;
    }
    
    private String getEntireField()
    {
        final UnsyncStringBuffer buffer = new UnsyncStringBuffer();
        final int numberOfRows = this.m_fieldContents.length;
        for(int row=1; row < numberOfRows; row++)
        {
            boolean firstCol=true;
            for(int col = 1; col < this.m_fieldContents[row].length; col++)
            {
                if(!firstCol)
                {
                    buffer.append('\u00fc');
                }else{
                    firstCol=false;
                }
                buffer.append(this.m_fieldContents[row][col]);
            }
            if(row<numberOfRows-1)
            {
                buffer.append('\u00fd');
            }
        }
        return buffer.toString();
    }
    
    private String getEntireValue(final int vmPos)
    {
        if(isValueMarkPositionValid(vmPos))
        {
            final UnsyncStringBuffer buffer = new UnsyncStringBuffer();
            boolean firstCol=true;
            for(int index = 1; index < this.m_fieldContents[vmPos].length; index++)
            {
                if(!firstCol)
                {
                    buffer.append('\u00fc');
                }else{
                    firstCol=false;
                }
                buffer.append(this.m_fieldContents[vmPos][index]);
            }   
            return buffer.toString();
        }
        return "";
    }
    
    private boolean isValueMarkPositionValid(final int vmPos)
    {
        // Valid value positions run from 1 to the array length minus one.
        return vmPos >= INDEX_BASED && this.m_fieldContents.length > vmPos;
    }
    
    private boolean isSubValueMarkPositionValid(final int vmPos, final int svmPos)
    {
        return isValueMarkPositionValid(vmPos) && svmPos >= INDEX_BASED && this.m_fieldContents[vmPos].length > svmPos;
    }
}
