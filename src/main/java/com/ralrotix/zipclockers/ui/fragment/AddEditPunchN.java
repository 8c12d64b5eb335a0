/*
 * A screen for adding a new time punch, or editing or approving an existing one, for one employee.
 * It covers start and end times, job position, adjustment reason, tips and rest and meal breaks.
 * getArgs builds a working punch: a clone of the passed punch and its breaks, or a fresh punch
 * dated to a selectable business day. UI listeners change that copy and record break changes in
 * three maps: new, changed and removed. All times are minute counts, where adding 1440 moves a
 * time to the following day relative to the store open time. saveChanges checks every break, sends
 * a manualPunch or updatePunch request and, on success, returns the server's week detail and
 * refreshed punch to the previous screen through an Intent.
 */
package com.ralrotix.zipclockers.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.LongSparseArray;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ralrotix.R;
import com.ralrotix.common.entity.EOTdyAdjReason;
import com.ralrotix.common.entity.EOTdyMain;
import com.ralrotix.foundation.entity.EOEmpMain;
import com.ralrotix.foundation.entity.EOEmpPosition;
import com.ralrotix.foundation.ui.base.ERSFragment;
import com.ralrotix.zipclockers.entity.EOTdyEmpBrkDetail;
import com.ralrotix.zipclockers.entity.EOTdyEmpDetail;
import com.ralrotix.zipclockers.entity.EOTdyEmpPunDetail;
import com.ralrotix.zipclockers.entity.EOTwkEmpDetail;
import com.android.foundation.FNTimestamp;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.httpworker.IHttpCallback;
import com.android.foundation.sorting.FNListSort;
import com.android.foundation.ui.component.FNAlertDialog;
import com.android.foundation.ui.component.FNButton;
import com.android.foundation.ui.component.FNCellNumberField;
import com.android.foundation.ui.component.FNCurrencyField;
import com.android.foundation.ui.component.FNDropDown;
import com.android.foundation.ui.component.FNEditText;
import com.android.foundation.ui.component.FNFontViewField;
import com.android.foundation.ui.component.FNImageView;
import com.android.foundation.ui.component.FNOptionChooser;
import com.android.foundation.ui.component.FNSelectionPopup;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.component.FNTimePicker;
import com.android.foundation.ui.component.FNUserImage;
import com.android.foundation.ui.listener.FNOnClickListener;
import com.android.foundation.ui.model.FNUIEntity;
import com.android.foundation.util.FNObjectUtil;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNTimeUtil;
import com.android.foundation.util.FNUIUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AddEditPunchN extends ERSFragment {

    /**
     * Employee the punch belongs to. Its primaryKey is the request header on add, its empID is
     * always sent, and its position list decides whether tips apply.
     */
    private EOEmpMain eoEmpMain;
    /**
     * Working copy edited by this screen. Start and end are minute counts and may exceed 1440 when
     * they fall on the next day. saveChanges may replace it with the server's version.
     */
    private EOTdyEmpPunDetail punch;

    /**
     * Breaks created on this screen (primaryKey 0), keyed by hashCode because they have no key
     * yet. A break enters this map only once one of its times is set.
     */
    private final SparseArray<EOTdyEmpBrkDetail> insertedObjectHash = new SparseArray<EOTdyEmpBrkDetail>();
    /**
     * Stored breaks the user removed, keyed by primaryKey. Their keys are sent as delBreakPKArray,
     * and they are skipped in validation and in the open-break check.
     */
    private final LongSparseArray<EOTdyEmpBrkDetail> deletedObjectHash = new LongSparseArray<EOTdyEmpBrkDetail>();
    /**
     * Stored breaks whose start or end time changed, keyed by primaryKey. They are sent in
     * breakArray with their own key.
     */
    private final LongSparseArray<EOTdyEmpBrkDetail> updatedObjectHash = new LongSparseArray<EOTdyEmpBrkDetail>();
    /**
     * Business days offered by the date chooser. On the add screen, getArgs removes closed and
     * future days from this list.
     */
    private ArrayList<EOTdyMain> eoTdyMainArray;
    private ArrayList<EOTdyAdjReason> tdyAdjReasonArray;
    /**
     * Business day chosen for a new punch. It feeds punch.busiDate and the chooser's initial
     * index.
     */
    private EOTdyMain selectedDayMain;
    /**
     * Cached reason entries for the selection popup. They are rebuilt only when empty and replaced
     * by the popup's full list after a pick.
     */
    private List<FNUIEntity> tdyAdjReasonList;
    private boolean isPunchApproval;
    private boolean unbalancePunch;
    /**
     * Most recent break row created with an add button. It is tracked even before it has times, so
     * isOpenBreakViewExist can refuse another empty row. Deleting that row clears it.
     */
    private EOTdyEmpBrkDetail lastInsertedBreak;
    private FNImageView imageButton1;
    private FNFontViewField dropDownIcon;
    /**
     * Cached job position entries. They are built lazily in getJobCodeList and replaced after each
     * popup pick.
     */
    private List<FNUIEntity> empJobCodeList;
    /**
     * Week detail returned by a successful save. It is passed back to the caller when the message
     * dialog closes.
     */
    private EOTwkEmpDetail eoTwkEmpDetail;

    //variables
    private View headerContainer;
    private FNUserImage empImg;
    private FNImageView minorImage, sharedEmployee;
    private FNTextView empName;
    private FNCurrencyField cashTipView;
    private FNCurrencyField creditTipView;
    private FNDropDown empJobCodes;
    private FNEditText notesEditText;
    private LinearLayout restBreakLayout;
    private LinearLayout mealBreakLayout;
    private FNTextView punchHours;
    private FNTimePicker startTimeView, endTimeView;
    private LinearLayout tipLayout;
    private FNFontViewField addRestBreak;
    private FNFontViewField addMealBreak;
    private FNDropDown reasonViewDropDown;
    private FNCellNumberField ContactPerson;
    private FNImageView callLayout;
    private LinearLayout selctreasonlayout;
    private FNTextView selectReason;
    private FNTextView dateView;
    private FNButton saveBtn, deleteBtn;
    private FNImageView clockInViaMobImage, clockOutViaMobImage;
    private FNFontViewField prevDateIcon, nextDateIcon;
    private FNFontViewField nextIcon;
    private View prevDateIconDevidor, nextDateIconDevidor;
    private FNTextView jobCodeDesc;
    private View rowContainerView;
    private LinearLayout footerLayout;

    /**
     * Changing the day re-dates the punch and every new or changed break. The header label is
     * updated so the shown date matches what saveChanges sends as busiDate.
     */
    private final FNOptionChooser.OnItemSelectionChangeListener dateSelectorListener = (index, object, dialog) -> {
        selectedDayMain = ((EOTdyMain) object);
        punch.setBusiDate(selectedDayMain.busiDate);
        updateBusiDateOfInsertedBrks(selectedDayMain.busiDate);
        dateView.setText(selectedDayMain.fnBusiDate().toHeaderFormat());
    };

    @Override
    protected void getArgs() {
        // Reads all inputs before any view exists. Later steps rely on punch, selectedDayMain and
        // the reason list set here.
        eoEmpMain = getParcelable("eoEmpMain");
        eoTdyMainArray = getParcelableArrayList("eoTdyMainArray");
        tdyAdjReasonArray = getParcelableArrayList("tdyAdjReasonArray");
        isPunchApproval = getArgsBoolean("punchApprove", false);
        unbalancePunch = getArgsBoolean("unbalacePunch", false);

        // On the edit screen this is the punch being changed. The caller's object is never edited
        // directly; only the clone built below is.
        EOTdyEmpPunDetail eoTdyEmpPunDetail = getParcelable("eoTdyEmpPunDetail");

        //deep copy of object
        if (eoTdyEmpPunDetail != null) {

            try {
                punch = (EOTdyEmpPunDetail) eoTdyEmpPunDetail.clone();
                // The clone gets its own break list, and each break is cloned into it. Edits to
                // break times then stay local until a save succeeds.
                punch.setEoTdyEmpBrkDetailArray(new ArrayList<EOTdyEmpBrkDetail>());
                for (EOTdyEmpBrkDetail tdyEmpBrkDetail : eoTdyEmpPunDetail.getEoTdyEmpBrkDetailArray()) {
                    punch.getEoTdyEmpBrkDetailArray().add((EOTdyEmpBrkDetail) tdyEmpBrkDetail.clone());
                }
            } catch (CloneNotSupportedException ce) {
                // If cloning fails the error is only printed and punch stays unset, so any later
                // use of punch on the edit screen would fail.
                ce.printStackTrace();
            }
        }

        // The add screen always starts from an empty punch, even if a punch argument was also
        // passed.
        if (isAddPunchScreen()) {
            punch = new EOTdyEmpPunDetail();
            if (!isEmpty(eoTdyMainArray)) {

                for (Iterator<EOTdyMain> iterator = eoTdyMainArray.iterator(); iterator.hasNext(); ) {
                    EOTdyMain eoTdyMain = iterator.next();
                    // Closed days and days after today cannot take a new punch. They are removed
                    // in place from the list, and the list is also used by the date chooser.
                    if (eoTdyMain.isClosedDay || eoTdyMain.fnBusiDate().after(currentDate())) {
                        iterator.remove();
                    } else if (eoTdyMain.fnBusiDate().equals(currentDate())) {
                        selectedDayMain = eoTdyMain;
                    }
                }
                // If today is not among the remaining days, the earliest remaining entry is
                // selected. If none remain, the punch keeps no business date.
                if (selectedDayMain == null && !eoTdyMainArray.isEmpty()) {
                    selectedDayMain = eoTdyMainArray.get(0);
                }
                if (selectedDayMain != null) {
                    punch.busiDate = selectedDayMain.busiDate;
                }

            }
        }
    }

    @Override
    protected int fragmentLayout() {
        return R.layout.add_edit_punch;
    }

    @Override
    protected void loadView() {
        // Looks up every view the other steps use. The start and end pickers are found inside the
        // punchTime container rather than on the root view.
        headerContainer = findViewById(R.id.headerContainer);
        nextIcon = (FNFontViewField) findViewById(R.id.nextIcon);
        empImg = (FNUserImage) findViewById(R.id.employeeImg);
        empName = (FNTextView) findViewById(R.id.ContactPersonName);
        jobCodeDesc = (FNTextView) findViewById(R.id.infoView1);
        cashTipView = (FNCurrencyField) findViewById(R.id.cashTipView);
        creditTipView = (FNCurrencyField) findViewById(R.id.creditTipView);
        empJobCodes = (FNDropDown) findViewById(R.id.empjobcodes);
        addRestBreak = (FNFontViewField) findViewById(R.id.restaddBreak);
        addMealBreak = (FNFontViewField) findViewById(R.id.addmealBreak);
        reasonViewDropDown = (FNDropDown) findViewById(R.id.reasonviewdropdown);
        View timePicker = findViewById(R.id.punchTime);
        notesEditText = (FNEditText) findViewById(R.id.notesEditText);

        restBreakLayout = (LinearLayout) findViewById(R.id.restbreakList);
        mealBreakLayout = (LinearLayout) findViewById(R.id.mealbreakList);
        punchHours = (FNTextView) findViewById(R.id.totalHours);

        startTimeView = (FNTimePicker) timePicker.findViewById(R.id.startTimePicker);
        endTimeView = (FNTimePicker) timePicker.findViewById(R.id.endTimePicker);
        tipLayout = (LinearLayout) findViewById(R.id.tipLayout);
        selectReason = (FNTextView) findViewById(R.id.selectreason);
        dateView = (FNTextView) findViewById(R.id.dateView);
        saveBtn = (FNButton) findViewById(R.id.submitButton);
        deleteBtn = (FNButton) findViewById(R.id.cancelButton);
        clockInViaMobImage = (FNImageView) findViewById(R.id.clockInViaMobImage);
        clockOutViaMobImage = (FNImageView) findViewById(R.id.clockOutViaMobImage);
        rowContainerView = findViewById(R.id.rowContainerView);
        ContactPerson = (FNCellNumberField) findViewById(R.id.ContactPerson);
        callLayout = (FNImageView) findViewById(R.id.callLayout);

        selctreasonlayout = (LinearLayout) findViewById(R.id.selctreasonlayout);

        imageButton1 = (FNImageView) findViewById(R.id.imageButton1);
        dropDownIcon = (FNFontViewField) findViewById(R.id.dropDownIcon);
        prevDateIcon = (FNFontViewField) findViewById(R.id.prevDateIcon);
        nextDateIcon = (FNFontViewField) findViewById(R.id.nextDateIcon);


        prevDateIconDevidor = findViewById(R.id.prevDateIconDevidor);
        nextDateIconDevidor = findViewById(R.id.nextDateIconDevidor);

        footerLayout = (LinearLayout) findViewById(R.id.footerLayout);

        minorImage = (FNImageView) mView.findViewById(R.id.minorEmpImage);
        sharedEmployee = (FNImageView) mView.findViewById(R.id.sharedEmployee);

        // Only the add screen lets the user tap the date row to pick another day. The label uses
        // the day chosen in getArgs.
        if (isAddPunchScreen()) {
            findViewById(R.id.dateComp).setOnClickListener(this);
            if (selectedDayMain != null) {
                dateView.setText(selectedDayMain.fnBusiDate().toHeaderFormat());
            }
        }

        // Gives three section headers a gray background, using five density pixels as the corner
        // value.
        int i = getDimensionInt(R.dimen._5dp);
        FNUIUtil.setBackgroundRect(findViewById(R.id.punchDetailHeader), R.color.header_gray, i);
        FNUIUtil.setBackgroundRect(findViewById(R.id.jobCodeLbl), R.color.header_gray, i);
        FNUIUtil.setBackgroundRect(findViewById(R.id.selectreason), R.color.header_gray, i);

    }


    @Override
    protected void setClickListeners() {

        // Listeners are attached only when editing is allowed. Otherwise the time pickers and
        // notes are disabled, and save, delete, job code and reason do nothing on tap.
        if (isAddEditAllowed()) {
            empJobCodes.setOnClickListener(this);
            saveBtn.setOnClickListener(this);
            deleteBtn.setOnClickListener(this);
            reasonViewDropDown.setOnClickListener(this);
            startTimeView.setClickEnable(true);
            startTimeView.setOnTimeSetListener(this::onPunchStartTimeChange);
            // The end time can be picked only after a start time exists. Until then the picker
            // shows the clockNotBlank message; onPunchStartTimeChange enables it once a start is
            // set.
            endTimeView.setClickEnable(punch.getStartTime() != null, FNStringUtil.getStringForID(R.string.clockNotBlank));
            endTimeView.setOnTimeSetListener(this::onPunchEndTimeChange);
            notesEditText.setEnabled(true);
        } else {
            startTimeView.setClickEnable(false);
            endTimeView.setClickEnable(false);
            notesEditText.setEnabled(false);
        }
    }

    @Override
    protected void setAccessibility() {

        // Header, navigation arrows, contact and call views from the shared layout never apply to
        // this screen.
        headerContainer.setVisibility(View.GONE);
        nextIcon.setVisibility(View.GONE);
        rowContainerView.setVisibility(View.GONE);
        ContactPerson.setVisibility(View.GONE);
        callLayout.setVisibility(View.GONE);
        jobCodeDesc.setVisibility(View.GONE);

        selctreasonlayout.setVisibility(isReasonVisible() ? View.VISIBLE : View.GONE);
        tipLayout.setVisibility(isTipApplicable() ? View.VISIBLE : View.GONE);
        addRestBreak.setVisibility(canAddRestBreak() ? View.VISIBLE : View.GONE);
        addMealBreak.setVisibility(canAddMealBreak() ? View.VISIBLE : View.GONE);

        // The calendar and dropdown icons for choosing a day appear only when adding, matching the
        // date row listener in loadView.
        imageButton1.setVisibility(isAddPunchScreen() ? View.VISIBLE : View.GONE);
        dropDownIcon.setVisibility(isAddPunchScreen() ? View.VISIBLE : View.GONE);

        prevDateIcon.setVisibility(View.GONE);
        prevDateIconDevidor.setVisibility(View.GONE);
        nextDateIconDevidor.setVisibility(View.GONE);
        nextDateIcon.setVisibility(View.GONE);
        deleteBtn.setVisibility(isDeleteBtnVisible() ? View.VISIBLE : View.GONE);

        boolean isAddEditAllowed = isAddEditAllowed();
        footerLayout.setVisibility(isAddEditAllowed ? View.VISIBLE : View.GONE);
        reasonViewDropDown.setEnabled(isAddEditAllowed);
        cashTipView.setEnabled(isAddEditAllowed);
        creditTipView.setEnabled(isAddEditAllowed);
        // A job position cannot be changed on an unbalanced punch, even when editing is otherwise
        // allowed.
        empJobCodes.setEnabled(isAddEditAllowed && !unbalancePunch);
        // The add-break buttons follow canAddRestBreak and canAddMealBreak, which include
        // isAddEditAllowed.
        addRestBreak.setVisibility(canAddRestBreak() ? View.VISIBLE : View.GONE);
        // Passing null removes any click handling, so the hidden add-break buttons cannot react
        // when editing is not allowed.
        addRestBreak.setOnClickListener(isAddEditAllowed ? this : null);
        addMealBreak.setVisibility(canAddMealBreak() ? View.VISIBLE : View.GONE);
        addMealBreak.setOnClickListener(isAddEditAllowed ? this : null);
        reasonViewDropDown.setEnabled(isAddEditAllowed);
        // Shows the mobile markers for clock-in and clock-out only where the punch records them.
        clockInViaMobImage.setVisibility(punch.isClockInViaMob ? View.VISIBLE : View.GONE);
        clockOutViaMobImage.setVisibility(punch.isClockOutViaMob ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void dataToView() {

        // Employee photo, name, minor or youth badge and shared marker are filled only when an
        // employee was passed.
        if (eoEmpMain != null) {
            empImg.setURL(eoEmpMain.objUrl, eoEmpMain.getTitle());
            empName.setText(eoEmpMain.getTitle());
            if (eoEmpMain.isMinor || eoEmpMain.isYouth) {
                minorImage.setVisibility(View.VISIBLE);
                // A youth badge replaces the minor badge when showYouthIcon is true.
                minorImage.setImageDrawable(FNUIUtil.getDrawable(eoEmpMain.showYouthIcon() ? R.drawable.youth : R.drawable.minor));
            } else {
                minorImage.setVisibility(View.GONE);
            }
            sharedEmployee.setVisibility(eoEmpMain.isShared ? View.VISIBLE : View.GONE);
            jobCodeDesc.setText(eoEmpMain.jobCodeDescription);
        }
        // The same button saves an edit or, in approval mode, authorizes it. execute builds a
        // matching confirmation text.
        saveBtn.setText(isPunchApproval ? R.string.authorize : R.string.save);
        deleteBtn.setText(R.string.Delete);

        setHint(endTimeView);
        setHint(startTimeView);
        selectReason.setText(R.string.reason);
        empJobCodes.setHint(R.string.selectEmployeejobPosition);
        // The break lists are cleared first, so refilling them below does not duplicate rows.
        restBreakLayout.removeAllViews();
        mealBreakLayout.removeAllViews();
        cashTipView.setValue(punch.cashTips, false);
        creditTipView.setValue(punch.ccTips, false);

        // A reason already stored on the punch is preselected. It is not set as the dropdown's
        // tag, which saveChanges reads.
        EOTdyAdjReason eoTdyAdjReason = punch.getEOTdyAdjReason();
        if (!isEmpty(eoTdyAdjReason)) {
            reasonViewDropDown.setSelectedObject(eoTdyAdjReason, eoTdyAdjReason.textDescription);
        }
        reasonViewDropDown.setHint(R.string.select_reason);
        empJobCodes.setHint(R.string.selectEmployeejobPosition);
        // Only an existing punch has times, notes, a job position and breaks to show. The add
        // screen starts with these blank.
        if (!isAddPunchScreen() && punch != null) {
            dateView.setText(punch.fnBusiDate().toHeaderFormat());
            startTimeView.setTime(punch.getStartTime());
            endTimeView.setTime(punch.getEndTime(), true);
            // Marks the end picker as next day when the end falls after the store-open rollover
            // relative to the start, per isOpenDayViewVisible.
            if (isOpenDayViewVisible(punch.getStartTime(), punch.getEndTime())) {
                endTimeView.showOneDayView();
            }
            notesEditText.setText(punch.punchNote);
            empJobCodes.setSelectedObject(punch.getPunchJobPosition(), punch.eoEmpMain_jobCodeDescription);
            // The job position of an existing punch is locked after it is shown.
            empJobCodes.setEnabled(false);
            populateBreaks();
            setTotalHrs();
        }
        // Tip visibility depends on the job position selected above, so it is decided again after
        // that selection.
        tipLayout.setVisibility(isTipApplicable() ? View.VISIBLE : View.GONE);
    }

    /**
     * Adds one row per break in sorted order. Each row goes to the meal list when isMealBreak is
     * true, otherwise to the rest list.
     */
    private void populateBreaks() {
        for (EOTdyEmpBrkDetail breakDetail : punch.sortedBreakArray()) {
            addBreakToView(breakDetail.getStartTime(), breakDetail.getEndTime(), breakDetail, breakDetail.isMealBreak() ? mealBreakLayout : restBreakLayout);
        }
    }

    @Override
    public void execute(View view) {
        int id = view.getId();
        if (id == R.id.restaddBreak || id == R.id.addmealBreak) {
            // Only one break without both times may exist at a time, so the user must finish or
            // delete it first.
            if (isOpenBreakViewExist()) {
                FNUIUtil.showToast(R.string.openBreakExist);
                return;
            }
            // Break times are placed relative to the punch start, so a punch start is needed
            // first.
            if (punch.getStartTime() == null) {
                FNUIUtil.showToast(R.string.clockNotBlank);
                return;
            }

            lastInsertedBreak = new EOTdyEmpBrkDetail();
            // Rest breaks are created with type 1 and meal breaks with type 0. This type is sent
            // as breakType when saving.
            lastInsertedBreak.breakType = view.getId() == R.id.restaddBreak ? 1 : 0;
            addBreakToView(null, null, lastInsertedBreak, view.getId() == R.id.restaddBreak ? restBreakLayout : mealBreakLayout);

        } else if (id == R.id.submitButton) {
            if (!isValidData()) return;
            // Editing an existing punch asks for confirmation first, with a message built from the
            // save or approve wording. A new punch is saved at once.
            if (!isAddPunchScreen()) {
                String msg = FNStringUtil.getStringForID(R.string.doYouWant) + " " + FNStringUtil.getStringForID(isPunchApproval ? R.string.approve : R.string.save_txt) + " " + FNStringUtil.getStringForID(R.string.punch);
                new FNAlertDialog(FNAlertDialog.FNAlertDialogType.confirmation) {
                    @Override
                    public void onConfirmation() {
                        saveChanges();
                    }
                }.show(msg);
            } else {
                saveChanges();
            }

        } else if (id == R.id.dateComp) {
            showDatePicker();

        } else if (id == R.id.cancelButton) {
            // Delete goes through the punch's own action. isConfirmationAction makes the base
            // listener ask before it runs.
            punch.actionOnPunch(this, false, view);

        } else if (id == R.id.empjobcodes) {
            showEmpPosition();

        } else if (id == R.id.reasonviewdropdown) {
            selectReason();
        }
    }

    private boolean isValidData() {

        // Checks run in a fixed order and stop at the first failure: job position, reason when
        // shown, start present, start not in the future, end not in the future.
        if (empJobCodes.getSelectedObject() == null) {
            showErrorIndicator(R.string.jobPositionSelection);
            return false;
        }
        if (isReasonVisible() && reasonViewDropDown.getSelectedObject() == null) {
            showErrorIndicator(isAddPunchScreen() ? R.string.reasonSelection : R.string.reasonSelectionUpdate);
            return false;
        }
        if (punch.getStartTime() == null) {
            showErrorIndicator(R.string.clockNotBlank);
            return false;
        }

        // startDateTime combines the business date and the minute offset, so a start past midnight
        // on the next day is compared correctly with the current time.
        if (punch.getStartTime() != null && punch.startDateTime().after(currentTime())) {
            showErrorIndicator(R.string.punchStartgreterCurrent);
            return false;
        }
        if (punch.getEndTime() != null && punch.endDateTime().after(currentTime())) {
            showErrorIndicator(R.string.punchEndgreterCurrent);
            return false;
        }
        return true;
    }

    private void showDatePicker() {
        // Opens the chooser on the currently selected day. indexOf returns -1 if no day was
        // selected.
        showOptionChooser(eoTdyMainArray, dateSelectorListener,
                FNStringUtil.getStringForID(R.string.selectDate), eoTdyMainArray.indexOf(selectedDayMain));
    }

    private void updateBusiDateOfInsertedBrks(String busiDate) {

        // Only new and changed breaks are re-dated. Stored breaks that were not touched keep their
        // date.
        for (int i = 0; i < FNObjectUtil.size(insertedObjectHash); i++) {
            insertedObjectHash.valueAt(i).setBusiDate(busiDate);
        }
        for (int i = 0; i < updatedObjectHash.size(); i++) {
            updatedObjectHash.valueAt(i).setBusiDate(busiDate);
        }
    }

    private void setHint(FNTimePicker timePicker) {
        timePicker.setHint("HH:MM a");
    }

    private void onPunchStartTimeChange(int time) {

        // Times before the store open time belong to the next business day.
        if (time < ersApplication().storeOpenIndex() * 15) {
            time += 1440;
        }

        // When the stored end lies on the next day, it is pulled back to the same day if that
        // still falls after the new start. For example, an end of 1800 with a new start of 300
        // becomes 360.
        if (punch.getEndTime() != null && punch.getEndTime() >= 1440) { // if punch next day
            int etime = (punch.getEndTime() - 1440);

            if (etime > time) {
                punch.setEndTime(etime);
            }
        }
        // With a start of 600 and an existing end of 480, 480 lies after the open time and before
        // the start, so it is marked next day and moved to 1920.
        if (punch.getEndTime() != null && isOpenDayViewVisible(time, punch.getEndTime() % 1440)) {
            endTimeView.showOneDayView();
            if (punch.getEndTime() <= time) {
                punch.setEndTime(punch.getEndTime() + 1440);
            }
        } else {
            endTimeView.hideOneDayView();
        }
        punch.setStartTime(time);

        setTotalHrs();
        invalidateBreakView(restBreakLayout);
        invalidateBreakView(mealBreakLayout);
        // Once a start exists the end picker accepts taps, clearing the message set in
        // setClickListeners.
        endTimeView.setClickEnable(true, null);
    }

    private void onPunchEndTimeChange(int time) {
        // An end without a start is ignored. The end picker stays locked until a start is set.
        if (punch.getStartTime() == null) return;

        // The start picker is disabled while the end is applied and enabled again at the end of
        // this method.
        startTimeView.setEnabled(false);

        if (isOpenDayViewVisible(punch.getStartTime(), time)) {
            // Times before the store open time belong to the next business day.
            if (time < ersApplication().storeOpenIndex() * 15) {
                time += 1440;
            }
            endTimeView.showOneDayView();
        } else {
            endTimeView.hideOneDayView();
        }

        // An end not after the start always moves to the next day. With a start of 600, a pick of
        // 480 becomes 1920, and a pick of 120 (already 1560) stays 1560.
        time = (punch.getStartTime() >= time) ? time + 1440 : time;
        punch.setEndTime(time);
        setTotalHrs();
        startTimeView.setEnabled(true);
    }

    private void selectReason() {
        FNSelectionPopup tdyAdjReasonSelectionPopup = new FNSelectionPopup(getActivity(), getTdyAdjReasonList(), true) {
            @Override
            public void onDismiss(List<FNUIEntity> checkedItems, List<FNUIEntity> uncheckedItems, List<FNUIEntity> allEntity) {
                // Closing without a choice keeps the current reason.
                if (isEmpty(checkedItems)) return;
                tdyAdjReasonList = allEntity;
                EOTdyAdjReason tdyAdjReason = (EOTdyAdjReason) checkedItems.get(0).tag;
                reasonViewDropDown.setSelectedObject(tdyAdjReason, tdyAdjReason.textDescription);
                // The tag is what saveChanges sends as fkLkTdyAdjReasonId, so only a reason picked
                // here is sent with the request.
                reasonViewDropDown.setTag(tdyAdjReason);
            }
        };
        tdyAdjReasonSelectionPopup.setHeaderTitle(FNStringUtil.getStringForID(R.string.selectEmployeepunchreason));
        tdyAdjReasonSelectionPopup.show();
    }

    private void showEmpPosition() {
        FNSelectionPopup selectionPopup = new FNSelectionPopup(getActivity(), getJobCodeList(), true) {
            @Override
            public void onDismiss(List<FNUIEntity> checkedItems, List<FNUIEntity> uncheckedItems, List<FNUIEntity> allEntity) {
                if (isEmpty(checkedItems)) return;
                empJobCodeList = allEntity;
                FNUIEntity jobEntity = checkedItems.get(0);
                EOEmpPosition empjobCode = (EOEmpPosition) jobEntity.tag;
                empJobCodes.setSelectedObject(empjobCode, jobEntity.getDetail1());
                // Tips depend on whether the chosen position is tipped, so the tip section is
                // shown or hidden again after each pick.
                showHideTipToEmployee();
            }
        };
        selectionPopup.setHeaderTitle(FNStringUtil.getStringForID(R.string.selectEmployeejobPosition));
        selectionPopup.show();
    }

    /**
     * Rows keep their break object as the view tag. After the punch start changes, each row's
     * next-day markers are recomputed against the new start.
     */
    private void invalidateBreakView(LinearLayout breakLayout) {
        for (int i = 0; i < breakLayout.getChildCount(); i++) {
            LinearLayout breakLayout2 = (LinearLayout) breakLayout.getChildAt(i);
            EOTdyEmpBrkDetail tdyEmpBrkDetail = (EOTdyEmpBrkDetail) breakLayout2.getTag();
            if (isOpenDayViewVisible(punch.getStartTime(), tdyEmpBrkDetail.getStartTime())) {
                ((FNTimePicker) breakLayout2.findViewById(R.id.startTimePicker)).showOneDayView();
            } else {
                ((FNTimePicker) breakLayout2.findViewById(R.id.startTimePicker)).hideOneDayView();
            }
            if (isOpenDayViewVisible(punch.getStartTime(), tdyEmpBrkDetail.getEndTime())) {
                ((FNTimePicker) breakLayout2.findViewById(R.id.endTimePicker)).showOneDayView();
            } else {
                ((FNTimePicker) breakLayout2.findViewById(R.id.endTimePicker)).hideOneDayView();
            }
        }
    }

    /**
     * Shown hours are the punch minutes, minus new break minutes, plus minutes of deleted breaks,
     * never below 0. For example, 480 - 30 + 15 = 465.
     */
    private void setTotalHrs() {
        int addedBreakMnts = 0;
        if (FNObjectUtil.isNonEmpty(insertedObjectHash)) {
            for (int i = 0; i < FNObjectUtil.size(insertedObjectHash); i++) {
                addedBreakMnts += insertedObjectHash.valueAt(i).ttlMnts();
            }
        }
        int deletedBreakMnts = 0;
        for (int i = 0; i < deletedObjectHash.size(); i++) {
            deletedBreakMnts += deletedObjectHash.valueAt(i).ttlMnts();
        }
        long ttlMnts = punch.ttlMnts() - addedBreakMnts + deletedBreakMnts;
        ttlMnts = ttlMnts < 0 ? 0 : ttlMnts;

        punchHours.setText(FNTimeUtil.getDurationString(ttlMnts) + " " + FNStringUtil.getStringForID(R.string.hours));
    }

    // Whether the end time falls on the day after the start time, relative to the store open time.
    private boolean isOpenDayViewVisible(Integer startTime, Integer endTime) {
        // Missing times and an end of -1 never count as next day. The result only controls the
        // next-day marker on the pickers.
        if (startTime == null || endTime == null) return false;
        if (endTime == -1) return false;
        boolean isVisible = false;
        // Times before the store open time belong to the next business day.
        int storeOpenTime = getStoreOpenIndex() * 15;
        // With an open time of 360 and a start of 600: an end of 500 gives true (after opening but
        // not after the start); an end of 300 becomes 1740, beyond the start, so it gives false.
        int endTimeMnt = endTime < storeOpenTime ? endTime + 1440 : endTime;
        if (startTime >= storeOpenTime) {
            if (endTimeMnt >= storeOpenTime && endTimeMnt <= startTime) isVisible = true;
        } else {
            if (endTimeMnt >= storeOpenTime || endTimeMnt <= startTime) isVisible = true;
        }
        return isVisible;
    }

    private List<FNUIEntity> getJobCodeList() {
        // Built once from the employee's positions, passing the punch's current position. The
        // popup's own list replaces it later.
        if (isEmpty(empJobCodeList)) {
            empJobCodeList = eoEmpMain.getEmployeeJobCodeList(punch != null ? punch.getPunchJobPosition() : null);
        }
        return empJobCodeList;
    }

    private List<FNUIEntity> getTdyAdjReasonList() {
        if (isEmpty(tdyAdjReasonList)) {
            tdyAdjReasonList = new ArrayList<FNUIEntity>();

            // Each reason becomes a popup entry. It is marked checked when its primaryKey matches
            // the reason now in the dropdown.
            for (EOTdyAdjReason eoTdyAdjReason : getReason()) {
                FNUIEntity tdyAdjReasonEntity = new FNUIEntity();
                tdyAdjReasonEntity.tag = eoTdyAdjReason;
                tdyAdjReasonEntity.setDetail1(eoTdyAdjReason.textDescription);
                tdyAdjReasonEntity.setPrimaryKey(eoTdyAdjReason.primaryKey);
                tdyAdjReasonEntity.setChecked(!isEmpty(reasonViewDropDown.getSelectedObject()) && ((EOTdyAdjReason) reasonViewDropDown.getSelectedObject()).primaryKey == eoTdyAdjReason.primaryKey);
                tdyAdjReasonList.add(tdyAdjReasonEntity);
            }
            // Sorted by the isChecked field and then by the description text.
            FNListSort.sort(tdyAdjReasonList, "isChecked", "detail1");
        }
        return tdyAdjReasonList;
    }

    /**
     * True if any break still lacks a start or an end. The check covers the last added row,
     * changed breaks, new breaks and stored breaks not marked for deletion.
     */
    private boolean isOpenBreakViewExist() {
        if (lastInsertedBreak != null && (lastInsertedBreak.getStartTime() == null || lastInsertedBreak.getEndTime() == null))
            return true;
        for (int i = 0; i < updatedObjectHash.size(); i++) {
            EOTdyEmpBrkDetail eoTdyEmpBrkDetail = updatedObjectHash.valueAt(i);
            if (eoTdyEmpBrkDetail.getStartTime() == null || eoTdyEmpBrkDetail.getEndTime() == null)
                return true;
        }
        for (int i = 0; i < FNObjectUtil.size(insertedObjectHash); i++) {
            EOTdyEmpBrkDetail eoTdyEmpBrkDetail = insertedObjectHash.valueAt(i);
            if (eoTdyEmpBrkDetail.getStartTime() == null || eoTdyEmpBrkDetail.getEndTime() == null)
                return true;
        }

        for (EOTdyEmpBrkDetail eoTdyEmpBrkDetail : punch.sortedBreakArray()) {
            if (deletedObjectHash.get(eoTdyEmpBrkDetail.primaryKey) != null) continue;

            if (eoTdyEmpBrkDetail.getStartTime() == null || eoTdyEmpBrkDetail.getEndTime() == null)
                return true;
        }
        return false;
    }

    /**
     * Inflates a break row into the given list and stores the break as the row's tag. It wires the
     * start, end and delete handlers when editing is allowed, and shows any given times.
     */
    private void addBreakToView(Integer startTime, Integer endTime, final EOTdyEmpBrkDetail tdyEmpBrkDetail, final LinearLayout breaklayout) {
        if (tdyEmpBrkDetail == null) {
            return;
        }

        final View timePicker1 = LayoutInflater.from(getActivity()).inflate(R.layout.fn_time_row, breaklayout, false);
        timePicker1.setTag(tdyEmpBrkDetail);
        // Breaks without a key take the punch's business date so their date-time values line up
        // with the punch.
        if (tdyEmpBrkDetail.primaryKey == 0)
            tdyEmpBrkDetail.busiDate = punch.busiDate;

        final FNTimePicker busyStartdate = (FNTimePicker) timePicker1.findViewById(R.id.startTimePicker);
        setHint(busyStartdate);
        final FNTimePicker empTimePicker1 = (FNTimePicker) timePicker1.findViewById(R.id.endTimePicker);
        setHint(empTimePicker1);
        if (isAddEditAllowed()) {
            busyStartdate.setClickEnable(true);
            busyStartdate.setOnTimeSetListener(time -> {
                // Times before the store open time belong to the next business day.
                if (time < ersApplication().storeOpenIndex() * 15) {
                    time += 1440;
                }
                if (time < punch.getStartTime()) {
                    time = (time + 1440);
                    busyStartdate.showOneDayView();
                } else {
                    busyStartdate.hideOneDayView();
                }

                // If the current end is no longer after the new start, it moves a day ahead. An
                // end already past the next day's open time is only marked.
                if (tdyEmpBrkDetail.getEndTime() != null && (tdyEmpBrkDetail.getEndTime() <= time || tdyEmpBrkDetail.getEndTime() >= (ersApplication().storeOpenIndex() * 15 + 1440))) {
                    empTimePicker1.showOneDayView();
                    if (tdyEmpBrkDetail.getEndTime() <= time)
                        tdyEmpBrkDetail.setEndTime(tdyEmpBrkDetail.getEndTime() + 1440);
                } else {
                    empTimePicker1.hideOneDayView();
                }


                tdyEmpBrkDetail.setStartTime(time);
                // The first time set on a new break registers it in insertedObjectHash. A stored
                // break goes to updatedObjectHash.
                if (tdyEmpBrkDetail.primaryKey == 0)
                    insertedObjectHash.put(tdyEmpBrkDetail.hashCode(), tdyEmpBrkDetail);
                else
                    updatedObjectHash.put(tdyEmpBrkDetail.primaryKey, tdyEmpBrkDetail);

                setTotalHrs();
                empTimePicker1.setClickEnable(true, null);
            });

            // The end picker stays locked until the break has a start.
            empTimePicker1.setClickEnable(tdyEmpBrkDetail.getStartTime() != null, FNStringUtil.getStringForID(R.string.breakNotBlank));
            empTimePicker1.setOnTimeSetListener(time -> {

                if (tdyEmpBrkDetail.getStartTime() == null) {
                    return;
                }

                // Times before the store open time belong to the next business day.
                if (time < ersApplication().storeOpenIndex() * 15) {
                    time += 1440;
                }
                // An end not after the break start moves a day ahead. If still short, it adds
                // start/1440 whole days: start 2900 with pick 400 gives 1840, then 1840 + 2880 =
                // 4720.
                if (tdyEmpBrkDetail.getStartTime() >= time) {
                    empTimePicker1.showOneDayView();
                    time += 1440;
                    if (tdyEmpBrkDetail.getStartTime() > time) {
                        time += (tdyEmpBrkDetail.getStartTime() / 1440) * 1440;
                    }
                } else {
                    empTimePicker1.hideOneDayView();
                }

                tdyEmpBrkDetail.setEndTime(time);
                if (tdyEmpBrkDetail.primaryKey == 0)
                    insertedObjectHash.put(tdyEmpBrkDetail.hashCode(), tdyEmpBrkDetail);
                else
                    updatedObjectHash.put(tdyEmpBrkDetail.primaryKey, tdyEmpBrkDetail);
                setTotalHrs();
            });

        } else {
            empTimePicker1.setClickEnable(false);
            busyStartdate.setClickEnable(false);
        }

        // Existing times are shown with the next-day marker decided relative to the punch start.
        if (startTime != null)
            busyStartdate.setTime(startTime, isOpenDayViewVisible(punch.getStartTime(), startTime));
        if (endTime != null) {
            empTimePicker1.setTime(endTime, isOpenDayViewVisible(punch.getStartTime(), endTime));
        }

        final FNFontViewField deleteIcon = (FNFontViewField) timePicker1.findViewById(R.id.actionBttn1);
        if (isAddEditAllowed()) {
            deleteIcon.setVisibility(View.VISIBLE);
            deleteIcon.setOnClickListener(new FNOnClickListener() {
                @Override
                public String confirmationMessage(View view) {
                    return FNStringUtil.getStringForID(R.string.sureToDelete);
                }

                @Override
                public void execute(View view) {
                    // The row is removed from the list it was added to, found by comparing the
                    // captured layout.
                    if (breaklayout == restBreakLayout) {
                        restBreakLayout.removeView(timePicker1);
                    } else {
                        mealBreakLayout.removeView(timePicker1);
                    }

                    // Clearing the tracked last row lets a new break be added after the open one
                    // is deleted.
                    if (lastInsertedBreak != null && tdyEmpBrkDetail.hashCode() == lastInsertedBreak.hashCode()) {
                        lastInsertedBreak = null;
                    }
                    // A changed stored break moves from the updated map to the deleted map. An
                    // unsaved new break is just dropped. An untouched stored break goes straight
                    // to the deleted map.
                    if (tdyEmpBrkDetail.primaryKey > 0 && updatedObjectHash.get(tdyEmpBrkDetail.primaryKey) != null) {
                        updatedObjectHash.remove(tdyEmpBrkDetail.primaryKey);
                        deletedObjectHash.put(tdyEmpBrkDetail.primaryKey, tdyEmpBrkDetail);

                    } else if (tdyEmpBrkDetail.primaryKey == 0 && insertedObjectHash.get(tdyEmpBrkDetail.hashCode()) != null) {
                        insertedObjectHash.remove(tdyEmpBrkDetail.hashCode());
                    } else if (tdyEmpBrkDetail.primaryKey > 0) {
                        deletedObjectHash.put(tdyEmpBrkDetail.primaryKey, tdyEmpBrkDetail);
                    }

                    setTotalHrs();
                }

                @Override
                public boolean isConfirmationAction(View view) {
                    return true;
                }
            });
        } else {
            deleteIcon.setVisibility(View.GONE);
        }

        // Rows are appended, so new breaks appear after those from populateBreaks.
        if (breaklayout == restBreakLayout) {
            restBreakLayout.addView(timePicker1);
        } else {
            mealBreakLayout.addView(timePicker1);
        }
    }

    @Override
    public void saveChanges() {

        Integer ivalid;

        // New and changed breaks are checked first, against the punch's full sorted break list.
        // The first error is shown and nothing is sent.
        for (int i = 0; i < FNObjectUtil.size(insertedObjectHash); i++) {

            ivalid = validateBreaks(insertedObjectHash.valueAt(i), null);
            if (ivalid != 0) {
                showErrorIndicator((ivalid));
                return;
            }
        }

        for (int i = 0; i < updatedObjectHash.size(); i++) {

            ivalid = validateBreaks(updatedObjectHash.valueAt(i), null);
            if (ivalid != 0) {
                showErrorIndicator((ivalid));
                return;
            }
        }

        ArrayList<EOTdyEmpBrkDetail> sortedArray = punch.sortedBreakArray();
        for (EOTdyEmpBrkDetail breakDetail : sortedArray) {

            // Stored breaks that are changed or deleted are skipped here because their current
            // state was checked above or will be removed.
            if (updatedObjectHash.get(breakDetail.primaryKey) != null) continue;
            if (deletedObjectHash.get(breakDetail.primaryKey) != null) continue;

            ivalid = validateBreaks(breakDetail, sortedArray);
            if (ivalid != 0) {
                showErrorIndicator(ivalid);
                return;
            }
        }

        boolean isAddOption = isAddPunchScreen();
        // The add screen sends manualPunch with the employee key as headerID. The edit screen
        // sends updatePunch with the punch key.
        String commandId = isAddOption ? "manualPunch" : "updatePunch";
        FNHttpRequest httpReq = ersApplication().initRequest(commandId, saveBtn);
        httpReq.addToQueryParamHash("headerID", isAddOption ? eoEmpMain.primaryKey : punch.primaryKey);
        httpReq.addToQueryParamHash("busiDate", punch.busiDate);

        // Tips are sent as 0 whenever the selected position is not tipped or tips are disabled for
        // the user, whatever the fields hold.
        if (isTipApplicable()) {
            httpReq.addToObjectHash("cashTips", cashTipView.getValue(false).doubleValue());
            httpReq.addToObjectHash("ccTips", creditTipView.getValue(false).doubleValue());
        } else {
            httpReq.addToObjectHash("cashTips", 0);
            httpReq.addToObjectHash("ccTips", 0);
        }

        if (isPunchApproval) {
            httpReq.addToObjectHash("isManagerAuth", 1);
        }
        if (!isAddOption) {
            httpReq.addToObjectHash("fkEmpTimePunchId", punch.primaryKey);
        }
        httpReq.addToObjectHash("fkEmpMainID", String.valueOf(eoEmpMain.empID));
        httpReq.addToObjectHash("startTime", punch.getStartTime());
        httpReq.addToObjectHash("isClockRequest", ersApplication().isClockRequest());
        if (punch.getEndTime() != null)
            httpReq.addToObjectHash("endTime", punch.getEndTime());

        ArrayList<Map<String, Object>> addedBrkArray = new ArrayList<Map<String, Object>>();

        for (int i = 0; i < FNObjectUtil.size(insertedObjectHash); i++) {
            EOTdyEmpBrkDetail eoTdyEmpBrkDetail = insertedObjectHash.valueAt(i);
            Map<String, Object> brkDetail = new HashMap<String, Object>();
            // New breaks are re-dated to the punch's current business day before sending.
            eoTdyEmpBrkDetail.busiDate = punch.busiDate;
            brkDetail.put("startTime", eoTdyEmpBrkDetail.getStartTime());

            if (eoTdyEmpBrkDetail.getEndTime() != null) {
                brkDetail.put("endTime", eoTdyEmpBrkDetail.getEndTime());
            }
            brkDetail.put("breakType", eoTdyEmpBrkDetail.breakType);
            // -1 marks a break for creation. Changed breaks below carry their stored key instead,
            // and both go in the same breakArray.
            brkDetail.put("primaryKey", -1);
            addedBrkArray.add(brkDetail);
        }

        for (int i = 0; i < updatedObjectHash.size(); i++) {
            EOTdyEmpBrkDetail brk = updatedObjectHash.valueAt(i);
            Map<String, Object> brkDetail = new HashMap<String, Object>();
            brkDetail.put("startTime", brk.getStartTime());
            if (brk.getEndTime() != null) {
                brkDetail.put("endTime", brk.getEndTime());
            }
            brkDetail.put("breakType", brk.breakType);
            brkDetail.put("primaryKey", brk.primaryKey);
            addedBrkArray.add(brkDetail);
        }

        // Deleted breaks are sent only as their primary keys, converted to strings.
        ArrayList<String> deletedBrkArray = new ArrayList<String>();
        for (int i = 0; i < deletedObjectHash.size(); i++) {
            EOTdyEmpBrkDetail delBrk = deletedObjectHash.valueAt(i);
            deletedBrkArray.add(String.valueOf(delBrk.primaryKey));
        }

        httpReq.addToObjectHash("breakArray", addedBrkArray);
        // isValidData has already ensured a position is selected, so the cast and key read have a
        // value.
        httpReq.addToObjectHash("fkLkJobTitleId", "" + ((EOEmpPosition) empJobCodes.getSelectedObject()).primaryKey);


        EOTdyAdjReason eoTdyAdjReason = (EOTdyAdjReason) reasonViewDropDown.getTag();
        if (eoTdyAdjReason != null) {
            httpReq.addToObjectHash("fkLkTdyAdjReasonId", String.valueOf(eoTdyAdjReason.primaryKey));
        }
        httpReq.addToObjectHash("delBreakPKArray", deletedBrkArray);
        httpReq.setResultEntityType(EOTwkEmpDetail.class);

        startHttpWorker(new IHttpCallback() {

            @Override
            public void onHttpSuccess(IHTTPReq httpReq, FNHttpResponse httpRes) {
                eoTwkEmpDetail = (EOTwkEmpDetail) httpRes.resultObject();
                // Looks through the returned week for the day with the punch's dayIndex. It takes
                // the active punch whose primaryKey matches. A new punch with key 0 matches only a
                // returned punch with key 0.
                for (EOTdyEmpDetail eoTdyEmpDetail : eoTwkEmpDetail.eoTdyEmpDetailArray) {
                    if (punch.eoTdyEmpDetail_dayIndex == eoTdyEmpDetail.dayIndex) {
                        for (EOTdyEmpPunDetail i : eoTdyEmpDetail.activePunches) {
                            if (punch.primaryKey == i.primaryKey) {
                                punch = i;
                            }
                        }
                    }
                }
            }

            @Override
            public void onHttpMsgDlgDismiss(IHTTPReq httpReq, FNHttpResponse httpRes) {
                // The result goes back only after the success message closes. The returned punch
                // carries the reason list, so the next edit can show reasons.
                if (!httpRes.isError()) {
                    Intent intent = new Intent();
                    Bundle bun = new Bundle();
                    punch.tdyAdjReasonArray = getReason();
                    if (eoTwkEmpDetail != null) {
                        bun.putParcelable("eoTwkEmpDetail", eoTwkEmpDetail);
                        bun.putParcelable("requestPunch", punch);
                    }
                    intent.putExtras(bun);
                    reloadBackScreen(intent);
                }
            }

        }, httpReq);
    }

    /**
     * Returns 0 when the break is valid, or else the string resource of the first failed rule.
     * Null timeArray means the punch's sorted breaks.
     */
    private int validateBreaks(EOTdyEmpBrkDetail brk, ArrayList<EOTdyEmpBrkDetail> timeArray) {

        if (timeArray == null) {
            timeArray = punch.sortedBreakArray();
        }

        if (brk.getStartTime() == null) {
            return R.string.breakNotBlank;
        }
        if (brk.getEndTime() == null) {
            return R.string.breakEndNotBlank;
        }

        FNTimestamp YouthbreakStartDate = brk.startDateTime();
        FNTimestamp breakEndDate = brk.endDateTime();

        // Break start must lie within the punch (end checked only if present) and not in the
        // future.
        if (YouthbreakStartDate.before(punch.startDateTime())) {
            return R.string.breakStartEarlierStart;
        }
        if (punch.getEndTime() != null && YouthbreakStartDate.after(punch.endDateTime())) {
            return R.string.breakStartgreaterEnd;
        }
        if (YouthbreakStartDate.after(currentTime())) {
            return R.string.breakStartgreterCurrent;
        }

        if (breakEndDate != null) {
            if (punch.getEndTime() != null && breakEndDate.after(punch.endDateTime())) {
                return R.string.breakEndgreaterEnd;
            }
            // The end must be after the punch start, not after the punch end or now, and not
            // before the break start.
            if (!breakEndDate.after(punch.startDateTime())) {
                return R.string.breakEndEarlierStart;
            }

            if (breakEndDate.after(currentTime())) {
                return R.string.breakEndgreterCurrent;
            }

            if (breakEndDate.before(YouthbreakStartDate)) {
                return R.string.breakEndSmmalerThanStartTime;
            }
        }

        // Overlap is checked against stored breaks other than this one, skipping deleted ones.
        // Comparison uses primaryKey, so new breaks (key 0) skip each other here.
        for (EOTdyEmpBrkDetail b : timeArray) {
            if (brk.primaryKey == b.primaryKey) continue;
            if (deletedObjectHash.get(b.primaryKey) != null) continue;
            if (b.isOverlapping(YouthbreakStartDate, breakEndDate)) {
                return R.string.overlapBreak;
            }
        }

        // New breaks are also compared with each other, by hashCode, so two unsaved breaks cannot
        // overlap.
        for (int i = 0; i < FNObjectUtil.size(insertedObjectHash); i++) {

            EOTdyEmpBrkDetail b = insertedObjectHash.valueAt(i);
            if (brk.hashCode() == b.hashCode()) continue;

            if (b.isOverlapping(YouthbreakStartDate, breakEndDate)) {
                return R.string.overlapBreak;
            }
        }

        return 0;
    }

    private boolean isAddPunchScreen() {
        // The isAdd argument separates adding from editing. It also decides delete button
        // visibility and the command sent.
        return getArgsBoolean("isAdd");
    }

    private boolean isAddEditAllowed() {

        // Editing needs both the canEdit argument and a punch doAllowToEditOrView of 0.
        return getArgsBoolean("canEdit") && punch.doAllowToEditOrView == 0;
    }

    private boolean isReasonVisible() {
        // When adding, the reason is shown if any reasons exist. When editing, it is shown if
        // editing is allowed or a reason is already stored.
        if (isAddPunchScreen()) {
            return !isEmpty(getReason());
        }
        return isAddEditAllowed() || !isEmpty(punch.getEOTdyAdjReason());
    }

    private boolean isTipApplicable() {
        // Tips need the user's tip setting and a tipped job position.
        return currentUser().enableTips && isTippedJobCodeSelected();
    }

    private boolean isJobCodeSelected() {
        return empJobCodes.getSelectedObject() != null && empJobCodes.getSelectedObject() instanceof EOEmpPosition;
    }

    /**
     * Uses the isTipped flag of the employee's own position with the same primaryKey. A position
     * not in that list counts as not tipped.
     */
    private boolean isTippedJobCodeSelected() {
        if (!isJobCodeSelected()) return false;
        EOEmpPosition empPosition = (EOEmpPosition) empJobCodes.getSelectedObject();
        for (EOEmpPosition pos : eoEmpMain.eoEmpPositionArray) {
            if (pos.primaryKey == empPosition.primaryKey) {
                return pos.isTipped;
            }
        }
        return false;
    }

    /**
     * Rest breaks need the site's mobile settings to allow them and editing to be allowed.
     */
    private boolean canAddRestBreak() {

        return !isEmpty(selectedSite().ersMobileConfSetting) &&
                selectedSite().ersMobileConfSetting.isRestBreakEnable && isAddEditAllowed();
    }

    private boolean canAddMealBreak() {

        return !isEmpty(selectedSite().ersMobileConfSetting) &&
                selectedSite().ersMobileConfSetting.isMealBreakEnabled && isAddEditAllowed();
    }

    /**
     * The reason list from the arguments wins, then the punch's own list, else an empty list.
     */
    private ArrayList<EOTdyAdjReason> getReason() {
        return !isEmpty(tdyAdjReasonArray) ? tdyAdjReasonArray : !isEmpty(punch) ? punch.tdyAdjReasonArray : new ArrayList<EOTdyAdjReason>();
    }

    private boolean isDeleteBtnVisible() {
        return !getArgsBoolean("isAdd");
    }

    private int getStoreOpenIndexTime() {
        // Converts the store open index to minutes at 15 per step; for example, index 24 gives
        // 360.
        return selectedSite().storeOpenIndex * 15;
    }

    @Override
    public boolean isConfirmationAction(View view) {
        return view.getId() == deleteBtn.getId();
    }

    @Override
    public String confirmationMessage(View view) {
        if (view.getId() == deleteBtn.getId()) {
            return FNStringUtil.getStringForID(R.string.wantToDeletePunch);
        } else {
            return super.confirmationMessage(view);
        }
    }

    @Override
    public void updateFramentData(Object object) {
        Intent intent = new Intent();
        Bundle bun = new Bundle();
        bun.putParcelable("eoTdyEmpPunDetail", (EOTdyEmpPunDetail) object);
        intent.putExtras(bun);
        reloadBackScreen(intent);
    }

    private void showHideTipToEmployee() {
        tipLayout.setVisibility(isTipApplicable() ? View.VISIBLE : View.GONE);
    }

}
