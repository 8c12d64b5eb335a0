/*
 * Shows one month of time-off counts as a calendar grid and opens a day's detail page when a day
 * of that month is tapped. loadView asks the server for the month's counts. It then builds cell
 * beans from the start of the week holding the first of the month through the end of the week
 * holding the month's last day, and binds them to the grid through createRow. Cell height comes
 * from the grid's measured height, which is saved once in shared preferences and divided by the
 * number of week rows. When the counts arrive, onHttpSuccess clears the beans so the next loadData
 * rebuilds them with counts attached.
 */
package com.ralrotix.zipschedulesers.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.ralrotix.R;
import com.ralrotix.foundation.ui.base.ERSFragment;
import com.ralrotix.zipschedulesers.bean.BNETimeOffCalenderDay;
import com.ralrotix.zipschedulesers.entity.EOTimeOffCount;
import com.ralrotix.zipschedulesers.entity.EOTimeOffCountData;
import com.android.foundation.FNDate;
import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.ui.component.FNButton;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.listener.FNOnClickListener;
import com.android.foundation.util.FNEnum;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNUIUtil;

import java.util.ArrayList;

public class TimeOffCalenderFragment extends ERSFragment {
    FNButton doneButton;
    private LinearLayout footerButton;
    private GridView gridView;
    /**
     * Per-cell height in pixels read by createRow; calculateItemHeight replaces it before the
     * adapter is set, so the starting 110 holds only until then.
     */
    private int gridHeight = 110;
    private String requestIID;
    private EOTimeOffCountData timeOffCountData;
    /**
     * One bean per visible grid cell, in date order; an empty list is what tells loadData to
     * rebuild it.
     */
    private ArrayList<BNETimeOffCalenderDay> timeOffCalendarDays = new ArrayList<BNETimeOffCalenderDay>();

    @Override
    protected void getArgs() {
        requestIID = getArgsString("requestIID");
    }

    @Override
    protected int fragmentLayout() {
        return R.layout.timeoff_calender_fragment;
    }

    @Override
    protected void loadView() {
        // Only a load without data fetches; a view rebuilt after the data arrived reuses
        // timeOffCountData.
        if (timeOffCountData == null)
            makeServerCommunication(true);

        addDateRangeComp((LinearLayout) findViewById(R.id.dateCompContainer), FNStringUtil.getStringForID(R.string.app_name));
        gridView = (GridView) findViewById(R.id.calenderGrid);
        footerButton = (LinearLayout) findViewById(R.id.footerButton);
        // Zero means no height has been saved yet; posting to the grid defers the read until after
        // layout, when getHeight returns the real size instead of zero.
        if (getGridHeight() == 0) {
            gridView.post(new Runnable() {
                public void run() {
                    updateGridHeight(gridView.getHeight());
                    loadData();
                }
            });
        } else {
            loadData();
        }
        enablePullToRefresh();
    }

    public int swipeRefreshLayoutID() {
        return R.id.activity_main_swipe_refresh_layout;
    }

    @Override
    protected void setClickListeners() {
        footerButton.findViewById(R.id.submitButton).setOnClickListener(this);
    }

    @Override
    protected void dataToView() {
        doneButton = (FNButton) findViewById(R.id.submitButton);
        doneButton.setText(R.string.text_done);
    }

    @Override
    protected void setAccessibility() {
        footerButton.findViewById(R.id.cancelButton).setVisibility(View.GONE);
    }

    private void loadData() {
        // Skips the rebuild when cells already exist, for example when the view is recreated;
        // onHttpSuccess clears the list to force a rebuild with counts.
        if (timeOffCalendarDays.size() == 0)
            buildCalendarData();

        calculateItemHeight(timeOffCalendarDays.size());
        gridView.setAdapter(setListAdapter(timeOffCalendarDays, R.layout.grid_item_calendar));
    }

