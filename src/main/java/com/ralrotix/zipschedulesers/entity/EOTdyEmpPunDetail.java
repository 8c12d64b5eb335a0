package com.ralrotix.zipschedulesers.entity;

import com.ralrotix.foundation.entity.EOEmpPosition;

import java.util.ArrayList;
import java.util.Collections;

/**
 * One punch of an employee on a business day, with its breaks; no end while still clocked in.
 */
public class EOTdyEmpPunDetail extends EOEmpPunchBreakObject implements Cloneable {
    public long jobCodePk, fkLkTdyAdjReasonId;
    public double cashTips, ccTips;
    public String punchNote, eoEmpMain_jobCodeDescription;
    /** A coworker's punch shared into the week, shown read-only. */
    public boolean isShared;
    public ArrayList<EOTdyAdjReason> tdyAdjReasonArray;
    private ArrayList<EOTdyEmpBrkDetail> eoTdyEmpBrkDetailArray;

    public ArrayList<EOTdyEmpBrkDetail> getEoTdyEmpBrkDetailArray() {
        if (eoTdyEmpBrkDetailArray == null) eoTdyEmpBrkDetailArray = new ArrayList<>();
        return eoTdyEmpBrkDetailArray;
    }

    public void setEoTdyEmpBrkDetailArray(ArrayList<EOTdyEmpBrkDetail> breaks) {
        eoTdyEmpBrkDetailArray = breaks;
    }

    public ArrayList<EOTdyEmpBrkDetail> sortedBreakArray() {
        ArrayList<EOTdyEmpBrkDetail> list = new ArrayList<>(getEoTdyEmpBrkDetailArray());
        Collections.sort(list, (a, b) -> Integer.compare(a.getStartTime() == null ? 0 : a.getStartTime(), b.getStartTime() == null ? 0 : b.getStartTime()));
        return list;
    }

    /** The punch's adjustment reason from tdyAdjReasonArray; null when it has none. */
    public EOTdyAdjReason getEOTdyAdjReason() {
        if (tdyAdjReasonArray != null) {
            for (EOTdyAdjReason reason : tdyAdjReasonArray) {
                if (reason.primaryKey == fkLkTdyAdjReasonId) return reason;
            }
        }
        return null;
    }

    public EOEmpPosition getPunchJobPosition() {
        EOEmpPosition position = new EOEmpPosition();
        position.primaryKey = jobCodePk;
        position.positionTitle = eoEmpMain_jobCodeDescription;
        return position;
    }

    /** Still open although its business day is over, at the store's next opening. */
    public boolean isUnBalancedPunch() {
        return getEndTime() == null && fnBusiDate().before(currentBusiDate());
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
