package com.ralrotix.zipschedulesers.entity;

import com.ralrotix.foundation.entity.EORequests;

import java.util.ArrayList;

/**
 * The month calendar's counts: one entry per day of the month, in order.
 */
public class EOTimeOffCountData extends EORequests {
    public ArrayList<EOTimeOffCount> timeOffArray = new ArrayList<>();
}
