/*
 * Drives a screen for adding a new time punch for an employee or editing an existing one: start
 * and end times, job position, adjustment reason, tips, and rest and meal break rows. Times are
 * held as minutes from midnight, and a value before the store's opening minute (storeOpenIndex
 * times 15) is moved 1440 minutes forward so that it belongs to the same business day. Break edits
 * build up in three sparse arrays: new breaks, changed saved breaks and deleted saved breaks.
 * setTotalHrs, validateBreaks and saveChanges all read these arrays. The UI set-up methods read
 * the punch and the views, so getArgs and loadView must have run before them. saveChanges sends
 * "manualPunch" or "updatePunch" through the HTTP worker and passes the returned week detail back
 * to the previous screen.
 */
package com.ralrotix.zipclockers.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.LongSparseArray;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ralrotix.R;
import com.ralrotix.foundation.entity.EOEmpMain;
import com.ralrotix.foundation.entity.EOEmpPosition;
import com.ralrotix.foundation.ui.base.ERSFragment;
import com.ralrotix.zipclockers.entity.EOTdyAdjReason;
import com.ralrotix.zipclockers.entity.EOTdyEmpBrkDetail;
import com.ralrotix.zipclockers.entity.EOTdyEmpDetail;
import com.ralrotix.zipclockers.entity.EOTdyEmpPunDetail;
import com.ralrotix.zipclockers.entity.EOTdyMain;
import com.ralrotix.zipclockers.entity.EOTwkEmpDetail;
import com.android.foundation.FNTimestamp;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.httpworker.IHttpCallback;
import com.android.foundation.sorting.FNListSort;
import com.android.foundation.ui.component.FNAlertDialog;
import com.android.foundation.ui.component.FNButton;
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
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNTimeUtil;
import com.android.foundation.util.FNUIUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A fragment whose mode comes from the "isAdd" argument and whose edit rights come from "canEdit"
 * together with the punch's doAllowToEditOrView flag.
 */
public class AddEditPunchN extends ERSFragment {

    /**
     * The employee whose punch is shown. Its key is the request header in add mode, and its
     * positions decide the job list and whether tips apply.
     */
    private EOEmpMain eoEmpMain;
    /**
     * The business days offered by the date chooser. In add mode, getArgs removes closed days and
     * days after today.
     */
    private ArrayList<EOTdyMain> eoTdyMainArray;
    /**
     * Adjustment reasons passed in. When this list is empty, getReason falls back to the punch's
     * own list.
     */
    private ArrayList<EOTdyAdjReason> tdyAdjReasonArray;
    /**
     * unbalancePunch locks the job position dropdown; isPunchApproval changes the save label to
     * authorize and adds isManagerAuth to the request.
     */
    private boolean unbalancePunch, isPunchApproval;
    /**
     * The business day currently chosen in add mode. It stays null when no open day up to today
     * was passed in.
     */
    private EOTdyMain selectedDayMain;
    /**
     * The punch this screen edits. It is a blank punch in add mode and a clone of the passed punch
     * in edit mode, and it is replaced by the server's copy after a successful save.
     */
    private EOTdyEmpPunDetail punch;
    /**
     * The week detail returned by the save call. It is sent back to the previous screen only when
     * it is not null.
     */
    private EOTwkEmpDetail eoTwkEmpDetail;

    //View Declaration
    private FNUserImage empImg;
    private FNTextView empName, jobCodeDesc, punchHours;
    private FNCurrencyField cashTipView, creditTipView;
    private FNDropDown empJobCodes, reasonViewDropDown;
    private FNFontViewField addRestBreak, addMealBreak;
    private FNEditText notesEditText;
    private LinearLayout restBreakLayout, mealBreakLayout, tipLayout;
    private FNTimePicker startTimeView, endTimeView;
    private FNTextView selectReason, dateView;
    private FNButton saveBtn, deleteBtn;
    private FNImageView clockInViaMobImage, clockOutViaMobImage;

    /**
     * Entity lists for the two selection popups. They are built lazily, and after a selection they
     * are replaced by the popup's unselected list.
     */
    private List<FNUIEntity> empJobCodeList, tdyAdjReasonList;
    /**
     * New breaks (primaryKey 0), keyed by hashCode(). A break enters this array only when one of
     * its times is first set, not when its row is added.
     */
    private SparseArray<EOTdyEmpBrkDetail> insertedObjectHash = new SparseArray<>();
    /**
     * Saved breaks removed by the user, keyed by primaryKey. Their keys are sent as
     * delBreakPKArray, and their minutes are added back in setTotalHrs.
     */
    private LongSparseArray<EOTdyEmpBrkDetail> deletedObjectHash = new LongSparseArray<>();
    /**
     * Saved breaks whose start or end was changed, keyed by primaryKey. They go into breakArray
     * with their own keys.
     */
    private LongSparseArray<EOTdyEmpBrkDetail> updatedObjectHash = new LongSparseArray<>();

    @Override
    protected void getArgs() {
        // Reads all launch arguments. Note that the unbalanced flag is read under the key
        // "unbalacePunch".
        eoEmpMain = (EOEmpMain) getParcelable("eoEmpMain");
        eoTdyMainArray = getParcelableArrayList("eoTdyMainArray");
        tdyAdjReasonArray = getParcelableArrayList("tdyAdjReasonArray");
        isPunchApproval = getArgsBoolean("punchApprove", false);
        unbalancePunch = getArgsBoolean("unbalacePunch", false);

        // In edit mode the working punch comes from clone() of the passed punch, with a fresh
        // break list filled from clone() of each passed break.
        EOTdyEmpPunDetail requestPunch = (EOTdyEmpPunDetail) getParcelable("eoTdyEmpPunDetail");
        if (requestPunch != null) {
            try {
                punch = (EOTdyEmpPunDetail) requestPunch.clone();
                punch.setEoTdyEmpBrkDetailArray(new ArrayList<EOTdyEmpBrkDetail>());
                for (EOTdyEmpBrkDetail brk : requestPunch.getEoTdyEmpBrkDetailArray()) {
                    punch.getEoTdyEmpBrkDetailArray().add((EOTdyEmpBrkDetail) brk.clone());
                }
            } catch (CloneNotSupportedException e) {
                // If cloning throws, the stack trace is printed and punch keeps its previous
                // value.
                e.printStackTrace();
            }
        }
        // In add mode the punch starts blank. Example: days [Mon closed, Tue, Wed = today, Thu]
        // are filtered to [Tue, Wed], and Wed becomes the selected day.
        if (isAddPunchScreen()) {
            punch = new EOTdyEmpPunDetail();
            if (isEmpty(eoTdyMainArray)) {
                // When no days were passed, the method returns with selectedDayMain null and no
                // business date on the punch.
                return;
            }
            // An explicit Iterator is used so that days can be removed during the loop without a
            // ConcurrentModificationException.
            Iterator<EOTdyMain> iterator = eoTdyMainArray.iterator();
            while (iterator.hasNext()) {
                EOTdyMain eoTdyMain = iterator.next();
                if (eoTdyMain.isClosedDay || eoTdyMain.fnBusiDate().after(currentDate())) {
                    iterator.remove();
                } else if (eoTdyMain.fnBusiDate().equals(currentDate())) {
                    selectedDayMain = eoTdyMain;
                }
            }
            // If today is not among the remaining days, the first remaining day is used. If every
            // day was filtered out, the method returns without a date.
            if (selectedDayMain == null) {
                if (eoTdyMainArray.isEmpty()) {
                    return;
                }
                selectedDayMain = eoTdyMainArray.get(0);
            }
            // The blank punch takes the chosen day's business date. New breaks later copy this
            // date in addBreakToView.
            punch.busiDate = selectedDayMain.busiDate;
        }
    }

