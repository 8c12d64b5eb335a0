/*
 * Shows one week of a site's schedule as a flat list of day headers and employee shift rows.
 * getRequest asks for "scheduleForWeekOfSite" for the selected site and date. onHttpSuccess stores
 * the week, initialises it and rebuilds the list through eoSchDayMainArray. For each day the list
 * holds a header tagged with the day, then one RowItem per employee with shifts that day, then an
 * untagged spacer header. createHeader and createRow draw these entries. firstVisibleRow records
 * the first day on or after today so the list opens there. The isCrew flag, set once per load,
 * hides break and shared-shift details and leaves crew rows with their layout's default styling.
 */
package com.ralrotix.zipclockers.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;

import com.ralrotix.R;
import com.ralrotix.foundation.ERSObject;
import com.ralrotix.foundation.ui.base.ERSFragment;
import com.ralrotix.zipclockers.bean.ZCEmpMain;
import com.ralrotix.zipclockers.entity.EODayMain;
import com.ralrotix.zipclockers.entity.EOEmpShift;
import com.ralrotix.zipclockers.entity.EOSchDayMain;
import com.ralrotix.zipclockers.entity.EOSchWeekMain;
import com.ralrotix.zipclockers.util.ZCPunchStatus;
import com.android.foundation.FNDate;
import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.ui.component.FNFontViewField;
import com.android.foundation.ui.component.FNImageView;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.component.FNUserImage;
import com.android.foundation.ui.listener.FNOnClickListener;
import com.android.foundation.ui.model.FNUIEntityHeader;
import com.android.foundation.util.FNConstants;
import com.android.foundation.util.FNEnum;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNUIUtil;

import java.util.ArrayList;
import java.util.Locale;

public class ScheduleFragment extends ERSFragment {

    /**
     * Null until a reply arrives; eoSchDayMainArray returns an empty list while it is null.
     */
    private EOSchWeekMain eoSchWeekMain;
    private boolean isCrew;
    /**
     * -1 means no start row has been chosen yet. It is reset on every reply so the position is
     * worked out again for the new week.
     */
    private int firstVisibleRow = -1;

    @Override
    protected int fragmentLayout() {
        return R.layout.fnlistview_layout;
    }

    @Override
    protected void loadView() {
        // Worked out once per view load; a missing user counts as not crew.
        isCrew = currentUser() != null && currentUser().isCrew();
        addDateRangeComp(findViewById(R.id.dateCompContainer), FNStringUtil.getStringForID(R.string.MENU_SCHEDULE));
        // When no week is loaded yet this starts with an empty list, and onHttpSuccess swaps in
        // the real adapter later.
        loadAltaListView(layoutResId(), eoSchDayMainArray(), true, false);
        setListViewDivider(android.R.color.transparent, 0);
        setListItemPosition();
    }

    private int layoutResId() {
        return R.layout.schedule_row;
    }

    @Override
    public boolean isSearchEnable() {
        return true;
    }

    @Override
    protected void dataToView() {

    }

    @Override
    protected void setClickListeners() {

    }

    @Override
    protected void setAccessibility() {
    }

    @Override
    public FNHttpRequest getRequest() {
        FNHttpRequest request = ersApplication().initRequest("scheduleForWeekOfSite", new FNView("PAGE_LOAD", "PAGE_LOAD"));
        request.addToQueryParamHash("appName", "TeamCenter");
        // The selected site's ssPK and the selected date pick which site and week the server
        // returns.
        request.addToQueryParamHash("headerID", selectedObject().ssPK);
        request.addToQueryParamHash("busiDate", getSelectedDate().toServerFormat());
        request.setResultEntityType(EOSchWeekMain.class);
        return request;
    }

