/*
 * Drives a form for creating, editing, cancelling, approving or disapproving a temporary
 * availability request, on top of AddUnAvailFragment. getArgs sets the dates and time indexes from
 * an existing record, a passed business date, or a default day, and loadView binds seven day
 * checkboxes with their labels. dataToView then wires the listeners, tags each checkbox with its
 * week-day position and ticks the days stored on the record. On submit, the ticked days become a
 * seven-character mask, the input is checked, and a named server request is sent with the page
 * data. The all-days checkbox and the day checkboxes keep each other in step through a listener
 * that is detached while syncing.
 */
package com.ralrotix.zipschedulesers.ui.fragment;

import android.text.Html;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.ralrotix.R;
import com.ralrotix.zipschedulesers.entity.EOEmpTempAvail;
import com.ralrotix.zipschedulesers.util.AddAllDayEnum;
import com.android.foundation.FNDate;
import com.android.foundation.FNTimestamp;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.ui.component.FNCheckBox;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNUIUtil;

import java.util.ArrayList;

public class AddTempAvailability extends AddUnAvailFragment {

    private EOEmpTempAvail eoEmpTempAvail;

    private FNCheckBox checkbox_1,checkbox_2,checkbox_3,checkbox_4,checkbox_5,checkbox_6,checkbox_7;
    private FNTextView fnTextView_1,fnTextView_2,fnTextView_3,fnTextView_4,fnTextView_5,fnTextView_6,fnTextView_7;
    private FNTextView allDays;
    private LinearLayout daysContainer;
    private FNCheckBox allDayCheck;
    /**
     * Existing records that a new or edited range must not overlap. getArgs replaces this list
     * from the arguments, and isValidRequest skips the check when it is null.
     */
    private ArrayList<EOEmpTempAvail> eoEmpAvallist = new ArrayList<>();
    /**
     * Arguments read in getArgs. Either isManagerAction or isCancelRequest makes the form
     * read-only (see isReadOnly).
     */
    private boolean isManagerAction, isCancelRequest, isAvailExist;
    /**
     * Filled in loadView in the order checkbox_1 to checkbox_7, so a list position is a display
     * position. The week-day index each box stands for is kept in its tag.
     */
    private ArrayList<FNCheckBox> allCheckBoxes;

    /**
     * Setting each box fires checkedBoxListener, which may briefly untick allDayCheck while later
     * boxes are still unticked. It does so with this listener detached, so there is no recursion,
     * and the last call leaves allDayCheck matching the boxes.
     */
    private CompoundButton.OnCheckedChangeListener allDayCheckListener = (buttonView, isChecked) -> {

        for (FNCheckBox fnCheckBox : allCheckBoxes) {
            fnCheckBox.setChecked(isChecked);
        }
        updateAllDayCheckBox();

    };
    /**
     * Any change to one day re-checks whether all seven are ticked.
     */
    private CompoundButton.OnCheckedChangeListener checkedBoxListener = (buttonView, isChecked) -> updateAllDayCheckBox();

    @Override
    protected void getArgs() {

        // When returning from another screen, the fields already hold the user's edits, so the
        // arguments must not overwrite them.
        if (isOnActivityResult) {
            return;
        }

        // Minimum number of days ahead a request may start. It sets the default start date and is
        // enforced in isValidRequest.
        restrictedNoOFdays = getArgsInt("tempAvalReqAdvanceDay");
        eoEmpAvallist = this.getParcelableArrayList("tempAvailablityArray");
        isAvailExist = getArgsBoolean("isAvailExist");

        // Sources in priority order: an existing record (edit or review), then a single business
        // date, then a default date.
        if (getParcelable("eoEmpTempAvail") != null) {
            this.eoEmpTempAvail = getParcelable("eoEmpTempAvail");
            this.startDate = eoEmpTempAvail.getFnStartDate();
            this.endDate = eoEmpTempAvail.getFnEndDate();
            this.isAllDayView = eoEmpTempAvail.isAllDay();
            this.isActionDisabled = eoEmpTempAvail.isDisabled();
            this.selectedStartIndex = eoEmpTempAvail.startIndex;
            this.selectedEndIndex = eoEmpTempAvail.endIndex;
        } else if (getArguments().containsKey("busiDate")) {
            busiDate = getParcelable("busiDate");
            this.startDate = busiDate;
            this.endDate = busiDate;
        } else {
            // Start and end fall on the same day. For example, an advance of 3 gives today plus 3,
            // and an advance of 0 falls back to today plus 1.
            this.startDate = endDate = currentDate().offSetDay(restrictedNoOFdays != 0 ? restrictedNoOFdays : 1);
        }
        isManagerAction = getArgsBoolean("isManagerAction");
        isCancelRequest = getArgsBoolean("isCancelRequest");
    }

