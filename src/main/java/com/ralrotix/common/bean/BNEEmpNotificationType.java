package com.ralrotix.common.bean;

import com.android.foundation.FNObject;

/**
 * One field of an employee notification. dataType is DOUBLE, STRING, DATE or INTEGER; value
 * holds a number for DOUBLE and INTEGER and a string otherwise.
 */
public class BNEEmpNotificationType extends FNObject {

    public boolean isReadOnly;
    public String friendlyName;
    public String dataType;
    public Object value;
}
