/*
 * Gives sorted and filtered views of an employee's week of punches and totals the worked minutes.
 * Sorting works on copies, while getSharedPunches and removePunch change the stored lists in
 * place.
 */
package com.ralrotix.zipschedulesers.entity;

import com.ralrotix.foundation.ERSEntityObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

/**
 * An employee's week of punches (busiDate is its first day), one EOTdyEmpDetail per day with any.
 */
public class EOTwkEmpDetail extends ERSEntityObject {
    public String busiDate;
    public ArrayList<EOTdyEmpDetail> eoTdyEmpDetailArray = new ArrayList<>();
    public ArrayList<EOTdyEmpPunDetail> sharedPunches = new ArrayList<>();

    public ArrayList<EOTdyEmpDetail> sortedEOTdyEmpDetailArray() {
        ArrayList<EOTdyEmpDetail> list = new ArrayList<>(eoTdyEmpDetailArray);
        // Sorts a copy by dayIndex, so the stored list keeps its server order.
        Collections.sort(list, (a, b) -> Integer.compare(a.dayIndex, b.dayIndex));
        return list;
    }

    public ArrayList<EOTdyEmpPunDetail> getSharedPunches() {
        // Marks every shared punch on each call, so callers get them flagged read-only whatever
        // the server sent.
        for (EOTdyEmpPunDetail punch : sharedPunches) punch.isShared = true;
        return sharedPunches;
    }

    public void removePunch(EOTdyEmpPunDetail punch) {
        // Matches by primary key across all days, so every punch with that key is removed, and a
        // copy of the punch is enough to find it.
        for (EOTdyEmpDetail day : eoTdyEmpDetailArray) day.activePunches.removeIf(p -> Objects.equals(p.primaryKey, punch.primaryKey));
    }

    /** Worked minutes: the punches less their meal breaks. */
    public int workedMnts() {
        int mnts = 0;
        for (EOTdyEmpDetail day : eoTdyEmpDetailArray) {
            for (EOTdyEmpPunDetail punch : day.activePunches) {
                mnts += punch.ttlMnts();
                for (EOTdyEmpBrkDetail brk : punch.getEoTdyEmpBrkDetailArray()) {
                    // Open meal breaks and rest breaks are not subtracted, e.g. 480 punched
                    // minutes with a closed 30-minute meal give 450.
                    if (brk.isMealBreak() && brk.getEndTime() != null) mnts -= brk.ttlMnts();
                }
            }
        }
        return mnts;
    }
}
