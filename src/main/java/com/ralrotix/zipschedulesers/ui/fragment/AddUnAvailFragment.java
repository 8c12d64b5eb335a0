/*
 * Handles a request for time away in one of two modes: whole days chosen on a date-time picker, or
 * part of a day chosen as 15-minute slot indexes on two time pickers. The toggle clicks set
 * default dates and slots, but only when the screen is not editing. showDayView then redraws
 * whichever mode is active. The pickers write back through onActivityResult (dates) and
 * onTimeSelected (slots), and getStartDateTime/getEndDateTime turn that shared state into
 * timestamps. Subclasses supply the edit, pending and read-only state and the footer, and a
 * successful request of a listed kind reloads the screen behind.
 */
package com.ralrotix.zipschedulesers.ui.fragment;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;

import com.ralrotix.R;
import com.ralrotix.foundation.ui.base.ERSFragment;
import com.ralrotix.zipschedulesers.ui.component.ZSTimePicker;
import com.android.foundation.FNDate;
import com.android.foundation.FNTimestamp;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.ui.base.FNActivity;
import com.android.foundation.ui.component.FNButton;
import com.android.foundation.ui.component.FNDateTimePicker;
import com.android.foundation.ui.component.FNDropDown;
import com.android.foundation.ui.component.FNEditText;
import com.android.foundation.ui.component.FNTextSwitch;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.listener.FNOnClickListener;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNTimeUtil;
import com.android.foundation.util.FNUIUtil;

public abstract class AddUnAvailFragment extends ERSFragment {

    protected ZSTimePicker startDateTimePicker;
    protected ZSTimePicker endDateTimePicker;
    protected FNDateTimePicker fnDateTimePicker;
    /**
     * Slot indexes of 15 minutes each, counted from midnight of the chosen date; values of 96 and
     * above stand for slots after that midnight.
     */
    protected int selectedStartIndex;
    protected int selectedEndIndex;

    FNTextView projectedBalance;
    private FNOnClickListener buttonSwithEvnt = new FNOnClickListener() {

        @Override
        public void execute(View view) {
            // A read-only screen keeps its current mode; clicks on either toggle are ignored.
            if (isReadOnly()) return;
            int viewId = view.getId();
            if (viewId == R.id.allDayToggle) {
                allDayToggleView();
            } else if(viewId == R.id.partialDayToggle) {
                partialDayToggleView();
            }
        }
    };
    protected boolean isAllDayView = true;
    /**
     * Read in loadView, so it must be set before the view is loaded.
     */
    protected boolean isActionDisabled = false;
    protected FNEditText leaveReason;
    FNEditText comment;
    LinearLayout commentContainer;
    FNTextView approvedBy;
    FNTextView approvedOn;
    FNTextView requestedDateTime;
    protected FNButton cancelBtn;
    protected FNButton saveBtn;
    protected LinearLayout timeContainer;
    /**
     * Day offset for default dates: with 0, all-day defaults to tomorrow and partial-day defaults
     * to today.
     */
    protected int restrictedNoOFdays;
    protected FNDate startDate;
    protected FNDate endDate;
    protected boolean isOnActivityResult = false;
    /**
     * When non-null, this date replaces the computed default date in both toggles.
     */
    protected FNDate busiDate;
    FNDropDown benefitHourDropDown;
    LinearLayout useLeaveBenefitLayout;
    FNTextSwitch benefitHoursSwitch;
    FNDropDown benefitTypeDropDown;
    LinearLayout benefitTypeDropDownLayout;
    LinearLayout leaveBeneftLayout;
    LinearLayout bottonSaveLayout;

    @Override
    protected int fragmentLayout() {
        return R.layout.emp_add_time_off_frag;
    }

