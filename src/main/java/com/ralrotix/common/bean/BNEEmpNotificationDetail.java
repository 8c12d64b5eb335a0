package com.ralrotix.common.bean;

import com.android.foundation.FNObject;

import java.util.ArrayList;

/**
 * One notification about one employee: its kind (notifGroupOrID, e.g. a pending disciplinary
 * approval), who it is about, when it is due and its fields.
 */
public class BNEEmpNotificationDetail extends FNObject {

    public String notifGroupOrID, notifDesc, empDesc, dueDate;
    public boolean isPastDue;
    public ArrayList<BNEEmpNotificationType> dataArray;
}
