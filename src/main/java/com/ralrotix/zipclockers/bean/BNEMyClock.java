package com.ralrotix.zipclockers.bean;

import com.ralrotix.zipclockers.entity.EOTdyEmpDetail;
import com.ralrotix.zipclockers.entity.EOTwkEmpDetail;
import com.ralrotix.foundation.ERSObject;
import com.ralrotix.foundation.bean.BNENotesData;
import com.ralrotix.zipclockers.entity.EOTdyEmpPunDetail;
import com.ralrotix.zipclockers.entity.EOTwkMain;
import com.android.foundation.util.FNTimeUtil;

import java.util.ArrayList;

/**
 * The user's own clock data: the employee with the week's punches, the hours so far and the
 * clock settings of the site.
 */
public class BNEMyClock extends ERSObject {
    public EOTdyEmpPunDetail currentPunchDetail;
    public boolean showNotesOnPunchIn, showNotesOnPunchOut, allowOwnPunchMgt, enableTips, includeMgrPayRate;
    public String shiftNote, appWeekStartDate;
    public BNENotesData dayNotesArray;
    public EOTwkMain currentWeek;
    public ArrayList<EOTwkMain> eoTwkMainArray = new ArrayList<>();
    /** Minutes worked in the current week by the closed punches, as the server counts them. */
    public int currentWeekMnts;
    private ZCEmpMain eoEmpMain;

    /** Picks the open punch of the week, if any. */
    public void init() {
        currentPunchDetail = eoEmpMain() != null && eoEmpMain().getEoTwkEmpDetail() != null
                ? eoEmpMain().getEoTwkEmpDetail().openPunch() : null;
    }

    public String currentWeekHours() {
        return FNTimeUtil.getDurationString(currentWeekMnts);
    }

    public boolean enableTipsForEmp() {
        return enableTips;
    }

    public ZCEmpMain eoEmpMain() {
        return eoEmpMain;
    }

    public int dayOffsetAfterPunchInForPunchMgmt;
    public ArrayList<com.ralrotix.zipclockers.entity.EOTdyAdjReason> tdyAdjReasonArray = new ArrayList<>();
    /** The employee's punches of each week in eoTwkMainArray. */
    public ArrayList<EOTwkEmpDetail> eoTwkEmpDetailArray = new ArrayList<>();

    /** Ties each punch of every week to its day. */
    public void initMyPunches() {
        for (EOTwkEmpDetail week : eoTwkEmpDetailArray) {
            for (EOTdyEmpDetail day : week.eoTdyEmpDetailArray) {
                for (EOTdyEmpPunDetail punch : day.activePunches) punch.eoTdyEmpDetail_dayIndex = day.dayIndex;
            }
        }
    }

    /** The employee's week of that EOTwkMain, empty when nothing was punched in it. */
    public EOTwkEmpDetail empWeekForEOTwkMain(long twkPk) {
        for (EOTwkEmpDetail week : eoTwkEmpDetailArray) {
            if (week.primaryKey == twkPk) return week;
        }
        EOTwkEmpDetail week = new EOTwkEmpDetail();
        week.primaryKey = twkPk;
        return week;
    }
}
