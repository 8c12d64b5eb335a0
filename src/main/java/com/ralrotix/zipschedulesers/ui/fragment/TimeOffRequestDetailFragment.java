/*
 * Shows a two-week list of time-off requests, split into a due tab and a past tab and grouped
 * under one header per start date. loadView asks the server for the weeks around the selected date
 * when no response is held. onHttpSuccess stores the BNEEmpTimeSwap response and redraws through
 * dataToView, which picks the current or past subset, turns it into header and row objects with
 * getListData, and hands them to the list view. Tab buttons, the status filter and a fresh
 * response each reset or reuse the shared filteredList and list fields, which decide which entries
 * the subset methods keep.
 */
package com.ralrotix.zipschedulesers.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.ralrotix.R;
import com.ralrotix.foundation.entity.EORequests;
import com.ralrotix.foundation.ui.base.ERSFragment;
import com.ralrotix.zipschedulesers.bean.BNEEmpTimeSwap;
import com.ralrotix.zipschedulesers.entity.EOEmpTimeOff;
import com.ralrotix.zipschedulesers.ui.dialog.TimeOffAlertDialog;
import com.android.foundation.FNDate;
import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.ui.component.FNCardView;
import com.android.foundation.ui.component.FNImageView;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.fragment.FilterPageFragment;
import com.android.foundation.ui.listener.FNOnClickListener;
import com.android.foundation.ui.model.FNUIEntity;
import com.android.foundation.ui.model.FNUIEntityHeader;
import com.android.foundation.util.FNEnum;
import com.android.foundation.util.FNObjectUtil;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNUIUtil;

import java.util.ArrayList;
import java.util.Locale;

public class TimeOffRequestDetailFragment extends ERSFragment {

    /**
     * Server response; it stays null until the first load succeeds, and while it is null
     * dataToView and the add-time-off button do nothing.
     */
    public BNEEmpTimeSwap bneEmpTimeSwap;
    private FNCardView toggleContainer;
    private FNTextView dueTimeOffBtn, pastTimeOffBtn;
    private FNImageView filterIcon, calender;
    /**
     * True shows the due tab, false the past tab; it picks the list subset, the button colours and
     * which date navigation isSelectedDateNavAllowed blocks.
     */
    private boolean isDueTimeOff = true;
    /**
     * Status entries checked in the filter page; null or empty means no filter, so the subset
     * methods fall back to their default rules.
     */
    private ArrayList<FNUIEntity> filteredList;
    /**
     * Filter categories cached between openings of the filter page so their check marks carry
     * over; cleared together with filteredList on a tab change or a fresh response, which makes
     * getFilterCategoryList rebuild them.
     */
    private ArrayList<FilterPageFragment.FilterCategory> list;
    private String requestIID;

    @Override
    protected void getArgs() {
        // requestIID also picks the header text for row actions and is passed on to the server
        // request and the calendar page.
        requestIID = getArgsString("requestIID");
        // From the main menu: my own requests, which await others' action.
        if (requestIID == null) requestIID = "aTimeOff";
    }

    @Override
    protected int fragmentLayout() {
        return R.layout.request_detail_list_new;
    }

    @Override
    protected void loadView() {
        if (bneEmpTimeSwap == null) {
            // When a response is already held, it is reused and no request is sent.
            makeServerCommunication(true);
        }
        addDateRangeComp((LinearLayout) findViewById(R.id.dateCompContainer),FNStringUtil.getStringForID(R.string.app_name));
        toggleContainer = (FNCardView) findViewById(R.id.toggle_container);
        dueTimeOffBtn = (FNTextView) findViewById(R.id.dueTimeOff);
        pastTimeOffBtn = (FNTextView) findViewById(R.id.pastTimeOff);
        calender = (FNImageView) findViewById(R.id.calendar);
        filterIcon = (FNImageView) findViewById(R.id.filterIcon);
        findViewById(R.id.addTimeOff).setOnClickListener(this);
    }

    @Override
    protected void setClickListeners() {
        dueTimeOffBtn.setOnClickListener(this);
        pastTimeOffBtn.setOnClickListener(this);
        filterIcon.setOnClickListener(this);
        calender.setOnClickListener(this);
    }