    @Override
    protected void loadView() {
        super.loadView();
        allCheckBoxes = new ArrayList<>();
        daysContainer = findViewById(R.id.days_container);
        allDayCheck = findViewById(R.id.all_day_checkbox);
        checkbox_1 = findViewById(R.id.checkbox_1);
        checkbox_2 = findViewById(R.id.checkbox_2);
        checkbox_3 = findViewById(R.id.checkbox_3);
        checkbox_4 = findViewById(R.id.checkbox_4);
        checkbox_5 = findViewById(R.id.checkbox_5);
        checkbox_6 = findViewById(R.id.checkbox_6);
        checkbox_7 = findViewById(R.id.checkbox_7);
        fnTextView_1 = findViewById(R.id.textview_1);
        fnTextView_2 = findViewById(R.id.textview_2);
        fnTextView_3 = findViewById(R.id.textview_3);
        fnTextView_4 = findViewById(R.id.textview_4);
        fnTextView_5 = findViewById(R.id.textview_5);
        fnTextView_6 = findViewById(R.id.textview_6);
        fnTextView_7 = findViewById(R.id.textview_7);
        allDays = findViewById(R.id.all_days);
        allCheckBoxes.add(checkbox_1);
        allCheckBoxes.add(checkbox_2);
        allCheckBoxes.add(checkbox_3);
        allCheckBoxes.add(checkbox_4);
        allCheckBoxes.add(checkbox_5);
        allCheckBoxes.add(checkbox_6);
        allCheckBoxes.add(checkbox_7);
    }

