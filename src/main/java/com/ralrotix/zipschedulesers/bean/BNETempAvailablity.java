package com.ralrotix.zipschedulesers.bean;

import com.android.foundation.FNObject;
import com.ralrotix.zipschedulesers.entity.EOEmpTempAvail;

import java.util.ArrayList;

/**
 * My temporary availabilities, with whether regular availability exists or one is pending.
 */
public class BNETempAvailablity extends FNObject {
    public boolean availExist;
    public boolean isPendingAvailExist;
    public int restrictedNoOfDays;
    public ArrayList<EOEmpTempAvail> tempAvalArray = new ArrayList<>();
}