    @Override
    protected int fragmentLayout() {
        return R.layout.add_edit_punch;
    }

    @Override
    protected void loadView() {
        // Hides the shared header and the next arrow that this layout includes but the screen does
        // not use.
        findViewById(R.id.headerContainer).setVisibility(View.GONE);
        findViewById(R.id.nextIcon).setVisibility(View.GONE);

        empImg = (FNUserImage) findViewById(R.id.employeeImg);
        empName = (FNTextView) findViewById(R.id.ContactPersonName);
        jobCodeDesc = (FNTextView) findViewById(R.id.infoView1);
        cashTipView = (FNCurrencyField) findViewById(R.id.cashTipView);
        creditTipView = (FNCurrencyField) findViewById(R.id.creditTipView);
        empJobCodes = (FNDropDown) findViewById(R.id.empjobcodes);
        addRestBreak = (FNFontViewField) findViewById(R.id.restaddBreak);
        addMealBreak = (FNFontViewField) findViewById(R.id.addmealBreak);
        reasonViewDropDown = (FNDropDown) findViewById(R.id.reasonviewdropdown);
        // A container row that holds both the punch start picker and the punch end picker.
        View punchTime = findViewById(R.id.punchTime);
        notesEditText = (FNEditText) findViewById(R.id.notesEditText);
        restBreakLayout = (LinearLayout) findViewById(R.id.restbreakList);
        mealBreakLayout = (LinearLayout) findViewById(R.id.mealbreakList);
        punchHours = (FNTextView) findViewById(R.id.totalHours);
        startTimeView = (FNTimePicker) punchTime.findViewById(R.id.startTimePicker);
        endTimeView = (FNTimePicker) punchTime.findViewById(R.id.endTimePicker);
        tipLayout = (LinearLayout) findViewById(R.id.tipLayout);
        selectReason = (FNTextView) findViewById(R.id.selectreason);
        dateView = (FNTextView) findViewById(R.id.dateView);

        saveBtn = (FNButton) findViewById(R.id.submitButton);
        deleteBtn = (FNButton) findViewById(R.id.cancelButton);

        clockInViaMobImage = (FNImageView) findViewById(R.id.clockInViaMobImage);
        clockOutViaMobImage = (FNImageView) findViewById(R.id.clockOutViaMobImage);

        // Only in add mode can the date row be tapped to open the day chooser. It shows the
        // preselected day when one exists.
        if (isAddPunchScreen()) {
            findViewById(R.id.dateComp).setOnClickListener(this);
            if (selectedDayMain != null) {
                dateView.setText(selectedDayMain.fnBusiDate().toHeaderFormat());
            }
        }
        // The primary button reads authorize when approving and save otherwise. The second button
        // deletes the punch.
        saveBtn.setText(isPunchApproval ? R.string.authorize : R.string.save);
        deleteBtn.setText(R.string.Delete);

        //set the each view corner radius
        int cornerRadius = getDimensionInt(R.dimen._5dp);
        // Gives the three section headers a gray background with a 5dp corner radius.
        FNUIUtil.setBackgroundRect(findViewById(R.id.punchDetailHeader), R.color.header_gray, cornerRadius);
        FNUIUtil.setBackgroundRect(findViewById(R.id.jobCodeLbl), R.color.header_gray, cornerRadius);
        FNUIUtil.setBackgroundRect(findViewById(R.id.selectreason), R.color.header_gray, cornerRadius);
    }

    @Override
    protected void setClickListeners() {

        // isAddEditAllowed reads punch, so getArgs must have set punch before this runs. In
        // read-only mode no click handlers are attached.
        if (isAddEditAllowed()) {

            empJobCodes.setOnClickListener(this);
            saveBtn.setOnClickListener(this);
            deleteBtn.setOnClickListener(this);
            reasonViewDropDown.setOnClickListener(this);

            startTimeView.setClickEnable(true);
            // Each start time chosen is normalised and stored by onPunchStartTimeChange.
            startTimeView.setOnTimeSetListener(new FNTimePicker.OnTimeSetListener() {
                @Override
                public void onTimeSet(int value) {
                    onPunchStartTimeChange(value);
                }
            });

            // The end picker is clickable only after a start time exists. Otherwise the picker is
            // given the clockNotBlank message.
            endTimeView.setClickEnable(punch.getStartTime() != null, FNStringUtil.getStringForID(R.string.clockNotBlank));
            endTimeView.setOnTimeSetListener(new FNTimePicker.OnTimeSetListener() {
                @Override
                public void onTimeSet(int value) {
                    onPunchEndTimeChange(value);
                }
            });

            notesEditText.setEnabled(true);

        } else {
            startTimeView.setClickEnable(false);
            endTimeView.setClickEnable(false);
            notesEditText.setEnabled(false);
        }
    }

