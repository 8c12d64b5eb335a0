package com.ralrotix.zipschedulesers.ui.fragment;

import com.android.foundation.FNObject;

import java.util.ArrayList;

/**
 * One week day (0..6 from the week's first day) with its availability parts.
 */
public class DayAvailbility extends FNObject {
    public int dayIndex;
    private ArrayList<AvailDayPart> availDayParts = new ArrayList<>();

    public ArrayList<AvailDayPart> getAvailDayParts() {
        return availDayParts;
    }

    public void addDayPart(ArrayList<AvailDayPart> parts) {
        availDayParts.addAll(parts);
    }
}