    @Override
    protected void dataToView() {
        if (bneEmpTimeSwap == null) {
            return;
        }
        // The active tab gets the blue background with white text, the other the white background
        // with black text.
        dueTimeOffBtn.setBackground(FNUIUtil.getDrawable(isDueTimeOff ? R.drawable.button_blue : R.drawable.button_white));
        dueTimeOffBtn.setTextColor(FNUIUtil.getColor(isDueTimeOff ? R.color.whiteColor : R.color.black_color));
        pastTimeOffBtn.setBackground(FNUIUtil.getDrawable(isDueTimeOff ? R.drawable.button_white : R.drawable.button_blue));
        pastTimeOffBtn.setTextColor(FNUIUtil.getColor(isDueTimeOff ? R.color.black_color : R.color.whiteColor));
        // The chosen subset is flattened by getListData into header objects, each followed by its
        // rows.
        loadAltaListView(R.layout.request_manager_row,
                getListData(isDueTimeOff ? getCurrentRequestList() : getPastRequestList()), true, false);
        setListViewDivider(android.R.color.transparent, 1);
    }

    @Override
    protected void setAccessibility() {
        filterIcon.setVisibility(View.VISIBLE);
        calender.setVisibility(View.VISIBLE);
        filterIcon.setImageResource(isEmpty(filteredList) ? R.drawable.filter_grey : R.drawable.filter_green);
    }

    @Override
    public FNHttpRequest getRequest() {
        FNHttpRequest fnHttpRequest = ersApplication().initRequest("EOCustUser_getTimeOffWithFilter",
                new FNView("PAGE_LOAD", "PAGE_LOAD"));
        // The range runs from the start of the selected date's week to the end of the following
        // week, matching the two-week date type.
        fnHttpRequest.addToObjectHash("startDate", getSelectedDate().startOfWeek().toServerFormat());
        fnHttpRequest.addToObjectHash("endDate", getSelectedDate().endOfWeek().nextWeek().toServerFormat());
        fnHttpRequest.addToObjectHash("isScheduleRequest",ersApplication().isScheduleRequest());
        // Which list: a manager's pending page ("n...") lists the team's requests.
        fnHttpRequest.addToObjectHash("requestIID", requestIID);
        // Makes the response parse into a BNEEmpTimeSwap, which onHttpSuccess casts back.
        fnHttpRequest.setResultEntityType(BNEEmpTimeSwap.class);
        return fnHttpRequest;
    }

    @Override
    public void onHttpSuccess(IHTTPReq iNetworkWorker, FNHttpResponse resultTaskObj) {
        super.onHttpSuccess(iNetworkWorker, resultTaskObj);
        bneEmpTimeSwap = (BNEEmpTimeSwap) resultTaskObj.resultObject();
        // A missing result leaves the screen and the previous response unchanged only in display;
        // the field itself is now null, so later redraws return early.
        if (bneEmpTimeSwap == null) {
            return;
        }
        // A fresh response drops any active filter so the new data shows unfiltered; list is
        // cleared with it so the filter page is rebuilt with nothing checked.
        if (isNonEmpty(filteredList)) {
            filteredList.clear();
            list.clear();
        }
        dataToView();
        setAccessibility();
    }

    @Override
    public int getListViewResId() {
        return R.id.detailList;
    }

    @Override
    public void createHeader(View headerLayout, final Object header) {
        final FNUIEntityHeader fnuiEntityHeader = (FNUIEntityHeader) header;
        // Header rows reuse the row layout but show only the date section.
        headerLayout.findViewById(R.id.rowContainer).setVisibility(View.GONE);
        headerLayout.findViewById(R.id.dateheader).setVisibility(View.VISIBLE);
        headerLayout.findViewById(R.id.headerContainer).setVisibility(View.GONE);

        FNTextView dateHeader = (FNTextView) headerLayout.findViewById(R.id.date_section);
        FNTextView count = (FNTextView) headerLayout.findViewById(R.id.count);

        dateHeader.setText(fnuiEntityHeader.getDetail1());
        // Detail2 is the total number of entries on that date, as set by getListData.
        count.setText(fnuiEntityHeader.getDetail2());

        headerLayout.setOnClickListener(new FNOnClickListener() {
            @Override
            public void execute(View v) {
                // The dialog gets the whole header, including the per-status counts in Detail3 to
                // Detail5.
                TimeOffAlertDialog timeOffAlertDialog = new TimeOffAlertDialog(fnuiEntityHeader);
                timeOffAlertDialog.show();
            }
        });
    }