    @Override
    protected void loadView() {
        timeContainer = (LinearLayout)findViewById(R.id.timeContainer);
        startDateTimePicker = findViewById(R.id.startTimePicker);
        endDateTimePicker = findViewById(R.id.endTimePicker);
        fnDateTimePicker = findViewById(R.id.dateTimePicker);
        leaveReason = findViewById(R.id.leaveReason);
        commentContainer = findViewById(R.id.comment_container);
        comment = findViewById(R.id.comment);
        approvedBy = findViewById(R.id.approvedBy);
        approvedOn = findViewById(R.id.approvedOn);
        requestedDateTime = findViewById(R.id.requestedDateTime);
        cancelBtn = findViewById(R.id.cancelButton);
        saveBtn = findViewById(R.id.submitButton);

        // The default view is all-day, so its toggle starts disabled; showDayView below sets both
        // toggles to match the mode.
        findViewById(R.id.allDayToggle).setEnabled(false);
        startDateTimePicker.setFragment(this);
        endDateTimePicker.setFragment(this);
        // The date-time picker is bound to the host's page fragment, not to this fragment.
        fnDateTimePicker.setFragment(getHostActivity().getPageFragment());
        leaveReason.setEnabled(!isActionDisabled);

        // This must follow the lookups of timeContainer and fnDateTimePicker, because showDayView
        // uses both.
        showDayView(isAllDayView);
        saveBtn.setVisibility(isActionDisabled ? View.INVISIBLE : View.VISIBLE);
        // Cancel appears only when editing an existing request whose actions are enabled.
        cancelBtn.setVisibility(isEditView() && !isActionDisabled ? View.VISIBLE : View.GONE);
        fnDateTimePicker.setIsReadOnly(isActionDisabled);

        projectedBalance = findViewById(R.id.projectedBalance);
        benefitHourDropDown = findViewById(R.id.benefitHourDropDown);
        useLeaveBenefitLayout = findViewById(R.id.useLeaveBenefitLayout);
        benefitHoursSwitch = findViewById(R.id.benefitHoursSwitch);
        benefitTypeDropDown = findViewById(R.id.benefitTypeDropDown);
        benefitTypeDropDownLayout = findViewById(R.id.benefitTypeDropDownLayout);
        leaveBeneftLayout = findViewById(R.id.leaveBeneftLayout);
        bottonSaveLayout = findViewById(R.id.bottonSaveLayout);
    }

    protected abstract boolean isEditView();
    protected abstract boolean isPendingFragment();
    protected abstract void updateFooter();

    @Override
    protected void dataToView() {
        // Filling the view only refreshes the footer; subclasses decide its content.
        updateFooter();
    }

    @Override
    protected void setClickListeners() {
        findViewById(R.id.allDayToggle).setOnClickListener(buttonSwithEvnt);
        findViewById(R.id.partialDayToggle).setOnClickListener(buttonSwithEvnt);
        saveBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
    }

    @Override
    protected void suitablePopBackStack(FragmentManager fragmentManager) {
        // The given manager is ignored; the pop goes through the host page fragment's manager.
        getHostActivity().getPageFragment().getFragmentManager().popBackStack();
    }

    @Override
    public void execute(View view) {
        // Only the cancel button is handled here; other ids do nothing in this method.
        if(view.getId() == R.id.cancelButton){
            onCancelClick();
        }
    }

    @Override
    public boolean isConfirmationAction(View view) {
        // Cancel always asks for confirmation first, using the message below.
        return view.getId() == R.id.cancelButton || super.isConfirmationAction(view);
    }

    @Override
    public String confirmationMessage(View view) {
        if (view.getId() == R.id.cancelButton) {
            return FNStringUtil.getStringForID(R.string.Do_you_want_to_cancel_the_request);
        }
        return super.confirmationMessage(view);
    }

    /**
     * Empty hook; it runs after the cancel confirmation and subclasses fill it in.
     */
    public void onCancelClick() {
    }

    private void showDayView(boolean isAllDayView) {

        this.isAllDayView = isAllDayView;
        // A null date leaves the picker's current date as it was.
        if (startDate != null) {
            fnDateTimePicker.setStartDate(startDate);
        }
        if (endDate != null) {
            fnDateTimePicker.setEndDate(endDate);
        }
        if (!this.isAllDayView) {
            showPartialView();
        } else {
            timeContainer.setVisibility(View.GONE);
            fnDateTimePicker.setVisibility(View.VISIBLE);
        }

        // The toggle of the active mode is disabled and dark cyan, and the other is enabled and
        // light cyan.
        changeColorState(findViewById(R.id.allDayToggle), !isAllDayView);
        changeColorState(findViewById(R.id.partialDayToggle), isAllDayView);
    }

    public void allDayToggleView() {
        if(!isEditView()) {
            // Offset 0 maps to 1 here, e.g. 0 gives tomorrow and 3 gives three days ahead; both
            // ends use the same date.
            FNDate date = busiDate != null ? busiDate : currentDate().offSetDay(restrictedNoOFdays == 0 ? 1 : restrictedNoOFdays);
            startDate = date;
            endDate = date;
        }
        timeContainer.setVisibility(View.GONE);
        showDayView(true);
    }

    public void partialDayToggleView() {
        if(!isEditView()) {
            if(restrictedNoOFdays == 0) {
                // Round the current time up to the next 15-minute slot
                int minuteOfDay = currentTime().getMinuteOfDay();
                // Example: at 9:07 minuteOfDay is 547, 547/15 = 36 with remainder 7, so the start
                // slot is 37 (9:15) and the end slot is 38 (9:30); at exactly 9:00 the start stays
                // 36.
                int selectedRow = minuteOfDay / 15;
                if ((minuteOfDay % 15) > 0) selectedRow++;
                selectedStartIndex = selectedRow;
                selectedEndIndex = selectedRow + 1;
                // Slots before store opening belong to the next day (96 slots per day)
                if (selectedStartIndex < selectedSite().storeOpenIndex)
                    selectedStartIndex += 96;
                if (selectedEndIndex <= selectedSite().storeOpenIndex)
                    selectedEndIndex += 96;
            } else {
                // With a day restriction, the default is the single slot that begins at the
                // store-open index.
                selectedStartIndex = getStoreOpenIndex();
                selectedEndIndex = getStoreOpenIndex() + 1;
            }
            // Unlike the all-day default, offset 0 here keeps the current date.
            FNDate date = busiDate != null ? busiDate : currentDate().offSetDay(restrictedNoOFdays);
            startDate = date;
            endDate = date;
        }
        showDayView(false);
    }

