/*
 * Edits a string-held dynamic array of attributes, values and sub-values, addressed by 1-based
 * positions. Every insert and replace overload calls insertCore, which descends one mark level per
 * non-zero position. At each level it finds the spot with MVIndex, MVScan and findLast and pads
 * any missing delimiters into m_array, then builds the returned string with the new text placed
 * there. The m_cnt field carries the remaining count between insertCore and MVIndex, so concurrent
 * calls on one instance would share it.
 */
package com.bramemex.mvapi.utility;

/*
 * This class does dynamic array updates.
 */

public class MVDynArray {
    
    /**
     * Padding delimiters added by insertCore stay in this string; the inserted text appears only
     * in the returned string.
     */
    private String m_array;
    private int m_cnt;
    
    private static final char SVM = (char) 252;
    private static final char AM =  (char) 254;

    public MVDynArray(String str) 
    {
        m_array = str;
    }
    
    public MVDynArray() 
    {
        m_array = "";
    }

    public void setArray(String str)
    {
        m_array = str;
    }
    
    public String insert(int attrNum, int valNum, int subValNum, String subValue) 
    {
        return insertCore(attrNum, valNum, subValNum, subValue, false);
    }

    public String insert(int attrNum, int valNum, String value) 
    {
        return insertCore(attrNum, valNum, 0, value, false);
    }

    public String insert(int attrNum, String attribute) 
    {
        return insertCore(attrNum, 0, 0, attribute, false);
    }

    public String replace(int attrNum, int valNum, int subValNum, String subValue) 
    {
        return insertCore(attrNum, valNum, subValNum, subValue, true);
    }

    public String replace(int attrNum, int valNum, String value) 
    {
        return insertCore(attrNum, valNum, 0, value, true);
    }

    public String replace(int attrNum, String attribute) 
    {
        return insertCore(attrNum, 0, 0, attribute, true);
    }

  
    private String insertCore(int attrNum, int valNum, int subValNum, String insertString, boolean isReplace) {
        
        char delim = AM;
        boolean newAttr = false;
        // A 0 position ends the descent at that level, a positive one selects the nth item and a
        // negative one appends after the last item; delim drops one mark per level.
        int[] positions = {attrNum, valNum, subValNum};

        int len = m_array.length();
        String result = "";
        int pos = 0;
        
        for (int l = 0; l < positions.length;) {
                       
            if (positions[l] == 0) {
                if (!isReplace && l == 1 && newAttr) {
                    delim--;
                } else {
                    break;
                }
            }
            
            if (positions[l] > 0) {
                m_cnt = positions[l];
                pos = MVIndex(pos, delim);
                
                // Any m_cnt that MVIndex leaves above zero counts the missing delimiters. For "A"
                // AM "B" and attribute 3, one AM is padded, so the array becomes "A" AM "B" AM and
                // pos ends at 4.
                if (m_cnt != 0) {
                    // append delim to prev item needed n times
                    String delims = "";
                    for (int j = 0; j < m_cnt; j++) {
                        delims = delims + delim;
                    }
                    m_array = m_array.substring(0,pos) + delims +  m_array.substring(pos);
                    len += m_cnt;
                    pos += m_cnt;
                    
                    if (delim == AM) {
                        newAttr = true;
                    }
                }
                
            } else if (positions[l] < 0) {
                
                // capture current pos
                int startPos = pos;
                
                // For "A" AM "B" and attribute -1, the walk stops at the last item "B", pos moves
                // to its end at 3, and an AM is inserted there. With an empty array pos stays 0
                // and no delimiter is added.
                pos--;

                //find last pos 
                int lastpos;
                do {
                    pos++;
                    lastpos = pos;
                    pos = MVScan(pos, delim);
                } while ((pos == -1 || m_array.charAt(pos) <= delim) && pos != -1);

                // now find next item
                pos = lastpos;
                while (pos < len && m_array.charAt(pos) < delim) {
                    pos++;
                }
                
                if (pos > startPos) {
                    // insert new item before next item                 
                    m_array = m_array.substring(0,pos) + delim + m_array.substring(pos);
                    len++;
                    pos++;
                }    
            }
            l++;
            
            if (l < positions.length) {
                if (positions[l] != 0) {
                    delim--;
                }
            }
        }

        result = m_array.substring(0,pos);
        result += insertString;
        
        // Replacing attribute 2 in "A" AM "B" scans from "B" to the end and gets -1, so the result
        // is "A" AM plus the new text.
        if (isReplace) {
            // skip over the old value
            pos = MVScan(pos, delim);
        }
        
        if (pos != -1) {
            
            // When inserting attribute 2 into "A" AM "B", pos sits on "B", a char below AM, so an
            // AM goes between the new text and "B".
            if (pos < m_array.length()) {
                
                // if removing an item and it is not last item add in del
                if (m_array.charAt(pos) < delim) {
                    result += delim;
                }
                result += m_array.substring(pos);
            }
        }
        
        return result;
    }
    
    
    /**
     * Steps from pos across each delimiter of this level until the string ends or a higher mark
     * appears, then returns the end of the last item found; a pos at or past the end comes back
     * unchanged.
     */
    private int findLast(int pos, char delim) {
        
        //method is private and is called when we know it is not there.
        // the routine returns last position to use
        
        int len = m_array.length();
        int lastpos;
        
        if (pos < len) {
            do {
                pos++;
                lastpos = pos;
                pos = MVScan(pos, delim);
            } while ((pos == -1 || m_array.charAt(pos) <= delim) && pos != -1);
            
            pos = lastpos;
            while (pos < len && m_array.charAt(pos) < delim) {
                pos++;
            }
        }
        return pos;
    }
   
    
    /**
     * Returns the index of the first char at or above delim from pos, or -1 when the end of the
     * string comes first.
     */
    private int MVScan(int pos, char delim) {

        int len = m_array.length();
        while (pos < len && m_array.charAt(pos) < delim) {
            pos++;
        }
        
        if (pos == len) {
            pos = -1;
        }
        return pos;
    }
           
    
    /**
     * Counts m_cnt down once per item passed and stops early at a higher mark or at the end of the
     * string, so a non-zero m_cnt afterwards tells insertCore how many items are missing. A
     * negative m_cnt jumps to the end of the last item.
     */
    public int MVIndex(int start, char delim) 
    {
        int pos = start;
        int len = m_array.length();

        if (m_cnt > 0) {
            
            pos--;
            do  {

                pos++;
                m_cnt--;
                
                if (m_cnt > 0) {
                    int scanPos = MVScan(pos, delim);
                    
                    if (scanPos == -1) {
                        //find last pos 
                        pos = findLast(pos, delim);
                        break;
                    }

                    pos = scanPos;
                    if (m_array.charAt(pos) > delim) {
                        break;
                    }
                }
            } while (m_cnt > 0 && pos != -1 );
            
        } else if (m_cnt < 0) {
            
            // get to next item
            pos = findLast(pos, delim);
        }
        
        return pos;    
    }
}
