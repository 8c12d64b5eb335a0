package com.ralrotix.zipclockers.bean;

import com.ralrotix.foundation.ERSObject;
import com.ralrotix.zipclockers.entity.EOPunchDetail;
import com.android.foundation.util.FNDateUtil;

import java.util.ArrayList;

/**
 * One day and job of a payroll: hours by bucket, pay and the punches.
 */
public class BNEPayrollPunchDetail extends ERSObject {
    public String busiDate, jobDescription, ttNorHrs, ttOtHrs, ttDtHrs, ttHrs;
    public double ttPay;
    public boolean isPunchDetailVisible;
    public ArrayList<EOPunchDetail> punchDetailArray = new ArrayList<>();

    public String busiDate() {
        return FNDateUtil.getDate(busiDate).toRowFormat();
    }

    public String dollarTotalPay() {
        return BNEPayroll.dollars(ttPay);
    }
}