    @Override
    public <T> void createRow(View rowView, final T rowData) {
        rowView.findViewById(R.id.headerContainer).setVisibility(View.GONE);
        rowView.findViewById(R.id.dateheader).setVisibility(View.GONE);
        rowView.findViewById(R.id.rowContainer).setVisibility(View.VISIBLE);
        final EORequests eoRequest = (EORequests) rowData;
        // Filling the row is left to the request entity, which also receives requestIID.
        eoRequest.getUIData(this, rowView,requestIID);
        rowView.setOnClickListener(new FNOnClickListener() {
            @Override
            public void execute(View v) {
                // The action runs against the host's current page fragment, with the needing- or
                // awaiting-action header from getHeaderText.
                eoRequest.onClickAction((ERSFragment) (getHostActivity().getPageFragment()), requestIID, getHeaderText());
            }
        });
    }

    /**
     * Each distinct start date becomes a FNUIEntityHeader followed by every entry starting that
     * day, in the order getDateList found the dates. The counts are rewritten on every pass of the
     * inner loop, so afterwards they hold that date's totals: codes 1, 3, 4 and 5 on one date give
     * Detail2 "4", Detail3 "1", Detail4 "1" and Detail5 "1". Empty input gives an empty list.
     */
    public ArrayList<Object> getListData(ArrayList<EOEmpTimeOff> timeOffList) {
        ArrayList<Object> values = new ArrayList<>();

        for (FNDate currentHeader : getDateList(timeOffList)) {
            FNUIEntityHeader item = new FNUIEntityHeader();
            item.setDetail1(currentHeader.toHeaderFormat());
            values.add(item);
            int dueCount=0;
            int pendingCount=0;
            int approvedCount=0;
            int disapprovedCount=0;
            for (EOEmpTimeOff timeOff : timeOffList) {
                if (timeOff.getFnStartDate().equals(currentHeader)) {
                    if(timeOff.timeOffReqCode== 1){
                        dueCount++;
                    } else if(timeOff.timeOffReqCode== 3){
                        pendingCount++;
                    } else if(timeOff.timeOffReqCode== 4){
                        disapprovedCount++;
                    }
                    // Incremented for every entry on the date whatever its code, so this is the
                    // date's total rather than approved entries only.
                    approvedCount++;
                    values.add(timeOff);
                }
                item.setDetail2(FNObjectUtil.stringValue(approvedCount));
                item.setDetail3(FNObjectUtil.stringValue(dueCount));
                item.setDetail4(FNObjectUtil.stringValue(pendingCount));
                item.setDetail5(FNObjectUtil.stringValue(disapprovedCount));
            }
        }

        return values;
    }

    /**
     * Distinct start dates in first-seen order; contains relies on FNDate equality, the same test
     * getListData uses to match entries to headers.
     */
    public ArrayList<FNDate> getDateList(ArrayList<EOEmpTimeOff> timeOffList) {
        ArrayList<FNDate> dateList = new ArrayList<>();
        for (EOEmpTimeOff timeOff : timeOffList) {
            if (dateList.contains(timeOff.getFnStartDate()))
                continue;
            dateList.add(timeOff.getFnStartDate());
        }
        return dateList;
    }