    private void buildCalendarData() {
        // Widens the month to whole weeks so the days line up under the grid's seven columns; days
        // from neighbouring months fill out the first and last rows.
        FNDate startDate = getSelectedDate().startOfMonth().startOfWeek(1);
        FNDate endDate = getSelectedDate().endOfMonth().endOfWeek(1);
        int i = 0;

        while (true) {
            // Steps one day at a time from startDate; the loop stops at the first date after
            // endDate, so endDate itself is included.
            FNDate busiDate = startDate.offSetDay(i);
            if (busiDate.after(endDate)) break;
            boolean isCurrentMonth = isCurrentMonthDate(busiDate);
            BNETimeOffCalenderDay busiCal = new BNETimeOffCalenderDay(busiDate, getTimeOffCountForDay(busiDate, isCurrentMonth), isCurrentMonth);
            timeOffCalendarDays.add(busiCal);
            i++;
        }
        calculateItemHeight(i + 1);
    }

    private EOTimeOffCount getTimeOffCountForDay(FNDate busiDate, boolean isCurrentMonth) {
        if (timeOffCountData == null)
            return null;
        EOTimeOffCount timeOffCount = null;
        // Reads timeOffArray as one entry per day of the selected month in order, so day 1 maps to
        // index 0; the 15th reads index 14.
        int index = busiDate.dayOfMonth() - 1;
        // Padding days from neighbouring months get null, and so do days past the end of a shorter
        // array.
        if (isCurrentMonth) {
            if (index < timeOffCountData.timeOffArray.size())
                timeOffCount = timeOffCountData.timeOffArray.get(index);
        }
        return timeOffCount;
    }

    private boolean isCurrentMonthDate(FNDate busiDate) {
        // Inclusive on both ends: the first and last day of the selected month both count as
        // current.
        return !busiDate.before(getSelectedDate().startOfMonth()) && !busiDate.after(getSelectedDate().endOfMonth());
    }

    private void calculateItemHeight(int arraySize) {
        // arraySize / 7 is the number of week rows; with a saved height of 550 and 35 cells, 35 /
        // 7 = 5 rows and each cell gets 550 / 5 = 110. Both divisions are integer, so leftover
        // pixels are dropped.
        int height = getGridHeight() / (arraySize / 7);
        gridHeight = height;
    }

    private int getGridHeight() {
        // Stored app-wide in shared preferences under "GridHeight", so the height measured on
        // first display is reused by later instances of this fragment.
        return application().sharedPreferences().getInt("GridHeight", 0);
    }

    private void updateGridHeight(int height) {
        application().sharedPreferences().edit().putInt("GridHeight", height).apply();
    }

