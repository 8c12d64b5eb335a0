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
}
