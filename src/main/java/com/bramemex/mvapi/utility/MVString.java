package com.bramemex.mvapi.utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility methods for working with multivalued dynamic array strings.
 *
 */
public class MVString
{
    /** The default encoding used by {@code MVString}. */
    public static final String DEFAULT_ENCODING = "ISO-8859-1";

    public static String ENCODING = DEFAULT_ENCODING;

    public static final String ENCODING_KEY = "mvsp-encoding";

    /** The field separator. */
    public static final String AM = "\u00FE";

    /** The value separator. */
    public static final String VM = "\u00FD";

    /** The sub-value separator. */
    public static final String SVM = "\u00FC";


    // The encoding can be overridden through a system property.
    static {
        // Read once at class initialisation, so later changes to the property are not seen.
        // ENCODING itself is public and can still be reassigned.
        ENCODING = System.getProperty(ENCODING_KEY, DEFAULT_ENCODING);
    }


    /**
     * The COUNT function returns the number of occurrences of one string in another. For example:
     * <ul>
     * <li>cnt = MVString.count("A,B,C", ","); the value of cnt will be 2
     * <li>cnt = MVString.count("A,B,C", ";"); the value of cnt will be 0
     * <li>cnt = MVString.count("123", ""); the value of cnt will be 0
     * <li>cnt = MVString.count("", ","); the value of cnt will be 0
     * <li>cnt = MVString.count(";;;;", ";"); the value of cnt will be 4
     * <li>cnt = MVString.count(";;",";"); the value of cnt will be 2
     * <li>cnt = MVString.count(";",";"); the value of cnt will be 1
     * </ul>
     *
     * @param string
     * @param substr
     * @return the number of occurrences.
     */
    public static int count(final String string, final String substr)
    {
        int cnt = 0;
        int pos = 0;
        // An empty string or an empty substr gives 0. substr is dereferenced only when string is
        // non-empty.
        if (string != null && string.length() > 0 && substr.length() > 0) {
            while (pos != -1) {
                pos = string.indexOf(substr, pos);
                if (pos != -1) {
                    cnt += 1;
                    // Advancing by one rather than by the length of substr counts overlapping
                    // matches, so count(";;;", ";;") is 2.
                    pos += 1;
                }
            }
        }
        return cnt;
    }

    /**
     * The DCOUNT function returns a number indicating how many fields in a dynamic array there are and does the following:
     * <ul>
     * <li>If the specified dynamic array string is null or empty, DCOUNT returns zero.
     * <li>If you specify a single field delimiter, DCOUNT adds 1 to the number of field delimiters in the string.
     * <li>If the specified dynamic array string does not contain the specified delimiter, DCOUNT returns 1.
     * </ul>
     * For example:
     * <ul>
     * <li>dcnt = MVString.dcount("A", ""); the value of dcnt will be 1
     * <li>dcnt = MVString.dcount("A,B,C", ","); the value of dcnt will be 3
     * <li>dcnt = MVString.dcount("A,B,C", ";"); the value of dcnt will be 1
     * <li>dcnt = MVString.dcount("", ","); the value of dcnt will be 0
     * <li>dcnt = MVString.dcount(";;;;", ";"); the value of dcnt will be 5
     * <li>dcnt = MVString.dcount(";;",";"); the value of dcnt will be 3
     * <li>dcnt = MVString.dcount(";",";"); the value of dcnt will be 2
     * </ul>
     *
     * @param string
     * @param substr
     * @return the number of fields in the dynamic array.
     */
    public static int dcount(final String string, final String substr)
    {
        int dcnt = 0;
        if ((string != null) && (string.length() > 0)) {
            // An empty delimiter counts as no match, so any non-empty string gives 1.
            dcnt += count(string, substr) + 1;
        }
        return dcnt;
    }

    /**
     * The DELETE function is used to delete an attribute from a dynamic array.
     *
     * @param s
     *        a Pick dynamic array
     * @param amc
     *        attribute marker count
     * @return A new string as a dynamic array.
     */
    public static String delete(final String s, final int amc)
    {
        final int[] pos = MVString.scan(s, AM, amc);
        String result;
        if (pos[0] > -1)
        {
            // The field mark after the attribute is removed too, so delete("AþBþC", 2) gives
            // "AþC". The last attribute takes the mark before it instead, so delete("AþB", 2)
            // gives "A".
            int begin = pos[0];
            int end = pos[1] + 1;
            if (end > s.length()) {
                end = s.length();
                begin = Math.max(begin - 1, 0);
            }

            result = s.substring(0, begin) + s.substring(end);
        }
        else
        {
            // An amc of 0 or less, or one past the last attribute, returns s unchanged.
            result = s;
        }
        return result;
    }

