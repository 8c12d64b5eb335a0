package com.ralrotix.zipclockers.entity;

import com.android.foundation.util.FNTimeUtil;

/**
 * Approved time off on a business day; all day unless it has a start and an end.
 */
public class EOEmpTimeOff extends ZCObject {
    public boolean isAllDay;

    public boolean isAllDayTimeOff() {
        return isAllDay || getStartTime() == null || getEndTime() == null;
    }

    public String timingRangeString() {
        return FNTimeUtil.getTimeRangeFromMnts(getStartTime(), getEndTime());
    }

}
