/*
 * Shows one site's weekly schedule as a flat list with one header entry per day, followed by one
 * row per employee who works that day, or one row per unassigned shift when isUnassignedFragment()
 * is overridden to return true. getRequest fetches the week; onHttpSuccess stores the result in
 * eoSchWeekMain and rebuilds the list through dataArray(), which the footer, filter icon and
 * scroll position all read again. The list calls createHeader and createRow for each entry, and
 * those draw the shift blocks, tap actions and delete actions. Footer buttons, the filter icon and
 * row taps lead to publish, mass-offer, filter, announcement and shift-detail requests or pages,
 * and a successful delete or publish calls makeServerCommunication(true) once its message dialog
 * closes.
 */
package com.ralrotix.zipschedulesers.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;

import com.ralrotix.R;
import com.ralrotix.foundation.ERSObject;
import com.ralrotix.foundation.ui.base.ERSFragment;
import com.ralrotix.foundation.ui.fragment.AnnouncementFragment;
import com.ralrotix.zipschedulesers.bean.BNEMySchedule;
import com.ralrotix.zipschedulesers.bean.BNEScheduleDept;
import com.ralrotix.zipschedulesers.entity.EODayMain;
import com.ralrotix.zipschedulesers.entity.EOEmpShift;
import com.ralrotix.zipschedulesers.entity.EOSchDayMain;
import com.ralrotix.zipschedulesers.entity.EOSchWeekMain;
import com.ralrotix.zipschedulesers.entity.ZSEmpMain;
import com.ralrotix.zipschedulesers.ui.dialog.ShiftOfferChoiceDialog;
import com.ralrotix.zipschedulesers.util.ZSUIConstants;
import com.android.foundation.FNDate;
import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.httpworker.IHttpCallback;
import com.android.foundation.ui.component.FNAlertDialog;
import com.android.foundation.ui.component.FNButton;
import com.android.foundation.ui.component.FNFontViewField;
import com.android.foundation.ui.component.FNImageView;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.component.FNUserImage;
import com.android.foundation.ui.fragment.FilterPageFragment;
import com.android.foundation.ui.listener.FNOnClickListener;
import com.android.foundation.ui.model.FNUIEntity;
import com.android.foundation.ui.model.FNUIEntityHeader;
import com.android.foundation.util.FNConstants;
import com.android.foundation.util.FNEnum;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNUIUtil;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Its list entries are FNUIEntityHeader objects tagged with a day, handled by createHeader, and
 * RowItem objects, handled by createRow; subclasses can override isUnassignedFragment and
 * scheduleType.
 */
public class ScheduleFragment extends ERSFragment {

    /**
     * Shown only when hideFilter() is false; grey when no department filter is set and green when
     * one is.
     */
    private FNImageView filterIcon;
    /**
     * The footer's submitButton; in practice only visible in unassigned mode with mass offers
     * enabled (see updateFooter).
     */
    private FNButton smartOffer;
    /**
     * Null until the first schedule response arrives; after that it is never null, because an
     * empty response is replaced by a new EOSchWeekMain.
     */
    private EOSchWeekMain eoSchWeekMain;
    /**
     * Crew users get the schedule title and other users the edit-shift title; it is passed on as
     * the header of the shift-detail page.
     */
    private String headerText;
    /**
     * The footer's cancelButton, relabelled as Publish, so a click on cancelButton reaches
     * publishShift() in execute().
     */
    private FNButton publishButton;
    /**
     * -1 means "not computed yet"; eoSchDayMainArray() sets it to the list index of the first day
     * that is today or later, and setListItemPosition() scrolls there.
     */
    private int firstVisibleRow = -1;
    /**
     * Cached department categories for the filter page, built once by getFilterCategoryList() and
     * cleared when a different week loads.
     */
    private ArrayList<FilterPageFragment.FilterCategory> list;
    /**
     * Departments picked on the filter page; null or empty means no filter, and choosing the "All"
     * entry empties it.
     */
    private ArrayList<FNUIEntity> filterList;

    @Override
    protected int fragmentLayout() {
        return R.layout.fnlistview_layout;
    }

    @Override
    protected void loadView() {
        // Depends on currentUser() being non-null when the view loads.
        headerText = FNStringUtil.getStringForID(currentUser().isCrew() ? R.string.schedule : R.string.Edit_Shift);
        addDateRangeComp((LinearLayout) findViewById(R.id.dateCompContainer), FNStringUtil.getStringForID(R.string.Schedule));
        filterIcon = (FNImageView) findViewById(R.id.filterIcon);
    }

    @Override
    protected void setAccessibility() {
        // The icon's image is refreshed here as well, so this method is called again after each
        // load and not only at setup.
        filterIcon.setVisibility(hideFilter() ? View.GONE : View.VISIBLE);
        filterIcon.setImageResource(isEmpty(filterList) ? R.drawable.filter_grey : R.drawable.filter_green);
    }

    /**
     * addFooter must run before the list is built, because updateFooter uses smartOffer and
     * publishButton, which addFooter assigns.
     */
    protected void dataToView() {
        addFooter();
        loadAltaListView(layoutResId(), dataArray(), true, false);
        setListViewDivider(android.R.color.transparent, 0);
        setListItemPosition();
    }

    protected void setClickListeners() {
        filterIcon.setOnClickListener(this);
    }

    private int layoutResId() {
        return R.layout.sch_pad_row;
    }

    protected ZSUIConstants scheduleType() {
        return ZSUIConstants.SCHEDULE;
    }

