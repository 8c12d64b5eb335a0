package com.ralrotix.zipschedulesers.entity;

import com.ralrotix.foundation.entity.EORequests;
import com.android.foundation.FNDate;
import com.android.foundation.util.FNDateUtil;

/**
 * A business day of a schedule week; dayIndex counts from the week's first day (0).
 */
public class EODayMain extends EORequests {
    public String busiDate;
    public int dayIndex;
    public boolean isClosedDay;
    private transient FNDate fnBusiDate;

    public FNDate getFnBusiDate() {
        if (fnBusiDate == null) {
            fnBusiDate = FNDateUtil.getDate(busiDate);
        }
        return fnBusiDate;
    }

    /** E.g. "Thu, Dec 17". */
    public String headerTitle() {
        return getFnBusiDate().toRowFormat();
    }
}
