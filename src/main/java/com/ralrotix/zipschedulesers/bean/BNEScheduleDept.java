package com.ralrotix.zipschedulesers.bean;

import com.ralrotix.foundation.ERSObject;
import com.android.foundation.ui.model.FNUIEntity;

/**
 * A department of the week's schedule, offered by the department filter.
 */
public class BNEScheduleDept extends ERSObject {
    public Long primaryKey;
    public String depTitle;

    /** A filter row whose detail1 is the department title the shifts are matched against. */
    public FNUIEntity getFNUIEntity() {
        FNUIEntity entity = new FNUIEntity();
        entity.setPrimaryKey(primaryKey);
        entity.setTitle(depTitle);
        entity.setDetail1(depTitle);
        return entity;
    }
}
