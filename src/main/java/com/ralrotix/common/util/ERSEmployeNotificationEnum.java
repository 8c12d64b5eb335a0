package com.ralrotix.common.util;

/**
 * The kinds of employee notification (notifGroupOrID) that screens treat apart; OTHER for the
 * rest.
 */
public enum ERSEmployeNotificationEnum {
    PENDING_DISCIPLINARY_APPROVAL, PENDING_COMMENDATION_APPROVAL, OTHER;

    public static ERSEmployeNotificationEnum fromID(String id) {
        for (ERSEmployeNotificationEnum e : values()) {
            if (e.name().equalsIgnoreCase(id)) return e;
        }
        return OTHER;
    }
}
