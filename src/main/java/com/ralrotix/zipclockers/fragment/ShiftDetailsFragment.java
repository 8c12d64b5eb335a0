/*
 * Shows a read-only view of either one shift or all of an employee's shifts for one day, chosen by
 * the "isScheduleShift" argument. getArgs loads the employee and either the day's shift list or
 * the single shift, then dataToView calls buildPage. buildPage fills the employee header, hides
 * the save footer and adds one inflated card per shift to the scroll container. Each card lists
 * its positions, its sorted breaks, a read-only date and time picker with the working duration,
 * and a shared-site label when the shift is shared.
 */
package com.ralrotix.zipclockers.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralrotix.R;
import com.ralrotix.foundation.ui.base.ERSFragment;
import com.ralrotix.zipclockers.bean.ZCEmpMain;
import com.ralrotix.zipclockers.entity.EOEmpShift;
import com.ralrotix.zipclockers.entity.EOTdyEmpBrkDetail;
import com.android.foundation.sorting.FNListSort;
import com.android.foundation.ui.component.FNCardView;
import com.android.foundation.ui.component.FNDateTimePicker;
import com.android.foundation.ui.component.FNFontViewField;
import com.android.foundation.ui.component.FNImageView;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.component.FNUserImage;
import com.android.foundation.util.FNTimeUtil;
import com.android.foundation.util.FNUIUtil;

import java.util.ArrayList;
import java.util.Locale;

public class ShiftDetailsFragment extends ERSFragment {

    private FNCardView empNameLayout;
    private FNTextView empNameTextView;

    /**
     * Decides the page's mode: when true, the employee header and the whole day's shift list are
     * shown; when false, only the single shift from the arguments is shown and the header is
     * hidden.
     */
    private boolean isScheduleShift;

    private EOEmpShift eoEmpShift;
    /**
     * Filled only in schedule mode; in the other mode it stays null and eoEmpShift is used
     * instead.
     */
    private ArrayList<EOEmpShift> allEmpShifts = null;
    private ZCEmpMain eoEmpMain;

    @Override
    protected void getArgs() {

        // A missing flag defaults to true, so callers that pass only the employee and a day index
        // get the schedule view.
        isScheduleShift = getArgsBoolean("isScheduleShift", true);

        eoEmpMain = (ZCEmpMain) getParcelable("eoEmpMain");
        // The employee is read in both modes, but only schedule mode uses it, to look up the day's
        // shifts and fill the header.
        if (isScheduleShift) {

            int dayIndex = getArgsInt("dayIndex");
            allEmpShifts = eoEmpMain.shiftArrayForDayIndex(dayIndex);
        } else {

            eoEmpShift = (EOEmpShift) getParcelable("eoEmpShift");
        }
    }

    @Override
    protected int fragmentLayout() {
        return R.layout.clock_site_sch_edit;
    }

    @Override
    protected void loadView() {

        empNameLayout = (FNCardView) findViewById(R.id.editShiftEmpNameLayout);
        empNameTextView = (FNTextView) findViewById(R.id.editShiftEmpName);
    }

    @Override
    protected void dataToView() {

        buildPage();
    }

