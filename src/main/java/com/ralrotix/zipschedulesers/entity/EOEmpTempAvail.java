/*
 * Represents a temporary-availability request that shows itself in a request list, reports its
 * status and date/time range, and checks for overlap with a chosen period. The start date, end
 * date and applied-at timestamp are parsed on first use and cached in fields. getUIData shows the
 * avatar and title only on the NEEDING_AVAIL approval screen, and the shared/minor badges there
 * only for managers. onClickAction stops when doAllowToEditOrView is 1. Otherwise it opens either
 * a menu-driven approval loader or the AddTempAvailability form, passing this object in a Bundle.
 * Times are quarter-hour indexes, so 96 slots make a whole day.
 */
package com.ralrotix.zipschedulesers.entity;

import android.os.Bundle;
import android.view.View;

import com.ralrotix.R;
import com.ralrotix.foundation.entity.EORequests;
import com.ralrotix.foundation.ui.base.ERSFragment;
import com.ralrotix.zipschedulesers.ui.fragment.AddTempAvailability;
import com.ralrotix.zipschedulesers.util.ZSUIConstants;
import com.android.foundation.FNDate;
import com.android.foundation.FNTimestamp;
import com.android.foundation.FNTransient;
import com.android.foundation.ui.base.FNFragment;
import com.android.foundation.ui.component.FNImageView;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.component.FNUserImage;
import com.android.foundation.ui.fragment.FNFragmentLoader;
import com.android.foundation.ui.model.FNMenuComp;
import com.android.foundation.ui.model.FNMenuItem;
import com.android.foundation.util.FNDateUtil;
import com.android.foundation.util.FNFileUtil;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNTimeUtil;
import com.android.foundation.util.FNUIUtil;

import java.util.ArrayList;

public class EOEmpTempAvail extends EORequests {

    public String startDate;
    public String endDate;
    public int startIndex;
    public int endIndex;
    public String weekDayAvail;
    public boolean isMinor;
    public boolean isYouth;
    public int doAllowToEditOrView;
    public String eoEmpMain_title;
    public String objUrl;
    public String appliedAt;
    private boolean isAllDay;
    public boolean isShared;
    @FNTransient
    FNDate fnStartDate;
    FNDate fnEndDate;
    private FNTimestamp appliedAtTimestamp;
    private String status;

    public FNDate getFnStartDate() {
        if (fnStartDate == null) {
            fnStartDate = FNDateUtil.getDate(startDate);
        }
        return fnStartDate;
    }

    public FNDate getFnEndDate() {
        if (fnEndDate == null) {
            fnEndDate = FNDateUtil.getDate(endDate);
        }
        return fnEndDate;
    }

    public FNTimestamp getAppliedAtTimestamp() {
        if (appliedAtTimestamp == null) {
            appliedAtTimestamp = FNTimeUtil.getTimestamp(appliedAt);
        }
        return appliedAtTimestamp;
    }

    @Override
    public void getUIData(ERSFragment fragment, View convertView, String requestTypeIID) {
        // Case-insensitive match on the approval request type; it decides whether the avatar,
        // title and badges are shown.
        boolean isApprovalScreen = requestTypeIID.equalsIgnoreCase(ZSUIConstants.NEEDING_AVAIL.toString());

        FNTextView rowValue = convertView.findViewById(R.id.column1_textView3);
        FNTextView rowName = convertView.findViewById(R.id.column1_textView2);
        rowName.setText(R.string.TEMP_AVAILABILITY);

        FNUserImage empImg = convertView.findViewById(R.id.empImg);
        // Hidden first, then shown only when the applied-at text parses to a timestamp.
        rowValue.setVisibility(View.GONE);

        if (!isEmpty(getAppliedAtTimestamp())) {
            rowValue.setText(fragment.getString(R.string.requestedDateTimeParam, getAppliedAtTimestamp().toRowFormat()));
            rowValue.setVisibility(View.VISIBLE);
            rowValue.setTextColor(FNUIUtil.getColor(R.color.lightBlack));
        }

        // Badges are updated only for a manager on the approval screen; in every other case these
        // views are left untouched.
        if (isApprovalScreen && ersApplication().getCurrentUser().isManager) {
            convertView.findViewById(R.id.sharedEmpImage).setVisibility(isShared ? View.VISIBLE : View.GONE);

            FNImageView imgMinor = convertView.findViewById(R.id.minorEmpImage);
            if (isMinor || isYouth) {
                imgMinor.setVisibility(View.VISIBLE);
                imgMinor.setImageDrawable(FNUIUtil.getDrawable(showYouthIcon()?R.drawable.youth:R.drawable.minor));
            } else {
                imgMinor.setVisibility(View.GONE);
            }
        }
        if(isApprovalScreen) empImg.setURL(objUrl, eoEmpMain_title, R.drawable.avatar);
        empImg.setVisibility(isApprovalScreen ? View.VISIBLE : View.GONE);

        FNTextView rowTitle = convertView.findViewById(R.id.column1_textView1);
        rowTitle.setVisibility(isApprovalScreen ? View.VISIBLE : View.GONE);
        // The title text is always set, but it is visible only on the approval screen.
        rowTitle.setText(eoEmpMain_title);
    }

