package com.ralrotix.zipclockers.bean;

import com.ralrotix.foundation.ERSObject;
import com.ralrotix.zipclockers.entity.EOClockSetting;
import com.ralrotix.zipclockers.entity.EOEmpShift;
import com.ralrotix.zipclockers.util.ZCPunchStatus;
import com.android.foundation.FNApplicationHelper;
import com.android.foundation.util.FNObjectUtil;

import java.util.ArrayList;

/**
 * The alerts page: the employees of the site with their violations (alertObjectList), who is
 * missing, the on-clock and on-break counts and the labour figure, and the alert windows.
 */
public class BNEClockAlert extends ERSObject {
    public ArrayList<BNEAlertObject> alertObjectList = new ArrayList<>();
    /** The rows of the chosen list, built by init. */
    public transient ArrayList<BNEAlertObject> alertViolList = new ArrayList<>();
    public ArrayList<EOEmpShift> missingEmpPunches = new ArrayList<>();
    public int empOnClockCount, empOnBreakCount;
    public double actLaborPercent;
    public EOClockSetting clockSettings = new EOClockSetting();

    /** Keeps the alert windows for the rows; the approaching list holds only employees with alerts. */
    public void init(ZCPunchStatus type) {
        FNApplicationHelper.application().storeAppData("clockSettings", clockSettings);
        alertViolList = new ArrayList<>();
        for (BNEAlertObject obj : alertObjectList) {
            if (type != ZCPunchStatus.APPROACHING_ALERTS || obj.alertsCount() > 0) alertViolList.add(obj);
        }
    }

    public int getClockedInEmpCountDisplay() {
        return empOnClockCount;
    }

    public String actLaborAlert() {
        return FNObjectUtil.to2Decimal(actLaborPercent, 1.0d) + " %";
    }
}
