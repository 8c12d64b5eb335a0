package com.ralrotix.zipclockers.entity;

import android.graphics.Color;

import com.android.foundation.FNDate;
import com.android.foundation.util.FNTimeUtil;

import java.util.ArrayList;

/**
 * A scheduled shift of an employee on a business day (start and end in 15-minute steps).
 */
public class EOEmpShift extends ZCObject {
    public String siteName, storeName, storeNumber, positionTitle;
    public ArrayList<EOTdyEmpBrkDetail> breakArray = new ArrayList<>();
    /** The parts of a split shift; empty for a shift in one piece. */
    public ArrayList<EOEmpShift> eoEmpShiftArray = new ArrayList<>();
    public boolean isSharedShift;
    public int dayIndex;
    /** "#RRGGBB" of the position. */
    public String positionColor, offerStatus;

    public String shiftTiming() {
        return startTimeString() + " - " + endTimeString();
    }

    /** E.g. "Fri, Dec 18, 09:00 AM - 05:00 PM, Downtown Market". */
    public String upcomingShiftString() {
        return fnBusiDate().toRowFormat() + ", " + shiftTiming() + (isNonEmptyStr(siteName) ? ", " + siteName : "");
    }

    public FNDate schDayFnBusiDate() {
        return fnBusiDate();
    }

    /** The offer status text, "" when the shift is not offered. */
    public String offserStatus(boolean isManager) {
        return isNonEmptyStr(offerStatus) ? offerStatus : "";
    }

    public int getPositionColor() {
        return isNonEmptyStr(positionColor) ? Color.parseColor(positionColor) : Color.GRAY;
    }

    public String getPositionTitle() {
        return positionTitle;
    }

    /** Ends after midnight of its business day. */
    public boolean isOverNightShift() {
        return getEndTime() != null && getEndTime() > 24 * 60;
    }

    /** Start and end as epoch milliseconds. */
    public long startTime() {
        return startDateTime().getTime();
    }

    public long endTime() {
        return endDateTime().getTime();
    }

    public ArrayList<EOEmpShift> getEoEmpShiftArray() {
        return eoEmpShiftArray;
    }

    public int startMinutes() {
        return getStartTime();
    }

    public int endMinutes() {
        return getEndTime();
    }

    public int startIndexForFoundation() {
        return getStartTime() / 15 - ersApplication().storeOpenIndex();
    }

    public int endIndexForFoundation() {
        return getEndTime() / 15 - ersApplication().storeOpenIndex();
    }

    /** Minutes of the breaks: all of them, or only the paid (rest) ones. */
    public int getBreakMnts(boolean paidOnly) {
        int mnts = 0;
        for (EOTdyEmpBrkDetail brk : breakArray) {
            if ((!paidOnly || brk.isRestBreak()) && brk.getStartTime() != null && brk.getEndTime() != null)
                mnts += brk.getEndTime() - brk.getStartTime();
        }
        return mnts;
    }

    /** The shift's length less its breaks, e.g. "7:30". */
    public String shiftDuration() {
        return FNTimeUtil.getDurationString(endMinutes() - startMinutes() - getBreakMnts(false));
    }

    /** The breaks' length (all, or only the paid ones), e.g. "0:40". */
    public String breakDuration(boolean paidOnly) {
        return FNTimeUtil.getDurationString(getBreakMnts(paidOnly));
    }

    /** The scheduled employee, for the manager's lists. */
    public Long eoEmpMain_primaryKey;
    public String eoEmpMain_title, eoEmpMain_cellNumber, eoEmpMain_objUrl;
    public boolean isMinor, isYouth, isShared;

    public boolean showYouthIcon() {
        return isYouth;
    }

    /** The offers made for this shift, and how many were made and accepted. */
    public ArrayList<EOEmpShiftOffer> eoEmpShiftOfferArray = new ArrayList<>();
    public int ttlOffered, ttlAccepted;

    public EOEmpShiftOffer getEOEmpShiftOffer(long empPk) {
        for (EOEmpShiftOffer offer : eoEmpShiftOfferArray) {
            if (offer.empPk == empPk) return offer;
        }
        return null;
    }

    public void setEoEmpShiftOfferArray(ArrayList<EOEmpShiftOffer> offers) {
        eoEmpShiftOfferArray = offers;
    }

    /** The title the row shows, which the list's search matches. */
    @Override
    public String toString() {
        return eoEmpMain_title != null ? eoEmpMain_title : "";
    }
}
