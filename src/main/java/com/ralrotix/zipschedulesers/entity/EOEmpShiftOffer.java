/*
 * Represents one shift offer or swap request parsed from JSON, using Gson field mappings, and
 * shows it as a row in a request list. getUIData fills the row from derived values: the business
 * date (parsed once and cached), the shift time from quarter-hour indexes, and a position title.
 * onClickAction opens ShiftOfferReqActionHelper or SwapShiftReqActionHelper depending on the
 * request type, and passes this object in a Bundle. Durations come either from server minute
 * totals or from start and end indexes times 15, minus break minutes.
 */
package com.ralrotix.zipschedulesers.entity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.ralrotix.R;
import com.ralrotix.foundation.entity.EORequests;
import com.ralrotix.foundation.ui.base.ERSFragment;
import com.ralrotix.zipschedulesers.ui.helper.ShiftOfferReqActionHelper;
import com.ralrotix.zipschedulesers.ui.helper.SwapShiftReqActionHelper;
import com.ralrotix.zipschedulesers.util.ZSUIConstants;
import com.android.foundation.FNDate;
import com.android.foundation.sorting.FNListSort;
import com.android.foundation.ui.base.FNFragment;
import com.android.foundation.ui.component.FNFontViewField;
import com.android.foundation.ui.component.FNImageView;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.component.FNUserImage;
import com.android.foundation.util.FNDateUtil;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNTimeUtil;
import com.android.foundation.util.FNUIUtil;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Locale;

public class EOEmpShiftOffer extends EORequests {
    public String title, emailID, status;
    public Double ttProjMins;
    private Double ttlSchMnts;
    public int noOfMinsScheduledForEmp, ttlAccepted, startIndex, endIndex;
    public long empPk, eoEmpOffer;
    public String storeNumber;
    public Integer ttSchHrsMint;
    public boolean isAvailable=true, isShared, isYouth, isSwap, isChecked;

    @SerializedName("eoEmpMain_objUrl")
    private String empObjUrl;
    private String objUrl;

    @SerializedName("eoLkJobPosition_positionTitle")
    public String eoLkJobPositionTitle;
    /**
     * Gson fills this from either eoEmpMain_title or eoEmpOffer_title, so offer and employee
     * payloads share one name field.
     */
    @SerializedName(alternate = "eoEmpOffer_title", value = "eoEmpMain_title")
    public String eoEmpMainTitle;

    public Boolean isEmpHavingHardStopViolations;
    public Integer skillLevelForPosition;
    public boolean isMinor;

    public ArrayList<EOAlert> alertList = new ArrayList<>();
    public ArrayList<EOAcceptedShift> acceptedShiftSwapArray = new ArrayList<>();
    public ArrayList<EOAcceptedShift> acceptedShiftOfferArray = new ArrayList<>();
    @SerializedName(alternate = "shiftDetail", value = "multiJobCodeShifts")
    public ArrayList<EOEmpShift> shiftDetail = new ArrayList<>();
    public ArrayList<EOEmpShift> offeredSchDetail = new ArrayList<>();
    ArrayList<EOTdyEmpBrkDetail> breakArray = new ArrayList<>();
    FNDate schDayFnBusiDate;
    boolean isSorted;
    @SerializedName(alternate = "busiDate", value = "eoSchDayMain_busiDate")
    public String eoSchDayMain_busiDate;

    /**
     * Coded offer state: -2 unoffered, 0 offered, 1 accepted, 4 rejected. Any other value makes
     * all four checks below return false.
     */
    private int isOfferAccepted;
    public boolean isUnOffered(){
        return isOfferAccepted == -2;
    }
    public boolean isOffered(){
        return isOfferAccepted == 0;
    }
    public boolean isAccepted(){
        return isOfferAccepted == 1;
    }
    public boolean isRejected(){
        return isOfferAccepted == 4;
    }

