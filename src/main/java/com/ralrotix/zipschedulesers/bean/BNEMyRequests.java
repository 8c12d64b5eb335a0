/*
 * Wraps one list of temporary-availability entries, which starts empty rather than null.
 */
package com.ralrotix.zipschedulesers.bean;

import com.android.foundation.FNObject;
import com.ralrotix.zipschedulesers.entity.EOEmpTempAvail;

import java.util.ArrayList;

/**
 * Temporary-availability requests awaiting a manager's approval.
 */
public class BNEMyRequests extends FNObject {
    public ArrayList<EOEmpTempAvail> tempAvalApprovalArray = new ArrayList<>();
}
