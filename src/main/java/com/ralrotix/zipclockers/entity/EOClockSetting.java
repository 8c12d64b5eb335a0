package com.ralrotix.zipclockers.entity;

import com.ralrotix.foundation.ERSObject;

/**
 * The organisation's alert windows (minutes before a violation) and dashboard switches, kept in
 * the app data under "clockSettings".
 */
public class EOClockSetting extends ERSObject {
    public int otApproachingMins, otDangPeriodMins, acaApproachingMins, acaDangPeriodMins, eosApproachingMins,
            eosDangPeriodMins, minorApproachingMins, minorDangPeriodMins, brkApproachingMins, brkDangPeriodMins,
            unPaidBrkApproachingMins, unPaidBrkDangPeriodMins, paidBrkApproachingMins, paidBrkDangPeriodMins;
    public boolean enableRestBreakOnDashBoard, enableMealBreak, showOtOnDashboard, showMinorOnDashboard,
            showEosOnDashboard, showSOSOnDashboard, showProjOtOnDashboard;
}
