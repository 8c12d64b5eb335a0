/*
 * Turns a week's first-day string into dates: the seven days in order and a range label.
 */
package com.ralrotix.zipschedulesers.entity;

import com.ralrotix.foundation.ERSEntityObject;
import com.android.foundation.FNDate;
import com.android.foundation.util.FNDateUtil;

import java.util.ArrayList;

/**
 * A week, known by the date of its first day.
 */
public class EOTwkMain extends ERSEntityObject {
    public String busiDate;

    public FNDate fnBusiDate() {
        return FNDateUtil.getDate(busiDate);
    }

    public ArrayList<FNDate> dateArray() {
        ArrayList<FNDate> dates = new ArrayList<>();
        // Each day is parsed again and offset, giving first day plus 0 through 6.
        for (int i = 0; i < 7; i++) dates.add(fnBusiDate().offSetDay(i));
        return dates;
    }

    @Override
    public String toString() {
        // E.g. "Thu, Dec 17 - Wed, Dec 23", the first day and the sixth day after it.
        return fnBusiDate().toRowFormat() + " - " + fnBusiDate().offSetDay(6).toRowFormat();
    }
}
