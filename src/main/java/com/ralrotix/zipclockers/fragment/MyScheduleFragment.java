/*
 * Shows the user's own schedule for the date chosen in a date range component, grouped by business
 * day. getRequest asks for "sessionUserScheduleData" for the selected date. onHttpSuccess sorts
 * the days by fnBusiDate, and displayMySchListNew flattens them into one mixed list of day
 * headers, shifts, time-off entries and "no shift" placeholders, which createHeader and createRow
 * draw according to type. While the list is flattened, selectedIndex records the first day that is
 * not before today, and the list is positioned there. Tapping a shift opens ShiftDetailsFragment.
 * Adding a shift to the calendar goes through a permission request, and selectedShift holds the
 * shift until permissionGranted or permissionDenied runs.
 */
package com.ralrotix.zipclockers.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.ralrotix.R;
import com.ralrotix.foundation.ui.base.ERSFragment;
import com.ralrotix.zipclockers.bean.BNEMySchedule;
import com.ralrotix.zipclockers.entity.EOEmpShift;
import com.ralrotix.zipclockers.entity.EOEmpTimeOff;
import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.sorting.FNListSort;
import com.android.foundation.ui.base.FNActivity;
import com.android.foundation.ui.component.FNAlertDialog;
import com.android.foundation.ui.component.FNFontViewField;
import com.android.foundation.ui.component.FNImageView;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.listener.FNOnClickListener;
import com.android.foundation.ui.model.FNUIEntity;
import com.android.foundation.ui.model.FNUIEntityHeader;
import com.android.foundation.util.FNCalendarUtil;
import com.android.foundation.util.FNEnum;
import com.android.foundation.util.FNFontUtil;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNUIUtil;
import com.android.foundation.util.FNUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class MyScheduleFragment extends ERSFragment {
    /**
     * Schedule days from the last response, sorted by fnBusiDate. It is null until the first
     * response.
     */
    private ArrayList<BNEMySchedule> shiftArray;
    /**
     * -1 means no position has been found yet. displayMySchListNew sets this only while it is
     * negative, so a rebuild keeps the earlier value unless the field is reset first.
     */
    private int selectedIndex = -1;
    /**
     * The shift waiting for calendar permission. It is cleared on both grant and denial, so a
     * later grant cannot add it again.
     */
    private EOEmpShift selectedShift = null;

    @Override
    protected int fragmentLayout() {
        return R.layout.fnlistview_layout;
    }


    @Override
    protected void loadView() {
        // This page offers no search, so the host's search bar is hidden.
        getHostActivity().headerFragment().hideSearchBar();
        LinearLayout layout = (LinearLayout) findViewById(R.id.dateCompContainer);
        addDateRangeComp(layout, FNStringUtil.getStringForID(R.string.MENU_MYSCH));
        // Before any response shiftArray is null, so this first load shows an empty list.
        loadAltaListView(R.layout.clock_my_sch_row, displayMySchListNew(), true, false);
        // At this point the index can still be -1. The response path passes at least 0 instead.
        setListItemPosition(selectedIndex);
        setListViewDivider(android.R.color.transparent, 0);
    }

    @Override
    public FNHttpRequest getRequest() {
        FNHttpRequest req = ersApplication().initRequest("sessionUserScheduleData", new FNView("PAGE_LOAD", "PAGE_LOAD"));
        // The selected date is sent in server format, and the app name is a fixed value.
        req.addToQueryParamHash("busiDate", getSelectedDate().toServerFormat());
        req.addToQueryParamHash("appName", "TeamCenter");
        req.setResultEntityType(new TypeToken<ArrayList<BNEMySchedule>>() {
        }.getType());
        return req;
    }

    @Override
    protected void setClickListeners() {

    }

    @Override
    protected void setAccessibility() {

    }

    @Override
    public FNEnum getDateTypeIID() {
        // Tells the date range component to use the WEEKLY date type.
        return FNEnum.WEEKLY;
    }

    @Override
    protected void dataToView() {

    }

    @Override
    public void createHeader(View headerLayout, Object headerObject) {
        // Headers and rows share one layout. A header shows only headerLayout and hides the data
        // part.
        headerLayout.findViewById(R.id.dataContainer).setVisibility(View.GONE);
        headerLayout.findViewById(R.id.headerLayout).setVisibility(View.VISIBLE);

        FNTextView textView = (FNTextView) headerLayout.findViewById(R.id.listSectionHeader);
        FNImageView infoView = (FNImageView) headerLayout.findViewById(R.id.headerInfoIcon);

        infoView.setVisibility(View.INVISIBLE);
        textView.setTypeFace(FNFontUtil.FontType.FONT_SEMIBOLD);

        // The tag holds the BNEMySchedule day attached in displayMySchListNew.
        BNEMySchedule obj = (BNEMySchedule) ((FNUIEntityHeader) headerObject).tag;

        textView.setText(obj.headerTitle());
        // Closed days get a red background with white text. All other days get a gray background
        // with dark gray text.
        int backGround = obj.isClosedDay ? R.color.red_color : R.color.header_gray;
        int textColor = obj.isClosedDay ? android.R.color.white : R.color.dark_gray_color;
        textView.setTextColor(FNUIUtil.getColor(textColor));
        float roundedCorners = getDimension(R.dimen._5dp);
        FNUIUtil.setBackgroundRound(headerLayout.findViewById(R.id.headerLayout), backGround, new float[]{
                roundedCorners, roundedCorners, roundedCorners, roundedCorners, roundedCorners, roundedCorners, roundedCorners, roundedCorners});
    }

    @Override
    public void createRow(View view, Object row) {
        view.findViewById(R.id.dataContainer).setVisibility(View.VISIBLE);
        view.findViewById(R.id.headerLayout).setVisibility(View.GONE);

        FNTextView noRecordTextView = (FNTextView) view.findViewById(R.id.noRecordView);
        LinearLayout rowContainer = (LinearLayout) view.findViewById(R.id.rowDataContainer);
        LinearLayout timeOffContainer = (LinearLayout) view.findViewById(R.id.timeOffContainer);

        // All three sections are hidden first and then only the one for this row's type is shown,
        // so a reused view keeps no section from an earlier row.
        noRecordTextView.setVisibility(View.GONE);
        rowContainer.setVisibility(View.GONE);
        timeOffContainer.setVisibility(View.GONE);

        // FNUIEntity rows are the "no shift for day" placeholders made in displayMySchListNew.
        if (row instanceof FNUIEntity) {
            noRecordTextView.setVisibility(View.VISIBLE);
            noRecordTextView.setText(((FNUIEntity) row).getTitle());
        } else if(row instanceof EOEmpShift) {
			EOEmpShift empShift = (EOEmpShift) row;
			rowContainer.setVisibility(View.VISIBLE);
			showShiftRecord(view, empShift);
		} else if(row instanceof EOEmpTimeOff) {
			EOEmpTimeOff eoEmpTimeOff = (EOEmpTimeOff) row;
			timeOffContainer.setVisibility(View.VISIBLE);
			showTimeOFFRecord(view, eoEmpTimeOff);
		}
    }

    private void showTimeOFFRecord(View view, EOEmpTimeOff eoEmpTimeOff){
        FNTextView timingTxt = (FNTextView) view.findViewById(R.id.timeOffTextView);
        // Shows the timeOFF label, " : ", and then either the all-day text or the time range.
        timingTxt.setText(FNStringUtil.getStringForID(R.string.timeOFF).concat(" : ").concat(eoEmpTimeOff.isAllDayTimeOff() ? getString(R.string.all_day) : eoEmpTimeOff.timingRangeString()));
    }

    private void showShiftRecord(View view, final EOEmpShift eoEmpShift) {
        // Shifts on days before the current date get a light grey background. This flag only
        // chooses the colour; the click listener below is attached in both cases.
        boolean isClickable = !eoEmpShift.schDayFnBusiDate().before(currentDate());
        final FNTextView shiftTiming = (FNTextView) view.findViewById(R.id.openShiftTiming);
        final FNTextView shiftPosition = (FNTextView) view.findViewById(R.id.openShiftPosition);
        final FNTextView siteTextView = (FNTextView) view.findViewById(R.id.site);
        FNFontViewField jobCodeIcon = (FNFontViewField) view.findViewById(R.id.jobCodeIcon);

        FNTextView offerStatusView = (FNTextView) view.findViewById(R.id.offerStatus);
        View rowColor = view.findViewById(R.id.rowColor);
        String status = eoEmpShift.offserStatus(false);
        // An empty status string hides the status view.
        if (isEmptyStr(status)) {
            offerStatusView.setVisibility(View.GONE);
        } else {
            offerStatusView.setVisibility(View.VISIBLE);
            offerStatusView.setText(status);
        }

        // The job code icon and the colour stripe both use the position colour.
        jobCodeIcon.setTextColor(eoEmpShift.getPositionColor());
        rowColor.setBackgroundColor(eoEmpShift.getPositionColor());

        FNFontViewField overnightShiftIcon = (FNFontViewField) view.findViewById(R.id.overnightShiftIcon);
        FNImageView addToCalenderIcon = (FNImageView) view.findViewById(R.id.addToCalender);

        shiftTiming.setText(eoEmpShift.shiftTiming());
        shiftPosition.setText(eoEmpShift.getPositionTitle());
        siteTextView.setText(eoEmpShift.storeName);
        overnightShiftIcon.setVisibility(eoEmpShift.isOverNightShift() ? View.VISIBLE : View.GONE);
        // The icon is hidden, but its listener is still attached and stores the shift before
        // requesting PERMISSION_CALENDAR.
        addToCalenderIcon.setVisibility(View.GONE);

        view.findViewById(R.id.shiftRowParent).setBackgroundColor(FNUIUtil.getColor(getActivity(), isClickable ? android.R.color.white : R.color.lighterGrey));
        view.findViewById(R.id.shiftRowContainer).setBackgroundColor(FNUIUtil.getColor(getActivity(), isClickable ? android.R.color.white : R.color.lighterGrey));

        // A tap anywhere on the row opens the shift's details.
        view.setOnClickListener(new FNOnClickListener() {
            @Override
            public void execute(View view) {
                openDetailPage(eoEmpShift);
            }
        });

        addToCalenderIcon.setOnClickListener(new FNOnClickListener() {
            @Override
            public void execute(View view) {
                // The shift is stored before the request because the permission result arrives
                // later in a separate callback.
                selectedShift = eoEmpShift;
                getHostActivity().requestPermission(FNActivity.PERMISSION_CALENDAR);
            }
        });
    }

    @Override
    public void permissionGranted(int requestCode) {
        if (requestCode == FNActivity.PERMISSION_CALENDAR && selectedShift != null) {
            // The calendar event uses the shift's start and end times and the MENU_MYSCH string as
            // its title.
            FNUtil.addCalendarEvent(getActivity(), selectedShift.startTime(), selectedShift.endTime(), FNStringUtil.getStringForID(R.string.MENU_MYSCH));
            selectedShift = null;
        }
    }

    private void removeFromCal(final long eventId) {
        new FNAlertDialog(FNAlertDialog.FNAlertDialogType.confirmation) {
            @Override
            public void onConfirmation() {
                super.onConfirmation();
                if (FNCalendarUtil.deleteEvent(MyScheduleFragment.this.getHostActivity(), eventId) > 0) {
                    new FNAlertDialog() {
                        @Override
                        public void onDefault() {
                            super.onDefault();
                            MyScheduleFragment.this.setListViewItems(displayMySchListNew());
                        }
                    }.show(FNStringUtil.getStringForID(R.string.event_removed_from_calendar));
                }
            }
        }.show(FNStringUtil.getStringForID(R.string.confirmation_delete_events));
    }

    private void addToCalEvent(final ArrayList<FNCalendarUtil.CalendarID> calendarIDs, final String title, final long beginTime, final long endTime, final String timeZone, final long offerID) {
        new FNAlertDialog(FNAlertDialog.FNAlertDialogType.confirmation) {
            @Override
            public void onConfirmation() {
                if (calendarIDs.size() == 1) {
                    long calID = calendarIDs.get(0).calendarID;
                    addScheduleEvent(getContext(), title, beginTime, endTime, timeZone, offerID, calID);
                } else if (!MyScheduleFragment.this.isEmpty(calendarIDs)) {
                    calendarIDs.size();
                }
            }
        }.show(FNStringUtil.getStringForID(R.string.add_confirmation_event));
    }

    private void addScheduleEvent(Context context, String title, long beginTime, long endTime, String timeZone, long offerID, long calendarId) {
        if (FNCalendarUtil.addEventToCal(context, title, beginTime, endTime, timeZone, offerID, calendarId) == null) {
            syncCalendarMsg();
        } else {
            addConfirmationMsg();
        }
    }

    private void addConfirmationMsg() {
        new FNAlertDialog() {
            @Override
            public void onDefault() {
                MyScheduleFragment.this.setListViewItems(displayMySchListNew());
            }
        }.show(FNStringUtil.getStringForID(R.string.event_added_message));
    }

    private void syncCalendarMsg() {
        new FNAlertDialog(FNAlertDialog.FNAlertDialogType.warning) {
        }.show(R.string.calendar_sync_message);
    }

    private void calendarAccountWarning() {
        new FNAlertDialog(FNAlertDialog.FNAlertDialogType.warning) {
        }.show(FNStringUtil.getStringForID(R.string.message_for_add_calendar_account));
    }

    @Override
    public void permissionDenied(int requestCode) {
        // Any denial clears the pending shift, whatever the request code.
        selectedShift = null;
    }

    @Override
    public void onHttpSuccess(IHTTPReq fnHttpRequest, FNHttpResponse fnHttpResponse) {
        // Responses with any other action id are ignored.
        if ("sessionUserScheduleData".equals(fnHttpRequest.actionId())) {
            super.onHttpSuccess(fnHttpRequest, fnHttpResponse);
            // The reset lets displayMySchListNew find today's position again in the new data.
            selectedIndex = -1;
            shiftArray = (ArrayList<BNEMySchedule>) fnHttpResponse.resultObject();
            // Sorting before the list is flattened keeps the day headers in date order. It also
            // makes selectedIndex land on the earliest day that is not in the past.
            FNListSort.sort(shiftArray, "fnBusiDate");
            setListViewAdapter(R.layout.clock_my_sch_row, displayMySchListNew());
            // If every day is in the past, selectedIndex stays -1 and the list is positioned at
            // the top.
            setListItemPosition(Math.max(selectedIndex, 0));
        }
    }


    /**
     * Example: Monday (past, one shift), Tuesday (today, nothing) and Wednesday (one shift and one
     * time off) give [Mon header, shift, Tue header, placeholder, Wed header, shift, time off],
     * and selectedIndex becomes 2. If shiftArray is null or empty, an empty list is returned.
     */
    private ArrayList<Object> displayMySchListNew() {
        ArrayList<Object> listObjects = new ArrayList<>();
        if (isEmpty(shiftArray)) {
            return listObjects;
        }
        for (BNEMySchedule obj : shiftArray) {
            if (selectedIndex < 0 && !obj.fnBusiDate().before(currentDate())) {
                // The size is read before the header is added, so the index points at that day's
                // header.
                selectedIndex = listObjects.size();
            }
            FNUIEntityHeader header = new FNUIEntityHeader();
            header.tag = obj;
            listObjects.add(header);

            // A placeholder appears only when a day has neither shifts nor time off. Otherwise all
            // of the day's shifts come before its time-off entries.
            if (isEmpty(obj.eoEmpShiftArray) && isEmpty(obj.eoEmpTimeOffArray)) {
                FNUIEntity listHeader = new FNUIEntity();
                listHeader.tag = obj;
                listHeader.setTitle(FNStringUtil.getStringForID(R.string.no_shift_for_day));
                listObjects.add(listHeader);
            } else {
                listObjects.addAll(obj.eoEmpShiftArray);
				listObjects.addAll(obj.eoEmpTimeOffArray);
            }
        }
        return listObjects;
    }

    @Override
    public void execute(View view) {
    }


    @Override
    public boolean onBackPressed() {
        // When the open menu item is the primary one, the app's task is moved to the back and
        // false is returned instead of calling super.
        if (application().isClickedMenuIsPrimary()) {
            moveTaskToBack();
            return false;
        }
        return super.onBackPressed();
    }

    private void openDetailPage(EOEmpShift eoEmpShift) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("eoEmpShift", eoEmpShift);
        // "isScheduleShift" is always false here, and the header text is the MENU_MYSCH string.
        bundle.putBoolean("isScheduleShift", false);
        bundle.putString("headerTxt", FNStringUtil.getStringForID(R.string.MENU_MYSCH));
        getHostActivity().updateFragment(new ShiftDetailsFragment(), bundle);
    }
}
