/*
 * Holds the changed punches to approve between two dates; the range arrives as date strings, and
 * fnStartDate and fnEndDate parse them anew on each call, keeping nothing cached.
 */
package com.ralrotix.zipclockers.bean;

import com.ralrotix.foundation.ERSObject;
import com.ralrotix.zipclockers.entity.EOMyPunch;
import com.android.foundation.FNDate;
import com.android.foundation.util.FNDateUtil;

import java.util.ArrayList;

/**
 * The changed punches awaiting approval in a date range.
 */
public class BNEPunchApproval extends ERSObject {
    public ArrayList<EOMyPunch> eoJSONTimePunchArray = new ArrayList<>();
    public String startDate, endDate;

    public FNDate fnStartDate() {
        return FNDateUtil.getDate(startDate);
    }

    public FNDate fnEndDate() {
        return FNDateUtil.getDate(endDate);
    }
}
