/*
 * Backs the screen for creating, editing or cancelling an employee time-off request, reusing the
 * unavailability screen it extends. getArgs picks the mode: an existing request means edit mode, a
 * passed business date prefills a new request, and otherwise the start is pushed past the
 * advance-notice days. dataToView fills the form. When accrual benefits are on, it also wires a
 * benefit switch, a benefit-type popup and an hours picker. A submit click goes through execute to
 * saveChanges, which runs isValidRequest and then posts a create or update request built by
 * bindRequestWithUI. Edit mode means only that eoEmpTimeOff is non-null, and several methods read
 * it without their own null check.
 */
package com.ralrotix.zipschedulesers.ui.fragment;

import android.text.Html;
import android.view.View;

import com.ralrotix.R;
import com.ralrotix.zipschedulesers.entity.EOEmpTimeOff;
import com.ralrotix.zipschedulesers.entity.EOLeaveBenefit;
import com.ralrotix.zipschedulesers.ui.component.ZSHrsMinPicker;
import com.android.foundation.FNDate;
import com.android.foundation.FNTimestamp;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.ui.component.FNSelectionPopup;
import com.android.foundation.ui.component.FNTextSwitch;
import com.android.foundation.ui.model.FNUIEntity;
import com.android.foundation.util.FNDateUtil;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNTimeUtil;
import com.android.foundation.util.FNUIUtil;

import java.util.ArrayList;
import java.util.List;

public class AddTimeOffFragment extends AddUnAvailFragment {

    /**
     * Leave benefits the employee can book against. They feed the benefit popup and the
     * primary-key lookup in setLeaveBenefit.
     */
    public ArrayList<EOLeaveBenefit> empLeaveBenefitArray;
    public ArrayList<EOLeaveBenefit> empLeaveBenefitHistory;
    /**
     * The request being edited. When it is null the screen creates a new request, as isEditView
     * shows.
     */
    private EOEmpTimeOff  eoEmpTimeOff;
    /**
     * The employee's other time-off requests. They are checked for date overlap and for the
     * per-day benefit rule in checkIsExceedMaxHourPerDay.
     */
    private ArrayList<EOEmpTimeOff> timeOffArray = new ArrayList<>();
    /**
     * Kept so a second tap while the popup is showing does not open another one.
     */
    FNSelectionPopup fnLeaveBenefitSelectionPopup;
    /**
     * The chosen benefit entity and hours string are kept so dataToView can restore them after an
     * activity result.
     */
    FNUIEntity selectedBenefitObject;
    String selectedBenefitHrs;
    /**
     * isCheckSwitch mirrors the benefit-hours switch and decides whether benefit fields are
     * validated and sent.
     */
    boolean isAvailExist, isSelectBenefitType, isCheckSwitch;
    /**
     * Cached popup items. The list is cleared when the switch turns off, so it is rebuilt with
     * fresh check marks.
     */
    List<FNUIEntity> benefitArray;

    @Override protected void getArgs() {
        super.getArgs();
        // On return from an activity result, the fields already hold the user's edits, and
        // re-reading the arguments would overwrite them.
        if (isOnActivityResult) return;
        timeOffArray      = getParcelableArrayList("timeOFFArray");
        restrictedNoOFdays = getArgsInt("timeOffReqAdvanceDay");
        isAvailExist      = getArgsBoolean("isAvailExist", false);
        empLeaveBenefitArray = getParcelableArrayList("empLeaveBenefitDetailArray");
        empLeaveBenefitHistory = getParcelableArrayList("empLeaveBenefitDetailHistory");

        // Edit mode copies the dates, slot indexes, all-day flag and disabled state from the
        // stored request.
        if (getArguments().containsKey("eoEmpTimeOff")) {
            eoEmpTimeOff   = (EOEmpTimeOff) getParcelable("eoEmpTimeOff");
            isActionDisabled = eoEmpTimeOff.isDisabled();
            isAllDayView   = eoEmpTimeOff.isAllDayTimeOff();
            startDate      = eoEmpTimeOff.getFnStartDate();
            endDate        = eoEmpTimeOff.getFnEndDate();
            selectedStartIndex = eoEmpTimeOff.getStartIndex();
            selectedEndIndex   = eoEmpTimeOff.getEndIndex();
        } else if (getArguments().containsKey("busiDate")) {
            busiDate  = (FNDate) getParcelable("busiDate");
            startDate = endDate = busiDate;
        } else {
            // Default start is today plus the advance-notice days, or tomorrow when that setting
            // is 0. For example, 3 gives today+3 and 0 gives today+1.
            startDate = endDate = currentDate().offSetDay(restrictedNoOFdays != 0 ? restrictedNoOFdays : 1);
        }

        // The switch starts checked only when editing a request that already used benefit hours
        // and the accrual setting is present. Here the setting is tested only for being non-empty.
        if(isEditView() && !isEmpty(currentUser().enableAccuralBenefits) && eoEmpTimeOff.isUseBenefitHrs){
            isCheckSwitch = true;
        }
    }

