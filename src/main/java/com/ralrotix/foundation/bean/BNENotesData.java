package com.ralrotix.foundation.bean;

import com.ralrotix.foundation.ERSObject;

/**
 * The notes of a business day: the managers' notes, null when there are none.
 */
public class BNENotesData extends ERSObject {
    public String busiDate;
    public String managerNotes;

    public String getMangerNotes() {
        return managerNotes == null || managerNotes.isEmpty() ? null : managerNotes;
    }

    /** The schedule day the notes belong to, and whether that day exists on the server. */
    public Long primaryKey;
    public boolean isDayExist;
}