    @Override
    public void execute(View view) {
        if (view.getId() == R.id.dueTimeOff) {
            isDueTimeOff = true;
            // Switching tabs drops the filter, but the lists are cleared only when both hold
            // items.
            if (isNonEmpty(filteredList) && isNonEmpty(list)) {
                list.clear();
                filteredList.clear();

            }
            dataToView();
            setAccessibility();
        } else if (view.getId() == R.id.pastTimeOff) {
            isDueTimeOff = false;
            if (isNonEmpty(filteredList) && isNonEmpty(list)) {
                list.clear();
                filteredList.clear();
            }
            dataToView();
            setAccessibility();
        } else if (view.getId() == R.id.filterIcon) {
            openFilter();
        } else if (view.getId() == R.id.calendar) {
            getCalenderFragment();
        } else if (view.getId() == R.id.addTimeOff && bneEmpTimeSwap != null) {
            Bundle bundle = new Bundle();
            bneEmpTimeSwap.putFormArgs(bundle);
            bundle.putString("headerTxt", FNStringUtil.getStringForID(R.string.MENU_TIMEOFF));
            updateFragment(new AddTimeOffFragment(), bundle);
        }
    }

    /**
     * Values of requestIID starting with "n", in either case, get the
     * needing-action header; all others get the awaiting-action header.
     */
    private String getHeaderText() {
        return requestIID.toLowerCase(Locale.ENGLISH).startsWith("n")
                ? FNStringUtil.getStringForID(R.string.needing_action)
                : FNStringUtil.getStringForID(R.string.awaiting_action);
    }

    public ArrayList<EOEmpTimeOff> getCurrentRequestList() {
        ArrayList<EOEmpTimeOff> tempList = new ArrayList<>();
        // Without a filter the due tab shows only entries that are not past due and carry code 1.
        if (isEmpty(filteredList)) {
            for (EOEmpTimeOff eoEmpTimeOff : bneEmpTimeSwap.timeOffArray) {
                if (!eoEmpTimeOff.isPastDue && eoEmpTimeOff.timeOffReqCode == 1) {
                    tempList.add(eoEmpTimeOff);
                }
            }
            return tempList;
        }
        // With a filter, any non-past-due entry whose code matches a checked status is kept;
        // contains skips one already added, which relies on EOEmpTimeOff equality.
        for (EOEmpTimeOff eoEmpTimeOff : bneEmpTimeSwap.timeOffArray) {
            if (isValidStatus(eoEmpTimeOff) && !tempList.contains(eoEmpTimeOff) && !eoEmpTimeOff.isPastDue) {
                tempList.add(eoEmpTimeOff);
            }
        }
        return tempList;
    }

    public ArrayList<EOEmpTimeOff> getPastRequestList() {
        ArrayList<EOEmpTimeOff> tempList = new ArrayList<>();
        // Without a filter the past tab shows every past-due entry, whatever its code.
        if(isEmpty(filteredList)){
            for (EOEmpTimeOff eoEmpTimeOff : bneEmpTimeSwap.timeOffArray) {
                if (eoEmpTimeOff.isPastDue) {
                    tempList.add(eoEmpTimeOff);
                }
            }
            return tempList;
        }
        for (EOEmpTimeOff eoEmpTimeOff : bneEmpTimeSwap.timeOffArray) {
            if (isValidStatus(eoEmpTimeOff) && !tempList.contains(eoEmpTimeOff) && eoEmpTimeOff.isPastDue) {
                tempList.add(eoEmpTimeOff);
            }
        }
        return tempList;
    }

    /**
     * True when the entry's code equals the code getTimeOffStatus returns for some checked item's
     * Detail1 label, so the labels set in getList must be ones it recognises. filteredList must be
     * non-null; both callers reach this only after isEmpty(filteredList) is false.
     */
    public Boolean isValidStatus(EOEmpTimeOff eoEmpTimeOff) {
        for (FNUIEntity statusObj : filteredList) {
            if (eoEmpTimeOff.timeOffReqCode == eoEmpTimeOff.getTimeOffStatus(statusObj.getDetail1()))
                return true;
        }
        return false;
    }

    @Override
    public FNEnum getDateTypeIID() {
        // Two weeks, the same span getRequest asks the server for.
        return FNEnum.TWO_WEEK;
    }