    @Override
    public void getUIData(ERSFragment fragment, View convertView, String requestTypeIID) {

        FNUserImage employeeImage = convertView.findViewById(R.id.empImg);
        FNTextView dateTime = convertView.findViewById(R.id.column1_textView1);
        FNTextView position = convertView.findViewById(R.id.column1_textView2);
        FNTextView employeeName = convertView.findViewById(R.id.column1_textView3);
        employeeName.setText("");

        FNFontViewField storeIcon =  convertView.findViewById(R.id.iconStore);
        FNTextView storeNumberView =  convertView.findViewById(R.id.storeNumberView);

        LinearLayout swapView =  convertView.findViewById(R.id.corner_swap_view);

        storeIcon.setVisibility(View.GONE);
        storeNumberView.setVisibility(View.GONE);

        // Header-format date, two spaces, then shiftTiming(), whose format depends on the current
        // user's time-out setting.
        dateTime.setText(schDayFnBusiDate().toHeaderFormat().concat("  ").concat(shiftTiming()));
        position.setText(positionTitle(false));
        employeeName.setTextColor(FNUIUtil.getColor(R.color.text_color));
        employeeName.setText(empName());

        // Only the last two radius arguments are set to 10dp, so the swap badge is rounded on two
        // corners and shown only when isSwap.
        final float radius = fragment.getDimension(R.dimen._10dp);
        FNUIUtil.setBackgroundRound(swapView,R.color.blue_color_new,0,0,0,0,0,0,
                radius,radius);
        swapView.setVisibility(isSwap?View.VISIBLE:View.GONE);

        // Only NEEDING_SWAP_SHIFT rows show the avatar, store number and shared/minor badges.
        // Every other type hides the image and clears the name set a few lines above.
        if(requestTypeIID.equals(ZSUIConstants.NEEDING_SWAP_SHIFT.toString())) {
            employeeImage.setVisibility(View.VISIBLE);

            employeeImage.setURL(empObjUrl, eoEmpMainTitle, R.drawable.avatar);
            // The store icon needs a non-empty storeNumber, but the number view itself is always
            // shown on this screen.
            storeIcon.setVisibility(isNonEmptyStr(storeNumber) ? View.VISIBLE : View.GONE);
            storeNumberView.setVisibility(View.VISIBLE);
            storeNumberView.setText(storeNumber);
            convertView.findViewById(R.id.sharedEmpImage).setVisibility(isShared?View.VISIBLE:View.GONE);
            FNImageView minorEmpImage = convertView.findViewById(R.id.minorEmpImage);
            if(isMinor || isYouth) {
                minorEmpImage.setVisibility(View.VISIBLE);
                // isYouth picks the youth drawable; isMinor alone gives the minor drawable.
                minorEmpImage.setImageDrawable(FNUIUtil.getDrawable(showYouthIcon()?R.drawable.youth:R.drawable.minor));
            }else{
                minorEmpImage.setVisibility(View.GONE);
            }
        } else {
            employeeImage.setVisibility(View.GONE);
            employeeName.setText("");
        }
    }

    /**
     * Shifts the raw index by the store-open index; for example, startIndex 40 with store-open
     * index 24 gives 16. Both converted indexes feed the time range in shiftTiming.
     */
    public int startIndexForFoundation(){
        return startIndex - ersApplication().storeOpenIndex();
    }

    public int endIndexForFoundation(){
        return endIndex - ersApplication().storeOpenIndex();
    }

    public String empName() {
        return isNonEmptyStr(this.eoEmpMainTitle) ? this.eoEmpMainTitle : FNStringUtil.getStringForID(R.string.UNASSIGNED_SHIFT);
    }

    public String getTitle() {
        return title;
    }

    /**
     * Linear search of acceptedShiftOfferArray only, matched on primaryKey. It returns null when
     * no entry matches; acceptedShiftSwapArray is not searched.
     */
    public EOAcceptedShift getEOAcceptedShift(long eoTdySchptNbr) {
        for (EOAcceptedShift eoAcceptedShift : acceptedShiftOfferArray) {
            if (eoAcceptedShift.primaryKey == eoTdySchptNbr) {
                return eoAcceptedShift;
            }
        }
        return null;
    }