    @Override
    public void onClickAction(ERSFragment eoManageRequestFragment, String requestTypeIID, String title) {
        // Only the value 1 blocks the tap with an error; every other value continues.
        if (doAllowToEditOrView == 1) {
            FNUIUtil.showErrorIndicator(FNStringUtil.getStringForID(R.string.do_not_auth_view_update));
            return;
        }
        Bundle bundle = new Bundle();
        // The approval screen marks the form as a manager action; every other type marks it as a
        // cancel request.
        bundle.putBoolean(requestTypeIID.equalsIgnoreCase(ZSUIConstants.NEEDING_AVAIL.toString()) ? "isManagerAction" : "isCancelRequest", true);
        // The Boolean flag is checked for null before it is unboxed, so a missing flag falls
        // through to the plain form.
        if (requestTypeIID.equalsIgnoreCase(ZSUIConstants.NEEDING_AVAIL.toString()) && !isEmpty(ersApplication().getCurrentUser().showTimeOffTempAvalAprvModel) && ersApplication().getCurrentUser().showTimeOffTempAvalAprvModel) {
            redirectApproveAvailability(eoManageRequestFragment, requestTypeIID, bundle);
            return;
        }
        bundle.putParcelable("eoEmpTempAvail", this);
        bundle.putString("headerTxt", FNStringUtil.getStringForID(R.string.temp_availability));
        AddTempAvailability TempAvailabilityDtlFragment = new AddTempAvailability();
        TempAvailabilityDtlFragment.setTargetFragment(eoManageRequestFragment, FNFragment.TARGET_REQUEST_CODE);
        eoManageRequestFragment.updateFragment(TempAvailabilityDtlFragment, bundle);
    }

    /**
     * One Bundle object is put on the loader and on every menu component, so each option opens
     * with this request and its header.
     */
    private void redirectApproveAvailability(ERSFragment eoManageRequestFragment, String requestTypeIID, Bundle bundle) {
        bundle.putString("headerTxt", FNStringUtil.getStringForID(R.string.temp_availability));
        bundle.putParcelable("eoEmpTempAvail", this);

        FNMenuItem picker_menu = menuOption();
        FNFragmentLoader fragmentLoader = new FNFragmentLoader();
        fragmentLoader.setTargetFragment(eoManageRequestFragment, FNFragment.TARGET_REQUEST_CODE);
        bundle.putParcelable("picker_menu", picker_menu);
        for (FNMenuComp fnMenuComp : picker_menu.componentArray) {
            fnMenuComp.bundle = bundle;
        }
        eoManageRequestFragment.getHostActivity().updateFragment(fragmentLoader, bundle, true, false);
    }

    private FNMenuItem menuOption() {
        // Menu options come from a bundled JSON asset; a component with a non-empty hideUserKey is
        // left out of activeComponentArray but stays in componentArray.
        FNMenuItem fnMenuItem = (FNMenuItem) FNFileUtil.assetFileToObject("approve_availiability_list.json", FNMenuItem.class);
        fnMenuItem.activeComponentArray = new ArrayList<>();
        for (FNMenuComp fnMenuComp : fnMenuItem.componentArray) {
            if (isEmptyStr(fnMenuComp.hideUserKey)) {
                fnMenuItem.activeComponentArray.add(fnMenuComp);
            }
        }
        return fnMenuItem;
    }

    public boolean isAllDay() {
        // Needs exactly 96 slots (24 hours). A span of 0 to 100 is not all-day here, though
        // availType, which uses >= 96, labels it All Day.
        return (this.endIndex - this.startIndex) == 96;
    }

    public boolean isPending() {
        return isNonEmptyStr(this.status) && this.status.equalsIgnoreCase(ZSUIConstants.CREATED.toString());
    }

    public boolean isRejected() {
        return isNonEmptyStr(this.status) && this.status.equalsIgnoreCase(ZSUIConstants.REJECTED.toString());
    }

    public boolean isApproved() {
        return isNonEmptyStr(this.status) && this.status.equalsIgnoreCase(ZSUIConstants.APPROVED.toString());
    }

    public String getStatus() {
        // Returns an empty string instead of null, so callers can compare without a null check.
        return isNonEmptyStr(this.status) ? this.status : "";
    }

    public int startIndexForFoundation(){
        return convertToFoundationIndex(startIndex);
    }

