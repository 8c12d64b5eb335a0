package com.ralrotix.zipclockers.entity;

import com.ralrotix.R;
import com.ralrotix.foundation.ERSObject;
import com.android.foundation.util.FNTimeUtil;

import java.util.ArrayList;

/**
 * A coworker a shift can go to, with their shifts that day, the minutes already scheduled that
 * week and the state of the offer made to them.
 */
public class EOEmpShiftOffer extends ERSObject {
    public long empPk;
    public String title, emailID, objUrl;
    public int noOfMinsScheduledForEmp;
    public ArrayList<EOEmpShift> shiftDetail = new ArrayList<>();
    /** Client state: ticked in the offer list; the row's index in the picker. */
    public boolean isChecked;
    public int position;
    /** -2 not offered, 0 offered, 1 accepted, 4 rejected. */
    public int isOfferAccepted = -2;

    public boolean isUnOffered() {
        return isOfferAccepted == -2;
    }

    public boolean isAccepted() {
        return isOfferAccepted == 1;
    }

    /** The thumbs icon of an answered offer, 0 for none. */
    public int getImgForStatus() {
        if (isAccepted()) return R.string.icon_thumbs_up;
        return isOfferAccepted == 4 ? R.string.icon_thumbs_down : 0;
    }

    public String imageUrl() {
        return objUrl;
    }

    /** The week's hours with the shift, e.g. "38:00". */
    public String projHours(EOEmpShift shift) {
        return FNTimeUtil.getDurationString(noOfMinsScheduledForEmp + shift.endMinutes() - shift.startMinutes() - shift.getBreakMnts(false));
    }

    /** The text the picker's search matches. */
    @Override
    public String toString() {
        return title + (isNonEmptyStr(emailID) ? " " + emailID : "");
    }
}
