package com.ralrotix.zipschedulesers.entity;

import android.graphics.Color;

import com.ralrotix.R;
import com.ralrotix.foundation.entity.EORequests;
import com.android.foundation.FNDate;
import com.android.foundation.FNTimestamp;
import com.android.foundation.util.FNDateUtil;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNTimeUtil;

import org.joda.time.DateTime;

import java.util.ArrayList;

/**
 * A scheduled shift. startIndex and endIndex are quarter-hour slots from the start of the
 * business date (an end past 96 falls on the next day); empPk is null for an unassigned shift.
 */
public class EOEmpShift extends EORequests {
    public Long empPk, toEmpPK;
    public int dayIndex, startIndex, endIndex;
    public String busiDate, storeName, siteName, positionColor;
    public String eoLkJobPosition_positionTitle, eoLkJobPosition_depTitle = "";
    public String siteID, storeNumber, empPicUrl, eoEmpMain_title;
    public boolean isSharedShift, isShared, isReadOnly, isTimeOFFAvail, isSwapRequested, isMinor, isYouth;
    public Integer skillLevelForPosition, ttlSchMnts, ttProjMins, offeredByTtlSchMnts, offeredByTtProjMins;
    /** Warnings for the employee taking the shift, and for the one giving it. */
    public ArrayList<EOAlert> alertList = new ArrayList<>(), offeredByAlertList = new ArrayList<>();
    /** The swap partner's weeks (each with its shifts in eoEmpShiftArray). */
    public ArrayList<EOEmpShift> eoEmpShiftSwapArray = new ArrayList<>();
    public transient boolean isExpanded, isOfferExpanded;
    private transient boolean checked;
    public ArrayList<EOTdyEmpBrkDetail> breakArray = new ArrayList<>();
    public ArrayList<EOEmpShift> eoEmpShiftArray = new ArrayList<>();

    public ArrayList<EOEmpShift> getEoEmpShiftArray() {
        return eoEmpShiftArray;
    }

    public int getPositionColor() {
        try {
            return Color.parseColor(positionColor);
        } catch (RuntimeException e) {
            return Color.GRAY;
        }
    }

    /** The position's title, or "No Position"; withDept adds the department. */
    public String getPositionTitle(boolean withDept) {
        String title = isNonEmptyStr(eoLkJobPosition_positionTitle) ? eoLkJobPosition_positionTitle : FNStringUtil.getStringForID(R.string.No_Position);
        return withDept && isNonEmptyStr(eoLkJobPosition_depTitle) ? title + " (" + eoLkJobPosition_depTitle + ")" : title;
    }

    public FNDate schDayFnBusiDate() {
        return FNDateUtil.getDate(busiDate);
    }

    public int startMinutes() {
        return startIndex * 15;
    }

    public int startIndexForFoundation() {
        return startIndex - ersApplication().storeOpenIndex();
    }

    public int endIndexForFoundation() {
        return endIndex - ersApplication().storeOpenIndex();
    }

    public FNTimestamp startTime() {
        return slotTime(startIndex);
    }

    public FNTimestamp endTime() {
        return slotTime(endIndex);
    }

    private FNTimestamp slotTime(int index) {
        FNDate date = schDayFnBusiDate();
        return new FNTimestamp(new DateTime(date.year, date.month, date.day, 0, 0, FNTimeUtil.defaultTimezone()).plusMinutes(index * 15));
    }

    public boolean isOverNightShift() {
        return endIndex > 96;
    }

    public String shiftTiming() {
        String start = FNTimeUtil.getTimeStrFromMnts(startMinutes());
        return currentUser().isTimeOutHideForZipSchedule() ? start : start + " - " + FNTimeUtil.getTimeStrFromMnts(endIndex * 15);
    }

    public int getBreakMnts() {
        int mnts = 0;
        for (EOTdyEmpBrkDetail brk : breakArray) {
            mnts += brk.breakMnts();
        }
        return mnts;
    }

    /** Worked time: the shift less its breaks. */
    public String shiftDuration() {
        return FNTimeUtil.getDurationString((endIndex - startIndex) * 15 - getBreakMnts());
    }

    public String breakDuration() {
        return FNTimeUtil.getDurationString(getBreakMnts());
    }

    /** The kinds of its breaks, e.g. "Meal Break" or "Meal Break, Rest Break". */
    public String breakTypes() {
        java.util.LinkedHashSet<String> types = new java.util.LinkedHashSet<>();
        for (EOTdyEmpBrkDetail brk : breakArray) {
            types.add(FNStringUtil.getStringForID(brk.isMealBreak() ? R.string.meal_break : R.string.rest_break));
        }
        return String.join(", ", types);
    }

    /** Only an own-site shift that has not started yet can be offered. */
    public boolean canOffer() {
        return !isReadOnly && !isSharedShift && startTime().after(currentTime());
    }

    public String getPositionTitle() {
        return getPositionTitle(false);
    }

    /** The date heading of a swap week or day, e.g. "Thu, Dec 17". */
    public String headerTitle() {
        return schDayFnBusiDate().toRowFormat();
    }

    public int shiftMinutes() {
        return (endIndex - startIndex) * 15 - getBreakMnts();
    }

    public String shiftStartTime() {
        return FNTimeUtil.getTimeStrFromMnts(startMinutes());
    }

    public String shiftEndTime() {
        return FNTimeUtil.getTimeStrFromMnts(endIndex * 15);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean showYouthIcon() {
        return isYouth;
    }

    private static String hours(Integer mnts) {
        return mnts == null ? null : FNTimeUtil.getDurationString(mnts);
    }

    public String getSchWeekHour() {
        return hours(ttlSchMnts);
    }

    public String getProjWeekHour() {
        return hours(ttProjMins);
    }

    public String getOfferedBySchWeekHour() {
        return hours(offeredByTtlSchMnts);
    }

    public String getOfferedByProjWeekHour() {
        return hours(offeredByTtProjMins);
    }
}
