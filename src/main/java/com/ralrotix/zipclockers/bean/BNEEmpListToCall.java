package com.ralrotix.zipclockers.bean;

import com.ralrotix.foundation.ERSObject;
import com.android.foundation.util.FNTimeUtil;

/**
 * A coworker the manager may call to fill in: the week's worked, projected and remaining
 * scheduled minutes, and the minutes left before projected overtime.
 */
public class BNEEmpListToCall extends ERSObject {
    public String title, objUrl, cellNumber;
    public boolean isMinor, isYouth, isShared, isEmpOnTimeOff, isProjAcaViolated, isProjOtViolated;
    /** Client state: the row's detail is open. */
    public boolean isExpanded;
    public int actWeekMnts, projMnts, remSchMnts, mntsToProjOT;

    public String actWeekHrs() {
        return FNTimeUtil.getDurationString(actWeekMnts);
    }

    public String projHours() {
        return FNTimeUtil.getDurationString(projMnts);
    }

    public String remSchHrs() {
        return FNTimeUtil.getDurationString(remSchMnts);
    }

    public String hrsToProjOT() {
        return FNTimeUtil.getDurationString(mntsToProjOT);
    }

    public boolean isProjAcaViolated() {
        return isProjAcaViolated;
    }

    public boolean isProjOtViolated() {
        return isProjOtViolated;
    }

    public boolean showYouthIcon() {
        return isYouth;
    }

    /** The title the row shows, which the list's search matches. */
    @Override
    public String toString() {
        return title != null ? title : "";
    }
}
