package com.ralrotix.zipschedulesers.entity;

import com.ralrotix.foundation.ERSEntityObject;

/**
 * A business day of the site, as offered for a new punch.
 */
public class EOTdyMain extends ERSEntityObject {
    public String busiDate;
}
