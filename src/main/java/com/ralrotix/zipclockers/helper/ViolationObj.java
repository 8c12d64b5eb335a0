package com.ralrotix.zipclockers.helper;

import com.ralrotix.foundation.ERSObject;
import com.android.foundation.ui.model.FNUIEntity;

/**
 * One violation of an alert: its type (OVERTIME, BREAK, EOS...) and the status the server gave it
 * (APPROACHING_THRESHOLD, ENTERED_DANGEROUS_PERIOD, VIOLATED_RULE...), both ZCPunchStatus ids.
 */
public class ViolationObj extends ERSObject {
    public String violationType, violationStatus;

    /** The violation as a filter entry, its type id in detail1. */
    public FNUIEntity getFNUIEntity() {
        FNUIEntity entity = new FNUIEntity();
        entity.setDetail1(violationType);
        return entity;
    }
}
