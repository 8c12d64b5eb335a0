package com.ralrotix.zipclockers.entity;

import java.util.ArrayList;

/**
 * A scheduled shift of an employee on a business day (start and end in 15-minute steps).
 */
public class EOEmpShift extends ZCObject {
    public String siteName, storeName, storeNumber, positionTitle;
    public ArrayList<EOTdyEmpBrkDetail> breakArray = new ArrayList<>();

    public String shiftTiming() {
        return startTimeString() + " - " + endTimeString();
    }

    /** E.g. "Fri, Dec 18, 09:00 AM - 05:00 PM, Downtown Market". */
    public String upcomingShiftString() {
        return fnBusiDate().toRowFormat() + ", " + shiftTiming() + (isNonEmptyStr(siteName) ? ", " + siteName : "");
    }
}
