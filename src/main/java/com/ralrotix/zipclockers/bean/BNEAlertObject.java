package com.ralrotix.zipclockers.bean;

import com.ralrotix.zipclockers.entity.EOEmpShift;
import com.ralrotix.zipclockers.entity.EOTdyEmpBrkDetail;
import com.ralrotix.zipclockers.entity.ZCObject;
import com.ralrotix.zipclockers.helper.ViolationObj;
import com.android.foundation.util.FNTimeUtil;

import java.util.ArrayList;

/**
 * An employee on the clock with the violations to watch (worst first), the open break if any,
 * today's and the rest of the week's shifts, and the week's worked, remaining and projected
 * minutes.
 */
public class BNEAlertObject extends ZCObject {
    public String title, objUrl, cellNumber;
    public boolean isMinor, isYouth, isShared, isClockInViaMob, isProjOtViolated;
    public EOTdyEmpBrkDetail openBreak;
    public ArrayList<ViolationObj> alertViolList = new ArrayList<>();
    public ArrayList<EOEmpShift> currentShiftArray = new ArrayList<>(), weekShiftArray = new ArrayList<>();
    public int actWeekMnts, remWkSchMnts, projMnts;

    public int alertsCount() {
        return alertViolList.size();
    }

    public ViolationObj violationObjectForIndex(int index) {
        return alertViolList.get(index);
    }

    /** The week's shifts still to come, today's included. */
    public ArrayList<EOEmpShift> currentWeekShiftArray() {
        return weekShiftArray;
    }

    public boolean showYouthIcon() {
        return isYouth;
    }

    public boolean isProjOtViolated() {
        return isProjOtViolated;
    }

    public String actWeeklyHrs() {
        return FNTimeUtil.getDurationString(actWeekMnts);
    }

    public String remWkSchHrs() {
        return FNTimeUtil.getDurationString(remWkSchMnts);
    }

    @Override
    public String projHrs() {
        return FNTimeUtil.getDurationString(projMnts);
    }
}
