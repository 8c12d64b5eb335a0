package com.ralrotix.zipschedulesers.entity;

import com.ralrotix.foundation.ERSObject;

import java.util.ArrayList;
import java.util.Collections;

/**
 * One day of an employee's week (dayIndex 0 is the week's first day) with its punches.
 */
public class EOTdyEmpDetail extends ERSObject {
    public int dayIndex;
    public String busiDate;
    public ArrayList<EOTdyEmpPunDetail> activePunches = new ArrayList<>();

    public ArrayList<EOTdyEmpPunDetail> sortedPunchArray() {
        ArrayList<EOTdyEmpPunDetail> list = new ArrayList<>(activePunches);
        Collections.sort(list, (a, b) -> Integer.compare(a.getStartTime() == null ? 0 : a.getStartTime(), b.getStartTime() == null ? 0 : b.getStartTime()));
        return list;
    }
}