    @Override
    public void createRow(View rowView, Object rowData, int position) {
        final BNETimeOffCalenderDay bneTimeOffCalendarDay = (BNETimeOffCalenderDay) rowData;
        FNTextView dateView = (FNTextView) rowView.findViewById(R.id.dateView);
        FNTextView totalCountApproved = (FNTextView) rowView.findViewById(R.id.totalCountApproved);
        FNTextView totalCountApplied = (FNTextView) rowView.findViewById(R.id.totalCountApplied);
        FNTextView totalDisapproved = (FNTextView) rowView.findViewById(R.id.totalDisapproved);

        View leaveCountLayout = rowView.findViewById(R.id.leaveCountLayout);
        View approvedCountLayout = rowView.findViewById(R.id.approvedCountLayout);
        View appliedCountLayout = rowView.findViewById(R.id.appliedCountLayout);
        View disapprovedLayout = rowView.findViewById(R.id.disapproved_count);

        rowView.setTag(bneTimeOffCalendarDay);
        // Only a minimum, so a cell whose content needs more than gridHeight - 2 can still grow
        // taller.
        rowView.setMinimumHeight(gridHeight - 2);
        dateView.setText(String.valueOf(bneTimeOffCalendarDay.busiDate.dayOfMonth()));

        // A zero count hides its badge instead of showing 0; a cell with no count entry leaves the
        // badges as the layout defines them.
        if (bneTimeOffCalendarDay.eoTimeOffCount != null) {
            boolean hasApprovedCount = bneTimeOffCalendarDay.eoTimeOffCount.getTotalApprovedCounts() != 0;
            approvedCountLayout.setVisibility(hasApprovedCount ? View.VISIBLE : View.GONE);
            totalCountApproved.setText(hasApprovedCount ? String.valueOf(bneTimeOffCalendarDay.eoTimeOffCount.getTotalApprovedCounts()) : null);

            boolean hasPendingCount = bneTimeOffCalendarDay.eoTimeOffCount.pendingTimeOffCount != 0;
            appliedCountLayout.setVisibility(hasPendingCount ? View.VISIBLE : View.GONE);
            totalCountApplied.setText(hasPendingCount ? String.valueOf(bneTimeOffCalendarDay.eoTimeOffCount.pendingTimeOffCount) : null);

            boolean hasDisapprovedCount = bneTimeOffCalendarDay.eoTimeOffCount.disapprovedTimeOffCount != 0;
            disapprovedLayout.setVisibility(hasDisapprovedCount ? View.VISIBLE : View.GONE);
            totalDisapproved.setText(hasDisapprovedCount ? String.valueOf(bneTimeOffCalendarDay.eoTimeOffCount.disapprovedTimeOffCount) : null);
        }

        // Today's cell gets a border, whichever month it falls in.
        if (currentDate().equals(bneTimeOffCalendarDay.busiDate)) {
            FNUIUtil.setBackground(FNUIUtil.getDrawable(R.drawable.calendar_border), rowView);
        }
        dateView.setTextColor(Color.BLACK);

        // Padding days are greyed out with their counts hidden, and they get no click listener
        // below.
        if (!bneTimeOffCalendarDay.isCurrentMonth) {
            leaveCountLayout.setVisibility(View.GONE);
            rowView.setBackgroundColor(FNUIUtil.getColor(getContext(), R.color.quantum_grey));
            dateView.setTextColor(Color.LTGRAY);
        }

        // Tapping a day of the month opens TimeOffDateDetailFragment with the date, that day's
        // counts (possibly null) and the requestIID this page was opened with.
        rowView.setOnClickListener(bneTimeOffCalendarDay.isCurrentMonth ? new FNOnClickListener() {

            @Override
            public void execute(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("headerTxt", "Time Off");
                bundle.putString("requestIID", requestIID);
                bundle.putParcelable("selectedDate", bneTimeOffCalendarDay.busiDate);
                bundle.putParcelable("eoTimeOffCount", bneTimeOffCalendarDay.eoTimeOffCount);
                updateFragment(new TimeOffDateDetailFragment(), bundle);
            }
        } : null);
    }

    @Override
    public FNHttpRequest getRequest() {
        // Asks for the selected month from its first to its last day, without the week padding the
        // grid shows; the response is parsed into EOTimeOffCountData.
        FNHttpRequest request = ersApplication().initRequest("EOCustUser_getTimeOffCalander", new FNView("PAGE_LOAD", "PAGE_LOAD"));
        request.addToObjectHash("startDate", getSelectedDate().startOfMonth().toServerFormat());
        request.addToObjectHash("endDate", getSelectedDate().endOfMonth().toServerFormat());
        request.setResultEntityType(EOTimeOffCountData.class);
        return request;
    }

    @Override
    public void onHttpSuccess(IHTTPReq httpRequest, FNHttpResponse httpResponse) {
        super.onHttpSuccess(httpRequest, httpResponse);
        EOTimeOffCountData timeOffCountData = (EOTimeOffCountData) httpResponse.resultObject();
        this.timeOffCountData = timeOffCountData;
        // A null or empty response leaves the grid as drawn, without counts; otherwise the cells
        // are cleared so loadData rebuilds them with counts attached, first measuring the grid if
        // no height is saved yet.
        if (timeOffCountData != null && timeOffCountData.timeOffArray.size() != 0) {
            timeOffCalendarDays.clear();
            if (getGridHeight() == 0) {
                gridView.post(new Runnable() {
                    public void run() {
                        updateGridHeight(gridView.getHeight());
                        loadData();
                    }
                });
            } else {
                loadData();
            }
        }
    }

    @Override
    public FNEnum getDateTypeIID() {
        return FNEnum.MONTHLY;
    }

    @Override
    public void execute(View view) {
        // The footer's submit button, relabelled Done in dataToView, just closes this page;
        // setAccessibility hides the footer's cancel button.
        if (view.getId() == R.id.submitButton)
            popBackStack();
    }

    @Override
    public boolean isGlobalDateSelection() {
        return false;
    }
}
