package com.ralrotix.zipclockers.bean;

import com.ralrotix.foundation.ERSObject;
import com.ralrotix.zipclockers.entity.EOTdyAdjReason;
import com.ralrotix.zipclockers.entity.EOTdyEmpPunDetail;
import com.ralrotix.zipclockers.util.ZCPunchStatus;

import java.util.ArrayList;

/**
 * The requests dashboard: punches to approve, unbalanced punches (still open from an earlier
 * day), and break and clock-out suggestions not yet followed; the on-clock figures.
 */
public class BNEClockDashBoard extends ERSObject {
    public ArrayList<EOTdyEmpPunDetail> modifiedPunchesArray, stalePunchesArray, pendingBrkSuggestion, pendingClockOutSuggestion;
    public int empOnClockCount, empOnBreakCount;
    public double actLaborPercent;
    public ArrayList<EOTdyAdjReason> tdyAdjReasonArray;

    /** Lists the server leaves out count as empty. */
    public void init() {
        if (modifiedPunchesArray == null) modifiedPunchesArray = new ArrayList<>();
        if (stalePunchesArray == null) stalePunchesArray = new ArrayList<>();
        if (pendingBrkSuggestion == null) pendingBrkSuggestion = new ArrayList<>();
        if (pendingClockOutSuggestion == null) pendingClockOutSuggestion = new ArrayList<>();
        if (tdyAdjReasonArray == null) tdyAdjReasonArray = new ArrayList<>();
    }

    /** The list of a dashboard tile (its ZCPunchStatus id), or null. */
    public Object requestObjectForType(String id) {
        init();
        switch (ZCPunchStatus.fromID(id)) {
            case N_PUNCH_APPROVAL: return modifiedPunchesArray;
            case N_UNBAL_PUNCHES: return stalePunchesArray;
            case A_SUGGESTED_BREAK: return pendingBrkSuggestion;
            case A_SUGGESTED_CLOCKOUT: return pendingClockOutSuggestion;
            default: return null;
        }
    }
}
