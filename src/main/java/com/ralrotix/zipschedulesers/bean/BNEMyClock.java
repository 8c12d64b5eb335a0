package com.ralrotix.zipschedulesers.bean;

import com.ralrotix.foundation.ERSObject;
import com.ralrotix.zipschedulesers.entity.EOTdyAdjReason;
import com.ralrotix.zipschedulesers.entity.EOTdyEmpDetail;
import com.ralrotix.zipschedulesers.entity.EOTdyEmpPunDetail;
import com.ralrotix.zipschedulesers.entity.EOTwkEmpDetail;
import com.ralrotix.zipschedulesers.entity.EOTwkMain;

import java.util.ArrayList;

/**
 * The user's own punches as the schedule module reads them: the week asked for and the employee
 * with the punches of each week.
 */
public class BNEMyClock extends ERSObject {
    public EOTwkMain currentWeek;
    public String appWeekStartDate;
    public int dayOffsetAfterPunchInForPunchMgmt;
    public boolean enableTips, includeMgrPayRate;
    public ArrayList<EOTwkEmpDetail> eoTwkEmpDetailArray = new ArrayList<>();
    public ArrayList<EOTdyAdjReason> tdyAdjReasonArray;
    private BNEEmpMain eoEmpMain;

    public BNEEmpMain eoEmpMain() {
        return eoEmpMain;
    }

    /** Ties each punch to the day it is listed under. */
    public void initMyPunches() {
        for (EOTwkEmpDetail week : eoTwkEmpDetailArray) {
            for (EOTdyEmpDetail day : week.eoTdyEmpDetailArray) {
                for (EOTdyEmpPunDetail punch : day.activePunches) punch.busiDate = day.busiDate;
            }
        }
    }

    public EOTwkEmpDetail empWeekForEOTwkMain(long twkPk) {
        for (EOTwkEmpDetail week : eoTwkEmpDetailArray) {
            if (week.primaryKey == twkPk) return week;
        }
        return null;
    }
}
