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

    /** The title the row shows (an employee's row its employee, a category's row its category), which the list's search matches. */
    @Override
    public String toString() {
        return isNonEmptyStr(empDesc) ? empDesc : notifDesc != null ? notifDesc : "";
    }
}