    private ArrayList<Object> eoSchDayMainArray() {
        ArrayList<Object> arrayList = new ArrayList<>();
        if (eoSchWeekMain == null) {
            return arrayList;
        }

        for (int dayIndex = 0; dayIndex < eoSchWeekMain.eoSchDayMainArray.size(); dayIndex++) {

            EOSchDayMain eoDayMain = eoSchWeekMain.eoSchDayMainArray.get(dayIndex);
            FNDate currentDate = currentDate();
            // The index is taken before the header is added, so it points at that day's header.
            // For example, if Monday has two employee rows and Tuesday has one, Monday uses
            // indices 0–3 (header, two rows, spacer) and Tuesday uses 4–6. If today is Wednesday,
            // Wednesday's header index, 7, becomes firstVisibleRow.
            if (firstVisibleRow < 0 && (eoDayMain.getFnBusiDate().equals(currentDate) || eoDayMain.getFnBusiDate().after(currentDate))) {
                firstVisibleRow = arrayList.size();
            }

            FNUIEntityHeader weekdaysHeader = new FNUIEntityHeader();
            weekdaysHeader.tag = eoDayMain;
            arrayList.add(weekdaysHeader);

            // Employees with no shift on this day get no row, so a day may have only its header
            // and spacer.
            for (ZCEmpMain eoEmp : eoSchWeekMain.empMainArray(null)) {
                ArrayList<EOEmpShift> shiftArray = eoEmp.shiftArrayForDayIndex(eoDayMain.dayIndex);
                if (shiftArray.size() > 0) {
                    RowItem rowItem = new RowItem();
                    rowItem.eoDayMain = eoDayMain;
                    rowItem.empMain = eoEmp;
                    arrayList.add(rowItem);
                }
            }
            // A spacer entry with a null tag, which createHeader draws with every section hidden.
            arrayList.add(new FNUIEntityHeader());
        }
        return arrayList;
    }


    /**
     * equals is overridden to compare by text. It returns true when the argument's lower-cased
     * text is contained in the lower-cased employee title. For example, a title "Ann Lee" matches
     * "lee". A missing or empty title never matches.
     */
    static class RowItem extends ERSObject {
        EODayMain eoDayMain;
        ZCEmpMain empMain;

        @Override
        public boolean equals(Object object) {
            return empMain != null && isNonEmptyStr(empMain.title) && empMain.title.toLowerCase(Locale.US).contains(object.toString().toLowerCase(Locale.US));
        }

    }

    private void setListItemPosition() {
        // If no day is today or later, or no week is loaded, the list opens at the top.
        if (firstVisibleRow < 0) {
            firstVisibleRow = 0;
        }

        super.setListItemPosition(firstVisibleRow);
    }

