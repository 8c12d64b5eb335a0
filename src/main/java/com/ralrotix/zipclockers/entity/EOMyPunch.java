package com.ralrotix.zipclockers.entity;

import com.ralrotix.foundation.ERSObject;
import com.android.foundation.util.FNDateUtil;
import com.android.foundation.util.FNTimeUtil;

/**
 * A change made to the employee's punch time, awaiting his approval: which time (shiftType), its
 * day, and the old and new minutes from midnight. Sent back as is when approved or rejected.
 */
public class EOMyPunch extends ERSObject {
    public long primaryKey;
    public String shiftType, busiDate;
    public Integer oldTime, newTime;
    private boolean isSelected;

    public String oldTime() {
        return oldTime == null ? "-" : FNTimeUtil.getTimeStrFromMnts(oldTime);
    }

    public String newTime() {
        return newTime == null ? "-" : FNTimeUtil.getTimeStrFromMnts(newTime);
    }

    public String punchDate() {
        return FNDateUtil.getDate(busiDate).toRowFormat();
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
