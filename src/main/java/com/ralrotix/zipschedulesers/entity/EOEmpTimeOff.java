/*
 * Models a time-off request and renders it as a list row. Dates are kept as strings and parsed on
 * each call through FNDateUtil; the daily window comes from turning quarter-hour indexes into
 * minutes stamped in the app timezone, and isOverlapping tests a time span against those
 * timestamps. getUIData fills a row's views from the fields and a status colour. onClickAction
 * chooses between the approval helper and the request form, passing state through a Bundle.
 */
package com.ralrotix.zipschedulesers.entity;

import android.os.Bundle;
import android.view.View;

import com.ralrotix.R;
import com.ralrotix.foundation.entity.EORequests;
import com.ralrotix.foundation.ui.base.ERSFragment;
import com.ralrotix.zipschedulesers.bean.BNEEmpTimeSwap;
import com.ralrotix.zipschedulesers.ui.fragment.AddTimeOffFragment;
import com.ralrotix.zipschedulesers.ui.fragment.TimeOffDateDetailFragment;
import com.ralrotix.zipschedulesers.ui.fragment.TimeOffRequestDetailFragment;
import com.ralrotix.zipschedulesers.ui.helper.TimeOffHelper;
import com.ralrotix.zipschedulesers.util.ZSUIConstants;
import com.android.foundation.FNDate;
import com.android.foundation.FNTimestamp;
import com.android.foundation.ui.base.FNFragment;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.component.FNUserImage;
import com.android.foundation.util.FNDateUtil;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNTimeUtil;
import com.android.foundation.util.FNUIUtil;

/**
 * A time-off request: a date range with a daily window in quarter-hour indexes from midnight,
 * optionally charged to a leave benefit. timeOffReqCode: 1 approved, 2 cancelled, 3 pending,
 * 4 disapproved.
 */
public class EOEmpTimeOff extends EORequests {

    public String startDate;
    public String endDate;
    public int startIndex;
    public int endIndex;
    public String reason;
    public String status;
    public boolean isAllDay;
    public int timeOffReqCode;
    public boolean isPastDue;
    public boolean isUseBenefitHrs;
    public long empLeaveBenefitPK;
    public int leaveBenefitMin;
    public String benefitType;
    public String userComment;
    public String approvedBy;
    public String appliedAt;
    public String actionAt;
    public String eoEmpMain_title;
    public String objUrl;

    /**
     * Parsed anew on each call, so a changed startDate string is picked up without any cache to
     * reset.
     */
    public FNDate getFnStartDate() {
        return FNDateUtil.getDate(startDate);
    }

    public FNDate getFnEndDate() {
        return FNDateUtil.getDate(endDate);
    }

