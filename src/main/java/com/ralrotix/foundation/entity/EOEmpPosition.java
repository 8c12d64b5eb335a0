package com.ralrotix.foundation.entity;

import com.ralrotix.foundation.ERSEntityObject;

/**
 * A job code (position) an employee can work.
 */
public class EOEmpPosition extends ERSEntityObject {
    public String positionTitle;
    public boolean isPrimary, isTipped;

    @Override
    public String toString() {
        return positionTitle;
    }
}
