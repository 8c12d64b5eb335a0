package com.ralrotix.zipschedulesers.entity;

import com.ralrotix.foundation.ERSObject;

/**
 * A scheduling warning for an employee (overtime, minor-law or rest violations).
 */
public class EOAlert extends ERSObject {
    public String alertDesc;
    public boolean isHardStop;
}
