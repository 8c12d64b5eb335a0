package com.ralrotix.foundation.entity;

import com.android.foundation.entity.EONotification;

/**
 * A notification kept in the inbox, with the inbox's selection state.
 */
public class ERSNotification extends EONotification {

    public boolean isChecked;

    public ERSNotification(String message, long eoSiteMainPk, long customerPK, long dateTime) {
        super(message, eoSiteMainPk, customerPK, dateTime);
    }

    /** The title the row shows, which the list's search matches. */
    @Override
    public String toString() {
        return message != null ? message : "";
    }
}