    public Long getPrimaryKey() {
        return primaryKey;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public String getReason() {
        return reason;
    }

    public String getStatus() {
        return status;
    }

    public boolean isAllDayTimeOff() {
        return isAllDay;
    }

    /**
     * Status is matched against the constant's text ignoring case, so "created" and "CREATED" both
     * count.
     */
    public boolean isCreated() {
        return ZSUIConstants.CREATED.toString().equalsIgnoreCase(status);
    }

    public boolean isApproved() {
        return ZSUIConstants.APPROVED.toString().equalsIgnoreCase(status);
    }

    public boolean isRejected() {
        return ZSUIConstants.REJECTED.toString().equalsIgnoreCase(status);
    }

    /** Only a pending request may still be changed by its owner. */
    public boolean isDisabled() {
        return !isCreated();
    }

    /**
     * The index is turned into minutes from midnight, e.g. startIndex 36 gives 540 minutes, 9:00
     * AM on the start date in the app timezone.
     */
    public FNTimestamp getStartDateTime() {
        return FNTimeUtil.timestampForAppTimezone(getFnStartDate().toDate(), startIndex * 15);
    }

    /**
     * For an all-day request this is the end date at endIndex*15 minutes, so endIndex 96 lands on
     * midnight after the end date.
     */
    public FNTimestamp getEndDateTime() {
        return FNTimeUtil.timestampForAppTimezone(getFnEndDate().toDate(), endIndex * 15);
    }

    public FNTimestamp getAppliedAtTimestamp() {
        return FNTimeUtil.getTimestamp(appliedAt);
    }

    public FNTimestamp getActionAtTimestamp() {
        return FNTimeUtil.getTimestamp(actionAt);
    }

    /** The request code of a status label of the filter page (Pending, Approved, Disapproved). */
    public int getTimeOffStatus(String label) {
        // Labels are compared with the localized strings, so the match follows the device
        // language; an unknown label gives 0, which matches no request code.
        if (FNStringUtil.getStringForID(R.string.Approved).equalsIgnoreCase(label)) return 1;
        if (FNStringUtil.getStringForID(R.string.Pending).equalsIgnoreCase(label)) return 3;
        if (FNStringUtil.getStringForID(R.string.Disapproved).equalsIgnoreCase(label)) return 4;
        return 0;
    }

    /** A cancelled or disapproved request blocks nothing; the others block the time they cover. */
    public boolean isOverlapping(FNTimestamp start, FNTimestamp end) {
        // Code 2 is the cancelled request; it is checked by code because no status helper covers
        // it.
        if (isRejected() || timeOffReqCode == 2) return false;
        // One continuous span from start date and index to end date and index; the test is strict,
        // so spans that only touch at an end do not overlap.
        if (isAllDay || endDate.equals(startDate)) {
            return start.before(getEndDateTime()) && getStartDateTime().before(end);
        }
        // Not all day over several days: only the daily window of each day is blocked.
        for (FNDate day = getFnStartDate(); !day.after(getFnEndDate()); day = day.offSetDay(1)) {
            if (start.before(FNTimeUtil.timestampForAppTimezone(day.toDate(), endIndex * 15))
                    && FNTimeUtil.timestampForAppTimezone(day.toDate(), startIndex * 15).before(end)) return true;
        }
        return false;
    }

    public int statusColor() {
        // Approved shows green, rejected red, and any other status, pending included, orange.
        return FNUIUtil.getColor(isApproved() ? R.color.new_green_color : isRejected() ? R.color.red : R.color.orange);
    }

    @Override
    public void getUIData(ERSFragment fragment, View convertView, String requestTypeIID) {
        FNTextView title = convertView.findViewById(R.id.column1_textView1);
        FNTextView range = convertView.findViewById(R.id.column1_textView2);
        FNTextView state = convertView.findViewById(R.id.column1_textView3);
        FNUserImage empImg = convertView.findViewById(R.id.empImg);
        // A manager's list (request type "n...") names the employee; my own list only the reason.
        boolean isApprovalScreen = requestTypeIID != null && requestTypeIID.toLowerCase().startsWith("n");
        empImg.setURL(objUrl, eoEmpMain_title, R.drawable.avatar);
        empImg.setVisibility(isApprovalScreen ? View.VISIBLE : View.GONE);
        title.setText(isApprovalScreen ? eoEmpMain_title + ": " + reason : reason);
        String time = isAllDay ? FNStringUtil.getStringForID(R.string.all_day)
                : FNTimeUtil.getTimeRangeFromMnts(startIndex * 15, endIndex * 15);
        // The end date is shown only when it differs from the start, e.g. "Thu, Dec 17 - Fri, Dec
        // 18  All Day".
        range.setText(getFnStartDate().toRowFormat() + (endDate.equals(startDate) ? "" : " - " + getFnEndDate().toRowFormat()) + "  " + time);
        state.setText(status);
        state.setTextColor(statusColor());
        convertView.findViewById(R.id.rowColor).setBackgroundColor(statusColor());
    }

    /**
     * Outside the time-off lists (the Shift Requests list), a manager's pending request goes to the
     * approval pages; in a time-off list a row opens the request form, which takes the list's
     * settings from that list.
     */
    @Override
    public void onClickAction(ERSFragment fragment, String requestTypeIID, String title) {
        Bundle bundle = new Bundle();
        // Only the two time-off list fragments carry a list; from any other fragment list is null.
        BNEEmpTimeSwap list = fragment instanceof TimeOffRequestDetailFragment ? ((TimeOffRequestDetailFragment) fragment).bneEmpTimeSwap
                : fragment instanceof TimeOffDateDetailFragment ? ((TimeOffDateDetailFragment) fragment).bneEmpTimeSwap : null;
        // All four conditions must hold for the approval helper; a manager's request that is not
        // pending still opens the form.
        if (list == null && isCreated() && requestTypeIID != null && requestTypeIID.toLowerCase().startsWith("n") && currentUser().isManager) {
            bundle.putParcelable("requestObject", this);
            bundle.putString("requestTypeIID", requestTypeIID);
            fragment.updateFragment(new TimeOffHelper(), bundle);
            return;
        }
        if (list != null) {
            list.putFormArgs(bundle);
        }
        bundle.putParcelable("eoEmpTimeOff", this);
        bundle.putString("headerTxt", FNStringUtil.getStringForID(R.string.MENU_TIMEOFF));
        AddTimeOffFragment addTimeOffFragment = new AddTimeOffFragment();
        // The form reports back to the fragment that opened it under the shared target request
        // code.
        addTimeOffFragment.setTargetFragment(fragment, FNFragment.TARGET_REQUEST_CODE);
        fragment.updateFragment(addTimeOffFragment, bundle);
    }
}