    /**
     * Schedule mode shows the name, photo, the youth or minor badge and the shared badge.
     * Single-shift mode uses INVISIBLE rather than GONE, so the header keeps its space.
     */
    private void showEmployeeInfo() {

        if (isScheduleShift) {
            empNameLayout.setVisibility(View.VISIBLE);
            empNameTextView.setText(eoEmpMain.getTitle());

            FNUserImage userImage = (FNUserImage) findViewById(R.id.employeeImg);
            userImage.setURL(eoEmpMain.objUrl, eoEmpMain.getTitle());

            FNImageView minorEmpImage = (FNImageView) findViewById(R.id.minorEmpImage);
            // The badge appears when either flag is set; showYouthIcon() then picks the youth
            // drawable over the minor one.
            if (eoEmpMain.isMinor || eoEmpMain.isYouth) {
                minorEmpImage.setVisibility(View.VISIBLE);
                minorEmpImage.setImageResource(eoEmpMain.showYouthIcon() ? R.drawable.youth : R.drawable.minor , false);

            } else {
                minorEmpImage.setVisibility(View.GONE);
            }

            findViewById(R.id.sharedEmployee).setVisibility(eoEmpMain.isShared ? View.VISIBLE : View.GONE);
        } else {
            empNameLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The header and footer are set before any shift card is added, so they still appear when the
     * schedule list is empty and the method returns early.
     */
    private void buildPage() {

        showEmployeeInfo();

        setFooterLayout();

        LinearLayout scrollViewLinLayout = (LinearLayout) findViewById(R.id.info_detail_container);
        if (isScheduleShift) {
            if (isEmpty(allEmpShifts)) return;
            // The shifts are ordered by their startIndex value, so the cards appear in start order
            // rather than list order.
            FNListSort.sort(allEmpShifts, "startIndex");
            for (EOEmpShift eoEmpShift1 : allEmpShifts) {
                addShiftToContainer(eoEmpShift1, scrollViewLinLayout);
            }
        } else {
            addShiftToContainer(eoEmpShift, scrollViewLinLayout);
        }
    }

    private void setFooterLayout() {

        findViewById(R.id.bottonSaveLayout).setVisibility(View.GONE);
    }

    /**
     * Builds one shift card and appends it to scrollViewLinLayout. Split parts fill
     * positionContainer with one row each; otherwise the card's own position title and time range
     * fields are used.
     */
    private void addShiftToContainer(final EOEmpShift eoEmpShift1, final LinearLayout scrollViewLinLayout) {

        // The container is passed as the parent only so the layout params are resolved;
        // attachToRoot is false because the finished card is added at the end of this method.
        RelativeLayout innerLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.clock_site_sch_info, scrollViewLinLayout, false);
        LinearLayout shiftContainer = (LinearLayout) innerLayout.findViewById(R.id.outerBorder);
        if (eoEmpShift1.getEoEmpShiftArray().size() > 0) {
            LinearLayout positionContainer = (LinearLayout) innerLayout.findViewById(R.id.positionContainer);
            positionContainer.setOrientation(LinearLayout.VERTICAL);
            // Clears any children from the layout before adding the rows, so the container holds
            // only the split-shift rows.
            positionContainer.removeAllViews();
            for (EOEmpShift splitShifts : eoEmpShift1.getEoEmpShiftArray()) {

                View summaryView = LayoutInflater.from(getActivity()).inflate(R.layout.shift_part_detail, null, false);
                FNTextView detailLbr = (FNTextView) summaryView.findViewById(R.id.detailLbl);
                FNTextView detailTime = (FNTextView) summaryView.findViewById(R.id.detailTime);
                detailLbr.setText(splitShifts.getPositionTitle());
                detailTime.setText(splitShifts.shiftTiming());
                positionContainer.addView(summaryView);
            }
        } else {
            FNTextView positionTitle = (FNTextView) innerLayout.findViewById(R.id.selectPositionLbl);
            FNTextView timing = (FNTextView) innerLayout.findViewById(R.id.positionTiming);
            positionTitle.setText(eoEmpShift1.getPositionTitle());
            // The single-position time range is built from the shift's start and end minutes
            // rather than from shiftTiming(), which the split rows use.
            timing.setText(FNTimeUtil.getTimeRangeFromMnts(eoEmpShift1.startMinutes(), eoEmpShift1.endMinutes()));
        }

        LinearLayout breakContainer = (LinearLayout) innerLayout.findViewById(R.id.breakContainer);
        // A null or empty break list hides the whole break section instead of leaving an empty
        // container.
        if (eoEmpShift1.breakArray == null || eoEmpShift1.breakArray.size() <= 0) {
            breakContainer.setVisibility(View.GONE);
        } else {

            // Sorts the shift's own break list in place by startIndex, so the breaks are listed in
            // order.
            FNListSort.sort(eoEmpShift1.breakArray, "startIndex");

            breakContainer.setOrientation(LinearLayout.VERTICAL);
            breakContainer.removeAllViews();
            for (EOTdyEmpBrkDetail breakDetail : eoEmpShift1.breakArray) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.break_details_layout, breakContainer, false);
                // Each break row holds both a rest and a meal layout; the one that does not match
                // is hidden. A rest break uses a drawable icon, and a meal break uses the cup
                // glyph drawn as cyan text.
                if (breakDetail.isRestBreak()) {
                    view.findViewById(R.id.mealbreakdetailcontainer).setVisibility(View.GONE);
                    FNFontViewField restIcon = (FNFontViewField) view.findViewById(R.id.restbreakIcon);
                    FNTextView restDetailTime = (FNTextView) view.findViewById(R.id.detailrestbreaktime);
                    restDetailTime.setText(breakDetail.breakDuration());
                    restIcon.setBackground(FNUIUtil.getDrawable(R.drawable.rest_break));
                } else {
                    view.findViewById(R.id.restbreakdetailscontainer).setVisibility(View.GONE);
                    FNFontViewField mealIcon = (FNFontViewField) view.findViewById(R.id.mealbreakIcon);
                    FNTextView mealDetailTime = (FNTextView) view.findViewById(R.id.mealbreakdetailTime);
                    mealDetailTime.setText(breakDetail.breakDuration());
                    mealIcon.setText(R.string.icon_cup);
                    mealIcon.setTextColor(FNUIUtil.getColor(R.color.cyan));
                    mealIcon.setTextDimen(R.dimen._20dp);
                }
                breakContainer.addView(view);
            }
        }