    public int endIndexForFoundation(){
        return convertToFoundationIndex(endIndex);
    }

    public String timingRangeString() {
        return FNTimeUtil.getTimeRangeFromIndex(startIndexForFoundation(), endIndexForFoundation());
    }

    public String dateRangeString() {
        return getFnStartDate().toRowFormat() + " - " + getFnEndDate().toRowFormat();
    }

    public int statusColor() {
        // APPROVED and CREATED get their own colours; any other status falls through to red.
        if (status.equalsIgnoreCase(ZSUIConstants.APPROVED.toString())) {
            return FNUIUtil.getColor(R.color.approveTimeOFFColor);
        } else if (status.equalsIgnoreCase(ZSUIConstants.CREATED.toString())) {
            return FNUIUtil.getColor(R.color.orange);
        } else {
            return FNUIUtil.getColor(R.color.red_color);
        }
    }

    public String getStatusIcon() {
        // Approved shows a check, pending (CREATED) a question mark, and anything else a clear
        // icon.
        if(isApproved()){
            return FNStringUtil.getStringForID(R.string.icon_check_circle);
        }else if(isPending()){
            return FNStringUtil.getStringForID(R.string.icon_question_circle);
        }else{
            return FNStringUtil.getStringForID(R.string.icon_clear);
        }
    }

    public boolean isDisabled() {
        // A rejected request is always disabled. An all-day request is disabled once its end date
        // is before today; otherwise once its end date plus endIndex*15 minutes is before now.
        return status.equalsIgnoreCase(ZSUIConstants.REJECTED.toString()) || (isAllDay()?getFnEndDate().before(currentDate()):getEndDateTime().before(currentTime()));
    }

    public FNTimestamp getStartDateTime() {
        // startIndex*15 gives minutes, for example index 36 gives 540 minutes, combined with the
        // start date in the app time zone.
        return FNTimeUtil.timestampForAppTimezone(getFnStartDate().toDate(), startIndex * 15);
    }

    public FNTimestamp getEndDateTime() {
        return FNTimeUtil.timestampForAppTimezone(getFnEndDate().toDate(), endIndex * 15);
    }

    public String availType(){
        return FNStringUtil.getStringForID((endIndex - startIndex) >= 96 ? R.string.all_day : R.string.Partial_Day);
    }

    public boolean isOverlapping(FNTimestamp startDt, FNTimestamp endDate) {
        // A rejected request never counts as overlapping.
        if(isRejected()) return false;

        // A missing end means the selected period runs until now.
        endDate = endDate == null ? currentTime():endDate;
        final int selectedStartIndex = FNTimeUtil.timeIndex(startDt);
        final int selectedEndIndex = FNTimeUtil.timeIndex(endDate);
        // Uses the stored isAllDay field, not isAllDay() computed from indexes. The date window
        // must also intersect: this request starts before endDate and ends after startDt.
        final boolean isOverlapping = isAllDay || isOverLapping(selectedStartIndex,selectedEndIndex,startIndex,endIndex);
        return isOverlapping && getStartDateTime().before(endDate) && getEndDateTime().after(startDt);
    }

    public boolean isPendingPastTime(){
        return getEndDateTime().before(currentTime());
    }

    public boolean isOverLapping(int selectedStartIndex, int selectedEndIndex, boolean isPrevDay) {
        // On the previous day, a range past midnight (endIndex >= 96) is reduced to its spill-over
        // part; for example, 80 to 104 becomes 0 to 8.
        final int escheduleStartIndex = isPrevDay && endIndex >= 96?0:startIndex;
        final int scheduleEndIndex = isPrevDay && endIndex >= 96? (endIndex - 96):endIndex;

        // Inclusive at both ends, so a request of 20 to 30 overlaps a selection of 10 to 20 here.
        return escheduleStartIndex <= selectedStartIndex && scheduleEndIndex >= selectedStartIndex ||
                escheduleStartIndex <= selectedEndIndex && scheduleEndIndex >= selectedEndIndex ||
                escheduleStartIndex >= selectedStartIndex && scheduleEndIndex <= selectedEndIndex;

    }


    public boolean showYouthIcon(){
        return isYouth;
    }

    // true when the range [startIndex, endIndex] touches or lies inside the selected range
    protected boolean isOverLapping(int selStartIndex, int selEndIndex, int startIndex, int endIndex) {
        // Boundaries are strict in the first two clauses: own 20 to 30 against a selection of 10
        // to 20 gives false, while own 5 to 30 against 10 to 20 gives true through the first
        // clause.
        return startIndex <= selStartIndex && endIndex > selStartIndex ||
                startIndex < selEndIndex && endIndex >= selEndIndex ||
                startIndex >= selStartIndex && endIndex <= selEndIndex;
    }

}
