package com.ralrotix.zipclockers.bean;

import com.ralrotix.foundation.entity.EOEmpMain;
import com.ralrotix.zipclockers.entity.EOEmpShift;
import com.ralrotix.zipclockers.entity.EOTwkEmpDetail;

import java.util.ArrayList;

/**
 * An employee as the clock screens show it, with the week of punches on screen.
 */
public class ZCEmpMain extends EOEmpMain {
    public String title, empID;
    public boolean canUpdate, isYouth, isShared;
    private EOTwkEmpDetail eoTwkEmpDetail;

    public String getTitle() {
        return title;
    }

    public EOTwkEmpDetail getEoTwkEmpDetail() {
        return eoTwkEmpDetail;
    }

    public void setEoTwkEmpDetail(EOTwkEmpDetail week) {
        eoTwkEmpDetail = week;
    }

    public ArrayList<EOEmpShift> eoEmpShiftArray = new ArrayList<>();

    public boolean showYouthIcon() {
        return isYouth;
    }

    public ArrayList<EOEmpShift> shiftArrayForDayIndex(int dayIndex) {
        ArrayList<EOEmpShift> list = new ArrayList<>();
        for (EOEmpShift shift : eoEmpShiftArray) {
            if (shift.dayIndex == dayIndex) list.add(shift);
        }
        return list;
    }

    /** The day's first (pos 0) or second (pos 1) shift by start time, or null. */
    public EOEmpShift shiftForDayAndPosition(int dayIndex, int pos) {
        ArrayList<EOEmpShift> list = shiftArrayForDayIndex(dayIndex);
        com.android.foundation.sorting.FNListSort.sort(list, "startIndex");
        return pos < list.size() ? list.get(pos) : null;
    }
}
