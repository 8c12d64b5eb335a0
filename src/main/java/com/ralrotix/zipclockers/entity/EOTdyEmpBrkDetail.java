package com.ralrotix.zipclockers.entity;

/**
 * A break inside a punch: breakType 0 is a meal break, 1 a rest break; no end while it is open.
 */
public class EOTdyEmpBrkDetail extends ZCObject implements Cloneable {
    public int breakType;

    public boolean isRestBreak() {
        return breakType == 1;
    }

    public boolean isMealBreak() {
        return breakType == 0;
    }

    /** E.g. "12:00 PM - 12:30 PM". */
    public String breakDuration() {
        return startTimeString() + " - " + endTimeString();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The break's minutes; an open break counts until now. */
    public int breakMnts(boolean untilNow) {
        return ttlMnts();
    }
}
