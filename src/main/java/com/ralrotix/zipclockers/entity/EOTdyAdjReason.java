package com.ralrotix.zipclockers.entity;

import com.ralrotix.foundation.ERSObject;

/**
 * A reason a manager gives for changing a punch.
 */
public class EOTdyAdjReason extends ERSObject {
    public long primaryKey;
    public String textDescription;
}
