package com.ralrotix.zipclockers.entity;

import com.ralrotix.foundation.ERSEntityObject;

import java.util.ArrayList;
import java.util.Collections;

/**
 * An employee's week of punches, one EOTdyEmpDetail per day that has any.
 */
public class EOTwkEmpDetail extends ERSEntityObject {
    public ArrayList<EOTdyEmpDetail> eoTdyEmpDetailArray = new ArrayList<>();
    public boolean isPublished;

    public ArrayList<EOTdyEmpDetail> sortedEOTdyEmpDetailArray() {
        ArrayList<EOTdyEmpDetail> list = new ArrayList<>(eoTdyEmpDetailArray);
        Collections.sort(list, (a, b) -> Integer.compare(a.dayIndex, b.dayIndex));
        return list;
    }

    /** A published (finalized) week can't be changed. */
    public boolean isPublished() {
        return isPublished;
    }

    /** The punch that has no end yet, or null. */
    public EOTdyEmpPunDetail openPunch() {
        for (EOTdyEmpDetail day : eoTdyEmpDetailArray) {
            for (EOTdyEmpPunDetail punch : day.activePunches) {
                if (punch.getEndTime() == null) return punch;
            }
        }
        return null;
    }

    /** The week's first day. */
    public String busiDate;
    /** Coworkers' punches shared into this week, shown read-only. */
    public ArrayList<EOTdyEmpPunDetail> sharedPunches = new ArrayList<>();

    public ArrayList<EOTdyEmpPunDetail> getSharedPunches() {
        for (EOTdyEmpPunDetail punch : sharedPunches) punch.isSharedPunches = true;
        return sharedPunches;
    }

    /** Drops the punch with that primary key from its day. */
    public void removePunch(EOTdyEmpPunDetail punch) {
        for (EOTdyEmpDetail day : eoTdyEmpDetailArray) {
            day.activePunches.removeIf(p -> java.util.Objects.equals(p.primaryKey, punch.primaryKey));
        }
    }

    /** Worked minutes of the week: the punches less their meal breaks. */
    public int workedMnts() {
        int mnts = 0;
        for (EOTdyEmpDetail day : eoTdyEmpDetailArray) {
            for (EOTdyEmpPunDetail punch : day.activePunches) {
                mnts += punch.ttlMnts();
                for (EOTdyEmpBrkDetail brk : punch.getEoTdyEmpBrkDetailArray()) {
                    if (brk.isMealBreak() && brk.getEndTime() != null) mnts -= brk.ttlMnts();
                }
            }
        }
        return mnts;
    }
}
