/*
 * Holds one employee of the schedule week and that employee's shifts, and picks out a given day's
 * shifts. The day lookups filter empShiftArray by dayIndex and sort the result by startIndex, so
 * the first and second shift of a day are the two earliest starts.
 */
package com.ralrotix.zipschedulesers.entity;

import com.ralrotix.zipschedulesers.bean.BNEEmpMain;
import com.android.foundation.sorting.FNListSort;

import java.util.ArrayList;

/**
 * An employee of the schedule week with the employee's shifts (filled by EOSchWeekMain.init).
 */
public class ZSEmpMain extends BNEEmpMain {
    /**
     * All of this employee's shifts for the week, across every day and in no set order; the day
     * methods filter and sort it on each call.
     */
    public ArrayList<EOEmpShift> empShiftArray = new ArrayList<>();

    /** The day's shifts in time order. */
    public ArrayList<EOEmpShift> shiftArrayForDayIndex(int dayIndex) {
        ArrayList<EOEmpShift> list = new ArrayList<>();
        for (EOEmpShift shift : empShiftArray) {
            if (shift.dayIndex == dayIndex) {
                list.add(shift);
            }
        }
        // Each call builds and sorts a fresh list, so callers may change the returned list without
        // touching empShiftArray.
        FNListSort.sort(list, "startIndex");
        return list;
    }

    public EOEmpShift firstShiftForDay(int dayIndex) {
        ArrayList<EOEmpShift> list = shiftArrayForDayIndex(dayIndex);
        // An empty day gives null rather than an exception.
        return list.isEmpty() ? null : list.get(0);
    }

    public EOEmpShift secondShiftForDay(int dayIndex) {
        ArrayList<EOEmpShift> list = shiftArrayForDayIndex(dayIndex);
        // With fewer than two shifts that day the result is null, so a day with one shift has a
        // first shift but no second.
        return list.size() < 2 ? null : list.get(1);
    }
}
