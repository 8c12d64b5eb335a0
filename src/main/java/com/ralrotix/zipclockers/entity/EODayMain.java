package com.ralrotix.zipclockers.entity;

import com.ralrotix.foundation.ERSEntityObject;
import com.android.foundation.FNDate;
import com.android.foundation.util.FNDateUtil;

/**
 * A business day of a site's week (dayIndex 0 is the first day of the week).
 */
public class EODayMain extends ERSEntityObject {
    public int dayIndex;
    public String busiDate;
    public boolean isClosedDay;

    public FNDate getFnBusiDate() {
        return FNDateUtil.getDate(busiDate);
    }

    public String headerTitle() {
        return getFnBusiDate().toRowFormat() + (isClosedDay ? " (closed)" : "");
    }
}
