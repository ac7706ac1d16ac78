/*
 * Exercises the mark-delimited string helpers on plain strings, with no server involved. They
 * count, delete, extract and split by mark, insert and replace at attribute, value and sub-value
 * level, read a field's levels, and spread a record's attributes over ADI numbers and their
 * duplicate names. Every expected value is written in caret notation and converted by mv, so one
 * literal shows a whole dynamic array. Positions are 1-based, and zero or out-of-range positions
 * give empty strings or leave the input unchanged instead of throwing.
 */
package com.bramemex.mvapi.utility;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.rdta.util.IntObjectMap;
import java.util.List;
import org.junit.jupiter.api.Test;

/**
 * Tests the dynamic-array utilities (MVString, MVDynArray, MVField, MVNullableField, MVRecord)
 * that need no server. In the literals, ^ stands for the attribute mark, ] for the value mark
 * and } for the sub-value mark.
 */
class UtilityTest {

    /**
     * Chained replaces turn each placeholder into its mark, so "A^B]C" becomes A, attribute mark,
     * B, value mark, C; a literal ^, ] or } therefore cannot appear in test data.
     */
    private static String mv(String s) {
        return s.replace('^', '\u00fe').replace(']', '\u00fd').replace('}', '\u00fc');
    }

    @Test
    void countAndDcountHandleOverlapsAndEmptyInput() {
        assertEquals(2, MVString.count("A,B,C", ","));
        // ";;;" holds ";;" once if matches may not overlap but twice if they may, so the expected
        // 2 shows that overlapping matches are counted.
        assertEquals(2, MVString.count(";;;", ";;"));
        assertEquals(0, MVString.count("", ","));
        // An empty delimiter counts zero instead of matching at every position.
        assertEquals(0, MVString.count("123", ""));
        // dcount counts pieces, not marks: two marks give 3, a string with no mark gives 1, and
        // only the empty string gives 0.
        assertEquals(3, MVString.dcount(mv("A^B^C"), MVString.AM));
        assertEquals(1, MVString.dcount("A", MVString.AM));
        assertEquals(0, MVString.dcount("", MVString.AM));
    }

    @Test
    void deleteRemovesTheAttributeWithOneMark() {
        // Deleting an attribute also removes one adjacent mark; when the attribute is the last
        // one, the mark before it goes, so "A^B" minus 2 is "A".
        assertEquals(mv("A^C"), MVString.delete(mv("A^B^C"), 2));
        assertEquals(mv("B^C"), MVString.delete(mv("A^B^C"), 1));
        assertEquals("A", MVString.delete(mv("A^B"), 2));
        // Position 0 and positions past the end leave the string unchanged.
        assertEquals(mv("A^B"), MVString.delete(mv("A^B"), 3));
        assertEquals(mv("A^B"), MVString.delete(mv("A^B"), 0));
    }

    @Test
    void extractReadsEachLevelAndGivesEmptyForMissingPositions() {
        // Attribute 2 has two values, and its second value has two sub-values, so extract(rec, 2,
        // 2, 2) walks attribute, value and sub-value down to "D".
        String rec = mv("A^B]C}D^E");
        assertEquals("E", MVString.extract(rec, 3));
        assertEquals(mv("C}D"), MVString.extract(rec, 2, 2));
        assertEquals("D", MVString.extract(rec, 2, 2, 2));
        assertEquals("", MVString.extract(rec, 4));
        assertEquals("", MVString.extract(rec, 0));
        assertEquals("", MVString.extract(rec, 1, 2));
        assertEquals("", MVString.extract(rec, 9, 1, 1));
    }

    @Test
    void splitKeepsEmptyPiecesAndMatchesLiterally() {
        // A trailing mark yields a trailing empty piece, and adjacent marks yield an empty piece
        // between them.
        assertArrayEquals(new String[] {"a", "", "b", ""}, MVString.split(mv("a^^b^"), MVString.AM));
        assertArrayEquals(new String[] {"a.b"}, MVString.split("a.b", MVString.AM));
        assertArrayEquals(new String[] {"a", "b"}, MVString.split("a::b", "::"));
    }

