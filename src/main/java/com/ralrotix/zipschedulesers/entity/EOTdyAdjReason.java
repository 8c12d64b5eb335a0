package com.ralrotix.zipschedulesers.entity;

import com.ralrotix.foundation.ERSEntityObject;

/**
 * A reason a punch was added or changed by hand.
 */
public class EOTdyAdjReason extends ERSEntityObject {
    public String textDescription;

    @Override
    public String toString() {
        return textDescription;
    }
}
