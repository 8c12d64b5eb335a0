package com.ralrotix.zipschedulesers.bean;

import com.ralrotix.foundation.ERSObject;
import com.ralrotix.zipschedulesers.entity.EOEmpShift;

/**
 * The user's own schedule of a week.
 */
public class BNEMySchedule extends ERSObject {
    public boolean isPosted;

    public BNEMySchedule(boolean isPosted) {
        this.isPosted = isPosted;
    }

    /** A shift of an unposted week, or one already read-only, takes no action. */
    public boolean isReadOnly(EOEmpShift shift) {
        return !isPosted || shift == null || shift.isReadOnly;
    }
}
