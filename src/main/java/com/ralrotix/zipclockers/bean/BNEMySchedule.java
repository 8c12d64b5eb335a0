/*
 * One day of the user's schedule as the server sends it: the business date string is parsed again
 * on each fnBusiDate call, and headerTitle builds the row heading from that date, marking closed
 * days.
 */
package com.ralrotix.zipclockers.bean;

import com.ralrotix.foundation.ERSObject;
import com.ralrotix.zipclockers.entity.EOEmpShift;
import com.ralrotix.zipclockers.entity.EOEmpTimeOff;
import com.android.foundation.FNDate;
import com.android.foundation.util.FNDateUtil;

import java.util.ArrayList;

/**
 * One day of the user's schedule: shifts and time off.
 */
public class BNEMySchedule extends ERSObject {
    public String busiDate;
    public boolean isClosedDay;
    public ArrayList<EOEmpShift> eoEmpShiftArray = new ArrayList<>();
    public ArrayList<EOEmpTimeOff> eoEmpTimeOffArray = new ArrayList<>();

    public FNDate fnBusiDate() {
        return FNDateUtil.getDate(busiDate);
    }

    public String headerTitle() {
        // A closed day gives its row-format date followed by " (closed)"; an open day gives the
        // date alone.
        return fnBusiDate().toRowFormat() + (isClosedDay ? " (closed)" : "");
    }
}