        // Draws the card's background from the bg_color and darkGray2 colors and the 1dp and 10dp
        // dimensions.
        FNUIUtil.setBackground(FNUIUtil.getRectShape(FNUIUtil.getColor(R.color.bg_color), FNUIUtil.getColor(R.color.darkGray2), getDimensionInt(R.dimen._1dp), getDimensionInt(R.dimen._10dp)), shiftContainer);

        FNDateTimePicker startDatePickerView = (FNDateTimePicker) innerLayout.findViewById(R.id.dateTimePicker);

        // The picker only displays the shift: its date and time cannot be changed, and it shows a
        // one-day view with a duration.
        startDatePickerView.setIsDatePickerReadOnly(true);
        startDatePickerView.setIsTimePickerReadOnly(true);
        startDatePickerView.setFragment(this);
        startDatePickerView.setIsShowDuration(true);
        startDatePickerView.setIsShowOneDayView(true);
        startDatePickerView.setStartDate(eoEmpShift1.schDayFnBusiDate());
        startDatePickerView.setTime(eoEmpShift1.startIndexForFoundation(), eoEmpShift1.endIndexForFoundation());
        startDatePickerView.setObject(eoEmpShift1);
        // The shift's break minutes are subtracted from the displayed duration, so the duration
        // shown is the shift length less its breaks.
        startDatePickerView.setMntsToDeductFrmDuration(eoEmpShift1.getBreakMnts(false));
        startDatePickerView.showDuration(eoEmpShift1.shiftDuration());
        FNTextView sharedShiftInfoView = (FNTextView) innerLayout.findViewById(R.id.sharedShiftInfo);
        if (eoEmpShift1.isSharedShift) {
            innerLayout.findViewById(R.id.sharedEmpImage).setVisibility(View.VISIBLE);
            sharedShiftInfoView.setVisibility(View.VISIBLE);
            // Locale.ENGLISH keeps the upper-casing of the site name the same on every device
            // locale.
            sharedShiftInfoView.setText(eoEmpShift1.siteName.toUpperCase(Locale.ENGLISH));
        } else {
            innerLayout.findViewById(R.id.sharedEmpImage).setVisibility(View.GONE);
            sharedShiftInfoView.setVisibility(View.GONE);
        }
        scrollViewLinLayout.addView(innerLayout);

        startDatePickerView.setIsTimePickerReadOnly(true);
    }

    @Override
    protected void setClickListeners() {

        findViewById(R.id.submitButton).setOnClickListener(this);
    }

    @Override
    public void execute(View view) {

    }
}