    /**
     * Must run before updateFooter, which dereferences smartOffer; in unassigned mode the publish
     * button is hidden at once and again in updateFooter.
     */
    public void addFooter() {
        findViewById(R.id.footerLayout).setVisibility(View.VISIBLE);
        smartOffer = (FNButton) findViewById(R.id.submitButton);
        smartOffer.setText(R.string.massOffer);
        // The same radius goes into all eight float slots (x and y for each of the four corners),
        // so the button is fully rounded.
        float cornerRadius = FNUIUtil.getDimension(R.dimen._50dp);
        FNUIUtil.setBackgroundRound(smartOffer, R.color.offer_shift_dialog_header_color, new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius});
        publishButton = (FNButton) findViewById(R.id.cancelButton);
        if (!isUnassignedFragment()) {
            publishButton.setText(R.string.Publish);
        } else {
            findViewById(R.id.cancelButton).setVisibility(View.GONE);
        }
        updateFooter();
    }

    /**
     * Called after every load as well as from addFooter, so button state follows the current data;
     * dataArray() is rebuilt on each call.
     */
    private void updateFooter() {
        // The mass-offer button appears only for unassigned shifts and only when the user has
        // enableMassUnassignedOffer; it is enabled only when the list has entries and is drawn at
        // half opacity otherwise.
        boolean isShow = isUnassignedFragment() && currentUser().enableMassUnassignedOffer;
        smartOffer.setVisibility(isShow ? View.VISIBLE : View.GONE);
        boolean isEnable = isShow && !isEmpty(dataArray());
        smartOffer.setEnabled(isEnable);
        smartOffer.setAlpha(isEnable ? 1f : 0.5f);
        smartOffer.setOnClickListener(this);
        // Publish shows only once a week has loaded and the selected date is not before the start
        // of the current week; for example, a date in last week hides it, and an empty list hides
        // it as well.
        if (!(eoSchWeekMain == null || getSelectedDate().before(currentDate().startOfWeek())) && publishButton != null) {
            publishButton.setVisibility(View.VISIBLE);
            if (isEmpty(dataArray())) {
                publishButton.setVisibility(View.GONE);
            }
            publishButton.setOnClickListener(this);
            updatePublishButton();
        } else if (publishButton != null)
            publishButton.setVisibility(View.GONE);
        // Unassigned mode never shows Publish, whatever the date checks above decided.
        if (isUnassignedFragment())
            publishButton.setVisibility(View.GONE);
    }

    /**
     * The button is enabled only while the loaded week is not yet posted.
     */
    private void updatePublishButton() {
        if (publishButton == null && eoSchWeekMain != null) {
            return;
        }
        publishButton.setEnabled(!eoSchWeekMain.isPosted);
    }

    /**
     * Asks for the week that contains the selected date, for the selected object's ssPK; busiDate
     * is sent both as a query parameter and in the object hash, and the reply is parsed into
     * EOSchWeekMain.
     */
    @Override
    public FNHttpRequest getRequest() {
        FNHttpRequest req = ersApplication().initRequest("scheduleForWeekOfSite", new FNView("PAGE_LOAD", "PAGE_LOAD"));
        req.addToQueryParamHash("headerID", selectedObject().ssPK);
        req.addToQueryParamHash("busiDate", getSelectedDate().toServerFormat());
        req.addToObjectHash("isScheduleRequest", ersApplication().isScheduleRequest());
        req.addToObjectHash("busiDate", getSelectedDate().toServerFormat());
        req.setResultEntityType(EOSchWeekMain.class);
        return req;
    }

    /**
     * A negative value means no day today or later was found, for example a week entirely in the
     * past, so the list scrolls to the top.
     */
    protected void setListItemPosition() {
        if (firstVisibleRow < 0) {
            firstVisibleRow = 0;
        }
        super.setListItemPosition(firstVisibleRow);
    }

    /**
     * Returns an empty list until a week has loaded, so callers can test emptiness without a null
     * check.
     */
    private ArrayList<Object> dataArray() {
        ArrayList<Object> dataArray = new ArrayList<>();
        if (eoSchWeekMain != null) {
            dataArray.addAll(eoSchDayMainArray());
        }
        return dataArray;
    }

    /**
     * Builds the rows for all days in order; each day adds a header followed by its rows, so a
     * week with 7 days and 3 working employees on Monday starts with Monday's header and then 3
     * rows.
     */
    private ArrayList<Object> eoSchDayMainArray() {
        ArrayList<Object> dataArray = new ArrayList<>();
        // Used only when a department filter is active; it then replaces dataArray as the result,
        // and days with no matching shift get no header.
        ArrayList<Object> filteredList = new ArrayList<>();
        if (eoSchWeekMain != null && !isEmpty(eoSchWeekMain.eoSchDayMainArray)) {
            for (int i = 0; i < (eoSchWeekMain.eoSchDayMainArray).size(); i++) {
                EOSchDayMain eoSchDayMain = (eoSchWeekMain.eoSchDayMainArray).get(i);
                FNDate currentDate = currentDate();
                // Only the first day on or after today sets the index, and only while
                // firstVisibleRow is still negative, so repeated calls keep the first value.
                if (firstVisibleRow < 0 && (eoSchDayMain.getFnBusiDate().equals(currentDate) || eoSchDayMain.getFnBusiDate().after(currentDate))) {
                    // The index is taken before this day's header is added, so it points at the
                    // header; with a filter, the size of the filtered list is used.
                    firstVisibleRow = (isNonEmpty(filterList) && isFNUIEntityHeaderInstance()) ? filteredList.size() : dataArray.size();
                }
                // A fresh header object per day, so the contains() check below adds each day's
                // header to the filtered list at most once.
                FNUIEntityHeader ers = new FNUIEntityHeader();
                ers.tag = eoSchDayMain;
                dataArray.add(ers);
                // Unassigned mode makes one row per unassigned shift, with empMain left null; the
                // other mode makes one row per employee.
                if (isUnassignedFragment()) {
                    ArrayList<EOEmpShift> eoEmpShifts = eoSchWeekMain.unassignedShiftArrayForDayIndex(eoSchDayMain.dayIndex);
                    for (EOEmpShift shift : eoEmpShifts) {
                        RowItem item = new RowItem();
                        item.eoSchDayMain = eoSchDayMain;
                        item.eoEmpShift = shift;
                        dataArray.add(item);
                    }
                } else {
                    // Employees with no shift on this day are skipped, so the unfiltered list can
                    // still hold a header with no rows.
                    ArrayList<ZSEmpMain> empMainArray = eoSchWeekMain.empMainArray(null);
                    for (ZSEmpMain empMain1 : empMainArray) {
                        if (empMain1.shiftArrayForDayIndex(eoSchDayMain.dayIndex).size() > 0) {
                            // isFNUIEntityHeaderInstance() is only evaluated after filterList has
                            // been found non-empty, so it never iterates a null list.
                            if (!isEmpty(filterList) && isFNUIEntityHeaderInstance()) {
                                ArrayList<EOEmpShift> empShifts = empMain1.shiftArrayForDayIndex(eoSchDayMain.dayIndex);
                                for (EOEmpShift empShift : empShifts) {
                                    for (FNUIEntity entityHeader : filterList) {
                                        // A row is added for each of the employee's shifts whose
                                        // department title matches a selected entry's detail1,
                                        // compared without regard to case.
                                        if (empShift.eoLkJobPosition_depTitle.equalsIgnoreCase(entityHeader.getDetail1())) {
                                            RowItem item = new RowItem();
                                            item.empMain = empMain1;
                                            item.eoSchDayMain = eoSchDayMain;
                                            ers.tag = eoSchDayMain;
                                            if (!filteredList.contains(ers)) {
                                                filteredList.add(ers);
                                            }
                                            filteredList.add(item);
                                        }
                                    }
                                }
                            } else {
                                RowItem item = new RowItem();
                                item.empMain = empMain1;
                                item.eoSchDayMain = eoSchDayMain;
                                dataArray.add(item);
                            }
                        }
                    }
                }
            }
            // The filtered list is returned only when a filter is active; otherwise the full list
            // is returned.
            if (isNonEmpty(filterList) && isFNUIEntityHeaderInstance()) {
                return filteredList;
            }
        }
        return dataArray;
    }

    /**
     * List callback for non-header entries; any object other than a RowItem is left untouched.
     */
    public void createRow(View empView, Object dataObject) {
        if (dataObject instanceof RowItem) {
            createDateRow(empView, (RowItem) dataObject);
        }
    }

    /**
     * Switches the shared row layout from header mode to data mode before filling it, the reverse
     * of what createDateHeader does.
     */
    private void createDateRow(View empView, RowItem rowItem) {
        empView.findViewById(R.id.headerContainer).setVisibility(View.GONE);
        empView.findViewById(R.id.noRecordView).setVisibility(View.GONE);
        empView.findViewById(R.id.dataContainer).setVisibility(View.VISIBLE);
        empView.findViewById(R.id.empRow).setVisibility(View.VISIBLE);
        empView.findViewById(R.id.siteHeaderView).setVisibility(View.GONE);
        if (isUnassignedFragment()) {
            addUnassignedRow(empView, rowItem.eoEmpShift, rowItem.eoSchDayMain.getFnBusiDate(), rowItem.empMain);
        } else {
            addEmpRow(empView, rowItem.empMain, rowItem.eoSchDayMain);
        }
    }

    /**
     * Fills one employee's day in three steps: badges, greyed state, and then up to two shift
     * blocks; tapping the card opens that employee's shift details for the day.
     */
    private void addEmpRow(View empView, final ZSEmpMain empMain, final EODayMain eoSchDayMain) {
        FNUserImage employeeImage = (FNUserImage) empView.findViewById(R.id.employeeImageView);
        FNTextView employeeName = (FNTextView) empView.findViewById(R.id.employeeName);
        CardView empRow = (CardView) empView.findViewById(R.id.empRow);
        FNFontViewField actionLoadMore = (FNFontViewField) empView.findViewById(R.id.explore);
        employeeName.setText(empMain.getTitle());
        employeeImage.setURL(empMain.objUrl, empMain.getTitle(), R.drawable.avatar);
        FNImageView youthOrMinorImageView = (FNImageView) empView.findViewById(R.id.minorEmpImage);
        // The youth icon takes priority through showYouthIcon(); if the employee is neither minor
        // nor youth, the badge is hidden.
        if (empMain.isMinor || empMain.isYouth) {
            youthOrMinorImageView.setVisibility(View.VISIBLE);
            youthOrMinorImageView.setImageDrawable(FNUIUtil.getDrawable(empMain.showYouthIcon() ? R.drawable.youth : R.drawable.minor));
        } else
            youthOrMinorImageView.setVisibility(View.GONE);
        // Set here, but hidden again further down if any shift has time off.
        empView.findViewById(R.id.sharedEmpImage).setVisibility(empMain.isShared ? View.VISIBLE : View.GONE);
        FNTextView timeOff = (FNTextView) empView.findViewById(R.id.timeOff);
        timeOff.setVisibility(View.GONE);
        // Past days are always greyed; today is greyed only when the viewer is not crew (or there
        // is no user) and the employee is inactive.
        boolean isInactiveDay = false;
        if (eoSchDayMain.getFnBusiDate().before(currentDate()) || ((currentUser() == null || !currentUser().isCrew()) && eoSchDayMain.getFnBusiDate().equals(currentDate()) && !empMain.isActive())) {
            isInactiveDay = true;
        }
        empView.findViewById(R.id.rowContainer).setBackgroundColor(FNUIUtil.getColor(getActivity(), isInactiveDay ? R.color.lighterGrey : android.R.color.transparent));
        // The layout has room for two shifts per day; any further shifts are not drawn in this
        // row.
        int totalShifts = 2;
        View previousDevider = null;
        // Starts hidden so that a day with one shift shows a single block; it is shown only when a
        // second shift exists.
        View shift2Container = empView.findViewById(R.id.secondShiftContainer);
        shift2Container.setVisibility(View.GONE);
        for (int i = 0; i < totalShifts; i++) {
            int dayIndex = eoSchDayMain.dayIndex;
            // The loop stops at the first missing shift, so the second block can appear only when
            // a first shift exists.
            EOEmpShift curEmpShift = i == 0 ? empMain.firstShiftForDay(dayIndex) : empMain.secondShiftForDay(dayIndex);
            if (curEmpShift == null) {
                break;
            }
            if (i == 1) {
                shift2Container.setVisibility(View.VISIBLE);
            }
            View shiftcontainer = i == 0 ? empView.findViewById(R.id.firstShiftContainer) : shift2Container;
            // The first block's divider is hidden; when a second shift arrives, that divider (kept
            // in previousDevider) is shown to separate the two blocks.
            if (i == 0) {
                shiftcontainer.findViewById(R.id.devider).setVisibility(View.GONE);
            } else if (previousDevider != null) {
                previousDevider.setVisibility(View.VISIBLE);
            }
            // Any shift with time off shows the time-off label and hides the shared-employee badge
            // for the whole row.
            if (curEmpShift.isTimeOFFAvail) {
                timeOff.setVisibility(View.VISIBLE);
                empView.findViewById(R.id.sharedEmpImage).setVisibility(View.GONE);
            }
            addShiftRow(shiftcontainer, curEmpShift, empMain);
            previousDevider = shiftcontainer.findViewById(R.id.devider);
        }
        actionLoadMore.setVisibility(View.VISIBLE);
        // Captures empMain and the day's index, so the tap always opens the row that was bound
        // here.
        empRow.setOnClickListener(new FNOnClickListener() {
            @Override
            public void execute(View v) {
                openShiftDetail(empMain, eoSchDayMain.dayIndex);
            }
        });
    }

    /**
     * Unassigned rows hide the employee info and name and show only one shift block; zsEmpMain
     * comes from RowItem.empMain, which is null for these rows.
     */
    private void addUnassignedRow(View empView, final EOEmpShift eoEmpShift, final FNDate busiDate, final ZSEmpMain zsEmpMain) {
        empView.findViewById(R.id.empInfoContainer).setVisibility(View.GONE);
        empView.findViewById(R.id.employeeName).setVisibility(View.GONE);
        CardView empRow = (CardView) empView.findViewById(R.id.empRow);
        View shiftcontainer = empView.findViewById(R.id.firstShiftContainer);
        addShiftRow(shiftcontainer, eoEmpShift, zsEmpMain);
        View shift2Container = empView.findViewById(R.id.secondShiftContainer);
        shift2Container.setVisibility(View.GONE);
        empRow.setOnClickListener(new FNOnClickListener() {
            @Override
            public void execute(View v) {
                openUnassignedShiftDetail(eoEmpShift, zsEmpMain);
            }
        });
    }

    /**
     * Draws one shift block: colour bar, timing, duration, break, position or store, delete
     * action, and a grey background when the shift has ended.
     */
    private void addShiftRow(final View shiftcontainer, final EOEmpShift eoEmpShift, final ZSEmpMain empMain) {
        View shiftRowContainer = shiftcontainer.findViewById(R.id.shiftRowContainer);
        View shiftActionLayout = shiftcontainer.findViewById(R.id.shiftActionLayout);
        FNFontViewField shiftActionButton = (FNFontViewField) shiftcontainer.findViewById(R.id.explore);
        FNTextView openShiftTiming = (FNTextView) shiftcontainer.findViewById(R.id.openShiftTiming);
        FNTextView openShiftPosition = (FNTextView) shiftcontainer.findViewById(R.id.openShiftPosition);
        FNFontViewField jobCodeIcon = (FNFontViewField) shiftcontainer.findViewById(R.id.jobCodeIcon);
        FNFontViewField iconHourGlass = (FNFontViewField) shiftcontainer.findViewById(R.id.iconHourGlass);
        FNTextView shiftDuration = (FNTextView) shiftcontainer.findViewById(R.id.shiftDurationView);
        View breakRow = shiftcontainer.findViewById(R.id.breakRow);
        FNTextView breakDuration = (FNTextView) shiftcontainer.findViewById(R.id.breakDurationView);
        FNImageView sharedShiftImage = (FNImageView) shiftcontainer.findViewById(R.id.sharedShiftImage);
        View rowColorVew = shiftcontainer.findViewById(R.id.rowColor);
        rowColorVew.setBackgroundColor(eoEmpShift.getPositionColor());
        // Outside unassigned mode the colour bar is resized to 5dp wide with 10dp on the left and
        // 5dp above and below.
        if (!isUnassignedFragment()) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getDimensionInt(R.dimen._5dp), LinearLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(getDimensionInt(R.dimen._10dp), getDimensionInt(R.dimen._5dp), 0, getDimensionInt(R.dimen._5dp));
            rowColorVew.setLayoutParams(params);
        }
        FNUIUtil.setBackground(FNUIUtil.getRectShape(eoEmpShift.getPositionColor(), R.dimen._5dp), rowColorVew);
        openShiftTiming.setText(eoEmpShift.shiftTiming());
        shiftcontainer.findViewById(R.id.overnightShiftIcon).setVisibility(eoEmpShift.isOverNightShift() ? View.VISIBLE : View.GONE);
        // A shift counts as past once its end time is before now, or exactly now for an inactive
        // employee.
        boolean isPastShift = false;
        if (eoEmpShift.endTime().before(currentTime()) || (eoEmpShift.endTime().equals(currentTime()) && !empMain.isActive())) {
            isPastShift = true;
        }
        // When isTimeOutHideForZipSchedule() is true, both shift duration and break details are
        // hidden.
        if (currentUser().isTimeOutHideForZipSchedule()) {
            shiftDuration.setVisibility(View.GONE);
            iconHourGlass.setVisibility(View.GONE);
        } else {
            shiftDuration.setVisibility(View.VISIBLE);
            shiftDuration.setText(eoEmpShift.shiftDuration().concat(" ").concat(FNStringUtil.getStringForID(R.string.Hrs)));
            iconHourGlass.setVisibility(View.VISIBLE);
        }
        // INVISIBLE rather than GONE keeps the break row's space, so blocks with and without
        // breaks line up.
        if (!(eoEmpShift.getBreakMnts() > 0) || currentUser().isTimeOutHideForZipSchedule()) {
            breakRow.setVisibility(View.INVISIBLE);
        } else {
            breakRow.setVisibility(View.VISIBLE);
            ((FNTextView) shiftcontainer.findViewById(R.id.breakTypeView)).setText(eoEmpShift.breakTypes());
            breakDuration.setText(eoEmpShift.breakDuration().concat(" ").concat(FNStringUtil.getStringForID(R.string.Hrs)));
        }
        // Shared shifts show the store name and a store icon in a fixed colour; other shifts show
        // the position title and a job icon in the position colour.
        if (eoEmpShift.isSharedShift) {
            sharedShiftImage.setVisibility(View.VISIBLE);
            openShiftPosition.setText(eoEmpShift.storeName);
            jobCodeIcon.setTextColor(FNConstants.lightBlackColor);
            jobCodeIcon.setText(R.string.icon_store);
        } else {
            sharedShiftImage.setVisibility(View.GONE);
            openShiftPosition.setText(eoEmpShift.getPositionTitle(true));
            jobCodeIcon.setTextColor(eoEmpShift.getPositionColor());
            jobCodeIcon.setText(R.string.icon_job);
        }
        // Deleting is offered only for shifts that are not past and not shared, and when the
        // loaded week does not report the shift as read-only.
        if (!isPastShift && !eoEmpShift.isSharedShift && (eoSchWeekMain == null || !eoSchWeekMain.isReadOnly(eoEmpShift))) {
            shiftActionLayout.setVisibility(View.VISIBLE);
            // The listener is marked as a confirmation action, so the delete runs only after the
            // user confirms the message below.
            shiftActionLayout.setOnClickListener(new FNOnClickListener() {
                @Override
                public boolean isConfirmationAction(View action) {
                    return true;
                }

                @Override
                public String confirmationMessage(View action) {
                    return FNStringUtil.getStringForID(R.string.Do_you_want_to_delete_this_shift);
                }

                @Override
                public void execute(View v) {
                    deleteShift(eoEmpShift, v);
                }
            });
        } else {
            shiftActionLayout.setVisibility(View.INVISIBLE);
        }
        // In unassigned mode the explore button is hidden for past shifts.
        if (isUnassignedFragment()) {
            shiftActionButton.setVisibility(isPastShift ? View.INVISIBLE : View.VISIBLE);
        }
        // Crew users do not see shifts flagged isShared at all; the whole shift row is hidden.
        if (eoEmpShift.isShared && currentUser().isCrew) {
            shiftRowContainer.setVisibility(View.GONE);
        }
        // Set on every bind, so a past shift is grey and any other shift is transparent.
        shiftRowContainer.setBackgroundColor(FNUIUtil.getColor(getActivity(), isPastShift ? R.color.lighterGrey : android.R.color.transparent));
    }

    /**
     * Deletes one shift by its primaryKey; the list changes only through the later
     * makeServerCommunication call, not through this response.
     */
    private void deleteShift(EOEmpShift eoEmpShift, View v) {
        FNHttpRequest req = ersApplication().initRequest("deleteShiftObject", v);
        req.addToQueryParamHash("headerID", eoEmpShift.primaryKey);
        req.addToObjectHash("isScheduleRequest", ersApplication().isScheduleRequest());
        startHttpWorker(new IHttpCallback() {
            public void onHttpSuccess(IHTTPReq req, FNHttpResponse result) {
            }

            // This runs after the response's message dialog closes, and only an error-free result
            // triggers makeServerCommunication(true).
            public void onHttpMsgDlgDismiss(IHTTPReq req, FNHttpResponse result) {
                if (!result.isError()) {
                    makeServerCommunication(true);
                }
            }
        }, req);
    }

    /**
     * Click handler for the footer buttons and filter icon; cancelButton is the publish button and
     * submitButton is the mass-offer button.
     */
    public void execute(View v) {
        int id = v.getId();
        if (id == R.id.cancelButton) {
            publishShift();
        } else if (id == R.id.submitButton) {
            showOfferChoiceDialog();
        } else if (id == R.id.filterIcon) {
            openFilterFragment();
        }
    }

    /**
     * The dialog returns two choices, offering to available employees and to overtime employees,
     * which smartOffer passes on unchanged.
     */
    private void showOfferChoiceDialog() {
        new ShiftOfferChoiceDialog(FNAlertDialog.FNAlertDialogType.confirmation) {
            @Override
            public void onConfirmation(boolean isOfferToAvailableEmployee, boolean isOfferOverTimeEmployee) {
                smartOffer(isOfferToAvailableEmployee, isOfferOverTimeEmployee);
            }
        }.show();
    }

    /**
     * Opens the mass-offer page with the two offer choices as Bundle arguments.
     */
    private void smartOffer(boolean isOfferToAvailableEmployee, boolean isOfferOverTimeEmployee) {
        SmartOfferFragment fragment = new SmartOfferFragment();
        Bundle args = new Bundle();
        args.putString("headerTxt", FNStringUtil.getStringForID(R.string.massOffer));
        args.putBoolean("isOfferToAvailableEmployee", isOfferToAvailableEmployee);
        args.putBoolean("isOfferOverTimeEmployee", isOfferOverTimeEmployee);
        updateFragment(fragment, args);
    }

    /**
     * Weekly, to match the week-based schedule request.
     */
    public FNEnum getDateTypeIID() {
        return FNEnum.WEEKLY;
    }

    /**
     * When the menu entry that was clicked is the primary one, the app is moved to the background
     * and false is returned instead of using the default back handling.
     */
    @Override
    public boolean onBackPressed() {
        if (application().isClickedMenuIsPrimary()) {
            moveTaskToBack();
            return false;
        }
        return super.onBackPressed();
    }

    /**
     * The day's notes are opened read-only for the date, and the page fragment is set as the
     * target so it can be told to reload.
     */
    private void openAnnouncementFragment(EOSchDayMain eoSchDayMain) {
        Bundle args = new Bundle();
        // These writes change the day's own notes object before it is parcelled, so the values
        // stay on eoSchDayMain afterwards.
        eoSchDayMain.dayNotesArray.primaryKey = eoSchDayMain.primaryKey;
        eoSchDayMain.dayNotesArray.isDayExist = true;
        args.putParcelable("bneNotesData", eoSchDayMain.dayNotesArray);
        args.putParcelable("busiDate", eoSchDayMain.getFnBusiDate());
        args.putBoolean("isDateHeaderReadOnly", true);
        args.putBoolean("isReloadParent", true);
        args.putString("headerTxt", FNStringUtil.getStringForID(R.string.MENU_BROADCAST));

        AnnouncementFragment fragment = new AnnouncementFragment();
        fragment.setTargetFragment(getHostActivity().getPageFragment(), TARGET_REQUEST_CODE);
        updateFragment(fragment, args);
    }

    /**
     * Needs eoSchWeekMain loaded for isPosted; rows only exist after a load, so a tap always has
     * it.
     */
    private void openShiftDetail(ZSEmpMain eoEmpMain, int dayIndex) {
        Bundle args = new Bundle();
        args.putString("headerTxt", headerText);
        args.putInt("dayIndex", dayIndex);
        args.putParcelable("eoEmpMain", eoEmpMain);
        args.putString("fragmentName", "Schedule");
        args.putBoolean("isPosted", eoSchWeekMain.isPosted);
        // The user's own row opens the user's first shift of the day, to swap or offer.
        if (currentUser().isSameUser(eoEmpMain.emailID)) {
            args.putString("fragmentName", "MySchedule");
            args.putParcelable("eoEmpShift", eoEmpMain.firstShiftForDay(dayIndex));
            args.putParcelable("bneMySchedule", new BNEMySchedule(eoSchWeekMain.isPosted));
        }
        // No target fragment is set here, unlike the unassigned and announcement pages.
        ShiftDetailsFragment fragment = new ShiftDetailsFragment();

        updateFragment(fragment, args);
    }

    /**
     * Opens the detail page for one unassigned shift under the unassigned-shift title; zsEmpMain
     * may be null for these rows.
     */
    private void openUnassignedShiftDetail(EOEmpShift eoEmpShift, ZSEmpMain eoEmpMain) {
        Bundle args = new Bundle();
        args.putParcelable("eoEmpShift", eoEmpShift);
        args.putString("headerTxt", FNStringUtil.getStringForID(R.string.UNASSIGNED_SHIFT_TITLE));
        args.putString("fragmentName", "UnAssignShift");
        args.putParcelable("eoEmpMain", eoEmpMain);
        args.putBoolean("isPosted", eoSchWeekMain.isPosted);
        args.putBoolean("isPosted", eoSchWeekMain.isPosted);
        ShiftDetailsFragment fragment = new ShiftDetailsFragment();
        fragment.setTargetFragment(getHostActivity().getPageFragment(), TARGET_REQUEST_CODE);
        updateFragment(fragment, args);
    }

    /**
     * Always true, so the header shows the site name on this page.
     */
    @Override
    public boolean showSiteName() {
        return true;
    }

    /**
     * Publishing needs a loaded, unposted week; otherwise an "already published" indicator is
     * shown anchored to the host's header view.
     */
    private void publishShift() {
        boolean isValidPublish = eoSchWeekMain != null && !eoSchWeekMain.isPosted;
        if (!isValidPublish) {
            FNUIUtil.showErrorIndicator(FNStringUtil.getStringForID(R.string.publisedAlready), getHostActivity().findViewById(R.id.headerFragment));
        } else {
            FNHttpRequest req = ersApplication().initRequest("publishShift", publishButton);
            req.addToQueryParamHash("headerID", eoSchWeekMain.primaryKey);
            req.addToObjectHash("isScheduleRequest", ersApplication().isScheduleRequest());
            startHttpWorker(new IHttpCallback() {
                // The button is disabled as soon as the call succeeds, before the week is fetched
                // again.
                public void onHttpSuccess(IHTTPReq req, FNHttpResponse result) {
                    publishButton.setEnabled(false);
                }

                public void onHttpMsgDlgDismiss(IHTTPReq req, FNHttpResponse result) {
                    if (!result.isError()) {
                        makeServerCommunication(true);
                    }
                }
            }, req);
        }
    }

    /**
     * List callback for day headers; a header without a tag hides every part of the row.
     */
    public void createHeader(View ll, Object entityObject) {
        ll.setVisibility(View.VISIBLE);
        FNUIEntityHeader headerData = (FNUIEntityHeader) entityObject;
        if (headerData.tag == null) {
            ll.findViewById(R.id.headerContainer).setVisibility(View.GONE);
            ll.findViewById(R.id.dataContainer).setVisibility(View.GONE);
            ll.findViewById(R.id.siteHeaderView).setVisibility(View.GONE);
        } else {
            createDateHeader(ll, headerData, null);
        }
    }

    /**
     * Header mode is the reverse of createDateRow: the date header and noRecordView are shown and
     * the data and employee parts are hidden.
     */
    private void createDateHeader(View headerView, FNUIEntityHeader data, String siteName) {
        headerView.findViewById(R.id.headerContainer).setVisibility(View.VISIBLE);
        headerView.findViewById(R.id.noRecordView).setVisibility(View.VISIBLE);
        headerView.findViewById(R.id.dataContainer).setVisibility(View.GONE);
        headerView.findViewById(R.id.empRow).setVisibility(View.GONE);
        headerView.findViewById(R.id.timeOff).setVisibility(View.GONE);
        EODayMain eoSchDayMain = (EODayMain) data.tag;
        FNTextView dateHeaderView = (FNTextView) headerView.findViewById(R.id.dateHeaderView);
        final FNImageView headerIconImageView = (FNImageView) headerView.findViewById(R.id.headerInfoIcon);
        headerIconImageView.setVisibility(View.GONE);
        float cornerRadius = getDimension(R.dimen._5dp);
        // Closed days get a red header with white text; other days get grey with dark text.
        int color = eoSchDayMain.isClosedDay ? R.color.red_color : R.color.header_gray;
        dateHeaderView.setTextColor(FNUIUtil.getColor(eoSchDayMain.isClosedDay ? android.R.color.white : R.color.dark_gray_color));
        FNUIUtil.setBackgroundRound(headerView.findViewById(R.id.headerLayout), color, new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius});
        // Outside unassigned mode, non-crew users get an announcement icon that opens the day's
        // notes; crew users and unassigned mode do not.
        if (!isUnassignedFragment()) {
            final EOSchDayMain schDayMain = (EOSchDayMain) eoSchDayMain;
            headerIconImageView.setVisibility(currentUser().isCrew() ? View.GONE : View.VISIBLE);
            headerIconImageView.setImageDrawable(FNUIUtil.getDrawable(schDayMain.announcementImageId()));
            headerIconImageView.setOnClickListener(new FNOnClickListener() {
                @Override
                public void execute(View v) {
                    openAnnouncementFragment(schDayMain);
                }
            });
        } else
            headerIconImageView.setVisibility(View.GONE);
        dateHeaderView.setText(eoSchDayMain.headerTitle());
        // isEmpty is true when the day does have shifts (unassigned shifts, or any shift for a
        // null site name), and then dataContainer stays hidden; for a day without shifts it is
        // shown.
        boolean isEmpty;
        if (isUnassignedFragment()) {
            isEmpty = eoSchWeekMain.unassignedShiftArrayForDayIndex(eoSchDayMain.dayIndex).size() > 0;
        } else {
            isEmpty = eoSchWeekMain.isShiftExistForDay(eoSchDayMain.dayIndex, siteName);
        }
        headerView.findViewById(R.id.dataContainer).setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    /**
     * Only the week response is handled here; responses for other actions are ignored by this
     * override.
     */
    @Override
    public void onHttpSuccess(IHTTPReq req, FNHttpResponse result) {
        if ("scheduleForWeekOfSite".equals(req.actionId())) {
            super.onHttpSuccess(req, result);
            // Reset before dataArray() runs below, so the scroll index is computed again for the
            // new week.
            firstVisibleRow = -1;
            EOSchWeekMain previous = eoSchWeekMain;
            // A missing result becomes an empty week, keeping eoSchWeekMain non-null from here on.
            eoSchWeekMain = (EOSchWeekMain) result.resultObject();
            if (eoSchWeekMain == null) {
                eoSchWeekMain = new EOSchWeekMain();
            }
            // init runs with this fragment's scheduleType(), before any rows are built.
            eoSchWeekMain.init(scheduleType());
            if (!isUnassignedFragment()) {
                updatePublishButton();
            }
            // Another week drops any department filter and the cached categories, because the
            // departments may differ; reloading the same week (back on this page) keeps them.
            if (previous == null || eoSchWeekMain.primaryKey != previous.primaryKey) {
                if (filterList != null) filterList.clear();
                if (list != null) list.clear();
            }
            // Set in this order: rows first, then footer, filter icon and scroll position, all of
            // which read the new data.
            setListViewAdapter(layoutResId(), dataArray());
            updateFooter();
            setAccessibility();
            setListItemPosition();
        }
    }

    /**
     * The filter page returns its result through onFinished, where only the first category
     * (departments) is read.
     */
    private void openFilterFragment() {
        FilterPageFragment fragment = new FilterPageFragment();
        fragment.setFinishedListener(new FilterPageFragment.FilterListener() {
            @Override
            public void onFinished(ArrayList<FilterPageFragment.FilterCategory> updatedObject) {
                // Builds filterList again from scratch: each checked department is added, but a
                // checked "All" header clears it and stops the loop, which means no filter.
                int pos = 0;
                filterList = new ArrayList<>();
                for (FNUIEntity entity : updatedObject.get(pos).items) {
                    if (entity.isChecked()) {
                        if (entity instanceof FNUIEntityHeader) {
                            filterList.clear();
                            break;
                        } else filterList.add(entity);
                    }
                }
            }

            @Override
            public void onItemChanged(ArrayList<FilterPageFragment.FilterCategory> updatedObject, int position) {

            }
        });
        // The same bundle is set on the fragment and also passed to updateFragment.
        Bundle b = new Bundle();
        b.putString("headerTxt", "Filters");
        b.putBoolean("isSearchEnable", true);
        b.putParcelableArrayList("filterDataList", getFilterCategoryList());
        fragment.setArguments(b);
        getHostActivity().updateFragment(fragment, b);
    }

    /**
     * Needs a loaded week with departments; the filter icon is only visible when hideFilter()
     * confirms that.
     */
    private ArrayList<FilterPageFragment.FilterCategory> getFilterCategoryList() {
        // Returns the cached categories when present, so checks made earlier on the filter page
        // carry over until another week loads.
        if (!isEmpty(list)) {
            return list;
        }
        list = new ArrayList<>();
        FilterPageFragment.FilterCategory category = new FilterPageFragment.FilterCategory();
        category.categoryName = FNStringUtil.getStringForID(R.string.departments);
        FNUIEntityHeader all = new FNUIEntityHeader();
        all.setTitle(FNStringUtil.getStringForID(R.string.all));
        all.setParentPK(2L);
        all.setChecked(true);
        category.items.add(all);
        for (BNEScheduleDept bneScheduleDept : eoSchWeekMain.deptArray) {
            FNUIEntity entityHeader = bneScheduleDept.getFNUIEntity();
            // With no filter active, every department starts checked along with "All"; otherwise
            // departments start unchecked.
            entityHeader.setChecked(isEmpty(filterList));
            category.items.add(entityHeader);
        }
        list.add(category);
        return list;
    }

    /**
     * Returns true when no entry in filterList is an FNUIEntityHeader, and false as soon as one is
     * found.
     */
    private boolean isFNUIEntityHeaderInstance() {
        for (FNUIEntity entityHeader : filterList) {
            if (entityHeader instanceof FNUIEntityHeader) {
                return false;
            }
        }
        return true;
    }

    /**
     * The filter is hidden when the user lacks enableDeptFilterSch, in unassigned mode, or when
     * the week, its departments or its days are empty.
     */
    private boolean hideFilter() {
        return (!currentUser().enableDeptFilterSch || isUnassignedFragment() || isEmpty(eoSchWeekMain) || isEmpty(eoSchWeekMain.deptArray) || isEmpty(eoSchWeekMain.eoSchDayMainArray));
    }

    /**
     * Overridden in subclasses to switch this page to unassigned shifts; that switch changes rows,
     * headers, footer and filter together.
     */
    protected boolean isUnassignedFragment() {
        return false;
    }

    @Override
    public boolean isSearchEnable() {
        return true;
    }

    /**
     * Each time this page becomes visible, the search bar in the header is hidden.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible) {
            getHostActivity().headerFragment().hideSearchBar();
        }
    }

    /**
     * One list row: an employee on a day (eoEmpShift null) or an unassigned shift on a day
     * (empMain null).
     */
    static class RowItem extends ERSObject {
        ZSEmpMain empMain;
        EOEmpShift eoEmpShift;
        EODayMain eoSchDayMain;

        // Matches the employee title against the given search text
        @Override
        public boolean equals(Object obj1) {
            // The argument's toString() is used as the search text; rows with no employee or no
            // title never match, and Locale.US keeps the lower-casing the same on every device.
            return empMain != null && isNonEmptyStr(empMain.title) && empMain.title.toLowerCase(Locale.US).contains(obj1.toString().toLowerCase(Locale.US));
        }
    }
}
