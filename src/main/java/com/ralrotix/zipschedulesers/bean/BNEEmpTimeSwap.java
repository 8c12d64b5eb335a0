package com.ralrotix.zipschedulesers.bean;

import android.os.Bundle;

import com.android.foundation.FNObject;
import com.ralrotix.zipschedulesers.entity.EOEmpTimeOff;
import com.ralrotix.zipschedulesers.entity.EOLeaveBenefit;

import java.util.ArrayList;

/**
 * Time-off requests of a date range, with what the request form needs: the advance days,
 * whether regular availability exists and the leave-benefit balances.
 */
public class BNEEmpTimeSwap extends FNObject {
    public ArrayList<EOEmpTimeOff> timeOffArray = new ArrayList<>();
    public int timeOffReqAdvanceDay;
    public boolean isAvailExist;
    public ArrayList<EOLeaveBenefit> empLeaveBenefitDetailArray = new ArrayList<>();

    /** The arguments AddTimeOffFragment reads besides the request itself. */
    public void putFormArgs(Bundle bundle) {
        bundle.putParcelableArrayList("timeOFFArray", timeOffArray);
        bundle.putInt("timeOffReqAdvanceDay", timeOffReqAdvanceDay);
        bundle.putBoolean("isAvailExist", isAvailExist);
        bundle.putParcelableArrayList("empLeaveBenefitDetailArray", empLeaveBenefitDetailArray);
    }
}
