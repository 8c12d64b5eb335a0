package com.ralrotix.zipclockers.entity;

import java.util.ArrayList;

/**
 * One punch of an employee on a business day, with its breaks; no end while the employee is
 * clocked in.
 */
public class EOTdyEmpPunDetail extends ZCObject implements Cloneable {
    public long currentPunchPk, jobCodePk;
    public Double cashTips, ccTips;
    public String punchNote, eoEmpMain_jobCodeDescription;
    public boolean isClockInViaMob, isClockOutViaMob, isSharedPunches;
    /** 0 when the punch may be edited. */
    public int doAllowToEditOrView;
    public int eoTdyEmpDetail_dayIndex;
    private ArrayList<EOTdyEmpBrkDetail> eoTdyEmpBrkDetailArray;

    public ArrayList<EOTdyEmpBrkDetail> getEoTdyEmpBrkDetailArray() {
        if (eoTdyEmpBrkDetailArray == null) eoTdyEmpBrkDetailArray = new ArrayList<>();
        return eoTdyEmpBrkDetailArray;
    }

    public void setEoTdyEmpBrkDetailArray(ArrayList<EOTdyEmpBrkDetail> breaks) {
        eoTdyEmpBrkDetailArray = breaks;
    }

    /** The break that has no end yet, or null. */
    public EOTdyEmpBrkDetail openBreak() {
        for (EOTdyEmpBrkDetail brk : getEoTdyEmpBrkDetailArray()) {
            if (brk.getEndTime() == null) return brk;
        }
        return null;
    }

    @Override
    public Object clone() {
        try {
            EOTdyEmpPunDetail copy = (EOTdyEmpPunDetail) super.clone();
            ArrayList<EOTdyEmpBrkDetail> breaks = new ArrayList<>();
            for (EOTdyEmpBrkDetail brk : getEoTdyEmpBrkDetailArray()) breaks.add((EOTdyEmpBrkDetail) brk.clone());
            copy.eoTdyEmpBrkDetailArray = breaks;
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