    @Override protected void setAccessibility() {
        super.setAccessibility();
        // The benefit section appears only when the accrual setting is present and true.
        useLeaveBenefitLayout.setVisibility(isLeaveBenefit() ? View.VISIBLE : View.GONE);
        if(ersApplication().getCurrentUser().showFiltrViewOnAvlAndSwpShftReq) {
            if (eoEmpTimeOff != null) {
                // The comment box is shown only for approved or rejected requests, and only under
                // the filter-view flag.
                commentContainer.setVisibility(eoEmpTimeOff.isRejected() || eoEmpTimeOff.isApproved() ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override protected void dataToView() {
        super.dataToView();
        if (isEditView()) {
            // A past request gets locked date pickers and a disabled reason field. isPastTimeOff
            // defines what counts as past.
            startDateTimePicker.setIsReadOnly(isPastTimeOff());
            endDateTimePicker.setIsReadOnly(isPastTimeOff());
            leaveReason.setEnabled(!isPastTimeOff());
        }

        if(isLeaveBenefit()) {
            // Set Listener
            benefitHoursSwitch.setChecked(isCheckSwitch);
            benefitHoursSwitch.setOnSwitchChangeListener(onSwitchChangeListener);
            // The benefit-type row follows the switch state so the form matches a restored
            // isCheckSwitch.
            benefitTypeDropDownLayout.setVisibility(isCheckSwitch? View.VISIBLE:View.GONE);

            benefitHourDropDown.setOnClickListener(this);
            benefitHourDropDown.setVisibleTitle(false);

            // Editing preselects the stored benefit type, hours and projected balance.
            if(isEditView()) {
                // Set Data
                setLeaveBenefit();
            }

            // After an activity result, the user's in-progress benefit pick is reapplied. Because
            // it runs after setLeaveBenefit, it wins over the stored values.
            if( isOnActivityResult && selectedBenefitObject!=null && isCheckSwitch){
                benefitTypeDropDown.setSelectedObject(selectedBenefitObject,  selectedBenefitObject.getDetail1());
                // The entity's tag holds its EOLeaveBenefit, as set in getBenefitTypeArray and
                // setLeaveBenefit.
                projectedBalance.setText(getMinuteInString(((EOLeaveBenefit)selectedBenefitObject.tag).projectedMin));
                leaveBeneftLayout.setVisibility(View.VISIBLE);
                if(isNonEmptyStr(selectedBenefitHrs)){
                    benefitHourDropDown.setSelectedObject(selectedBenefitHrs,  selectedBenefitHrs);
                }
            }

            benefitTypeDropDown.setOnClickListener(this);
        }

        leaveReason.setText(isEditView() ? eoEmpTimeOff.getReason() : "");

        // Status details are shown only for an existing request when the filter-view flag is set.
        // A rejected request also gets its reason and comment fields greyed out and locked.
        if(eoEmpTimeOff!=null && ersApplication().getCurrentUser().showFiltrViewOnAvlAndSwpShftReq) {
            if (eoEmpTimeOff.isRejected()) {
                leaveReason.setBackground(FNUIUtil.getDrawable(R.drawable.info_rounded_light_grey));
                leaveReason.setClickable(false);
                leaveReason.setEnabled(false);

                comment.setBackground(FNUIUtil.getDrawable(R.drawable.info_rounded_light_grey));
                comment.setClickable(false);
                comment.setEnabled(false);
                comment.setText(isEditView() ? eoEmpTimeOff.userComment : "");
            } else {
                comment.setEnabled(false);
                comment.setText(isEditView() ? eoEmpTimeOff.userComment : "");
            }

            // Rejected and approved requests share the requested-time line but use different
            // labels for the action time and the acting user.
            if(eoEmpTimeOff.isRejected()) {
                requestedDateTime.setVisibility(View.VISIBLE);
                requestedDateTime.setText(
                        Html.fromHtml("<b>" + FNStringUtil.getStringForID(R.string.requestedDateTime) + " " + "</b>" + eoEmpTimeOff.getAppliedAtTimestamp().toRowFormat()));

                approvedOn.setText(
                        Html.fromHtml(" <b> "+FNStringUtil.getStringForID(R.string.disapprovedOn)+" " +"</b> " + eoEmpTimeOff.getActionAtTimestamp().toRowFormat()));

                approvedBy.setText(
                        Html.fromHtml("<b>" + FNStringUtil.getStringForID(R.string.disapprovedBy) + "</b>" + eoEmpTimeOff.approvedBy));

            } else if(eoEmpTimeOff.isApproved()) {
                requestedDateTime.setVisibility(View.VISIBLE);
                requestedDateTime.setText(
                        Html.fromHtml("<b>" + FNStringUtil.getStringForID(R.string.requestedDateTime) + " " + "</b>" + eoEmpTimeOff.getAppliedAtTimestamp().toRowFormat()));

                approvedOn.setText(
                        Html.fromHtml(" <b> "+FNStringUtil.getStringForID(R.string.approvedOn)+" " +"</b> " + eoEmpTimeOff.getActionAtTimestamp().toRowFormat()));

                approvedBy.setText(
                        Html.fromHtml("<b>" + FNStringUtil.getStringForID(R.string.approvedBy) + "</b>" + eoEmpTimeOff.approvedBy));
            }
        }
    }

    /**
     * Each toggle updates isCheckSwitch before setData, so validation and the request body see the
     * new state.
     */
    FNTextSwitch.OnSwitchChangeListener onSwitchChangeListener = new FNTextSwitch.OnSwitchChangeListener() {
        @Override public void onCheckedChanged(boolean onOff) {
            isCheckSwitch = onOff;
            setData(isCheckSwitch);
         }
    };

    /**
     * Turning off hides and resets both dropdowns and empties the cached benefit list. Turning on
     * only shows the type row and sets an hour hint.
     */
    private void setData(boolean onOff){
        benefitTypeDropDownLayout.setVisibility(onOff? View.VISIBLE:View.GONE);

        if(!onOff){
            leaveBeneftLayout.setVisibility(View.GONE);
            benefitHourDropDown.resetDropDown();
            benefitTypeDropDown.resetDropDown();
            if(!isEmpty(benefitArray))
            benefitArray.clear();

        } else {
            benefitHourDropDown.setHint("00:00");
        }
    }

    /**
     * Formats a projected balance. The fractional part is dropped by the int cast, and a negative
     * value is shown as the duration of its absolute value in parentheses. For example, -90.0
     * becomes the duration string for 90 wrapped in "(" and ")".
     */
    private String getMinuteInString(double projMinute){
        boolean prjMinNegative = projMinute < 0;
        projMinute = prjMinNegative ? -projMinute : projMinute;
        String minute = FNTimeUtil.getDurationString((int)projMinute, true);
        if(prjMinNegative) minute = "(".concat(minute).concat(")");
        return minute;
    }

    /**
     * Opens the hours picker seeded from the current "H:M" selection. It passes getIndex as the
     * balance string.
     */
    private void openHrsMinuteChooser() {
        String defaultTime = (String) benefitHourDropDown.getSelectedObject();
        int hour = 0, minute = 0;
        if (isNonEmptyStr(defaultTime)) {
            String[] time = defaultTime.split(":");
            hour = Integer.valueOf(time[0]);
            minute = Integer.valueOf(time[1]);
            // Minutes are turned into quarter-hour steps by integer division, so 45 and 50 both
            // become 3.
            minute = minute / 15;
        }
        new ZSHrsMinPicker(getActivity(), getIndex(), hour, minute) {
            @Override public void onConfirmation() {
                String time = getHours() + ":" + getMinutes();
                // Stored in selectedBenefitHrs so the choice survives an activity-result reload.
                selectedBenefitHrs = time;
                benefitHourDropDown.setSelectedObject(time, time);
            }
        }.show();
    }

    /**
     * Returns the usable minutes for the selected benefit as a duration string. It falls back to
     * 1440 when the selected entity has no benefit attached. Otherwise it is projected plus
     * allowed-negative minutes, plus the minutes this request already booked when editing it under
     * the same benefit key. For example, 600 projected, 120 negative and 240 booked gives 960.
     */
    private String getIndex() {
        int balance = 1440;
        EOLeaveBenefit eoLeaveBenefit = (EOLeaveBenefit) ((FNUIEntity)benefitTypeDropDown.getSelectedObject()).tag;

        if (isEmpty(eoLeaveBenefit)) {
            return FNTimeUtil.getDurationString(balance, true);
        }

        balance = (int) eoLeaveBenefit.projectedMin + (int) eoLeaveBenefit.allowNegativeMin;

        if (isEditView() && eoEmpTimeOff.isUseBenefitHrs && eoEmpTimeOff.empLeaveBenefitPK == eoLeaveBenefit.primaryKey) {
            // The booked minutes pass through a duration string and are split back into
            // hours*60+minutes before being added.
            String dailyLimit = FNTimeUtil.getDurationString(eoEmpTimeOff.leaveBenefitMin, true);
            String[] mins = dailyLimit.split(":");
            int min = Integer.valueOf(mins[0]) * 60 + Integer.valueOf(mins[1]);
            balance = balance + min;
        }

        return FNTimeUtil.getDurationString(balance, true);
    }

    /**
     * Finds the benefit whose key matches the request's benefit key. It builds the same kind of
     * entity getBenefitTypeArray makes and fills the type, hours and balance. The loop does not
     * stop at the first match, so a repeated key leaves the last one shown.
     */
    private void setLeaveBenefit() {
        for (EOLeaveBenefit eoLeaveBenefit : empLeaveBenefitArray) {
            if (eoLeaveBenefit.primaryKey == eoEmpTimeOff.empLeaveBenefitPK) {
                FNUIEntity fnuiEntity = new FNUIEntity();
                fnuiEntity.setDetail1(eoLeaveBenefit.benefitType);
                fnuiEntity.tag = eoLeaveBenefit;
                fnuiEntity.setPrimaryKey(eoEmpTimeOff.empLeaveBenefitPK);

                benefitTypeDropDown.setSelectedObject(fnuiEntity, eoLeaveBenefit.benefitType);
                String defaultTime = FNTimeUtil.getDurationString(eoEmpTimeOff.leaveBenefitMin, true);
                benefitHourDropDown.setSelectedObject(defaultTime, defaultTime);
                projectedBalance.setText(getMinuteInString(eoLeaveBenefit.projectedMin));
                leaveBeneftLayout.setVisibility(View.VISIBLE);

            }
        }
    }

    /**
     * Approved and rejected requests count as past once their start time has passed. Other
     * requests count as past only once their end time has passed. The method needs eoEmpTimeOff to
     * be set.
     */
    public boolean isPastTimeOff() {
        FNTimestamp tsCurrent = currentTime();
        FNTimestamp tsTimeOff = eoEmpTimeOff.isApproved() || eoEmpTimeOff.isRejected() ? eoEmpTimeOff.getStartDateTime() : eoEmpTimeOff.getEndDateTime();
        return tsTimeOff.before(tsCurrent);
    }

    /**
     * In edit mode, Update and Cancel appear only for a request that is neither past nor disabled.
     * A new request shows Save with Cancel hidden.
     */
    @Override protected void updateFooter() {
        if (isEditView()) {
            saveBtn.setText(R.string.update);
            cancelBtn.setText(R.string.cancel);

            saveBtn.setVisibility(!isPastTimeOff() && !isReadOnly() ? View.VISIBLE : View.GONE);
            cancelBtn.setVisibility(!isPastTimeOff() && !isReadOnly() ? View.VISIBLE: View.GONE);
        } else {
            saveBtn.setText(R.string.save);
            cancelBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Routes submit, benefit-type and benefit-hour clicks here. Any other view goes to the parent.
     */
    @Override public void execute(View v) {
        int id = v.getId();
        if (id == R.id.submitButton) {
            saveChanges();
        }else if (id == R.id.benefitTypeDropDown){
            selectBenefitType();
        } else if (id == R.id.benefitHourDropDown) {
            openHrsMinuteChooser();
        } else {
            super.execute(v);
        }
    }

    @Override public void saveChanges() {
        if (!isValidRequest()) return;
        if(isEditView())
            updateTimeOFF();
        else
            createTimeOFF();
    }

    /**
     * Checks run in a fixed order, and the first failure shows its message and returns false. Date
     * rules come first, then benefit rules when the switch is on, then the reason, then overlap.
     */
    private boolean isValidRequest() {

        if(!isAvailExist){
            ShowErrorMessage(R.string.noAvailMsg);
            return false;
        }

        FNTimestamp ts1 = getStartDateTime();
        FNTimestamp ts2 = getEndDateTime();

        // Rejects a start date before today, or a start date and time already passed even if the
        // day is today.
        if (startDate.before(currentDate()) || currentTime().after(ts1)) {
            ShowErrorMessage(R.string.timeOffAddInPast);
            return false;
        } else if (startDate.after(endDate)) {
            ShowErrorMessage(R.string.endDateNotbeforeStartDate);
            return false;
        } else if (startDate.before(currentDate().offSetDay(restrictedNoOFdays))) {
            FNUIUtil.showDialog(FNStringUtil.getStringForID(R.string.timeOffSetReqValidation, restrictedNoOFdays));
            return false;
        } else if (!isAllDayView && ts1.after(ts2)) {
            ShowErrorMessage(R.string.endTimeNotbeforeStartTime);
            return false;
        } else if (!isAllDayView && ts1.equals(ts2)) {
            ShowErrorMessage(R.string.startTimeNotEqualEndTime);
            return false;
        } else if (!isAllDayView && selectedStartIndex >= selectedEndIndex) {
            ShowErrorMessage(R.string.startTimeNotEqualEndTime);
            return false;
        }

        // Benefit checks run only when accruals are enabled and the switch is on.
        if (!isEmpty(currentUser().enableAccuralBenefits) && currentUser().enableAccuralBenefits && isCheckSwitch) {

            if(isEmpty(benefitTypeDropDown.getSelectedObject())) {
                ShowErrorMessage(R.string.selectBenefitType);
                return false;
            }

            // calculateMinute returns 0 for an empty selection, so calling it before the hour
            // check is harmless.
            int minute = calculateMinute();

            if(isEmpty(benefitHourDropDown.getSelectedObject())) {
                ShowErrorMessage(R.string.selectBenefitTypeHour);
                return false;
            }

            String strTime  =  (String) benefitHourDropDown.getSelectedObject();
            int totalMinute = 0;
            if (isNonEmptyStr(strTime)) {
                String[] timeSplit = strTime.split(":");
                // The "H:M" string is parsed by hand. A total of 0, such as the "00:00" reset
                // state, is rejected below.
                totalMinute = Integer.valueOf(timeSplit[0]) * 60 + Integer.valueOf(timeSplit[1]);
            }

            if(totalMinute == 0) {
                ShowErrorMessage(R.string.benefitHourValidationmsg);
                return false;
            }

            EOLeaveBenefit eoLeaveBenefit = (EOLeaveBenefit)((FNUIEntity) benefitTypeDropDown.getSelectedObject()).tag;

            FNTimestamp fnsd = new FNTimestamp(startDate.toDate());
            FNTimestamp fnend = new FNTimestamp(endDate.toDate());

            // The +1 makes the day range count both ends. The daily cap is then days ×
            // maxHrsPerDay × 60. For example, 3 days at 8 hours allows 1440 minutes.
            int dayCount = FNDateUtil.dayCount(fnend, fnsd) + 1;
            int permitedHH = dayCount * eoLeaveBenefit.maxHrsPerDay * 60;

            if (minute > permitedHH) {
                String message = FNStringUtil.getStringForID(R.string.dailyLimit, dayCount * eoLeaveBenefit.maxHrsPerDay);
                ShowErrorMessage(message);
                return false;
            }

            // A partial-day request fails if any other non-rejected request on overlapping dates
            // already uses this benefit.
            if(!isAllDayView) {
                EOEmpTimeOff      eoAvail = checkIsExceedMaxHourPerDay(eoLeaveBenefit);

                if (eoAvail != null) {
                    String message = FNStringUtil.getStringForID(R.string.partialDailyLimit, eoLeaveBenefit.benefitType, eoAvail.getFnStartDate().toCustFormat());
                    ShowErrorMessage(message);
                    return false;
                }
            }

            // When editing a benefit-hours request, the request's own booked minutes are added
            // back if the benefit type names match, ignoring case. Otherwise only projected plus
            // allowed-negative minutes count.
            int balance = 0;
            if(isEditView() && eoEmpTimeOff.isUseBenefitHrs){
                balance = (int) (eoLeaveBenefit.projectedMin + eoLeaveBenefit.allowNegativeMin);
                balance = eoLeaveBenefit.benefitType.equalsIgnoreCase(eoEmpTimeOff.benefitType) ?
                        (balance + eoEmpTimeOff.leaveBenefitMin) : balance;
            }else{
                balance = (int) (eoLeaveBenefit.projectedMin + eoLeaveBenefit.allowNegativeMin);
            }

            if (minute > balance) {
                ShowErrorMessage(R.string.benefitTypeBalanceValidation);
                return false;
            }

        }

        if (isEmptyView(leaveReason)) {
            ShowErrorMessage(R.string.timeOffWithoutReason);
            return false;
        }

        // Any other request whose time span overlaps the new start and end blocks the save.
        if (timeOffArray != null)  {
            for (EOEmpTimeOff avail : timeOffArray) {
                // dont validate overlapping with currentTimeOff while editing
                if (eoEmpTimeOff == null || eoEmpTimeOff.primaryKey != avail.primaryKey) {
                    if (avail.isOverlapping(ts1, ts2)) {
                        ShowErrorMessage(R.string.existingTimeOff);
                        return false;
                    }
                }
            }
        }

        return true;
    }

    @Override protected boolean isEditView() {
        return (eoEmpTimeOff != null);
    }

    private void createTimeOFF() {
        FNHttpRequest fnHttpRequest = ersApplication().initRequest("createTimeOff", saveBtn);
        bindRequestWithUI(fnHttpRequest);
    }

    /**
     * Update adds the request's key as a header and body field, plus its current status, before
     * the shared fields.
     */
    private void updateTimeOFF() {
        FNHttpRequest fnHttpRequest  = ersApplication().initRequest("updateTimeOff", saveBtn);
        fnHttpRequest.addToQueryParamHash("headerID", eoEmpTimeOff.primaryKey);
        fnHttpRequest.addToObjectHash("primaryKey", eoEmpTimeOff.primaryKey);
        fnHttpRequest.addToObjectHash("status", eoEmpTimeOff.getStatus());
        bindRequestWithUI(fnHttpRequest);
    }

    /**
     * Fills the fields shared by create and update, then starts the call. For an all-day request,
     * the slots are the store-open index and that index plus 96 instead of the picked slots.
     */
    private void bindRequestWithUI(FNHttpRequest fnHttpRequest) {
        fnHttpRequest.addToObjectHash("isScheduleRequest", ersApplication().isScheduleRequest());
        fnHttpRequest.addToObjectHash("endDate", endDate.toServerFormat());
        fnHttpRequest.addToObjectHash("startDate", startDate.toServerFormat());
        fnHttpRequest.addToObjectHash("startIndex", isAllDayView ? getStoreOpenIndex() : selectedStartIndex);
        fnHttpRequest.addToObjectHash("endIndex", isAllDayView ? (getStoreOpenIndex()+96) : selectedEndIndex);

        fnHttpRequest.addToObjectHash("reason", getTextFromView(leaveReason));
        fnHttpRequest.addToObjectHash("isAllDay", isAllDayView);

        // The benefit key and minutes are sent only when the switch is on and both dropdowns have
        // a selection.
        if(!isEmpty(currentUser().enableAccuralBenefits) && isCheckSwitch) {
            if (!isEmpty(benefitTypeDropDown.getSelectedObject()) && !isEmpty(benefitHourDropDown.getSelectedObject())){
                fnHttpRequest.addToObjectHash("empLeaveBenefitPK", ((FNUIEntity)benefitTypeDropDown.getSelectedObject()).primaryKey);
                fnHttpRequest.addToObjectHash("leaveBenefitMin", calculateMinute());
            }
        }

        // Whenever the accrual setting is present, the switch state is sent. With the switch off,
        // 0 benefit minutes are sent explicitly.
        if (!isEmpty(currentUser().enableAccuralBenefits)) {
            fnHttpRequest.addToObjectHash("isUseBenefitHrs", isCheckSwitch);
        }
        if(!isEmpty(currentUser().enableAccuralBenefits) && !isCheckSwitch ){
            fnHttpRequest.addToObjectHash("leaveBenefitMin", 0);
        }
        startHttpWorker(this, fnHttpRequest);
    }

    /**
     * Converts the selected hours string to minutes, giving 0 when nothing is selected.
     */
    private int calculateMinute(){
        String strTime = (String) benefitHourDropDown.getSelectedObject();
        if(isEmptyStr(strTime)) return 0;
        return FNTimeUtil.getMntsFromDurationStr(strTime);
    }

    /**
     * Only the cancel button gets the cancel-request prompt. Other views use the parent's message.
     */
    @Override public String confirmationMessage(View v) {
        int id = v.getId();
        if (id == R.id.cancelButton) {
            return FNStringUtil.getStringForID(R.string.Do_you_want_to_cancel_the_request);
        }
        return super.confirmationMessage(v);
    }

    /**
     * Cancels the stored request by its key and current status, so it relies on edit mode.
     */
    @Override public void onCancelClick() {
        FNHttpRequest fnHttpRequest  = ersApplication().initRequest("cancelTimeOff", cancelBtn);
        fnHttpRequest.addToQueryParamHash("headerID", eoEmpTimeOff.getPrimaryKey());
        fnHttpRequest.addToObjectHash("isScheduleRequest", ersApplication().isScheduleRequest());
        fnHttpRequest.addToObjectHash("status", eoEmpTimeOff.getStatus());
        startHttpWorker(this, fnHttpRequest);
    }

    @Override public void onResume() {
        super.onResume();
        // The footer is recomputed on each resume because isPastTimeOff depends on the current
        // time.
        updateFooter();
    }

    @Override protected boolean isReadOnly() {
        return (isActionDisabled);
    }

    /**
     * Counts as pending only for an existing request in created status.
     */
    @Override protected boolean isPendingFragment() {
        return eoEmpTimeOff != null && eoEmpTimeOff.isCreated();
    }

    /**
     * Opens the benefit-type popup unless one is already showing. On dismiss with a pick, it keeps
     * the popup's updated list as the cache so the check marks persist. It resets hours unless the
     * same type name was picked again, then stores and shows the pick and its projected balance.
     */
    private void  selectBenefitType(){
        if(!isEmpty(fnLeaveBenefitSelectionPopup) && fnLeaveBenefitSelectionPopup.isShowing())
            return;

        (fnLeaveBenefitSelectionPopup = new FNSelectionPopup(getContext(), getBenefitTypeArray(), true) {
            @Override public void onDismiss(List<FNUIEntity> selObjList, List<FNUIEntity> deselObjList, List<FNUIEntity> updatedObjList) {
                if(!isEmpty(selObjList)){
                    isSelectBenefitType = true;
                    benefitArray = updatedObjList;
                    FNUIEntity fnuiEntity = selObjList.get(0);
                    Object benefit = benefitTypeDropDown.getSelectedObject();
                    // reset the hours unless the same benefit type was picked again
                    if (benefit instanceof FNUIEntity) {
                        if( !( (FNUIEntity)benefit).getDetail1().equalsIgnoreCase(fnuiEntity.getDetail1())){
                            // Empty object with a "00:00" label. calculateMinute and
                            // isValidRequest then treat the hours as unset.
                            benefitHourDropDown.setSelectedObject("", "00:00");
                        }
                    }else{
                        benefitHourDropDown.setSelectedObject("", "00:00");
                    }
                    benefitTypeDropDown.setSelectedObject(fnuiEntity, fnuiEntity.getDetail1());
                    selectedBenefitObject = fnuiEntity;
                    projectedBalance.setText(getMinuteInString(((EOLeaveBenefit)fnuiEntity.tag).projectedMin));
                    leaveBeneftLayout.setVisibility(View.VISIBLE);
                }
            }
        }).setHeaderTitle(FNStringUtil.getStringForID(R.string.selectBenefit));
        fnLeaveBenefitSelectionPopup.show();
    }

    /**
     * Reuses the cached list when it is non-empty. Otherwise it builds one entity per leave
     * benefit, with the edited request's benefit pre-checked. An empty benefit list is rebuilt on
     * each call because the emptiness check fails.
     */
    private List<FNUIEntity> getBenefitTypeArray(){
        if (!isEmpty(benefitArray)) return benefitArray;
        benefitArray = new ArrayList<>();
        // no leave benefits, nothing to list
        if (isEmpty(empLeaveBenefitArray))
            return benefitArray;

        FNUIEntity fnuiEntity = null;
        for(EOLeaveBenefit eoAccrualBenefit: empLeaveBenefitArray){
            fnuiEntity = new FNUIEntity();
            fnuiEntity.tag = eoAccrualBenefit;
            fnuiEntity.setDetail1(eoAccrualBenefit.benefitType);
            fnuiEntity.setPrimaryKey(eoAccrualBenefit.primaryKey);

            if(isEditView() && eoAccrualBenefit.primaryKey== eoEmpTimeOff.empLeaveBenefitPK ){
                fnuiEntity.setChecked(true);
            }

            benefitArray.add(fnuiEntity);
        }

        return benefitArray;
    }

    /**
     * True only when the accrual setting is both present and true.
     */
    public boolean isLeaveBenefit(){
        return (!isEmpty(currentUser().enableAccuralBenefits) && currentUser().enableAccuralBenefits);
    }

    /**
     * Returns the first non-rejected request that shares at least one date with the current start
     * and end dates and uses the same benefit key, or null if none does. It skips the request
     * being edited and any request lying wholly before or after the range. For example, a new
     * 10th–10th request matches an existing 10th–12th one.
     */
    private EOEmpTimeOff checkIsExceedMaxHourPerDay(EOLeaveBenefit eoLeaveBenefit){

        for (EOEmpTimeOff avail : timeOffArray) {
            if(avail.isRejected()) continue;

            if ((!isEmpty(eoEmpTimeOff)
                    && eoEmpTimeOff.primaryKey == avail.primaryKey)
                    || (startDate.before(avail.getFnStartDate()) && endDate.before(avail.getFnStartDate()))
                    || (startDate.after(avail.getFnEndDate()) && endDate.after(avail.getFnEndDate())))
                continue;

            if (!isEmpty(eoLeaveBenefit)) {
                if(eoLeaveBenefit.primaryKey == avail.empLeaveBenefitPK){
                    return avail;
                }
            }
        }

        return null;

    }

}
