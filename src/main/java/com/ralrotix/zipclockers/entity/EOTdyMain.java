package com.ralrotix.zipclockers.entity;

import com.ralrotix.foundation.ERSEntityObject;
import com.android.foundation.FNDate;
import com.android.foundation.util.FNDateUtil;

/**
 * A business day of the site, as offered for a new punch.
 */
public class EOTdyMain extends ERSEntityObject {
    public String busiDate;
    public boolean isClosedDay;

    public FNDate fnBusiDate() {
        return FNDateUtil.getDate(busiDate);
    }

    @Override
    public String toString() {
        return fnBusiDate().toHeaderFormat();
    }
}