    public void changeColorState(View view, boolean isEnable) {
        view.setEnabled(isEnable);
        view.setBackgroundColor(FNUIUtil.getColor(isEnable ? R.color.lightCyan : R.color.darkCyan));
    }

    private void showPartialView() {
        timeContainer.setVisibility(View.VISIBLE);
        fnDateTimePicker.setVisibility(View.GONE);

        startDateTimePicker.setStartDate(startDate);
        // Pickers take minutes, so the slot index is multiplied by 15, e.g. 37 gives 555.
        startDateTimePicker.setTime(selectedStartIndex * 15);

        endDateTimePicker.setStartDate(endDate);
        endDateTimePicker.isStartDate = false;
        endDateTimePicker.setTime(selectedEndIndex * 15);
    }

    protected FNTimestamp getStartDateTime() {
        // startDate must be non-null. All-day starts at the store-open slot, e.g. index 24 gives
        // 360 minutes.
        return FNTimeUtil.timestampForAppTimezone(startDate.toDate(), (isAllDayView ? getStoreOpenIndex() : selectedStartIndex) * 15);
    }

    protected FNTimestamp getEndDateTime() {
        // All-day ends 96 slots (24 hours) after store open, e.g. (24 + 96) * 15 = 1800 minutes
        // past midnight of endDate.
        return FNTimeUtil.timestampForAppTimezone(endDate.toDate(), (isAllDayView ? getStoreOpenIndex() + 96 : selectedEndIndex) * 15);
    }

    protected abstract boolean isReadOnly();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The flag is set even when the picker was left by going back.
        isOnActivityResult = true;
        // A back-out result changes no dates.
        if (resultCode == onBackPressed) return;
        if (data != null) {
            if (data.getParcelableExtra("date") != null) {
                startDate = data.getParcelableExtra("date");
                // Keeps start no later than end: picking a start after the current end pulls the
                // end up to the new start.
                if (endDate != null && startDate.after(endDate)) {
                    endDate = startDate;
                }
            } else if (data.getParcelableExtra("endDate") != null) {
                endDate = data.getParcelableExtra("endDate");
                // The mirror case: picking an end before the current start pulls the start back to
                // the new end.
                if(startDate != null && startDate.after(endDate)){
                    startDate = endDate;
                }
            }
        }
    }

    @Override
    public void onTimeSelected(int selectedIndex, boolean isStartDate) {
        if (isStartDate) {
            // Picker indexes count from store open, so the open index is added, e.g. pick 2 with
            // open index 24 stores 26.
            selectedStartIndex = selectedIndex + getStoreOpenIndex();
        }else {
            selectedEndIndex = selectedIndex + getStoreOpenIndex();
        }
        // The footer is refreshed after every time pick.
        updateFooter();
    }

    protected void ShowErrorMessage(int errorStringRes) {
        ShowErrorMessage(FNStringUtil.getStringForID(errorStringRes));
    }

    protected void ShowErrorMessage(String errorStringRes) {
        // The error indicator is anchored to the host's header view.
        FNUIUtil.showErrorIndicator(errorStringRes, getHostActivity().findViewById(R.id.headerFragment));
    }

    @Override
    public void onHttpMsgDlgDismiss(IHTTPReq request, FNHttpResponse response) {
        // Error responses and actions not in this list do nothing here.
        if (!response.isError()) {
            switch (request.actionId()) {
                case "createTimeOff":
                case "cancelTimeOff":
                case "createTempAval":
                case "cancelTempAval":
                case "updateTimeOff":
                case "updateTempAval":
                case "approveTempAval":
                case "disApproveTempAval":
                    reloadBackScreenData();
                    break;
            }
        }
    }

    private void reloadBackScreenData(){
        // A read-only screen stays in place and reloads the screen behind it directly.
        if (isReadOnly()) {
            reloadBackScreen();
        } else {
            // Once popped, this page has no activity: the host reloads the screen behind.
            final FNActivity host = getHostActivity();
            popBackStack();
            // The handler is created on the calling thread's looper and runs 200 ms after the pop,
            // using the host captured above.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A non-pending screen moves the host to tab 1; a pending one reloads the
                    // host's current page.
                    if (!isPendingFragment()) {
                        host.redirectToTab(1, null);
                    } else {
                        host.getPageFragment().reloadPage();
                    }
                }
            },200);
        }
    }
}
