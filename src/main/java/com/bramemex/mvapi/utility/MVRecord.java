package com.bramemex.mvapi.utility;

import com.rdta.util.IntObjectMap;
import com.rdta.util.UnsyncStringBuffer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * A class to parse a multivalued record. This class is not thread safe.
 *
 */
public class MVRecord
{
    /**
     * Per field number, the segments in the order they appear in the record.
     */
    private IntObjectMap<List<MVField>> m_record;

    /**
     * Per field number, the ADI names sharing it. The list size is the repeat count used by parse,
     * and a name's position picks the segment in getDuplicatedField.
     */
    private IntObjectMap<List<String>> m_dupTracker;

    private int[] m_adiNumbers;

    /**
     * Constructs an {@code MVRecord} from a multivalued record.
     * @param adiNumbers
     *        The ADI numbers.
     * @param mvRecordContent
     *        An MV record.
     * @param dupTracker
     *        A duplication tracker.
     */
    public MVRecord(final int[] adiNumbers, final String mvRecordContent, final IntObjectMap<List<String>> dupTracker)
    {
        // Checked only when assertions are enabled. parse itself returns early on null or empty
        // content, leaving the record empty.
        assert mvRecordContent != null : "Invalid multivalued record. It cannot be null.";

        this.m_record = new IntObjectMap<List<MVField>>();
        this.m_adiNumbers = adiNumbers;
        this.m_dupTracker = dupTracker;
        if (this.m_adiNumbers != null && this.m_adiNumbers.length > 0) {
            // Sorts the caller's array in place, because the field keeps the same reference. parse
            // then assigns record segments to field numbers in ascending order, and getADINumbers
            // returns the sorted array.
            Arrays.sort(this.m_adiNumbers);
        }

        parse(mvRecordContent);
    }

    /**
     * Returns the ADI numbers.
     *
     * @return The ADI numbers.
     */
    public int[] getADINumbers()
    {
        return this.m_adiNumbers;
    }

    /**
     * Returns the {@link MVField} matching the given field number and the specified ADI name.
     *
     * @param fieldNumber
     *        A field number.
     * @param adiName
     *        An ADI name.
     * @return the {@link MVField} matching the given field number and the specified ADI name.
     */
    public MVField getDuplicatedField(final int fieldNumber, final String adiName)
    {
        final List<MVField> fields = this.m_record.get(fieldNumber);
        final List<String> names = this.m_dupTracker.get(fieldNumber);

        if (fields == null || names == null) {
            return new MVNullableField(fieldNumber);
        }

        // The first matching name wins and selects the segment at the same position. An unknown
        // name or too few segments gives an MVNullableField, never null.
        for (int index = 0; index < names.size(); ++index) {
            if (names.get(index).equals(adiName)) {
                if (index < fields.size()) {
                    return fields.get(index);
                } else {
                    return new MVNullableField(fieldNumber);
                }
            }
        }

        return new MVNullableField(fieldNumber);
    }

    /**
     * Returns the list of {@link MVField} at the specified field number with the highest available value multiplicity.
     *
     * @param fieldNumber
     *        A field number.
     * @return the list of {@link MVField} at the specified field number.
     */
    public List<MVField> getField(final int fieldNumber)
    {
        List<MVField> toReturn = this.m_record.get(fieldNumber);

        // Field 0 with no data returns null. Any other missing field gets a one-element list that
        // is not stored in the record.
        if (toReturn == null && fieldNumber != 0) {
            // Return a new instance of MVNullableField for the given mvFieldNumber if we did not capture data for that field in the original query string.
            toReturn = new ArrayList<MVField>();
            toReturn.add(new MVNullableField(fieldNumber));
        }

        return toReturn;
    }

    /**
     * Returns the raw data at the specified field number with the highest available value multiplicity. A special
     * character is used to delimit the multi-field.
     *
     * @param fieldNumber
     *        A field number.
     * @return the raw data representation of the list of {@link MVField} at the specified field number.
     */
    public String getRawData(final int fieldNumber)
    {
        final List<MVField> mvFields = getField(fieldNumber);
        if (mvFields != null) {
            final UnsyncStringBuffer buffer = new UnsyncStringBuffer();
            for (final MVField field : mvFields) {
                buffer.append(field.getContent(fieldNumber));
                // A field mark follows every field, so the result always ends with one.
                buffer.append(MVString.AM.charAt(0));
            }
            return buffer.toString();
        }

        return null;
    }

