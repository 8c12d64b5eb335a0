package com.ralrotix.zipschedulesers.entity;

import com.ralrotix.R;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNTimeUtil;

/**
 * A break of a shift or punch; times are minutes from the start of the business date.
 */
public class EOTdyEmpBrkDetail extends EOEmpPunchBreakObject implements Cloneable {
    public String breakType;

    public boolean isMealBreak() {
        return "Meal".equalsIgnoreCase(breakType);
    }

    /** E.g. "Meal Break 12:00 PM - 12:30 PM". */
    public String breakString() {
        String type = FNStringUtil.getStringForID(isMealBreak() ? R.string.meal_break : R.string.rest_break);
        return type + " " + FNTimeUtil.getTimeRangeFromMnts(getStartTime(), getEndTime());
    }

    public int breakMnts() {
        return getStartTime() == null || getEndTime() == null ? 0 : getEndTime() - getStartTime();
    }

    public String breakDuration() {
        return FNTimeUtil.getDurationString(breakMnts());
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
