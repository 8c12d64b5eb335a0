package com.ralrotix.zipclockers.bean;

import com.android.foundation.util.FNUtil;
import com.android.foundation.util.FNTimeUtil;
import com.android.foundation.util.FNEnum;
import com.android.foundation.util.FNDateUtil;
import com.android.foundation.FNDate;
import com.ralrotix.zipclockers.entity.EOTdyMain;
import com.ralrotix.foundation.entity.EOEmpMain;
import com.ralrotix.zipclockers.entity.EOEmpShift;
import com.ralrotix.zipclockers.entity.EOTwkEmpDetail;

import java.util.ArrayList;

/**
 * An employee as the clock screens show it, with the week of punches on screen.
 */
public class ZCEmpMain extends EOEmpMain {
    public String title;
    public boolean canUpdate;
    private EOTwkEmpDetail eoTwkEmpDetail;

    public String getTitle() {
        return title;
    }

    public EOTwkEmpDetail getEoTwkEmpDetail() {
        return eoTwkEmpDetail;
    }

    public void setEoTwkEmpDetail(EOTwkEmpDetail week) {
        eoTwkEmpDetail = week;
    }

    public ArrayList<EOEmpShift> eoEmpShiftArray = new ArrayList<>();

    public boolean showYouthIcon() {
        return isYouth;
    }

    public ArrayList<EOEmpShift> shiftArrayForDayIndex(int dayIndex) {
        ArrayList<EOEmpShift> list = new ArrayList<>();
        for (EOEmpShift shift : eoEmpShiftArray) {
            if (shift.dayIndex == dayIndex) list.add(shift);
        }
        return list;
    }

    /** The day's first (pos 0) or second (pos 1) shift by start time, or null. */
    public EOEmpShift shiftForDayAndPosition(int dayIndex, int pos) {
        ArrayList<EOEmpShift> list = shiftArrayForDayIndex(dayIndex);
        com.android.foundation.sorting.FNListSort.sort(list, "startIndex");
        return pos < list.size() ? list.get(pos) : null;
    }

    /** 1 when the user may neither see nor change this employee's punches. */
    public int doAllowToEditOrView;
    /** Days after a punch's start that a crew member may still change it (set from the page's data). */
    public int dayOffsetAfterPunchInForPunchMgmt;
    public String terminationDate;

    public FNDate fnTerminationDate() {
        return FNDateUtil.getDate(terminationDate);
    }

    public boolean isAnyOpenPunch() {
        return eoTwkEmpDetail != null && eoTwkEmpDetail.openPunch() != null;
    }

    public void setNewEOTwkEmpDetail(EOTwkEmpDetail week) {
        eoTwkEmpDetail = week;
    }

    /** Worked hours of the week on screen, e.g. "12:30". */
    public String lbrHours() {
        return FNTimeUtil.getDurationString(eoTwkEmpDetail == null ? 0 : eoTwkEmpDetail.workedMnts());
    }

    public float lbrAmount() {
        return eoTwkEmpDetail == null ? 0f : (float) (eoTwkEmpDetail.workedMnts() * getPayRate() / 60);
    }

    /** The week's worked hours at the employee's pay rate, e.g. "$187.50". */
    public String lbrDollars(boolean includeMgrPayRate) {
        return FNUtil.formatCurrency(String.valueOf(lbrAmount()), true, true);
    }

    /** A punch can be added on date unless it is in the future or after the employee left. */
    public boolean canAddPunch(FNDate date) {
        return date != null && !date.after(FNDateUtil.currentDate()) && (fnTerminationDate() == null || !date.after(fnTerminationDate()));
    }

    /** The days of the week on screen that can take a new punch: from the app's first week on, up to today. */
    public ArrayList<EOTdyMain> dayArrayForPunchAdd(FNDate appWeekStart) {
        FNDate start = eoTwkEmpDetail != null && eoTwkEmpDetail.busiDate != null ? FNDateUtil.getDate(eoTwkEmpDetail.busiDate)
                : FNDateUtil.dateForIID(FNDateUtil.currentDate(), FNEnum.WEEKLY);
        ArrayList<EOTdyMain> days = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            FNDate day = start.offSetDay(i);
            if ((appWeekStart == null || !day.before(appWeekStart)) && canAddPunch(day)) {
                EOTdyMain tdy = new EOTdyMain();
                tdy.busiDate = day.toServerFormat();
                days.add(tdy);
            }
        }
        return days;
    }

    /** The title the row shows, which the list's search matches. */
    @Override
    public String toString() {
        return title != null ? title : "";
    }
}
