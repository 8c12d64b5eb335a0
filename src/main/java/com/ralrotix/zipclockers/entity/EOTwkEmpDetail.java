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
}
