package com.ralrotix.common.bean;

import com.android.foundation.FNObject;

import java.util.ArrayList;

/**
 * One row of the employee notifications: an employee or a category, its counts (past due,
 * reminders, all) and the notifications it counts.
 */
public class BNEEmpNotification extends FNObject {

    public String notifColorSortKey;
    public String empDesc, notifDesc, imageUrl;
    public int countPast, countRem, notifCount;
    public ArrayList<BNEEmpNotificationDetail> notifDetailArray;
}