    @Override
    protected void setAccessibility() {

        findViewById(R.id.rowContainerView).setVisibility(View.GONE);
        findViewById(R.id.ContactPerson).setVisibility(View.GONE);
        findViewById(R.id.callLayout).setVisibility(View.GONE);
        jobCodeDesc.setVisibility(View.GONE);
        // The reason row appears under the rules in isReasonVisible: in add mode when reasons
        // exist, in edit mode when editable or a reason is already set.
        findViewById(R.id.selctreasonlayout).setVisibility(isReasonVisible() ? View.VISIBLE : View.GONE);
        tipLayout.setVisibility(isTipApplicable() ? View.VISIBLE : View.GONE);
        findViewById(R.id.restaddBreak).setVisibility(canAddRestBreak() ? View.VISIBLE : View.GONE);
        findViewById(R.id.addmealBreak).setVisibility(canAddMealBreak() ? View.VISIBLE : View.GONE);
        findViewById(R.id.imageButton1).setVisibility(isAddPunchScreen() ? View.VISIBLE : View.GONE);
        findViewById(R.id.dropDownIcon).setVisibility(isAddPunchScreen() ? View.VISIBLE : View.GONE);
        findViewById(R.id.prevDateIcon).setVisibility(View.GONE);
        findViewById(R.id.prevDateIconDevidor).setVisibility(View.GONE);
        findViewById(R.id.nextDateIconDevidor).setVisibility(View.GONE);
        findViewById(R.id.nextDateIcon).setVisibility(View.GONE);
        deleteBtn.setVisibility(isDeleteBtnVisible() ? View.VISIBLE : View.GONE);
        // The footer holds the save and delete buttons, so hiding it in read-only mode removes
        // both actions.
        findViewById(R.id.footerLayout).setVisibility(isAddEditAllowed() ? View.VISIBLE : View.GONE);

        reasonViewDropDown.setEnabled(isAddEditAllowed());
        cashTipView.setEnabled(isAddEditAllowed());
        creditTipView.setEnabled(isAddEditAllowed());
        // An unbalanced punch keeps its job position even when the punch is otherwise editable.
        empJobCodes.setEnabled(isAddEditAllowed() && !unbalancePunch);

        addRestBreak.setVisibility(canAddRestBreak() ? View.VISIBLE : View.GONE);
        // Clearing the listener in read-only mode keeps the add-break views inert even if they are
        // shown.
        addRestBreak.setOnClickListener(isAddEditAllowed() ? this : null);

        addMealBreak.setVisibility(canAddMealBreak() ? View.VISIBLE : View.GONE);
        addMealBreak.setOnClickListener(isAddEditAllowed() ? this : null);

        reasonViewDropDown.setEnabled(isAddEditAllowed());

        // Markers showing that the clock-in or clock-out was done from a mobile device.
        clockInViaMobImage.setVisibility(punch.isClockInViaMob ? View.VISIBLE : View.GONE);
        clockOutViaMobImage.setVisibility(punch.isClockOutViaMob ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void dataToView() {
        if (eoEmpMain != null) {
            empImg.setURL(eoEmpMain.objUrl, eoEmpMain.getTitle());
            empName.setText(eoEmpMain.getTitle());

            FNImageView imgApprove = (FNImageView) mView.findViewById(R.id.minorEmpImage);
            // A minor or youth employee gets an icon; showYouthIcon picks which of the two
            // drawables is used.
            if (eoEmpMain.isMinor || eoEmpMain.isYouth) {
                imgApprove.setVisibility(View.VISIBLE);
                imgApprove.setImageDrawable(FNUIUtil.getDrawable(eoEmpMain.showYouthIcon() ? R.drawable.youth : R.drawable.minor));
            } else {
                imgApprove.setVisibility(View.GONE);
            }
            mView.findViewById(R.id.sharedEmployee).setVisibility(eoEmpMain.isShared ? View.VISIBLE : View.GONE);

            jobCodeDesc.setText(eoEmpMain.jobCodeDescription);
        }
        setHint(endTimeView);
        setHint(startTimeView);

        selectReason.setText(R.string.reason);
        empJobCodes.setHint(R.string.selectEmployeejobPosition);

        // Removes any existing break rows so that populateBreaks does not add duplicates when this
        // runs again.
        restBreakLayout.removeAllViews();
        mealBreakLayout.removeAllViews();

        cashTipView.setValue(punch.cashTips, false);
        creditTipView.setValue(punch.ccTips, false);

        // Preselects the punch's saved reason in the dropdown. Only selectReason sets the
        // dropdown's tag, which saveChanges sends.
        EOTdyAdjReason reason = punch.getEOTdyAdjReason();
        if (!isEmpty(reason)) {
            reasonViewDropDown.setSelectedObject(reason, reason.textDescription);
        }
        reasonViewDropDown.setHint(R.string.select_reason);
        empJobCodes.setHint(R.string.selectEmployeejobPosition);

        // Edit mode only: loads the date, times, note and job position, then locks the job
        // position so a saved punch cannot change it here.
        if (!isAddPunchScreen() && punch != null) {
            dateView.setText(punch.fnBusiDate().toHeaderFormat());
            startTimeView.setTime(punch.getStartTime());
            endTimeView.setTime(punch.getEndTime(), true);
            // Shows the next-day marker on the end picker when the end falls after the store
            // opening but not after the start, as defined by isOpenDayViewVisible.
            if (punch.getEndTime() != null && isOpenDayViewVisible(punch.getStartTime(), punch.getEndTime())) {
                endTimeView.showOneDayView();
            }
            notesEditText.setText(punch.punchNote);
            empJobCodes.setSelectedObject(punch.getPunchJobPosition(), punch.eoEmpMain_jobCodeDescription);
            empJobCodes.setEnabled(false);
            populateBreaks();
            setTotalHrs();
        }

        // Tip visibility depends on the job position chosen just above, so it is set only after
        // that selection.
        tipLayout.setVisibility(isTipApplicable() ? View.VISIBLE : View.GONE);

    }

    /**
     * Adds one row for each saved break in sortedBreakArray order. Meal breaks go to the meal list
     * and all others to the rest list.
     */
    private void populateBreaks() {
        for (EOTdyEmpBrkDetail eoTdyEmpBrkDetail : punch.sortedBreakArray()) {
            addBreakToView(eoTdyEmpBrkDetail.getStartTime(), eoTdyEmpBrkDetail.getEndTime(), eoTdyEmpBrkDetail, eoTdyEmpBrkDetail.isMealBreak() ? mealBreakLayout : restBreakLayout);
        }
    }

    @Override
    public void execute(View view) {
        // Adding a break is refused while any break still lacks a start or an end, or while the
        // punch has no start time.
        if (view.getId() == R.id.restaddBreak || view.getId() == R.id.addmealBreak) {

            if (isOpenBreakViewExist()) {
                FNUIUtil.showToast(R.string.openBreakExist);
                return;
            } else if (punch.getStartTime() == null) {
                FNUIUtil.showToast(R.string.clockNotBlank);
                return;
            }

            // The new break is tracked as lastInsertedBreak so that isOpenBreakViewExist can see
            // it before any of its times are set.
            lastInsertedBreak = new EOTdyEmpBrkDetail();
            // 1 marks a rest break, 0 a meal break
            lastInsertedBreak.breakType = view.getId() == R.id.restaddBreak ? 1 : 0;

            // The new break's row starts with empty pickers. The break is recorded in
            // insertedObjectHash only once a time is set.
            addBreakToView(null, null, lastInsertedBreak, view.getId() == R.id.restaddBreak ? restBreakLayout : mealBreakLayout);

        } else if (view.getId() == R.id.submitButton) {

            // isValidData shows the first failure and stops the save.
            if (!isValidData()) {
                return;
            }

            // Edit mode asks for confirmation first, with a message built from doYouWant, approve
            // or save, and punch. Add mode saves at once.
            if (!isAddPunchScreen()) {
                String actionName = FNStringUtil.getStringForID(R.string.doYouWant) + " " + FNStringUtil.getStringForID(isPunchApproval ? R.string.approve : R.string.save_txt) + " " + FNStringUtil.getStringForID(R.string.punch);
                new FNAlertDialog(FNAlertDialog.FNAlertDialogType.confirmation) {

                    @Override
                    public void onConfirmation() {
                        saveChanges();
                    }
                }.show(actionName);
            } else {
                saveChanges();
            }

        } else if (view.getId() == R.id.dateComp) {

            showDatePicker();

        } else if (view.getId() == R.id.cancelButton) {
            // Deletion of the whole punch is handed to the punch's actionOnPunch.
            // isConfirmationAction and confirmationMessage below mark this button as a
            // confirmation action.
            punch.actionOnPunch(this, false, view);
        } else if (view.getId() == R.id.empjobcodes) {
            showEmpPosition();
        } else if (view.getId() == R.id.reasonviewdropdown) {
            selectReason();
        }
    }

    /**
     * Checks run in order: job position, then reason when the row is visible, then a start time,
     * then start and end not later than now. The first failure wins.
     */
    private boolean isValidData() {
        if (empJobCodes.getSelectedObject() == null) {
            showErrorIndicator(R.string.jobPositionSelection);
            return false;
        }
        if (isReasonVisible() && reasonViewDropDown.getSelectedObject() == null) {
            showErrorIndicator((isAddPunchScreen() ? R.string.reasonSelection : R.string.reasonSelectionUpdate));
            return false;
        }
        if (punch.getStartTime() == null) {
            showErrorIndicator(R.string.clockNotBlank);
            return false;
        } else if (punch.getStartTime() != null && punch.startDateTime().after(currentTime())) {
            showErrorIndicator(R.string.punchStartgreterCurrent);
            return false;
        } else if (punch.getEndTime() != null && punch.endDateTime().after(currentTime())) {
            showErrorIndicator(R.string.punchEndgreterCurrent);
            return false;
        }
        return true;
    }

    private void showDatePicker() {

        FNOptionChooser.OnItemSelectionChangeListener listener = new FNOptionChooser.OnItemSelectionChangeListener() {
            @Override
            public void onItemChange(int index, Object selectedItem, Dialog dialog) {
                // Changing the day moves the punch, and every new or changed break, to the new
                // business date.
                selectedDayMain = (EOTdyMain) selectedItem;
                punch.setBusiDate(selectedDayMain.busiDate);
                updateBusiDateOfInsertedBrks(selectedDayMain.busiDate);
                dateView.setText(selectedDayMain.fnBusiDate().toHeaderFormat());
            }
        };

        // Preselects the current day. indexOf returns -1 when no day was selected.
        showOptionChooser(eoTdyMainArray, listener, FNStringUtil.getStringForID(R.string.selectDate), eoTdyMainArray.indexOf(selectedDayMain));
    }

    /**
     * Deleted breaks keep their old date because only their keys are sent.
     */
    private void updateBusiDateOfInsertedBrks(String busiDate) {

        for (int i = 0; i < insertedObjectHash.size(); i++) {
            insertedObjectHash.valueAt(i).setBusiDate(busiDate);
        }
        for (int i = 0; i < updatedObjectHash.size(); i++) {
            updatedObjectHash.valueAt(i).setBusiDate(busiDate);
        }
    }

    private void setHint(FNTimePicker timePicker) {
        timePicker.setHint("HH:MM a");
    }

    private void onPunchStartTimeChange(int minute) {

        // Example with storeOpenIndex 24 (opening at minute 360): a picked 02:00 (120) is below
        // 360, so it becomes 1560, the same business day after midnight.
        if (minute < ersApplication().storeOpenIndex() * 15) {
            minute += 1440;
        }

        // When the stored end lies in the next calendar day and its same-day minute is after the
        // new start, the end is pulled back. Example: end 1900 with start 400 gives end 460.
        if (punch.getEndTime() != null && punch.getEndTime() >= 1440) {
            int endTime = punch.getEndTime() - 1440;
            if (endTime > minute) {
                punch.setEndTime(endTime);
            }
        }

        // Otherwise, if the end (taken modulo 1440) now counts as next business day relative to
        // the new start, the marker is shown and an end not after the start is pushed forward by
        // 1440.
        if (punch.getEndTime() != null && isOpenDayViewVisible(minute, punch.getEndTime() % 1440)) {
            endTimeView.showOneDayView();

            if (punch.getEndTime() <= minute) {
                punch.setEndTime(punch.getEndTime() + 1440);
            }
        } else {
            endTimeView.hideOneDayView();
        }
        // Stores the start, recomputes the total, refreshes the next-day markers on every break
        // row, and unlocks the end picker.
        punch.setStartTime(minute);
        setTotalHrs();
        invalidateBreakView(restBreakLayout);
        invalidateBreakView(mealBreakLayout);
        endTimeView.setClickEnable(true, null);
    }

    private void onPunchEndTimeChange(int minute) {
        // An end cannot be set without a start. The setClickEnable gating normally prevents
        // reaching this case.
        if (punch.getStartTime() == null) {
            return;
        }
        // The start picker is disabled while the end is normalised and is re-enabled at the end.
        startTimeView.setEnabled(false);
        // Example with opening at 360 and start 1320: picking 600 shows the marker and stays 600
        // here, and then becomes 2040 below because the start is not before it.
        if (isOpenDayViewVisible(punch.getStartTime(), minute)) {

            if (minute < ersApplication().storeOpenIndex() * 15) {
                minute += 1440;
            }
            endTimeView.showOneDayView();
        } else {
            endTimeView.hideOneDayView();
        }

        // Any end not after the start moves to the next day. Example: start 1320 and picked end
        // 120 gives 1560.
        if (punch.getStartTime() >= minute) {
            minute += 1440;
        }

        punch.setEndTime(minute);
        setTotalHrs();

        startTimeView.setEnabled(true);
    }

    private void selectReason() {

        // On dismiss, the first checked reason is shown, stored as the dropdown's tag for
        // saveChanges, and the popup list is replaced by its unselected list.
        FNSelectionPopup selectionDropDown = new FNSelectionPopup(getActivity(), getTdyAdjReasonList(), true) {

            @Override
            public void onDismiss(List<FNUIEntity> checkedItems, List<FNUIEntity> selected, List<FNUIEntity> unselcted) {

                if (!isEmpty(checkedItems)) {
                    tdyAdjReasonList = unselcted;
                    EOTdyAdjReason reason = (EOTdyAdjReason) checkedItems.get(0).tag;
                    reasonViewDropDown.setSelectedObject(reason, reason.textDescription);
                    reasonViewDropDown.setTag(reason);
                }
            }
        };
        selectionDropDown.setHeaderTitle(FNStringUtil.getStringForID(R.string.selectEmployeepunchreason));
        selectionDropDown.show();
    }

    private void showEmpPosition() {

        // On dismiss, the first checked position becomes the job position and the tip section is
        // shown or hidden to match it.
        FNSelectionPopup selectionDropDown =
                new FNSelectionPopup(getActivity(), getJobCodeList(), true) {

                    @Override
                    public void onDismiss(List<FNUIEntity> checkedItems, List<FNUIEntity> selected, List<FNUIEntity> unselcted) {

                        if (!isEmpty(checkedItems)) {
                            empJobCodeList = unselcted;
                            FNUIEntity e = checkedItems.get(0);
                            EOEmpPosition empPosi = (EOEmpPosition) e.tag;
                            empJobCodes.setSelectedObject(empPosi, e.getDetail1());
                            showHideTipToEmployee();
                        }
                    }
                };
        selectionDropDown.setHeaderTitle(FNStringUtil.getStringForID(R.string.selectEmployeejobPosition));
        selectionDropDown.show();
    }

    /**
     * Each row's tag is its break. A missing time is passed as -1, which isOpenDayViewVisible
     * treats as no marker.
     */
    private void invalidateBreakView(LinearLayout breakLayout) {

        for (int index = 0; index < breakLayout.getChildCount(); index++) {
            LinearLayout breakView = (LinearLayout) breakLayout.getChildAt(index);
            EOTdyEmpBrkDetail breakDetail = (EOTdyEmpBrkDetail) breakView.getTag();
            if (isOpenDayViewVisible(punch.getStartTime(), breakDetail.getStartTime() != null ? breakDetail.getStartTime() : -1)) {
                ((FNTimePicker) breakView.findViewById(R.id.startTimePicker)).showOneDayView();
            } else {
                ((FNTimePicker) breakView.findViewById(R.id.startTimePicker)).hideOneDayView();
            }
            if (isOpenDayViewVisible(punch.getStartTime(), breakDetail.getEndTime() != null ? breakDetail.getEndTime() : -1)) {
                ((FNTimePicker) breakView.findViewById(R.id.endTimePicker)).showOneDayView();
            } else {
                ((FNTimePicker) breakView.findViewById(R.id.endTimePicker)).hideOneDayView();
            }
        }
    }

    /**
     * Shows the punch length less its breaks, with pending break changes applied. Saved and new
     * breaks are subtracted and deleted breaks are added back, and the result is clamped at 0.
     * Example: 480 punch minutes, a new 30-minute break and a deleted saved 15-minute break show 450.
     */
    private void setTotalHrs() {

        // The total of the new breaks, which are kept apart from the punch's break list.
        long insertedBrkMnts = 0;
        if (insertedObjectHash.size() > 0) {
            for (int i = 0; i < insertedObjectHash.size(); i++) {
                insertedBrkMnts += insertedObjectHash.valueAt(i).ttlMnts();
            }
        }

        // The punch's own breaks count too (the deleted ones come back below).
        for (EOTdyEmpBrkDetail brk : punch.getEoTdyEmpBrkDetailArray()) {
            insertedBrkMnts += brk.ttlMnts();
        }

        long deletedBrkMnts = 0;
        if (deletedObjectHash.size() > 0) {
            for (int i = 0; i < deletedObjectHash.size(); i++) {
                deletedBrkMnts += deletedObjectHash.valueAt(i).ttlMnts();
            }
        }

        // Example: a 480-minute punch with a 30-minute new break and no deletions gives 450.
        long totalPunchMnts = punch.ttlMnts() - insertedBrkMnts + deletedBrkMnts;
        totalPunchMnts = totalPunchMnts < 0 ? 0 : totalPunchMnts;

        punchHours.setText(FNTimeUtil.getDurationString(totalPunchMnts).concat(" ").concat(FNStringUtil.getStringForID(R.string.hours)));
    }

    /**
     * Reports whether endTime belongs to the business day after startTime. With opening at 360 and
     * start 1320: end 600 gives true, end 1380 gives false, and end 120 (shifted to 1560) gives
     * false. An end of -1 gives false.
     */
    private boolean isOpenDayViewVisible(int startTime, int endTime) {
        if (endTime == -1) {
            return false;
        }
        int storeOpenTime = getStoreOpenIndex() * 15;
        // Times before the opening are moved past midnight so that they compare as later the same
        // business day.
        if (endTime < storeOpenTime) {
            endTime += 1440;
        }

        // For a start at or after the opening, the end is next-day when it lies from the opening
        // up to the start. For an earlier start, an end at or after the opening, or one not after
        // the start, counts as next-day.
        if (startTime >= storeOpenTime) {
            return endTime >= storeOpenTime && endTime <= startTime;
        } else {
            return endTime >= storeOpenTime || endTime <= startTime;
        }
    }

    private List<FNUIEntity> getJobCodeList() {
        if (isEmpty(empJobCodeList)) {
            // Built once from the employee's positions, given the punch's current job position. It
            // is rebuilt only when empty.
            empJobCodeList = eoEmpMain.getEmployeeJobCodeList(punch != null ? punch.getPunchJobPosition() : null);
        }
        return empJobCodeList;
    }

    private List<FNUIEntity> getTdyAdjReasonList() {
        // Each reason is wrapped for the popup. It is checked when its primaryKey equals that of
        // the reason selected in the dropdown.
        if (isEmpty(tdyAdjReasonList)) {
            tdyAdjReasonList = new ArrayList<>();
            for (EOTdyAdjReason eoTdyAdjReason : getReason()) {
                FNUIEntity reasonEntity = new FNUIEntity();
                reasonEntity.tag = eoTdyAdjReason;
                reasonEntity.setDetail1(eoTdyAdjReason.textDescription);
                reasonEntity.setPrimaryKey(eoTdyAdjReason.primaryKey);
                reasonEntity.setChecked(!isEmpty(reasonViewDropDown.getSelectedObject()) && ((EOTdyAdjReason) reasonViewDropDown.getSelectedObject()).primaryKey == eoTdyAdjReason.primaryKey);
                tdyAdjReasonList.add(reasonEntity);
            }
            // Sorts by the "isChecked" key and then the "detail1" key, so the order follows the
            // selected state and then the description.
            FNListSort.sort(tdyAdjReasonList, "isChecked", "detail1");
        }
        return tdyAdjReasonList;
    }

    /**
     * True when any break still lacks a start or an end. Both the add-break action and its error
     * message depend on this.
     */
    private boolean isOpenBreakViewExist() {

        // The newest added row is checked separately because it stays outside insertedObjectHash
        // until a time is set.
        if (lastInsertedBreak != null) {
            if (lastInsertedBreak.getStartTime() == null || lastInsertedBreak.getEndTime() == null) {
                return true;
            }
        }
        for (int i = 0; i < updatedObjectHash.size(); i++) {
            EOTdyEmpBrkDetail breakDetail = updatedObjectHash.valueAt(i);
            if (breakDetail.getStartTime() == null || breakDetail.getEndTime() == null) {
                return true;
            }
        }
        for (int i = 0; i < insertedObjectHash.size(); i++) {
            EOTdyEmpBrkDetail breakDetail = insertedObjectHash.valueAt(i);
            if (breakDetail.getStartTime() == null || breakDetail.getEndTime() == null) {
                return true;
            }
        }
        // Saved breaks that were not edited are also checked, skipping any that are in
        // deletedObjectHash.
        for (EOTdyEmpBrkDetail eoTdyEmpBrkDetail : punch.sortedBreakArray()) {
            if (deletedObjectHash.get(eoTdyEmpBrkDetail.primaryKey) == null && (eoTdyEmpBrkDetail.getStartTime() == null || eoTdyEmpBrkDetail.getEndTime() == null)) {
                return true;
            }
        }

        return false;
    }

    /**
     * The most recently added break row's object. It is cleared when that row is deleted.
     */
    private EOTdyEmpBrkDetail lastInsertedBreak;

    /**
     * Builds one break row, wires its pickers and delete action, and appends it to the rest or
     * meal list. startTime and EndTime only preset the pickers.
     */
    private void addBreakToView(Integer startTime, Integer EndTime, final EOTdyEmpBrkDetail brk, final LinearLayout brklayout) {
        if (brk == null) {
            return;
        }

        final View breakView = LayoutInflater.from(getActivity()).inflate(R.layout.fn_time_row, brklayout, false);
        breakView.setTag(brk);
        // New breaks (primaryKey 0) take the punch's business date. Saved breaks keep their own.
        if (brk.primaryKey == 0) {
            brk.busiDate = punch.busiDate;
        }
        final FNTimePicker startTimePicker = (FNTimePicker) breakView.findViewById(R.id.startTimePicker);
        setHint(startTimePicker);

        final FNTimePicker endTimePicker = (FNTimePicker) breakView.findViewById(R.id.endTimePicker);
        setHint(endTimePicker);

        if (isAddEditAllowed()) {
            startTimePicker.setClickEnable(true);
            startTimePicker.setOnTimeSetListener(new FNTimePicker.OnTimeSetListener() {
                @Override
                public void onTimeSet(int minute) {
                    // Example with opening at 360 and punch start 1320: a picked 30 becomes 1470
                    // with no marker, while a picked 600 is before the punch start, becomes 2040
                    // and shows the marker.
                    if (minute < ersApplication().storeOpenIndex() * 15) {
                        minute += 1440;
                    }

                    if (minute < punch.getStartTime()) {
                        minute += 1440;
                        startTimePicker.showOneDayView();
                    } else {
                        startTimePicker.hideOneDayView();
                    }
                    // An end not after the new start, or one at or past the next day's opening,
                    // shows the marker. An end not after the start also moves forward one day.
                    if (brk.getEndTime() != null && (brk.getEndTime() <= minute || brk.getEndTime() >= ersApplication().storeOpenIndex() * 15 + 1440)) {
                        endTimePicker.showOneDayView();

                        if (brk.getEndTime() <= minute) {
                            brk.setEndTime(brk.getEndTime() + 1440);
                        }
                    } else {
                        endTimePicker.hideOneDayView();
                    }
                    brk.setStartTime(minute);

                    // Records the edit. SparseArray.put replaces any earlier entry under the same
                    // key, so setting times again does not duplicate a break.
                    if (brk.primaryKey == 0) {
                        insertedObjectHash.put(brk.hashCode(), brk);
                    } else {
                        updatedObjectHash.put(brk.primaryKey, brk);
                    }

                    setTotalHrs();
                    // The break's end picker is unlocked once it has a start.
                    endTimePicker.setClickEnable(true, null);
                }
            });

            endTimePicker.setClickEnable(brk.getStartTime() != null, FNStringUtil.getStringForID(R.string.breakNotBlank));
            endTimePicker.setOnTimeSetListener(new FNTimePicker.OnTimeSetListener() {
                @Override
                public void onTimeSet(int minute) {
                    // The end is ignored until the break has a start. The row's end picker is also
                    // gated by breakNotBlank.
                    if (brk.getStartTime() == null) {
                        return;
                    }
                    if (minute < ersApplication().storeOpenIndex() * 15) {
                        minute += 1440;
                    }

                    // An end not after the start moves to the next day. Example: start 2040 and
                    // picked 660 gives 2100. If the start is still later, whole days from the
                    // start (start / 1440 times 1440) are added again.
                    if (brk.getStartTime() >= minute) {
                        endTimePicker.showOneDayView();
                        minute += 1440;

                        if (brk.getStartTime() > minute) {
                            minute += (brk.getStartTime() / 1440) * 1440;
                        }

                    } else {
                        endTimePicker.hideOneDayView();
                    }
                    brk.setEndTime(minute);

                    // The same registration rule as the start picker: new breaks by hashCode,
                    // saved breaks by primaryKey.
                    if (brk.primaryKey == 0) {
                        insertedObjectHash.put(brk.hashCode(), brk);
                    } else {
                        updatedObjectHash.put(brk.primaryKey, brk);
                    }
                    setTotalHrs();
                }
            });

        } else {
            endTimePicker.setClickEnable(false);
            startTimePicker.setClickEnable(false);
        }

        // Presets existing times, passing whether each lies in the next business day relative to
        // the punch start.
        if (startTime != null) {
            startTimePicker.setTime(startTime, isOpenDayViewVisible(punch.getStartTime(), startTime));
        }
        if (EndTime != null) {
            endTimePicker.setTime(EndTime, isOpenDayViewVisible(punch.getStartTime(), EndTime));
        }
        FNFontViewField deleteBtn = (FNFontViewField) breakView.findViewById(R.id.actionBttn1);

        if (isAddEditAllowed()) {
            deleteBtn.setVisibility(View.VISIBLE);

            deleteBtn.setOnClickListener(new FNOnClickListener() {

                @Override
                public boolean isConfirmationAction(View view) {
                    return true;
                }

                @Override
                public String confirmationMessage(View view) {
                    return FNStringUtil.getStringForID(R.string.sureToDelete);
                }

                @Override
                public void execute(View view) {
                    // Removes the row from whichever list it was added to.
                    if (brklayout == restBreakLayout) {
                        restBreakLayout.removeView(breakView);
                    } else {
                        mealBreakLayout.removeView(breakView);
                    }

                    // Clearing lastInsertedBreak stops a deleted, unfinished row from blocking new
                    // breaks.
                    if (lastInsertedBreak != null && brk.hashCode() == lastInsertedBreak.hashCode()) {
                        lastInsertedBreak = null;
                    }
                    // An edited saved break moves from updated to deleted. A registered new break
                    // is simply dropped. An untouched saved break is marked deleted. A new break
                    // with no times set was never registered, so only its row goes.
                    if (brk.primaryKey > 0 && updatedObjectHash.get(brk.primaryKey) != null) {
                        updatedObjectHash.remove(brk.primaryKey);
                        deletedObjectHash.put(brk.primaryKey, brk);
                    } else if (brk.primaryKey == 0 && insertedObjectHash.get(brk.hashCode()) != null) {
                        insertedObjectHash.remove(brk.hashCode());
                    } else if (brk.primaryKey > 0) {
                        deletedObjectHash.put(brk.primaryKey, brk);
                    }
                    setTotalHrs();
                }
            });

        } else {
            deleteBtn.setVisibility(View.GONE);
        }

        if (brklayout == restBreakLayout) {
            restBreakLayout.addView(breakView);
        } else {
            mealBreakLayout.addView(breakView);
        }
    }

    @Override
    public void saveChanges() {

        // break validation
        for (int i = 0; i < insertedObjectHash.size(); i++) {
            // Breaks are validated in order: new breaks, then edited breaks, each against the
            // punch's sorted breaks, then saved breaks that were neither edited nor deleted. The
            // first error message stops the save.
            int message = (validateBreaks(insertedObjectHash.valueAt(i), null));
            if (message != 0) {
                showErrorIndicator(message);
                return;
            }
        }
        for (int i = 0; i < updatedObjectHash.size(); i++) {
            int message = (validateBreaks(updatedObjectHash.valueAt(i), null));
            if (message != 0) {
                showErrorIndicator(message);
                return;
            }
        }
        // One sorted copy is reused both for the loop and as the overlap list in validateBreaks.
        ArrayList<EOTdyEmpBrkDetail> sortedBreakArray = punch.sortedBreakArray();
        for (EOTdyEmpBrkDetail brk : sortedBreakArray) {
            if (updatedObjectHash.get(brk.primaryKey) == null && deletedObjectHash.get(brk.primaryKey) == null) {
                int message = (validateBreaks(brk, sortedBreakArray));
                if (message != 0) {
                    showErrorIndicator(message);
                    return;
                }
            }
        }

        // request preparation

        FNHttpRequest request = ersApplication().initRequest(isAddPunchScreen() ? "manualPunch" : "updatePunch", saveBtn);

        // In add mode the header is the employee's key, and in edit mode it is the punch's key.
        request.addToQueryParamHash("headerID", isAddPunchScreen() ? eoEmpMain.primaryKey : punch.primaryKey);
        request.addToQueryParamHash("busiDate", punch.busiDate);

        // When tips do not apply, both tip amounts are sent as 0 rather than the field values.
        if (isTipApplicable()) {
            request.addToObjectHash("cashTips", cashTipView.getValue(false).doubleValue());
            request.addToObjectHash("ccTips", creditTipView.getValue(false).doubleValue());
        } else {
            request.addToObjectHash("cashTips", 0);
            request.addToObjectHash("ccTips", 0);
        }
        if (isPunchApproval) {
            request.addToObjectHash("isManagerAuth", 1);
        }
        if (!isAddPunchScreen()) {
            request.addToObjectHash("fkEmpTimePunchId", punch.primaryKey);
        }
        request.addToObjectHash("fkEmpMainID", String.valueOf(eoEmpMain.empID));
        request.addToObjectHash("startTime", punch.getStartTime());
        request.addToObjectHash("isClockRequest", ersApplication().isClockRequest());

        // An open punch is sent without an endTime.
        if (punch.getEndTime() != null) {
            request.addToObjectHash("endTime", punch.getEndTime());
        }

        // breakArray holds new breaks with primaryKey -1 and edited breaks with their own keys. A
        // break's endTime is left out when null.
        ArrayList<Map<String, Object>> insertedBreakArray = new ArrayList<>();
        for (int i = 0; i < insertedObjectHash.size(); i++) {

            EOTdyEmpBrkDetail brk = insertedObjectHash.valueAt(i);
            Map<String, Object> map = new HashMap<>();
            brk.busiDate = punch.busiDate;
            map.put("startTime", brk.getStartTime());
            if (brk.getEndTime() != null) {
                map.put("endTime", brk.getEndTime());
            }
            map.put("breakType", brk.breakType);
            map.put("primaryKey", -1);
            insertedBreakArray.add(map);
        }
        for (int i = 0; i < updatedObjectHash.size(); i++) {
            EOTdyEmpBrkDetail brk = updatedObjectHash.valueAt(i);
            Map<String, Object> map2 = new HashMap<>();
            map2.put("startTime", brk.getStartTime());
            if (brk.getEndTime() != null) {
                map2.put("endTime", brk.getEndTime());
            }
            map2.put("breakType", brk.breakType);
            map2.put("primaryKey", brk.primaryKey);
            insertedBreakArray.add(map2);
        }

        // The keys of deleted breaks are sent as strings.
        ArrayList<String> delBrkPk = new ArrayList<>();
        for (int i = 0; i < deletedObjectHash.size(); i++) {
            delBrkPk.add(String.valueOf(deletedObjectHash.valueAt(i).primaryKey));
        }
        request.addToObjectHash("breakArray", insertedBreakArray);
        // isValidData has already required a selected position, so this cast has a value.
        request.addToObjectHash("fkLkJobTitleId", "" + ((EOEmpPosition) empJobCodes.getSelectedObject()).primaryKey);
        // The reason id is sent only when a reason was picked in this screen, because only
        // selectReason sets the tag.
        EOTdyAdjReason reason = (EOTdyAdjReason) reasonViewDropDown.getTag();
        if (reason != null) {
            request.addToObjectHash("fkLkTdyAdjReasonId", String.valueOf(reason.primaryKey));
        }
        request.addToObjectHash("delBreakPKArray", delBrkPk);
        request.setResultEntityType(EOTwkEmpDetail.class);

        startHttpWorker(new IHttpCallback() {

            @Override
            public void onHttpSuccess(IHTTPReq request, FNHttpResponse response) {
                // Looks in the returned week for the day whose dayIndex matches the punch, and
                // takes the active punch there with the same primaryKey as the new working punch.
                eoTwkEmpDetail = (EOTwkEmpDetail) response.resultObject();
                for (EOTdyEmpDetail eoTdyEmpDetail : eoTwkEmpDetail.eoTdyEmpDetailArray) {
                    if (punch.eoTdyEmpDetail_dayIndex != eoTdyEmpDetail.dayIndex) {
                        continue;
                    }
                    for (EOTdyEmpPunDetail enPunch : eoTdyEmpDetail.activePunches) {
                        if (punch.primaryKey == enPunch.primaryKey) {
                            punch = enPunch;
                        }
                    }
                }
            }

            @Override
            public void onHttpMsgDlgDismiss(IHTTPReq request, FNHttpResponse response) {
                // After the server message is dismissed without error, the week and punch are
                // returned to the previous screen. The current reason list is attached to the
                // punch first.
                if (!response.isError()) {
                    Intent returnIntent = new Intent();
                    Bundle bundle = new Bundle();
                    punch.tdyAdjReasonArray = getReason();
                    if (eoTwkEmpDetail != null) {
                        bundle.putParcelable("eoTwkEmpDetail", eoTwkEmpDetail);
                        bundle.putParcelable("requestPunch", punch);
                    }
                    returnIntent.putExtras(bundle);
                    reloadBackScreen(returnIntent);
                }
            }
        }, request);

    }

    /**
     * Returns the string resource id of the first rule a break breaks, or 0 when it passes. A null
     * brkArray means the punch's sorted breaks.
     */
    private int validateBreaks(EOTdyEmpBrkDetail brk, ArrayList<EOTdyEmpBrkDetail> brkArray) {

        if (brkArray == null) {
            brkArray = punch.sortedBreakArray();
        }

        // Both times are required before any date-time check.
        if (brk.getStartTime() == null) {
            return (R.string.breakNotBlank);
        } else if (brk.getEndTime() == null) {
            return (R.string.breakEndNotBlank);
        }
        FNTimestamp currrentBrkstartDT = brk.startDateTime();
        FNTimestamp currrentBrkEndDT = brk.endDateTime();

        // The start must be within the punch: not before its start, not after its end when an end
        // exists, and not in the future.
        if (currrentBrkstartDT.before(punch.startDateTime())) {
            return (R.string.breakStartEarlierStart);
        } else if (punch.getEndTime() != null && currrentBrkstartDT.after(punch.endDateTime())) {
            return (R.string.breakStartgreaterEnd);
        } else if (currrentBrkstartDT.after(currentTime())) {
            return (R.string.breakStartgreterCurrent);
        }

        if (currrentBrkEndDT != null) {
            // The end must not pass the punch end, must be after the punch start, must not be in
            // the future, and must not be before the break start.
            if (punch.getEndTime() != null && currrentBrkEndDT.after(punch.endDateTime())) {
                return (R.string.breakEndgreaterEnd);
            } else if (!currrentBrkEndDT.after(punch.startDateTime())) {
                return (R.string.breakEndEarlierStart);
            } else if (currrentBrkEndDT.after(currentTime())) {
                return (R.string.breakEndgreterCurrent);
            } else if (currrentBrkEndDT.before(currrentBrkstartDT)) {
                return (R.string.breakEndSmmalerThanStartTime);
            }
        }

        // Overlap with the punch's saved breaks is checked, skipping the break itself by
        // primaryKey.
        for (EOTdyEmpBrkDetail existingBrk : brkArray) {
            if (brk.primaryKey == existingBrk.primaryKey) {
                continue;
            }
            // Nor with a saved break that was removed.
            if (deletedObjectHash.get(existingBrk.primaryKey) != null) {
                continue;
            }
            if (existingBrk.isOverlapping(currrentBrkstartDT, currrentBrkEndDT)) {
                return (R.string.overlapBreak);
            }
        }

        // Overlap with the other new breaks is checked too, matched by hashCode so that the break
        // does not collide with itself.
        for (int i = 0; i < insertedObjectHash.size(); i++) {
            EOTdyEmpBrkDetail existingBrk = insertedObjectHash.valueAt(i);

            if (brk.hashCode() != existingBrk.hashCode()) {
                if (existingBrk.isOverlapping(currrentBrkstartDT, currrentBrkEndDT)) {
                    return (R.string.overlapBreak);
                }
            }
        }

        return 0;
    }

    private boolean isAddPunchScreen() {
        // Add mode comes only from the "isAdd" argument.
        return getArgsBoolean("isAdd");
    }

    private boolean isAddEditAllowed() {
        // Editing needs both the "canEdit" argument and a punch whose doAllowToEditOrView is 0.
        // This reads punch, so it needs a non-null punch.
        return getArgsBoolean("canEdit") && (punch.doAllowToEditOrView == 0);
    }

    private boolean isReasonVisible() {
        // In add mode the reason row appears only when reasons exist. In edit mode it appears when
        // editable or when the punch already has a reason.
        return isAddPunchScreen() ? !isEmpty(getReason()) : (isAddEditAllowed() || !isEmpty(punch.getEOTdyAdjReason()));
    }

    private boolean isTipApplicable() {
        // Tips apply only when the current user has tips enabled and the chosen position is
        // tipped.
        return currentUser().enableTips && isTippedJobCodeSelected();
    }

    private boolean isJobCodeSelected() {
        return empJobCodes.getSelectedObject() != null && empJobCodes.getSelectedObject() instanceof EOEmpPosition;
    }

    /**
     * The tipped flag is read from the employee's own position with the same primaryKey, not from
     * the selected object. With no match the result is false.
     */
    private boolean isTippedJobCodeSelected() {
        if (isJobCodeSelected()) {
            EOEmpPosition selectedJob = (EOEmpPosition) empJobCodes.getSelectedObject();
            for (EOEmpPosition jobPosition : eoEmpMain.eoEmpPositionArray) {
                if (jobPosition.primaryKey == selectedJob.primaryKey) {
                    return jobPosition.isTipped;
                }
            }
        }
        return false;
    }

    private boolean canAddRestBreak() {
        // Needs the site's mobile settings to exist, the rest-break flag to be on, and the punch
        // to be editable. canAddMealBreak follows the same rule with the meal flag.
        return !isEmpty(selectedSite().ersMobileConfSetting) && selectedSite().ersMobileConfSetting.isRestBreakEnable && isAddEditAllowed();
    }

    private boolean canAddMealBreak() {
        return !isEmpty(selectedSite().ersMobileConfSetting) && selectedSite().ersMobileConfSetting.isMealBreakEnabled && isAddEditAllowed();
    }

    private ArrayList<EOTdyAdjReason> getReason() {
        // Prefers the reasons passed in, then the punch's reasons, and otherwise returns an empty
        // list.
        return !isEmpty(tdyAdjReasonArray) ? tdyAdjReasonArray : !isEmpty(punch) ? punch.tdyAdjReasonArray : new ArrayList<EOTdyAdjReason>();
    }

    private boolean isDeleteBtnVisible() {
        // Only an existing punch offers delete.
        return !getArgsBoolean("isAdd");
    }

    private int getStoreOpenIndexTime() {
        // The selected site's opening time in minutes, with the index counted in 15-minute steps.
        return selectedSite().storeOpenIndex * 15;
    }

    @Override
    public boolean isConfirmationAction(View view) {
        // Only the punch delete button asks for confirmation, using the wantToDeletePunch text
        // below.
        return view.getId() == deleteBtn.getId();
    }

    @Override
    public String confirmationMessage(View view) {
        return view.getId() == deleteBtn.getId() ? FNStringUtil.getStringForID(R.string.wantToDeletePunch) : super.confirmationMessage(view);
    }

    @Override
    public void updateFramentData(Object object) {
        // Returns the given object, cast to a punch, to the previous screen under
        // "eoTdyEmpPunDetail".
        Intent returnIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("eoTdyEmpPunDetail", (EOTdyEmpPunDetail) object);
        returnIntent.putExtras(bundle);
        reloadBackScreen(returnIntent);
    }

    private void showHideTipToEmployee() {
        // Re-evaluated after each job position change, because tips depend on the chosen position.
        tipLayout.setVisibility(isTipApplicable() ? View.VISIBLE : View.GONE);
    }
}