    @Override
    public void createHeader(View view, Object objEntity) {

        FNUIEntityHeader sectionHeader = (FNUIEntityHeader) objEntity;
        // An untagged header is only a spacer between days, so all three sections are hidden.
        if (sectionHeader.tag == null) {
            view.findViewById(R.id.rowContainer).setVisibility(View.GONE);
            view.findViewById(R.id.headerContainer).setVisibility(View.GONE);
            view.findViewById(R.id.noRecordView).setVisibility(View.GONE);
            return;
        }

        // Header and row drawing use the same ids, so each pass sets the visibility of every
        // section itself.
        view.findViewById(R.id.rowContainer).setVisibility(View.GONE);
        view.findViewById(R.id.headerContainer).setVisibility(View.VISIBLE);

        EOSchDayMain eoSchDayMain = (EOSchDayMain) sectionHeader.tag;

        FNTextView dateHeaderView = view.findViewById(R.id.dateHeaderView);
        LinearLayout dateRowContainer = view.findViewById(R.id.rowContainer);
        FNTextView noRecordView = view.findViewById(R.id.noRecordView);
        View headerContainer = view.findViewById(R.id.headerContainer);
        dateHeaderView.setText(eoSchDayMain.headerTitle());

        float _5dp = getDimension(R.dimen._5dp);
        // A closed day gets a red header with white text; other days get gray with dark gray text.
        int bgColorID = !eoSchDayMain.isClosedDay ? R.color.header_gray : R.color.red_color;
        dateHeaderView.setTextColor(FNUIUtil.getColor(!eoSchDayMain.isClosedDay ? R.color.dark_gray_color : android.R.color.white));
        FNUIUtil.setBackgroundRound(headerContainer, bgColorID, new float[]{_5dp, _5dp, _5dp, _5dp, _5dp, _5dp, _5dp, _5dp,});

        // A day with no shifts shows the no-record text under its header.
        if (eoSchWeekMain.isShiftExistForDay(eoSchDayMain.dayIndex, null)) {
            noRecordView.setVisibility(View.GONE);
        } else {
            dateRowContainer.setVisibility(View.GONE);
            noRecordView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void createRow(View view, Object object) {
        // Sets every section, so a view last drawn as a header shows only the employee row.
        view.findViewById(R.id.rowContainer).setVisibility(View.VISIBLE);
        view.findViewById(R.id.headerContainer).setVisibility(View.GONE);
        view.findViewById(R.id.noRecordView).setVisibility(View.GONE);

        RowItem rowItem = (RowItem) object;
        createDateRow(view, rowItem.eoDayMain, rowItem.empMain);
    }

    private void createDateRow(View dateRowView, EODayMain eoDayMain, ZCEmpMain empMain) {
        addEmpRow(dateRowView, empMain, eoDayMain);
    }

    /**
     * Draws an employee's first and second shift for the day into two fixed containers. Clicking
     * the row opens that employee's shift details.
     */
    private void addEmpRow(View empRowView, ZCEmpMain eoEmpMain, EODayMain eoSchDayMain) {

        FNUserImage employeeImageView = empRowView.findViewById(R.id.employeeImageView);
        FNTextView employeeNameView = empRowView.findViewById(R.id.employeeName);
        CardView empRow = empRowView.findViewById(R.id.empRow);
        FNFontViewField explore = empRowView.findViewById(R.id.explore);

        employeeNameView.setText(eoEmpMain.getTitle());
        employeeImageView.setURL(eoEmpMain.objUrl, eoEmpMain.getTitle());

        FNImageView minorEmpImage = empRowView.findViewById(R.id.minorEmpImage);
        if (eoEmpMain.isMinor || eoEmpMain.isYouth) {
            minorEmpImage.setVisibility(View.VISIBLE);
            minorEmpImage.setImageResource(eoEmpMain.showYouthIcon() ? R.drawable.youth : R.drawable.minor, false);
        } else {
            minorEmpImage.setVisibility(View.GONE);
        }

        empRowView.findViewById(R.id.sharedEmployee).setVisibility(eoEmpMain.isShared ? View.VISIBLE : View.GONE);

        View secondShiftContainer = empRowView.findViewById(R.id.secondShiftContainer);
        // Hidden first and shown only if a second shift exists, so a one-shift employee never
        // shows leftover second-shift content.
        secondShiftContainer.setVisibility(View.GONE);

        View rowDevider = null;
        // Shifts on days before today get a light grey background.
        boolean isPastDate = eoSchDayMain.getFnBusiDate().before(currentDate());

        // The loop stops at the first missing position, so a shift at position 1 is only shown
        // when position 0 exists.
        for (int i = 0; i < 2; i++) {
            EOEmpShift eoEmpShift = eoEmpMain.shiftForDayAndPosition(eoSchDayMain.dayIndex, i);
            if (eoEmpShift == null) {
                break;
            }

            if (i == 1) {
                secondShiftContainer.setVisibility(View.VISIBLE);
            }

            View shiftRowContainer = i == 0 ? empRowView.findViewById(R.id.firstShiftContainer) : secondShiftContainer;

            // The first container's divider starts hidden. When a second shift is found, that
            // saved divider is shown to separate the two.
            if (i == 0) {
                shiftRowContainer.findViewById(R.id.devider).setVisibility(View.GONE);
            } else if (rowDevider != null) {
                rowDevider.setVisibility(View.VISIBLE);
            }

            addShiftRow(shiftRowContainer, eoEmpShift);

            rowDevider = shiftRowContainer.findViewById(R.id.devider);
            View shiftRow = shiftRowContainer.findViewById(R.id.shiftRowContainer);
            shiftRow.setBackgroundColor(FNUIUtil.getColor(getActivity(), isPastDate ? R.color.lighterGrey : android.R.color.transparent));
        }
        empRow.setClickable(true);
        explore.setVisibility(View.VISIBLE);
        // The listener captures this employee and day index for the detail screen.
        empRow.setOnClickListener(new FNOnClickListener() {
            @Override
            public void execute(View view) {
                openShiftDetail(eoEmpMain, eoSchDayMain.dayIndex);
            }
        });
    }

    private void addShiftRow(View shiftRowContainer, EOEmpShift eoEmpShift) {

        FNTextView openShiftTiming = shiftRowContainer.findViewById(R.id.openShiftTiming);
        FNTextView openShiftPosition = shiftRowContainer.findViewById(R.id.openShiftPosition);
        FNFontViewField jobCodeIcon = shiftRowContainer.findViewById(R.id.jobCodeIcon);
        FNFontViewField shiftIcon = shiftRowContainer.findViewById(R.id.overnightShiftIcon);
        FNTextView shiftDurationView = shiftRowContainer.findViewById(R.id.shiftDurationView);
        View breakRow = shiftRowContainer.findViewById(R.id.breakRow);
        FNTextView breakDurationView = shiftRowContainer.findViewById(R.id.breakDurationView);
        FNImageView sharedShiftImage = shiftRowContainer.findViewById(R.id.sharedShiftImage);

        View rowColor = shiftRowContainer.findViewById(R.id.rowColor);
        FNUIUtil.setBackground(FNUIUtil.getRectShape(eoEmpShift.getPositionColor(), getDimensionInt(R.dimen._5dp)), rowColor);
        openShiftTiming.setText(eoEmpShift.shiftTiming());

        if (eoEmpShift.isOverNightShift()) {
            shiftIcon.setVisibility(View.VISIBLE);
        } else {
            shiftIcon.setVisibility(View.GONE);
        }

        // The duration text is followed by a space and the localized hours label.
        shiftDurationView.setText(eoEmpShift.shiftDuration().concat(" ").concat(FNStringUtil.getStringForID(R.string.Hrs)));

        // Break time is shown only to non-crew users and only when there are break minutes.
        // Otherwise INVISIBLE keeps the row's space in the layout.
        if (eoEmpShift.getBreakMnts(false) > 0 && !isCrew) {
            breakRow.setVisibility(View.VISIBLE);
            breakDurationView.setText(eoEmpShift.breakDuration(false).concat(" ").concat(FNStringUtil.getStringForID(R.string.Hrs)));
        } else {
            breakRow.setVisibility(View.INVISIBLE);
        }

        // For non-crew users a shared shift shows its site name and a store icon in place of the
        // position title and job icon.
        if (eoEmpShift.isSharedShift && !isCrew) {
            sharedShiftImage.setVisibility(View.VISIBLE);
            openShiftPosition.setText(eoEmpShift.siteName);
            jobCodeIcon.setTextColor(FNConstants.lightBlackColor);
            jobCodeIcon.setText(R.string.icon_store);
        } else {
            sharedShiftImage.setVisibility(View.GONE);
            openShiftPosition.setText(eoEmpShift.getPositionTitle());
            jobCodeIcon.setTextColor(eoEmpShift.getPositionColor());
            jobCodeIcon.setText(R.string.icon_job);
        }

        // Non-crew styling is applied only here; crew rows keep the layout's default typefaces and
        // colours.
        if (!isCrew) {
            openShiftTiming.setTypeface(null, Typeface.NORMAL);
            openShiftPosition.setTypeface(null, Typeface.BOLD_ITALIC);
            shiftDurationView.setTypeface(null, Typeface.BOLD_ITALIC);
            shiftDurationView.setTextColor(FNConstants.lightBlackColor);
            breakDurationView.setTypeface(null, Typeface.BOLD_ITALIC);
            breakDurationView.setTextColor(FNConstants.lightBlackColor);
            openShiftTiming.setTextColor(FNConstants.lightBlackColor);
            openShiftPosition.setTextColor(FNConstants.lightBlackColor);
        }
    }

    @Override
    public FNEnum getDateTypeIID() {
        // Makes the date-range control step by week, which matches the week-based request.
        return FNEnum.WEEKLY;
    }

    @Override
    public boolean onBackPressed() {
        // When this screen was opened from the primary menu, back sends the task to the
        // background.
        if (application().isClickedMenuIsPrimary()) {
            moveTaskToBack();
            return false;
        }

        return super.onBackPressed();
    }

    private void openShiftDetail(ZCEmpMain eoEmpMain, int dayIndex) {
        Bundle bundle = new Bundle();
        bundle.putString("headerTxt", FNStringUtil.getStringForID(R.string.shiftDeetails));

        bundle.putInt("dayIndex", dayIndex);
        // The detail screen gets the whole employee and the day index, and looks up that day's
        // shifts there.
        bundle.putParcelable("eoEmpMain", eoEmpMain);
        ShiftDetailsFragment fragment = new ShiftDetailsFragment();
        fragment.setTargetFragment(getHostActivity().getPageFragment(), TARGET_REQUEST_CODE);
        getHostActivity().updateFragment(fragment, bundle);
    }


    @Override
    public boolean showSiteName() {
        return true;
    }

    /**
     * Left empty because each employee row sets its own click listener in addEmpRow.
     */
    @Override
    public void execute(View view) {

    }

    @Override
    public void onHttpSuccess(IHTTPReq iReq, FNHttpResponse iResp) {
        if ("scheduleForWeekOfSite".equals(iReq.actionId())) {
            super.onHttpSuccess(iReq, iResp);
            // The reset happens before the null check, so a null result leaves the previous week
            // and list in place.
            firstVisibleRow = -1;
            EOSchWeekMain result = (EOSchWeekMain) iResp.resultObject();
            if (result == null) {
                return;
            }
            eoSchWeekMain = result;

            // The week is initialised before the list is rebuilt, because building the list reads
            // its day and employee arrays.
            eoSchWeekMain.init(ZCPunchStatus.SCHEDULE);
            setListViewAdapter(layoutResId(), eoSchDayMainArray());
            setListItemPosition();
        }

    }
}