    public void openFilter() {
        FilterPageFragment filterPageFragment = new FilterPageFragment();
        filterPageFragment.setFinishedListener(new FilterPageFragment.FilterListener() {
            @Override
            public void onFinished(ArrayList<FilterPageFragment.FilterCategory> returnedObject) {
                // Each finish replaces the filter with a new list built from the first category's
                // checked items.
                filteredList = new ArrayList<>();
                for (FNUIEntity categoryItem : returnedObject.get(0).items) {
                    if (categoryItem.isChecked()) {
                        // A checked header entry empties whatever was gathered before it; entries
                        // checked after it are still added.
                        if (categoryItem instanceof FNUIEntityHeader) {
                            filteredList.clear();
                        } else {
                            filteredList.add(categoryItem);
                        }
                    }
                }
            }

            @Override
            public void onItemChanged(ArrayList<FilterPageFragment.FilterCategory> list, int position) {

            }
        });
        Bundle bundle = new Bundle();
        bundle.putString("headerTxt", "Filters");
        bundle.putBoolean("isSingleSelection", false);
        bundle.putBoolean("isSearchEnable", true);
        // The cached categories are passed, so items checked last time show checked again.
        bundle.putParcelableArrayList("filterDataList", getFilterCategoryList());
        filterPageFragment.setArguments(bundle);
        getHostActivity().updateFragment(filterPageFragment, bundle);
    }

    private ArrayList<FilterPageFragment.FilterCategory> getFilterCategoryList() {
        // Reuses the cache whenever it holds anything.
        if (!isEmpty(list)) {
            return list;
        }
        list = new ArrayList<>();
        FilterPageFragment.FilterCategory filterCategory = new FilterPageFragment.FilterCategory();
        filterCategory.categoryName = FNStringUtil.getStringForID(R.string.MENU_TIMEOFF);
        // The first item is an "All" header, which openFilter handles apart from the status
        // entries.
        FNUIEntityHeader fnuiEntityHeader = new FNUIEntityHeader();
        fnuiEntityHeader.setTitle("All");
        fnuiEntityHeader.setParentPK(2L);
        filterCategory.items.add(fnuiEntityHeader);
        filterCategory.items.addAll(getList());
        list.add(filterCategory);
        return list;

    }

    /**
     * The three status labels stored in Detail1 are what isValidStatus turns into codes; the local
     * list shadows the field of the same name.
     */
    public ArrayList<FNUIEntity> getList() {
        ArrayList<FNUIEntity> list = new ArrayList<>();
        FNUIEntity pendingHeader = new FNUIEntity();
        pendingHeader.setDetail1(FNStringUtil.getStringForID(R.string.Pending));
        list.add(pendingHeader);
        FNUIEntity approvedHeader = new FNUIEntity();
        approvedHeader.setDetail1(FNStringUtil.getStringForID(R.string.Approved));
        list.add(approvedHeader);
        FNUIEntity disapprovedHeader = new FNUIEntity();
        disapprovedHeader.setDetail1(FNStringUtil.getStringForID(R.string.Disapproved));
        list.add(disapprovedHeader);
        return list;
    }

    public void getCalenderFragment() {
        TimeOffCalenderFragment timeOffCalenderFragment = new TimeOffCalenderFragment();
        // The calendar's target is the current page fragment's own target, not this fragment.
        timeOffCalenderFragment.setTargetFragment(getHostActivity().getPageFragment().getTargetFragment(), TARGET_REQUEST_CODE);
        Bundle bundle = new Bundle();
        bundle.putString("requestIID", requestIID);
        bundle.putString("headerTxt", FNStringUtil.getStringForID(R.string.MENU_TIMEOFF));
        updateFragment(timeOffCalenderFragment, bundle);
    }

    @Override
    public boolean isSelectedDateNavAllowed(FNDate selectedDate, boolean showErrorToast) {
        // The due tab cannot move before the start of the current week and the past tab cannot
        // move beyond a week after today; on the past tab, for example, a date two weeks ahead is
        // refused. The toast appears only when showErrorToast is true, but the refusal happens
        // either way.
        if (isDueTimeOff) {
            if (selectedDate.before(currentDate().startOfWeek())) {
                if (showErrorToast)
                    showNoPrevNavToast();
                return false;
            }
        } else {
            if (selectedDate.after(currentDate().nextWeek())) {
                if (showErrorToast)
                    showNoFutureNavToast();
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isGlobalDateSelection() {
        return false;
    }
}