    /**
     * Returns the raw data representation of this MV record. A special character is used to delimit the multi-fields.
     *
     * @return the raw data representation of this MV record.
     */
    public String getRawData()
    {
        if (this.m_adiNumbers != null && this.m_adiNumbers.length > 0) {
            final UnsyncStringBuffer buffer = new UnsyncStringBuffer();
            for (int index = 0; index < this.m_adiNumbers.length; ++index) {
                // Fields are concatenated in sorted ADI order.
                buffer.append(getRawData(this.m_adiNumbers[index]));
            }
            return buffer.toString();
        }
        return null;
    }

    /**
     * Returns a special iterator over the collection which iterates over all the field of this MV record with
     * their the highest available value multiplicity.
     *
     * @return a special iterator over the collection which iterates over all the field of this MV record with
     * their the highest available value multiplicity.
     */
    public Iterator<List<MVField>> iterator()
    {
        return this.m_record.iterator();
    }

    /**
     * Returns {@code true} if this MV record contains no data.
     *
     * @return {@code true} if this MV record contains no data. {@code false} otherwise.
     */
    public boolean isEmpty()
    {
        return this.count() == 0;
    }

    /**
     * Returns the number of fields in this MV record.
     *
     * @return the number of fields in the MV record.
     */
    public int count()
    {
        // Counts the field numbers that received a list during parsing, not the segments.
        return this.m_record.size();
    }

    /**
     * Parses the given MV record and fills the internal collection.
     *
     * @param mvRecordContent
     *        A raw MV record.
     */
    private void parse(final String mvRecordContent)
    {
        if (mvRecordContent == null || mvRecordContent.length() <= 0) {
            return;
        }

        int start = 0;
        int pos = mvRecordContent.indexOf(MVString.AM.charAt(0), start);
        int index = 0;
        int mvFieldNumber = 0;
        // Each ADI number in turn takes as many consecutive segments as its dupTracker entry has
        // names. Non-empty content therefore needs non-null adiNumbers and a dupTracker entry for
        // every ADI number reached.
        while (pos != -1 && index < this.m_adiNumbers.length) {
            mvFieldNumber = this.m_adiNumbers[index];

            // Get the number of instances for that fields.
            final int dupCount = this.m_dupTracker.get(mvFieldNumber).size();

            final List<MVField> fieldList = getFieldList(mvFieldNumber);

            int dupIndex = 0;
            for (; dupIndex < dupCount && pos != -1; ++dupIndex) {
                // Each segment keeps its trailing field mark. For "aþbþ" with adiNumbers {1, 2}
                // and one name under each, field 1 gets "aþ" and field 2 gets "bþ".
                fieldList.add(fieldList.size(), new MVField(mvFieldNumber, mvRecordContent.substring(start, pos + 1)));

                start = pos + 1;
                pos = mvRecordContent.indexOf(MVString.AM.charAt(0), start);
            }

            // A tail with no closing mark is left for the block after the loop: it stays with
            // this ADI number while it has names left, and goes to the next one otherwise.
            if (dupIndex == dupCount) {
                ++index;
            }
        }

        // We still have something left.
        if (start < mvRecordContent.length() && index < this.m_adiNumbers.length) {
            mvFieldNumber = this.m_adiNumbers[index];
            final MVField mvField = new MVField(mvFieldNumber, mvRecordContent.substring(start, mvRecordContent.length()));
            getFieldList(mvFieldNumber).add(mvField);
        }
    }

    /**
     * Returns the list of segments of a field number, creating it on first use.
     *
     * @param mvFieldNumber
     *        A field number.
     * @return the list of {@link MVField} of that field number.
     */
    private List<MVField> getFieldList(final int mvFieldNumber)
    {
        List<MVField> fieldList = this.m_record.get(mvFieldNumber);
        if (fieldList == null) {
            fieldList = new ArrayList<MVField>();
            this.m_record.put(mvFieldNumber, fieldList);
        }
        return fieldList;
    }

}
