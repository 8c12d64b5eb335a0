package com.ralrotix.zipschedulesers.entity;

import com.ralrotix.foundation.entity.EORequests;

/**
 * An employee's leave benefit (e.g. vacation) with its balance in minutes.
 */
public class EOLeaveBenefit extends EORequests {
    public String benefitType;
    public double projectedMin;
    public double allowNegativeMin;
    public int maxHrsPerDay;
}
