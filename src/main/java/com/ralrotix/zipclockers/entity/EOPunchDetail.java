package com.ralrotix.zipclockers.entity;

import com.ralrotix.foundation.ERSObject;
import com.android.foundation.FNTimestamp;
import com.android.foundation.util.FNTimeUtil;

/**
 * One punch of a payroll day: its clock-in and clock-out ("yyyy-MM-dd HH:mm:ss", site time).
 */
public class EOPunchDetail extends ERSObject {
    public String clockInTime, clockOutTime;

    public FNTimestamp clockInTimeStamp() {
        return FNTimeUtil.getTimestamp(clockInTime);
    }

    /** The clock-out time of day, "" while the punch is open. */
    public String clockOutTime() {
        FNTimestamp out = FNTimeUtil.getTimestamp(clockOutTime);
        return out == null ? "" : out.timeString();
    }
}
