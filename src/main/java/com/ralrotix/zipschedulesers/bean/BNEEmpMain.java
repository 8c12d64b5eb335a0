package com.ralrotix.zipschedulesers.bean;

import com.ralrotix.foundation.entity.EOEmpMain;
import com.ralrotix.zipschedulesers.entity.EOTdyMain;
import com.ralrotix.zipschedulesers.entity.EOTwkEmpDetail;
import com.android.foundation.FNDate;
import com.android.foundation.util.FNDateUtil;
import com.android.foundation.util.FNEnum;
import com.android.foundation.util.FNTimeUtil;
import com.android.foundation.util.FNUtil;

import java.util.ArrayList;

/**
 * An employee as the schedule module shows one: name, picture and minor/youth/shared markers,
 * and, on the punch pages, the week of punches on screen.
 */
public class BNEEmpMain extends EOEmpMain {
    public String title;
    public boolean isActive = true;

    public String getTitle() {
        return title;
    }

    public boolean isActive() {
        return isActive;
    }

    /** Youth employees show the youth icon, other minors the minor icon. */
    public boolean showYouthIcon() {
        return isYouth;
    }

    /** Days after a punch's start that a crew member may still change it. */
    public int dayOffsetAfterPunchInForPunchMgmt;
    private EOTwkEmpDetail eoTwkEmpDetail;

    public EOTwkEmpDetail getEoTwkEmpDetail() {
        return eoTwkEmpDetail;
    }

    public void setEoTwkEmpDetail(EOTwkEmpDetail week) {
        eoTwkEmpDetail = week;
    }

    public void setNewEOTwkEmpDetail(EOTwkEmpDetail week) {
        eoTwkEmpDetail = week;
    }

    public String lbrHours() {
        return FNTimeUtil.getDurationString(eoTwkEmpDetail == null ? 0 : eoTwkEmpDetail.workedMnts());
    }

    /** The week's worked hours at the employee's pay rate, e.g. "$187.50". */
    public String lbrDollars(boolean includeMgrPayRate) {
        double amount = eoTwkEmpDetail == null ? 0 : eoTwkEmpDetail.workedMnts() * getPayRate() / 60;
        return FNUtil.formatCurrency(String.valueOf(amount), true, true);
    }

    /** The days of the week on screen, from the app's first week on, up to today. */
    public ArrayList<EOTdyMain> dayArrayForPunchAdd(FNDate appWeekStart) {
        FNDate start = eoTwkEmpDetail != null && eoTwkEmpDetail.busiDate != null ? FNDateUtil.getDate(eoTwkEmpDetail.busiDate)
                : FNDateUtil.dateForIID(FNDateUtil.currentDate(), FNEnum.WEEKLY);
        ArrayList<EOTdyMain> days = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            FNDate day = start.offSetDay(i);
            if ((appWeekStart == null || !day.before(appWeekStart)) && !day.after(FNDateUtil.currentDate())) {
                EOTdyMain tdy = new EOTdyMain();
                tdy.busiDate = day.toServerFormat();
                days.add(tdy);
            }
        }
        return days;
    }
}