    @Override
    protected void setAccessibility() {
        // The day row appears only when the current user's showDaysInTempAval setting is on.
        daysContainer.setVisibility(currentUser().showDaysInTempAval ? View.VISIBLE : View.GONE);
        // Read-only modes relabel the row and hide the all-days toggle, so the days cannot be
        // changed in bulk.
        allDays.setText((isCancelRequest || isManagerAction) ? R.string.days : R.string.all_days);
        allDayCheck.setVisibility(isCancelRequest || isManagerAction ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void dataToView() {
        super.dataToView();
        allDayCheck.setOnCheckedChangeListener(allDayCheckListener);
        findViewById(R.id.reasonContainer).setVisibility(View.GONE);
        requestedDateTime.setVisibility(View.GONE);
        // The requested time is shown only for an existing record that carries an applied-at
        // timestamp.
        if (!isEmpty(eoEmpTempAvail) && !isEmpty(eoEmpTempAvail.getAppliedAtTimestamp())) {
            requestedDateTime.setText(Html.fromHtml("<b>" + FNStringUtil.getStringForID(R.string.requestedDateTime) + " " + "</b>" + eoEmpTempAvail.getAppliedAtTimestamp().toRowFormat()));
            requestedDateTime.setVisibility(View.VISIBLE);
        }
        if (isReadOnly()) {
            fnDateTimePicker.setIsReadOnly(true);
            startDateTimePicker.setIsReadOnly(true);
            endDateTimePicker.setIsReadOnly(true);
        }
        if (currentUser().showDaysInTempAval) {
            // The tag is the rotated week-day index from getDayIndex. With a week-start offset of
            // 1, checkbox_1 gets tag 1 and checkbox_7 gets 7-7=0.
            for (int index = 1; index <= allCheckBoxes.size(); index++) {
                FNCheckBox fnCheckBox = chekboxViewForKey("CHECKBOX_" + index);
                if(fnCheckBox != null){
                    fnCheckBox.setOnCheckedChangeListener(checkedBoxListener);
                    fnCheckBox.setTag(getDayIndex(index - 1));
                }
            }
            // Must run after the tags are set, because it matches mask positions against the tags.
            updatePendingAvailabilityView();
            for (int index = 1; index <= 7; index++) {
                FNTextView fnTextView = textViewForKey("TEXTVIEW_" + index);
                if(fnTextView != null) {
                    fnTextView.setText(getDayName(index - 1));
                }
            }
            // In read-only modes, ticked boxes get the disabled drawable and every box is
            // disabled.
            if (isManagerAction || isCancelRequest) {
                for (FNCheckBox fnCheckBox : allCheckBoxes) {
                    if (fnCheckBox.isChecked()) {
                        fnCheckBox.setButtonDrawable(FNUIUtil.getDrawable(R.drawable.disable_checkbox_view));
                        fnCheckBox.setEnabled(false);
                    }
                    fnCheckBox.setEnabled(false);
                }
            }
        }
    }

    @Override
    protected void updateFooter() {

        // The footer is hidden when an existing record has a non-zero doAllowToEditOrView.
        bottonSaveLayout.setVisibility(!isEmpty(eoEmpTempAvail)
                && eoEmpTempAvail.doAllowToEditOrView != 0 ? View.GONE : View.VISIBLE);
        saveBtn.setVisibility(isCancelRequest ? View.GONE : View.VISIBLE);

        // The button labels depend on the mode: manager review (Approve/Disapprove), cancel-only,
        // new record (save only), or editing an existing record (update/cancel).
        if (isManagerAction) {
            findViewById(R.id.headerSwitchBtn).setVisibility(View.INVISIBLE);
            cancelBtn.setVisibility(View.VISIBLE);
            saveBtn.setText(R.string.Approve);
            saveBtn.setEnabled(true);
            cancelBtn.setText(R.string.Disapprove);
            cancelBtn.setVisibility(View.VISIBLE);
        } else if (isCancelRequest) {
            findViewById(R.id.headerSwitchBtn).setVisibility(View.INVISIBLE);
            cancelBtn.setTag(R.string.cancel);
        } else if (eoEmpTempAvail == null) {
            saveBtn.setText(R.string.save);
            cancelBtn.setVisibility(View.GONE);
        } else {
            saveBtn.setText(R.string.update);
            cancelBtn.setText(R.string.cancel);
        }
    }

    @Override
    public void execute(View v) {

        // Only the submit button is handled here. Other views go to the parent.
        if (v.getId() == R.id.submitButton) {
            onSubmitClick();
        } else {
            super.execute(v);
        }

    }

    private void onSubmitClick() {
        // Reset on every submit. Each position 0–6 is a week-day index matching the checkbox tags.
        dayAvail = new StringBuilder("0000000");
        // Manager approval skips day selection, so the mask stays all zeros and is never sent.
        if (currentUser().showDaysInTempAval && !isManagerAction) {
            getSelectedDaysAvailability();
            if (dayAvail.toString().equals("0000000")) {
                FNUIUtil.showErrorIndicator(R.string.please_select_day);
                return;
            }
        }
        // Approve takes precedence. Otherwise an existing record is updated and a missing one is
        // created.
        if (isManagerAction) {
            approve();
        } else if (eoEmpTempAvail != null) {
            update();
        } else {
            add();
        }
    }

    @Override
    public void onCancelClick() {

        // For a new record, the cancel button does nothing here.
        if (isManagerAction) {
            disApprove();
        } else if (eoEmpTempAvail != null) {
            cancel();
        }

    }

    @Override
    public String confirmationMessage(View v) {

        if (v.getId() == R.id.cancelButton) {
            // Non-managers are asked about cancelling their request. Managers are shown the
            // disapproval message.
            return FNStringUtil.getStringForID(!isManagerAction ? R.string.Do_you_want_to_cancel_the_request : R.string.disapproved_request_msg);
        }

        return super.confirmationMessage(v);

    }

    @Override
    protected boolean isEditView() {
        return eoEmpTempAvail != null;
    }

    private void updateRequestWithPageData(FNHttpRequest theWorker) {

        theWorker.addToObjectHash("endDate", endDate.toServerFormat());
        theWorker.addToObjectHash("startDate", startDate.toServerFormat());
        // An all-day request spans from the store-open index to that index plus 96. For example,
        // an open index of 28 sends 28 and 124. Otherwise the picked indexes are sent.
        theWorker.addToObjectHash("startIndex", (isAllDayView ? getStoreOpenIndex() : selectedStartIndex));
        theWorker.addToObjectHash("endIndex", (isAllDayView ? (getStoreOpenIndex() + 96) : selectedEndIndex));
        // The mask is sent only if its text is not empty, and it is built by onSubmitClick before
        // add or update reach here.
        if (!isEmpty(dayAvail.toString())) {
            theWorker.addToObjectHash("weekDayAvail", dayAvail.toString());
        }
        theWorker.addToObjectHash("isScheduleRequest", ersApplication().isScheduleRequest());
        startHttpWorker(this, theWorker);

    }

    private void add() {

        if (!isValidRequest()) {
            return;
        }

        // The worker is created against saveBtn and then filled and started by
        // updateRequestWithPageData.
        updateRequestWithPageData(ersApplication().initRequest("createTempAval", saveBtn));

    }

    private void update() {

        if (!isValidRequest()) {
            return;
        }

        FNHttpRequest theWorker = ersApplication().initRequest("updateTempAval", saveBtn);
        // headerID in the query names the record being updated. The body carries the edited
        // fields.
        theWorker.addToQueryParamHash("headerID", eoEmpTempAvail.primaryKey);

        updateRequestWithPageData(theWorker);

    }

    private void approve() {

        // Approval skips isValidRequest and sends only the record id and the schedule-request
        // flag.
        FNHttpRequest theWorker = ersApplication().initRequest("approveTempAval", cancelBtn);
        theWorker.addToQueryParamHash("headerID", eoEmpTempAvail.primaryKey);
        theWorker.addToObjectHash("isScheduleRequest", ersApplication().isScheduleRequest());
        startHttpWorker(this, theWorker);

    }

    private void cancel() {

        FNHttpRequest theWorker = ersApplication().initRequest("cancelTempAval", cancelBtn);
        theWorker.addToQueryParamHash("headerID", eoEmpTempAvail.primaryKey);
        theWorker.addToObjectHash("isScheduleRequest", ersApplication().isScheduleRequest());
        startHttpWorker(this, theWorker);

    }

    private void disApprove() {

        FNHttpRequest theWorker = ersApplication().initRequest("disApproveTempAval", cancelBtn);
        theWorker.addToQueryParamHash("headerID", eoEmpTempAvail.primaryKey);
        theWorker.addToObjectHash("isScheduleRequest", ersApplication().isScheduleRequest());
        startHttpWorker(this, theWorker);

    }

    private boolean isValidRequest() {

        // Checks run in order, and the first failure shows its message and returns false. A
        // request is refused outright when no regular availability exists.
        if(!isAvailExist){
            ShowErrorMessage(R.string.noAvailMsg);
            return false;
        }

        FNTimestamp startDateTime = getStartDateTime();
        FNTimestamp endDateTime = getEndDateTime();

        // A start date before today, or a start time already passed today, both count as in the
        // past.
        if ((startDate.before(currentDate()) || currentTime().after(startDateTime))) {
            ShowErrorMessage(R.string.tempAvailOffAddInPast);
            return false;
        }
        if (startDate.after(endDate)) {
            ShowErrorMessage(R.string.endDateNotbeforeStartDate);
            return false;
        }
        // With an advance of 2 on the 10th, a start on the 11th is refused with a dialog and the
        // 12th passes.
        if (startDate.before(currentDate().offSetDay(restrictedNoOFdays))) {
            String errorMessage = FNStringUtil.getStringForID(R.string.tempAvalReqValidation, restrictedNoOFdays);
            FNUIUtil.showDialog(errorMessage);
            return false;
        }
        // Time-of-day checks apply only when the request is not all-day.
        if (!isAllDayView) {
            if (endDateTime.before(startDateTime)) {
                ShowErrorMessage(R.string.endTimeNotbeforeStartTime);
                return false;
            }
            if (startDateTime.equals(endDateTime)) {
                ShowErrorMessage(R.string.startTimeNotEqualEndTime);
                return false;
            }
            // Also rejects a start index that is not below the end index, even if the timestamps
            // differ.
            if (selectedStartIndex >= selectedEndIndex) {
                ShowErrorMessage(R.string.startTimeNotEqualEndTime);
                return false;
            }
        }

        if (this.eoEmpAvallist != null) {
            for (EOEmpTempAvail availablity : this.eoEmpAvallist) {
                // When editing, the record itself is skipped by primaryKey, so it does not collide
                // with its own old range.
                if (eoEmpTempAvail != null && (eoEmpTempAvail.primaryKey == availablity.primaryKey)) {
                    continue;
                }
                // Any overlap with another existing record blocks the request.
                if (availablity.isOverlapping(startDateTime, endDateTime)) {
                    ShowErrorMessage(R.string.existingAvailablity);
                    return false;
                }
            }
        }

        return true;

    }

    @Override
    protected boolean isReadOnly() {
        return isManagerAction || isCancelRequest;
    }

    @Override
    protected boolean isPendingFragment() {
        return eoEmpTempAvail != null && eoEmpTempAvail.isPending();
    }

    /**
     * The listener is removed so that setting allDayCheck does not rerun allDayCheckListener and
     * re-set every box. It is restored on both exit paths. The result is ticked only when no day
     * box is unticked.
     */
    private void updateAllDayCheckBox(){
        allDayCheck.setOnCheckedChangeListener(null);
        for (FNCheckBox fnCheckBox : allCheckBoxes) {
            if(!fnCheckBox.isChecked()){
                allDayCheck.setChecked(false);
                allDayCheck.setOnCheckedChangeListener(allDayCheckListener);
                return;
            }
        }
        allDayCheck.setChecked(true);
        allDayCheck.setOnCheckedChangeListener(allDayCheckListener);
    }

    /**
     * Maps a key such as CHECKBOX_3 through AddAllDayEnum to its field. Keys matching no checkbox
     * case return null.
     */
    private FNCheckBox chekboxViewForKey(String key) {

        switch (AddAllDayEnum.fromID(key)) {

            case CHECKBOX_1:
                return checkbox_1;

            case CHECKBOX_2:
                return checkbox_2;

            case CHECKBOX_3:
                return checkbox_3;

            case CHECKBOX_4:
                return checkbox_4;

            case CHECKBOX_5:
                return checkbox_5;

            case CHECKBOX_6:
                return checkbox_6;

            case CHECKBOX_7:
                return checkbox_7;
        }

        return null;
    }
    /**
     * Gives a one-letter label for a display position after rotating it by the week-start offset.
     * For example, offset 1 and position 6 give 7, which wraps to 0, "S". It wraps only once, so
     * sums of 14 or more leave the label empty.
     */
    private String getDayName(int dayIndex){

        String day = "";
        int offSet = dayIndex + ersApplication().weekStartOffset();
        if(offSet >= 7){
            offSet = offSet - 7;
        }

        switch (offSet) {

            case 0:
                day = "S";
                break;

            case 1:
                day = "M";
                break;

            case 2:
                day = "T";
                break;

            case 3:
                day = "W";
                break;

            case 4:
                day = "T";
                break;

            case 5:
                day = "F";
                break;

            case 6:
                day = "S";
                break;
        }

        return day;
    }
    /**
     * Same mapping as chekboxViewForKey, for the label views.
     */
    private FNTextView textViewForKey(String key) {

        switch (AddAllDayEnum.fromID(key)) {

            case TEXTVIEW_1:
                return fnTextView_1;

            case TEXTVIEW_2:
                return fnTextView_2;

            case TEXTVIEW_3:
                return fnTextView_3;

            case TEXTVIEW_4:
                return fnTextView_4;

            case TEXTVIEW_5:
                return fnTextView_5;

            case TEXTVIEW_6:
                return fnTextView_6;

            case TEXTVIEW_7:
                return fnTextView_7;
        }

        return null;
    }
    /**
     * Uses the same rotation as getDayName. The result is the checkbox tag and the mask position
     * for that box.
     */
    private int getDayIndex(int dayIndex){

        int offSet = dayIndex + ersApplication().weekStartOffset();
        if(offSet >= 7){
            offSet = offSet - 7;
        }
        return offSet;
    }

    /**
     * Seven-character day mask rebuilt by onSubmitClick and read by updateRequestWithPageData.
     */
    private StringBuilder dayAvail;
    private void getSelectedDaysAvailability(){

        for (FNCheckBox fnCheckBox : allCheckBoxes){
            // The tags are set in dataToView only when showDaysInTempAval is on, and this method
            // is called only under that same condition.
            int dayIndex = (int)fnCheckBox.getTag();
            dayAvail.setCharAt(dayIndex, fnCheckBox.isChecked() ? '1':'0');
        }

    }
    private void updatePendingAvailabilityView(){

        // A record without a weekDayAvail mask leaves every box as it is.
        if(isEmpty(eoEmpTempAvail) || isEmpty(eoEmpTempAvail.weekDayAvail)){
            return;
        }
        char[] availabilityChar = eoEmpTempAvail.weekDayAvail.toCharArray();
        for (int index = 0; index < availabilityChar.length; index++) {
               char value = availabilityChar[index];
                // Ticks the box whose tag equals the position of each '1'. With offset 0,
                // "0100000" ticks checkbox_2. Ticking fires checkedBoxListener, so all-days
                // follows.
                if(value == '1'){
                    for (FNCheckBox fnCheckBox : allCheckBoxes){
                        int dayIndex = (int)fnCheckBox.getTag();
                        if(dayIndex == index){
                            fnCheckBox.setChecked(true);
                        }
                    }
                }
        }
    }

    /** A week-day label opens the page that applies one time range to several days. */
    @Override
    protected void setClickListeners() {
        super.setClickListeners();
        for (int index = 1; index <= 7; index++) {
            // Copied into a final local so the click lambda keeps this label's own position.
            final int position = index - 1;
            textViewForKey("TEXTVIEW_" + index).setOnClickListener(v -> {
                // Read-only forms ignore label clicks.
                if (isReadOnly()) return;
                // Seven entries with dayIndex 0 to 6 are passed, along with the clicked display
                // position as selectedDay.
                ArrayList<DayAvailbility> days = new ArrayList<>();
                for (int day = 0; day < 7; day++) {
                    DayAvailbility availbility = new DayAvailbility();
                    availbility.dayIndex = day;
                    days.add(availbility);
                }
                android.os.Bundle bundle = new android.os.Bundle();
                bundle.putParcelableArrayList("days", days);
                bundle.putInt("selectedDay", position);
                bundle.putString("headerTxt", FNStringUtil.getStringForID(R.string.temp_availability));
                updateFragment(new AllDayAvailabilityFragment(), bundle);
            });
        }
    }

    /**
     * Holds the days returned by the week-day page until the views are restored, because they
     * cannot be ticked before then.
     */
    private ArrayList<DayAvailbility> pickedDays;

    /** The days the week-day page hands back get ticked once the form is back on screen. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Kept only when the result intent carries the tempDayAvailabilities extra.
        if (data != null && data.hasExtra("tempDayAvailabilities")) pickedDays = data.getParcelableArrayListExtra("tempDayAvailabilities");
    }

    @Override
    public void onViewStateRestored(android.os.Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Nothing is pending when no result arrived.
        if (pickedDays == null) return;
        for (DayAvailbility day : pickedDays) {
            // dayIndex is used as a display position here, so dayIndex 0 ticks checkbox_1. Each
            // tick fires the day listener, keeping all-days in step.
            chekboxViewForKey("CHECKBOX_" + (day.dayIndex + 1)).setChecked(true);
        }
        // Cleared so that a later restore does not tick the same days again.
        pickedDays = null;
    }
}
