/*
 * Pairs a calendar date with that day's time-off counts. The constructor sets all three fields,
 * and isCurrentMonth marks whether the date lies in the month being shown.
 */
package com.ralrotix.zipschedulesers.bean;

import com.android.foundation.FNDate;
import com.ralrotix.zipschedulesers.entity.EOTimeOffCount;

/**
 * One cell of the time-off month calendar.
 */
public class BNETimeOffCalenderDay {
    public FNDate busiDate;
    public EOTimeOffCount eoTimeOffCount;
    public boolean isCurrentMonth;

    public BNETimeOffCalenderDay(FNDate busiDate, EOTimeOffCount eoTimeOffCount, boolean isCurrentMonth) {
        this.busiDate = busiDate;
        this.eoTimeOffCount = eoTimeOffCount;
        this.isCurrentMonth = isCurrentMonth;
    }
}
