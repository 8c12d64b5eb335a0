package com.ralrotix.zipschedulesers.ui.fragment;

import com.android.foundation.FNObject;

/**
 * A time range of a day's availability, in quarter hours from the store's opening.
 */
public class AvailDayPart extends FNObject {
    public int requestedType;
    public int startIndex;
    public int endIndex;
}