    public FNDate schDayFnBusiDate() {
        // Cached after the first non-null parse, so a later change to eoSchDayMain_busiDate is not
        // picked up.
        if (this.schDayFnBusiDate == null) {
            this.schDayFnBusiDate = FNDateUtil.getDate(eoSchDayMain_busiDate);
        }
        return this.schDayFnBusiDate;
    }

    public ArrayList<EOEmpShift> getShiftDetailArray() {
        // sort the shift detail only once
        if (!isSorted && shiftDetail.size() > 0) {
            isSorted = true;
            FNListSort.sort(shiftDetail, "startIndex");
        }
        return shiftDetail;
    }

    public String positionTitle(boolean isOfferScreen) {
        // Two or more shift details always give the multi-job label, whatever the position title.
        if (shiftDetail.size() > 1) {
            return FNStringUtil.getStringForID(R.string.multiJob);
        }

        if (isEmptyStr(this.eoLkJobPositionTitle)) {
            return FNStringUtil.getStringForID(R.string.No_Position);
        }
        // On the offer screen the skill level is appended in parentheses, for example "Cook (3)".
        return isOfferScreen ? this.eoLkJobPositionTitle + " (" + getEoEmpSkillLevelForJob() + ")" : this.eoLkJobPositionTitle;
    }

    /**
     * Prefers this object's own skill level, then the first shift detail's. It reads shiftDetail
     * directly, so "first" follows startIndex order only if getShiftDetailArray has already run.
     */
    private Integer getEoEmpSkillLevelForJob() {
        if (!isEmpty(skillLevelForPosition)) {
            return skillLevelForPosition;
        } else if(!isEmpty(shiftDetail)) {
            return shiftDetail.get(0).skillLevelForPosition;
        }else{
            return null;
        }
    }

    @Override
    public void onClickAction(ERSFragment fragment, String requestTypeIID, String title) {
        Bundle bundle;
        ZSUIConstants IID = ZSUIConstants.fromID(requestTypeIID);
        // Only the two request types below open a screen; any other constant leaves the tap with
        // no effect.
        switch (IID) {
            case AWAIT_SWAPT_SHIFT: {
                ShiftOfferReqActionHelper eoEmpOffersReqDtlFragment = new ShiftOfferReqActionHelper();
                // TARGET_REQUEST_CODE routes the helper's result back to the calling fragment.
                eoEmpOffersReqDtlFragment.setTargetFragment(fragment, FNFragment.TARGET_REQUEST_CODE);
                bundle = new Bundle();
                // The same helper serves both offers and swaps, so the header is chosen from
                // isSwap.
                bundle.putString("headerTxt", FNStringUtil.getStringForID(isSwap?R.string.swap_shift:R.string.Shift_Offered));
                bundle.putParcelable("requestObject",this);
                bundle.putString("requestTypeIID",requestTypeIID);
                fragment.updateFragment(eoEmpOffersReqDtlFragment, bundle);
                break;
            }
            case NEEDING_SWAP_SHIFT: {
                SwapShiftReqActionHelper eoSwapRequestReqDtlFragment = new SwapShiftReqActionHelper();
                eoSwapRequestReqDtlFragment.setTargetFragment(fragment, FNFragment.TARGET_REQUEST_CODE);
                bundle = new Bundle();
                bundle.putString("headerTxt", FNStringUtil.getStringForID(R.string.swap_shift));
                bundle.putParcelable("requestObject",this);
                bundle.putString("requestTypeIID",requestTypeIID);
                fragment.updateFragment(eoSwapRequestReqDtlFragment, bundle);
                break;
            }
        }
    }

    public String imageUrl() {
        // The request's own image URL wins; the employee's URL is used only when objUrl is empty.
        return isNonEmptyStr(objUrl) ? objUrl : empObjUrl;
    }

    /**
     * Returns a string resource id for an icon, or 0 when the offer is neither accepted nor
     * rejected.
     */
    public int getImgForStatus(){
        if (isAccepted())
            return R.string.icon_thumbs_up;

        if (isRejected())
            return R.string.icon_thumbs_down;
        return 0;
    }

