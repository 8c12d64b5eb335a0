/*
 * Holds one site week for punch management and derives its labour totals by walking every
 * employee: laborDollars adds each employee's pay amount, and laborHours adds worked minutes from
 * each employee's week and formats the sum once. init orders the employees by name for the list.
 */
package com.ralrotix.zipclockers.bean;

import com.ralrotix.foundation.ERSObject;
import com.ralrotix.zipclockers.entity.EOTdyAdjReason;
import com.ralrotix.zipclockers.entity.EOTwkMain;
import com.android.foundation.util.FNTimeUtil;

import java.util.ArrayList;

/**
 * The site's week for punch management: its employees, each with that week's punches
 * (ZCEmpMain.getEoTwkEmpDetail()).
 */
public class BNEPunchMgmt extends ERSObject {
    public ArrayList<ZCEmpMain> eoEmpMainArray = new ArrayList<>();
    public boolean enableTips, includeMgrPayRate, isPublished, hideFinalize;
    public int dayOffsetAfterPunchInForPunchMgmt;
    public String appWeekStartDate;
    public ArrayList<EOTdyAdjReason> tdyAdjReasonArray = new ArrayList<>();
    public EOTwkMain currentWeek;
    /** Lists the employees by name. */
    public void init() {
        // String.valueOf turns a null title into "null", so the comparator never throws; the
        // comparison ignores case, so "amy" sorts before "Bob".
        eoEmpMainArray.sort((a, b) -> String.valueOf(a.getTitle()).compareToIgnoreCase(String.valueOf(b.getTitle())));
    }

    public float laborDollars() {
        float total = 0;
        for (ZCEmpMain emp : eoEmpMainArray) total += emp.lbrAmount();
        return total;
    }

    public String laborHours() {
        int mnts = 0;
        for (ZCEmpMain emp : eoEmpMainArray) {
            if (emp.getEoTwkEmpDetail() != null) mnts += emp.getEoTwkEmpDetail().workedMnts();
        }
        return FNTimeUtil.getDurationString(mnts);
    }

    public boolean hideFinalizeButton() {
        return hideFinalize;
    }

    /** Finalize while the week is open, unfinalize once it is published. */
    public boolean showPublish() {
        return !isPublished;
    }

    public EOTwkMain eoTwkMain() {
        return currentWeek;
    }
}
