package com.ralrotix.zipclockers.entity;

import com.ralrotix.foundation.ERSEntityObject;
import com.android.foundation.FNDate;
import com.android.foundation.util.FNDateUtil;

/**
 * A week, known by the date of its first day.
 */
public class EOTwkMain extends ERSEntityObject {
    public String busiDate;

    public FNDate fnBusiDate() {
        return FNDateUtil.getDate(busiDate);
    }

    /** The date range, e.g. "Mon, Dec 14 - Sun, Dec 20". */
    @Override
    public String toString() {
        return fnBusiDate().toRowFormat() + " - " + fnBusiDate().offSetDay(6).toRowFormat();
    }

    /** The week's seven dates. */
    public java.util.ArrayList<FNDate> dateArray() {
        java.util.ArrayList<FNDate> dates = new java.util.ArrayList<>();
        for (int i = 0; i < 7; i++) dates.add(fnBusiDate().offSetDay(i));
        return dates;
    }
}
