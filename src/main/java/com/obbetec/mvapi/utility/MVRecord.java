/*
 * Adds no behavior to the base record; the constructor passes all three arguments unchanged to the
 * superclass.
 */
package com.obbetec.mvapi.utility;

import com.rdta.util.IntObjectMap;

import java.util.List;

public class MVRecord extends com.bramemex.mvapi.utility.MVRecord {
    public MVRecord(int[] fieldNumbers, String recordContent, IntObjectMap<List<String>> duplicateTracker) {
        super(fieldNumbers, recordContent, duplicateTracker);
    }

}
