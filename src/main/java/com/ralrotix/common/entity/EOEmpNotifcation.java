package com.ralrotix.common.entity;

import com.android.foundation.FNObject;
import com.ralrotix.common.bean.BNEEmpNotification;

import java.util.ArrayList;

/**
 * The employee notifications of the site, counted by employee and by category.
 */
public class EOEmpNotifcation extends FNObject {

    public ArrayList<BNEEmpNotification> ersHHNotifHdrArray;
    public ArrayList<BNEEmpNotification> ersHHNotifCatHdrArray;
}