    @Test
    void dynArrayInsertPadsAppendsAndShiftsAtEachLevel() {
        // Inserting past the end first pads with empty attributes, so "A" at 3 becomes "A^^X"; -1
        // appends, and on an empty array it yields the value with no leading mark.
        assertEquals(mv("A^^X"), new MVDynArray("A").insert(3, "X"));
        assertEquals(mv("A^X^B"), new MVDynArray(mv("A^B")).insert(2, "X"));
        assertEquals(mv("A^B^X"), new MVDynArray(mv("A^B")).insert(-1, "X"));
        assertEquals("X", new MVDynArray().insert(-1, "X"));
        // With two positions the same padding, shifting and -1 rules apply to values inside
        // attribute 2.
        assertEquals(mv("A^B]X]C^D"), new MVDynArray(mv("A^B]C^D")).insert(2, 2, "X"));
        assertEquals(mv("A^B]C]]X^D"), new MVDynArray(mv("A^B]C^D")).insert(2, 4, "X"));
        assertEquals(mv("A^B]C]X^D"), new MVDynArray(mv("A^B]C^D")).insert(2, -1, "X"));
        // A missing attribute is padded at both levels: attribute 3 is added empty, and attribute
        // 4 gets an empty first value before X.
        assertEquals(mv("A^B^^]X"), new MVDynArray(mv("A^B")).insert(4, 2, "X"));
        String subs = mv("A^B]C}E]F^D");
        assertEquals(mv("A^B]C}X}E]F^D"), new MVDynArray(subs).insert(2, 2, 2, "X"));
        assertEquals(mv("A^B]C}E}}X]F^D"), new MVDynArray(subs).insert(2, 2, 4, "X"));
        assertEquals(mv("A^B]C}E}X]F^D"), new MVDynArray(subs).insert(2, 2, -1, "X"));
    }

    @Test
    void dynArrayReplaceSwapsOnlyTheAddressedItem() {
        // replace overwrites the whole attribute, all its values included, and keeps the marks
        // around it.
        assertEquals(mv("A^X^D"), new MVDynArray(mv("A^B]C^D")).replace(2, "X"));
        assertEquals(mv("A^B^X"), new MVDynArray(mv("A^B^C")).replace(3, "X"));
        assertEquals(mv("A^B^^^X"), new MVDynArray(mv("A^B")).replace(5, "X"));
        // Here -1 appends a new attribute instead of overwriting the last one.
        assertEquals(mv("A^B^X"), new MVDynArray(mv("A^B")).replace(-1, "X"));
        assertEquals(mv("A^B]X]E^D"), new MVDynArray(mv("A^B]C]E^D")).replace(2, 2, "X"));
        assertEquals(mv("A^B]X"), new MVDynArray(mv("A^B]C")).replace(2, 2, "X"));
        assertEquals(mv("A^B]C}X]F^D"), new MVDynArray(mv("A^B]C}E]F^D")).replace(2, 2, 2, "X"));
        // Padding happens at every level: an empty attribute 2 comes first, then attribute 3 gets
        // an empty first value, and value 2 gets an empty first sub-value before X.
        assertEquals(mv("A^^]}X"), new MVDynArray("A").replace(3, 2, 2, "X"));
    }

