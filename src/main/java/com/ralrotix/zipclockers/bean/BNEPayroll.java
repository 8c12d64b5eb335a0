/*
 * Holds one payroll period as the server sends it and turns its raw fields into display strings:
 * dates are parsed from their strings on each call, and every pay amount, including the sum of all
 * five buckets, goes through dollars for the same formatting.
 */
package com.ralrotix.zipclockers.bean;

import com.ralrotix.foundation.ERSObject;
import com.android.foundation.FNDate;
import com.android.foundation.util.FNDateUtil;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The employee's payroll for one period: hours and pay by bucket, and its acceptance status
 * ("PENDING", "ACCEPTED" or "REJECTED").
 */
public class BNEPayroll extends ERSObject {
    public String status, startDate, endDate;
    public String ttNorHrs, ttOtHrs, ttDtHrs, ttPremiumPayHrs, ttMiscPayHrs;
    public double ttNorPay, ttOtPay, ttDtPay, ttPremiumPay, ttMiscPay;
    public ArrayList<BNEPayrollPunchDetail> payrollPunchDetailArray = new ArrayList<>();

    /**
     * Uses two decimals and the US locale, so the separator is a dot whatever the device locale;
     * e.g. 12.5 gives "$12.50". It is package-private so the payroll's punch-detail rows share the
     * format.
     */
    static String dollars(double amount) {
        return String.format(Locale.US, "$%.2f", amount);
    }

    public FNDate fnStartDate() {
        return FNDateUtil.getDate(startDate);
    }

    public FNDate fnEndDate() {
        return FNDateUtil.getDate(endDate);
    }

    public String payrollPeriod() {
        return fnStartDate().toRowFormat() + " - " + fnEndDate().toRowFormat();
    }

    /** E.g. "Accepted". */
    public String payrollStatus() {
        // Keeps the first letter and lowercases the rest, so "REJECTED" becomes "Rejected"; a null
        // status shows as empty.
        return status == null ? "" : status.charAt(0) + status.substring(1).toLowerCase(Locale.US);
    }

    public String dollarTotalPay() {
        return dollars(ttNorPay + ttOtPay + ttDtPay + ttPremiumPay + ttMiscPay);
    }

    public String dollarTotalNorPay() {
        return dollars(ttNorPay);
    }

    public String dollarTotalMiscPay() {
        return dollars(ttMiscPay);
    }

    public String dollarTotalPremiumPay() {
        return dollars(ttPremiumPay);
    }

    public String dollarTotalOtPay() {
        return dollars(ttOtPay);
    }

    public String dollarTotalDtPay() {
        return dollars(ttDtPay);
    }
}
