package com.ralrotix.zipschedulesers.bean;

import com.ralrotix.foundation.entity.EORequests;

/**
 * An employee as the schedule module shows one: name, picture and minor/youth/shared markers.
 */
public class BNEEmpMain extends EORequests {
    public String title, objUrl, emailID;
    public boolean isMinor, isYouth, isShared, isActive = true;

    public String getTitle() {
        return title;
    }

    public boolean isActive() {
        return isActive;
    }

    /** Youth employees show the youth icon, other minors the minor icon. */
    public boolean showYouthIcon() {
        return isYouth;
    }
}
