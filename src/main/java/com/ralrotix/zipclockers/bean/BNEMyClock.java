package com.ralrotix.zipclockers.bean;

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
}