    /**
     * The EXTRACT function retrieves the nth attribute from a dynamic array string.
     *
     * @param s
     *        a Pick dynamic array
     * @param amc
     *        attribute marker count
     * @return The string value at the first level and amc-th position.
     */
    public static String extract(final String s, final int amc)
    {
        return MVString.extract(s, AM, amc);
    }

    /**
     * The EXTRACT function retrieves the vth value of the amth attribute from a dynamic array string.
     *
     * @param s
     *        a Pick dynamic array
     * @param amc
     *        the amc-th attribute
     * @param vmc
     *        the vmc-th
     * @return The string value at the second level and amc-th, vmc-th position.
     */
    public static String extract(final String s, final int amc, final int vmc)
    {
        // Each level searches only inside the previous level's result, so a missing attribute
        // yields "" at every deeper level.
        return MVString.extract(MVString.extract(s, amc), VM, vmc);
    }

    /**
     * The EXTRACT function retrieves the vth value of the amth attribute from a dynamic array string property.
     *
     * @param s
     *        a Pick dynamic array
     * @param amc
     *        the amc-th attribute
     * @param vmc
     *        the vmc-th value
     * @param svmc
     *        the svmc-th sub-value
     * @return the string value at the third level and amc-th, vmc-th, svmc-th position.
     */
    public static String extract(final String s, final int amc, final int vmc, final int svmc)
    {
        return MVString.extract(MVString.extract(s, amc, vmc), SVM, svmc);
    }

    /**
     * The EXTRACT function retrieves the nth attribute from a dynamic array property.
     *
     * @param s
     *        a Pick dynamic array
     * @param delim
     *        attribute marker
     * @param cnt
     *        cnt-th
     * @return the string value at the cnt-th position.
     */
    public static String extract(final String s, final String delim, final int cnt)
    {
        String result = "";
        final int[] pos = MVString.scan(s, delim, cnt);
        if (pos[0] > -1)
        {
            // extract("AþBþC", AM, 2) gives "B". A position that does not exist gives "".
            result = s.substring(pos[0], pos[1]);
        }
        return result;
    }

    /**
     * Scans the string for the cnt-th position.
     *
     * The output array will be {-1, -1} if the position is not found, otherwise it will result in the begin and end positions.
     *
     * @param s
     *        a Pick dynamic array
     * @param delim
     *        attribute marker
     * @param cnt
     *        cnt-th
     * @return the output array which contains the begin and end positions.
     */
    private static int[] scan(final String s, final String delim, final int cnt)
    {
        final int[] result =
            {
                -1, -1
            };
        int begin = 0;
        int end = 0;
        int pos = 0;

        // A cnt of 0 or less returns {-1, -1} without reading s.
        if (cnt > 0)
        {
            int i;
            for (i = 0; i < cnt - 1; i++)
            {
                pos = s.indexOf(delim, begin);
                if (pos != -1)
                {
                    // Steps past the whole delimiter, so longer delimiters work as well as AM, VM
                    // or SVM.
                    begin = pos + delim.length();
                }
                else
                {
                    break;
                }
            }

            // True only when all cnt - 1 preceding delimiters were found, since a break leaves i
            // smaller. scan("AþBþC", AM, 2) returns {2, 3}, and cnt 1 returns {0, first delimiter
            // or length}.
            if (i == cnt - 1)
            {
                end = s.indexOf(delim, begin);
                end = end == -1 ? s.length() : end; // point to s.length(), if delim is not found

                result[0] = begin;
                result[1] = end;
            }
            return result;
        }
        return result;
    }


    /**
     * Splits the string <code>buffer</code> with the delim and returns the array of strings computed by splitting this
     * string around matches of the given <code>delim</code>.
     *
     * @param buffer
     * @param delim
     * @return the array of string
     */
    public static String[] split(final String buffer, final String delim)
    {
        final List<String> items = new ArrayList<String>();
        int begin = 0;
        int pos = 0;

        // Unlike String.split, delim is matched literally and empty pieces are kept, including
        // trailing ones: split("aþþbþ", AM) gives "a", "", "b", "". A buffer with no delim gives
        // one element holding the whole buffer.
        while ((pos = buffer.indexOf(delim, begin)) != -1) {
            items.add(buffer.substring(begin, pos));
            begin = pos + delim.length();
        }
        items.add(buffer.substring(begin, buffer.length()));

        return items.toArray(new String[items.size()]);
    }

}
