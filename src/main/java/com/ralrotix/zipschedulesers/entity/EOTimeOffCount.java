package com.ralrotix.zipschedulesers.entity;

import com.ralrotix.foundation.entity.EORequests;

/**
 * Time-off counts of one day of the month calendar.
 */
public class EOTimeOffCount extends EORequests {
    public String busiDate;
    public int approvedTimeOffCount;
    public int pendingTimeOffCount;
    public int disapprovedTimeOffCount;

    public int getTotalApprovedCounts() {
        return approvedTimeOffCount;
    }
}
