package com.ralrotix.zipclockers.bean;

import com.ralrotix.foundation.ERSObject;
import com.ralrotix.zipclockers.entity.EOClockSetting;
import com.ralrotix.zipclockers.entity.EOEmpShift;
import com.android.foundation.FNApplicationHelper;

import java.util.ArrayList;

/**
 * The shift-management dashboard: whom to suggest a break or a clock-out to, who is missing, whom
 * to call, and the on-clock, on-break and labour figures.
 */
public class BNEShiftMgmt extends ERSObject {
    public ArrayList<BNESuggestions> brkOutSuggestionList, punchOutSuggestionList;
    public ArrayList<EOEmpShift> missingEmpPunches;
    public ArrayList<BNEEmpListToCall> callEmployeeList;
    public int empOnClockCount, empOnBreakCount;
    public double actLaborPercent;
    /** The alert windows the suggestion rows' statuses are measured against. */
    public EOClockSetting clockSettings;

    /** Keeps the alert windows for the rows; lists the server leaves out count as empty. */
    public void init() {
        if (clockSettings != null) FNApplicationHelper.application().storeAppData("clockSettings", clockSettings);
        if (brkOutSuggestionList == null) brkOutSuggestionList = new ArrayList<>();
        if (punchOutSuggestionList == null) punchOutSuggestionList = new ArrayList<>();
        if (missingEmpPunches == null) missingEmpPunches = new ArrayList<>();
        if (callEmployeeList == null) callEmployeeList = new ArrayList<>();
    }
}