    @Test
    void fieldReadsEachLevelAndGivesEmptyForInvalidPositions() {
        // getContent answers only for the attribute number given to the constructor, here 2; the
        // trailing attribute mark of the content is not returned.
        MVField field = new MVField(2, mv("a]b}c^"));
        assertEquals(mv("a]b}c"), field.getContent(2));
        assertEquals(mv("b}c"), field.getContent(2, 2));
        assertEquals("c", field.getContent(2, 2, 2));
        // Values are counted, not marks: one value mark gives 2. countSubValueMark counts the
        // sub-values of the given value, and a missing value gives 0.
        assertEquals(2, field.countValueMark());
        assertEquals(2, field.countSubValueMark(2));
        assertEquals(0, field.countSubValueMark(3));
        assertEquals("", field.getContent(3));
        assertEquals("", field.getContent(2, 0));
        assertEquals("", field.getContent(2, 3));
        assertEquals("", field.getContent(2, 2, 3));

        // An empty field still reports one value and one sub-value, while the nullable field
        // further down reports 0.
        MVField empty = new MVField(2, "");
        assertEquals(1, empty.countValueMark());
        assertEquals(1, empty.countSubValueMark(1));
        assertEquals("", empty.getContent(2));
        assertEquals("", empty.getContent(2, 1, 1));
    }

    @Test
    void recordSplitsFieldsAmongAdiNumbersAndDuplicates() {
        // Maps each ADI number to the names it serves; number 3 has two names, so two consecutive
        // raw attributes belong to it.
        IntObjectMap<List<String>> dupTracker = new IntObjectMap<>();
        dupTracker.put(1, List.of("ID"));
        dupTracker.put(3, List.of("NAME", "ALIAS"));
        // Though the numbers are given as 3 then 1, the expected contents show the attributes
        // follow the numbers in ascending order: "k" goes to 1, then "n1]n2" and "n3" fill NAME
        // and ALIAS.
        MVRecord record = new MVRecord(new int[] {3, 1}, mv("k^n1]n2^n3^"), dupTracker);

        assertEquals("k", record.getDuplicatedField(1, "ID").getContent(1));
        assertEquals("n2", record.getDuplicatedField(3, "NAME").getContent(3, 2));
        assertEquals("n3", record.getDuplicatedField(3, "ALIAS").getContent(3));
        // An unknown name under a known number gives a nullable field instead of null.
        assertInstanceOf(MVNullableField.class, record.getDuplicatedField(3, "OTHER"));
        assertEquals(mv("k^n1]n2^n3^"), record.getRawData());
        // Number 2 has no tracker entry, and its raw data is a lone attribute mark.
        assertEquals(mv("^"), record.getRawData(2));

        // An untracked number still yields a list whose first entry is a nullable field, with
        // empty content and zero counts at both levels.
        MVField missing = record.getField(2).get(0);
        assertInstanceOf(MVNullableField.class, missing);
        assertEquals("", missing.getContent(2, 1, 1));
        assertEquals(0, missing.countValueMark());
        assertEquals(0, missing.countSubValueMark(1));
    }

    @Test
    void recordWhoseLastFieldHasNoClosingMarkKeepsThatField() {
        IntObjectMap<List<String>> dupTracker = new IntObjectMap<>();
        dupTracker.put(1, List.of("A"));
        dupTracker.put(2, List.of("B"));
        // The last attribute has no closing mark, yet it is kept, and getRawData adds the mark
        // back.
        MVRecord record = new MVRecord(new int[] {1, 2}, mv("x^yy"), dupTracker);

        assertEquals("yy", record.getDuplicatedField(2, "B").getContent(2));
        assertEquals(mv("x^yy^"), record.getRawData());

        // a duplicated field's names are filled before the tail moves on to the next ADI number
        dupTracker.put(3, List.of("NAME", "ALIAS"));
        dupTracker.put(5, List.of("Z"));
        // Number 2 is in the tracker but not in the array, so "n1]n2" goes to NAME of number 3
        // instead of to number 2, and "n3" fills ALIAS.
        record = new MVRecord(new int[] {1, 3}, mv("k^n1]n2^n3"), dupTracker);
        assertEquals("n3", record.getDuplicatedField(3, "ALIAS").getContent(3));
        // The raw data runs out before number 5, and that field reads as empty.
        record = new MVRecord(new int[] {1, 3, 5}, mv("k^n1^n3"), dupTracker);
        assertEquals("n3", record.getDuplicatedField(3, "ALIAS").getContent(3));
        assertEquals("", record.getDuplicatedField(5, "Z").getContent(5));
    }
}