    @Override
    public String toString() {
        return eoEmpMainTitle;
    }

    @Override
    public boolean equals(Object obj) {
        // Used as a search filter, not as identity: true when obj.toString() is a case-insensitive
        // substring of title or emailID. For example, title "Night Lead" equals the query "lead",
        // but not the other way round.
        return isNonEmptyStr(title) && title.toLowerCase(Locale.US).contains(obj.toString().toLowerCase(Locale.US))
                || isNonEmptyStr(emailID) && emailID.toLowerCase(Locale.US).contains(obj.toString().toLowerCase(Locale.US));
    }

    public String projHours(EOEmpShift dutyShift){
        // Weekly projection if the given shift is added; for example, 1200 scheduled minutes plus
        // a 480-minute shift is formatted from 1680.
        return FNTimeUtil.getDurationString(this.noOfMinsScheduledForEmp + dutyShift.shiftMinutes());
    }

    public String showDuration() {
        // Null when there is no total; otherwise the double is truncated to whole minutes before
        // formatting.
        return isEmpty(ttlSchMnts) ? null : FNTimeUtil.getDurationString((int) ttlSchMnts.doubleValue());
    }

    public String getProjWeekHour(){
        return isEmpty(ttProjMins)?null:FNTimeUtil.getDurationString((int) ttProjMins.doubleValue(),true);
    }

    public String getSchWeekHour(){
        return isEmpty(ttlSchMnts)?null:FNTimeUtil.getDurationString((int) ttlSchMnts.doubleValue(),true);
    }

    public String getScheduleTimeHrs() {
        return isEmpty(ttSchHrsMint) ? null : FNTimeUtil.getDurationString(ttSchHrsMint,true);
    }

    public String shiftTiming() {
        // With time-out hidden, only the start time is shown, taken from the raw startIndex rather
        // than the store-open-adjusted one used for the range.
        if (currentUser().isTimeOutHideForZipSchedule()){
            return FNTimeUtil.getTimeStrFromIndex(this.startIndex);
        }else {
            return FNTimeUtil.getTimeRangeFromIndex(startIndexForFoundation(), endIndexForFoundation());
        }
    }

    public String shiftDuration() {
        // A positive server total is preferred; otherwise the duration is computed from indexes
        // minus breaks.
        if (ttSchHrsMint != null && ttSchHrsMint > 0) {
            return FNTimeUtil.getDurationString(this.ttSchHrsMint);
        } else {
            return FNTimeUtil.getDurationString(shiftMinutes());
        }
    }

    public int shiftMinutes() {
        return shiftMinutes(true);
    }

    public int shiftMinutes(boolean isSubtractBrk) {
        // Example: startIndex 36, endIndex 68 and 30 break minutes give 1020 - 540 - 30 = 450
        // minutes.
        return endMinutes() - startMinutes() - (isSubtractBrk?getBreakMnts():0);
    }

    /**
     * Returns shift startIndex time in minutes for any date
     *
     * @return shift startIndex time in minutes
     */
    public int startMinutes() {
        // Each index is one 15-minute slot, so index 36 gives 540 minutes.
        return this.startIndex * 15;
    }

    /**
     * Returns shift endIndex time in minutes for any date
     *
     * @return shift endIndex time in minutes
     */
    public int endMinutes() {
        return this.endIndex * 15;
    }

    // break duration in minutes
    public int getBreakMnts() {
        // An empty or missing break list counts as 0; otherwise each entry's breakMnts() is
        // summed.
        if(isEmpty(breakArray)){
            return 0;
        }
        int breakMnts = 0;
        for(EOTdyEmpBrkDetail breakDetail : breakArray){
            breakMnts += breakDetail.breakMnts();
        }
        return breakMnts;
    }

    public boolean showYouthIcon(){
        // Only isYouth decides the icon choice; isMinor has no effect here.
        return isYouth;
    }
}
