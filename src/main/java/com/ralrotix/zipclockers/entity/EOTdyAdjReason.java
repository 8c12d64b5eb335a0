package com.ralrotix.zipclockers.entity;

import com.ralrotix.foundation.ERSEntityObject;

/**
 * A reason a punch was added or changed by hand (forgot to clock in, wrong job...).
 */
public class EOTdyAdjReason extends ERSEntityObject {
    public String textDescription;

    @Override
    public String toString() {
        return textDescription;
    }
}
