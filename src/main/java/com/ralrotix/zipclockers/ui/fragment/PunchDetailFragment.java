/*
 * Shows one employee's punches for a week, with labor hour and labor dollar totals, in one of two
 * modes chosen by isPunchMgmt. In punch management mode the employee arrives in the arguments and
 * a header with name, photo, job code and a call button is shown; otherwise no employee header is
 * shown, and getRequest asks the server for myClockData, whose reply in onHttpSuccess fills
 * eoEmpMain, bneMyClock, week and the adjustment reasons before loadData runs. Each list row and
 * the add button open AddEditPunchN, and results come back through onActivityResult,
 * onHttpMsgDlgDismiss and updateFramentData, which remove or replace punches in eoEmpMain and
 * rebuild the list. willReloadOnBack records that punches changed so onBackPressed reloads the
 * previous screen.
 */
package com.ralrotix.zipclockers.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.LinearLayout;

import com.ralrotix.CSApplication;
import com.ralrotix.R;
import com.ralrotix.common.entity.EOTdyAdjReason;
import com.ralrotix.common.entity.EOTwkMain;
import com.ralrotix.foundation.bean.BNENotesData;
import com.ralrotix.foundation.ui.base.ERSFragment;
import com.ralrotix.foundation.ui.fragment.AnnouncementFragment;
import com.ralrotix.zipclockers.bean.BNEMyClock;
import com.ralrotix.zipclockers.bean.ZCEmpMain;
import com.ralrotix.zipclockers.entity.EOTdyEmpDetail;
import com.ralrotix.zipclockers.entity.EOTdyEmpPunDetail;
import com.ralrotix.zipclockers.entity.EOTwkEmpDetail;
import com.android.foundation.FNApplicationHelper;
import com.android.foundation.FNDate;
import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.sorting.FNListSort;
import com.android.foundation.ui.base.FNActivity;
import com.android.foundation.ui.component.FNCardView;
import com.android.foundation.ui.component.FNFontViewField;
import com.android.foundation.ui.component.FNImageView;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.component.FNUserImage;
import com.android.foundation.ui.listener.FNOnClickListener;
import com.android.foundation.util.FNConstants;
import com.android.foundation.util.FNDateUtil;
import com.android.foundation.util.FNEnum;
import com.android.foundation.util.FNFontUtil;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNUIUtil;
import com.android.foundation.util.FNUtil;

import java.util.ArrayList;

public class PunchDetailFragment extends ERSFragment {
    /**
     * Chooses the mode: it decides whether a server request is made, which header and stats are
     * shown, and which edit rules apply.
     */
    private boolean isPunchMgmt;
    private ZCEmpMain eoEmpMain;
    private FNTextView jobCodeDesc, lbrHoursView, lbrDollarView, empName;
    private FNUserImage empImg;
    private FNImageView minorImage, sharedEmployee, callLayout;
    private FNFontViewField addPunch;
    private String selectedPhoneNumber;
    /**
     * Recomputed in loadData; drives the add button's visibility and is passed as canEdit when
     * adding.
     */
    private boolean isAddEditAllowed = true;
    private BNEMyClock bneMyClock;
    private EOTwkMain week;
    /**
     * Filled lazily from appWeekStartDate by appCreatedDate().
     */
    private FNDate appCreatedDate;
    private String appWeekStartDate;
    private ArrayList<EOTdyAdjReason> tdyAdjReasonArray;
    /**
     * Set when a punch is removed or the week is replaced in punch management mode, so going back
     * reloads the previous screen instead of just popping.
     */
    private boolean willReloadOnBack;
    /**
     * Passed to lbrDollars; updated from the server reply in own-punch mode.
     */
    private boolean includeMgrPayRate = true;

    @Override
    protected void getArgs() {
        isPunchMgmt = getArgsBoolean("isPunchMgmt", false);
        eoEmpMain = getParcelable("eoEmpMain");
        appWeekStartDate = getArgsString("appWeekStartDate");
        includeMgrPayRate = getArgsBoolean("includeMgrPayRate", true);
        tdyAdjReasonArray = getParcelableArrayList("tdyAdjReasonArray");
    }

    @Override
    protected int fragmentLayout() {
        return R.layout.punch_detail;
    }

    @Override
    protected void loadView() {
        minorImage = findViewById(R.id.minorEmpImage);
        sharedEmployee = findViewById(R.id.sharedEmployee);
        // At this point eoEmpMain may still be null, in which case listObjects returns an empty
        // list.
        loadAltaListView(R.layout.clock_request_detail_row, listObjects(null), !isPunchMgmt, false);
        setListViewDivider(android.R.color.transparent, 0);
        populateHeader();
        loadStatsView();
        populateEmpDetail();
    }

    @Override
    public void createHeader(View win, Object headerObject) {

    }

    @Override
    public String emptyPageText() {
        return FNStringUtil.getStringForID(R.string.noData);
    }

    @Override
    protected void setClickListeners() {
        addPunch.setOnClickListener(this);
    }

    @Override
    protected void dataToView() {
        loadData();
    }

    @Override
    public int getListViewResId() {
        return R.id.punchList;
    }

    @Override
    public FNHttpRequest getRequest() {
        // No request is built in punch management mode, because the employee data comes from the
        // arguments.
        FNHttpRequest request = null;
        if (!isPunchMgmt)
            request = ersApplication().initRequest("myClockData", new FNView("PAGE_LOAD", "PAGE_LOAD"));

        if (!isPunchMgmt) {
            request.addToObjectHash("isClockRequest", ersApplication().isClockRequest());
            request.addToObjectHash("busiDate", getSelectedDate().toServerFormat());
            request.setResultEntityType(BNEMyClock.class);
        }
        return request;
    }

    private void populateEmpDetail() {
        View empDetailLayout = findViewById(R.id.empDetailLayout);
        if (isPunchMgmt) {
            findViewById(R.id.headerContainer).setVisibility(View.GONE);
            findViewById(R.id.rowContainerView).setVisibility(View.GONE);
            empImg = findViewById(R.id.employeeImg);
            empName = findViewById(R.id.ContactPersonName);
            findViewById(R.id.ContactPerson).setVisibility(View.GONE);
            findViewById(R.id.nextIcon).setVisibility(View.GONE);
            callLayout = findViewById(R.id.callLayout);
            callLayout.setOnClickListener(this);

            jobCodeDesc = findViewById(R.id.infoView1);
            jobCodeDesc.setVisibility(View.VISIBLE);
            empDetailLayout.setVisibility(View.VISIBLE);
        } else {
            empDetailLayout.setVisibility(View.GONE);
        }
    }

    private void populateHeader() {
        addPunch = findViewById(R.id.addPunch);
        LinearLayout dateContainerLayout = findViewById(R.id.dateContainer);
        String str = isPunchMgmt? FNStringUtil.getStringForID(R.string.myPunches) : FNStringUtil.getStringForID(R.string.myPunches);
        addDateRangeComp(dateContainerLayout, str, false, isPunchMgmt, null, !isPunchMgmt);
    }

    private void loadStatsView() {
        FNCardView labourDollarCard = findViewById(R.id.labourDollarLayout);
        lbrHoursView = findViewById(R.id.labourHrsCount);
        lbrDollarView = findViewById(R.id.labourDollarCount);

        lbrHoursView.setTextDimen(R.dimen._20dp);
        lbrHoursView.setTypeFace(FNFontUtil.FontType.FONT_SEMIBOLD);
        lbrDollarView.setTextDimen(R.dimen._20dp);
        lbrDollarView.setTypeFace(FNFontUtil.FontType.FONT_SEMIBOLD);

        FNTextView lbrHoursStringView = findViewById(R.id.labourHrsString);
        FNTextView lbrDollarStringView = findViewById(R.id.labourDollarString);
        lbrHoursStringView.setMaxLines(2);
        lbrDollarStringView.setMaxLines(2);
        lbrHoursStringView.setTextDimen(R.dimen._12dp);
        lbrDollarStringView.setTextDimen(R.dimen._12dp);
        lbrDollarStringView.setText(R.string.laborDollar);

        lbrHoursStringView.setText(isPunchMgmt ? R.string.laborHour : R.string.weeklyHour);
        lbrDollarStringView.setText(R.string.laborDollar);
        // The labor dollar card appears only in punch management mode and only when the user is
        // not set to hide pay rates.
        labourDollarCard.setVisibility(isPunchMgmt && !currentUser().isHidePayRateForZipClok() ? View.VISIBLE : View.GONE);
    }

    /**
     * All three must hold: the selected date allows adding, the week detail is not published, and
     * the mode's permission is granted (canUpdate in management mode, allowOwnPunchMgt otherwise).
     * Requires eoEmpMain and its week detail, and in own-punch mode bneMyClock, to be set.
     */
    private boolean canUpdatePunch() {
        return eoEmpMain.canAddPunch(getSelectedDate()) && !eoEmpMain.getEoTwkEmpDetail().isPublished() &&
                (isPunchMgmt && eoEmpMain.canUpdate || (!isPunchMgmt && bneMyClock.allowOwnPunchMgt));            //check if Employee add /edit allowed at company level or emp level.
    }

    private void loadData() {
        if (eoEmpMain != null) {
            // Adding needs doAllowToEditOrView to be 0, canUpdatePunch to pass, and at least one
            // day open for adding counted from the app's week start date.
            isAddEditAllowed = eoEmpMain.doAllowToEditOrView == 0 && canUpdatePunch() && eoEmpMain.dayArrayForPunchAdd(appCreatedDate()).size() > 0;
            if (isPunchMgmt) {
                empName.setText(eoEmpMain.getTitle());
                empImg.setURL(eoEmpMain.objUrl, eoEmpMain.getTitle());
                jobCodeDesc.setText(eoEmpMain.jobCodeDescription);
                // The call tag is set only for a non-empty cell number; execute treats a missing
                // tag as no contact.
                if (isNonEmptyStr(eoEmpMain.getCellNumber())) {
                    callLayout.setTag(eoEmpMain.getCellNumber());
                }

                // The badge is hidden only when the employee is neither minor nor youth; otherwise
                // showYouthIcon picks between the two icons.
                if (!eoEmpMain.isMinor && !eoEmpMain.isYouth)
                    minorImage.setVisibility(View.GONE);
                else {
                    minorImage.setVisibility(View.VISIBLE);
                    minorImage.setImageResource(eoEmpMain.showYouthIcon() ? R.drawable.youth : R.drawable.minor, false);
                }
                sharedEmployee.setVisibility(eoEmpMain.isShared ? View.VISIBLE : View.GONE);
            }
            setListViewAdapter(R.layout.clock_request_detail_row, listObjects(null));
            addPunch.setVisibility(isAddEditAllowed ? View.VISIBLE : View.GONE);
            loadStats();
        }
    }

    private void loadStats() {
        // Requires eoEmpMain; both totals are read from it, so callers run this after any punch is
        // removed.
        lbrHoursView.setText(eoEmpMain.lbrHours());
        lbrDollarView.setText(eoEmpMain.lbrDollars(includeMgrPayRate));
    }

    /**
     * Builds the list rows: every punch of every day, then the week's shared punches, sorted by
     * the keys fnBusiDate and -startTime. Returns an empty list while eoEmpMain or its week detail
     * is missing.
     */
    private ArrayList<Object> listObjects(EOTdyEmpPunDetail toBeRemovePunch) {
        ArrayList<Object> dayArray = new ArrayList<>();
        if (eoEmpMain != null && eoEmpMain.getEoTwkEmpDetail() != null) {
            for (EOTdyEmpDetail eoTdyEmpDetail : eoEmpMain.getEoTwkEmpDetail().sortedEOTdyEmpDetailArray()) {
                ArrayList<EOTdyEmpPunDetail> punchArray = eoTdyEmpDetail.sortedPunchArray();
                for (EOTdyEmpPunDetail punch : punchArray) {
                    // Skips the punch being removed by primary key, so it disappears even if the
                    // model still holds it.
                    if (toBeRemovePunch != null && toBeRemovePunch.primaryKey == punch.primaryKey)
                        continue;
                    // Attaches the adjustment reasons to each punch so the edit screen has them.
                    if(tdyAdjReasonArray !=null)
                        punch.tdyAdjReasonArray=tdyAdjReasonArray;
                    dayArray.add(punch);
                }
            }
            dayArray.addAll(eoEmpMain.getEoTwkEmpDetail().getSharedPunches());
            FNListSort.sort(dayArray, "fnBusiDate", "-startTime");
        }
        return dayArray;
    }

    @Override
    public void createRow(View win, Object obj) {
        // Every row object is cast to EOTdyEmpPunDetail, so the shared punches added in
        // listObjects must be of that type too.
        EOTdyEmpPunDetail punch = (EOTdyEmpPunDetail) obj;
        win.findViewById(R.id.empImg).setVisibility(View.GONE);
        FNTextView empNameView = win.findViewById(R.id.empNameView);
        empNameView.setText(punch.ttlHrs());
        FNTextView displayString1 = win.findViewById(R.id.displayString1);
        displayString1.setText(FNUIUtil.fromHtml(punch.timing()));
        win.findViewById(R.id.unbalancePunchView).setVisibility(View.GONE);
        // A punch with no end time is still open and is shown in red; the unbalanced marker can
        // appear only in that case.
        if(punch.getEndTime() == null) {
            displayString1.setTextColor(FNUIUtil.getColor(R.color.red_color));
            empNameView.setTextColor(FNUIUtil.getColor(R.color.red_color));
            if(punch.isUnBalancedPunch()){
                win.findViewById(R.id.unbalancePunchView).setVisibility(View.VISIBLE);
            }
        } else {
            displayString1.setTextColor(FNConstants.lightBlackColor);
            empNameView.setTextColor(FNConstants.lightBlackColor);
        }
        FNFontViewField actionBttn1 = win.findViewById(R.id.actionBttn1);
        actionBttn1.setText(R.string.icon_delete);
        actionBttn1.setTextColor(FNUIUtil.getColor(R.color.red_color));
        View actionBttn1Layout = win.findViewById(R.id.actionBttn1Layout);
        View actionBttn2Layout = win.findViewById(R.id.actionBttn2Layout);
        View exploreLayoutView = win.findViewById(R.id.exploreLayout);
        // Beyond the base checks, editing passes in management mode, for a non-crew user, for a
        // punch on today's date, or when the day count from now to the punch start is within
        // dayOffsetAfterPunchInForPunchMgmt. For example, a crew user's own punch from today
        // passes without the day check.
        boolean isPunchEditAllowed = eoEmpMain.doAllowToEditOrView == 0 && canUpdatePunch() && (isPunchMgmt || !currentUser().isCrew() ||
                punch.fnBusiDate().equals(currentDate()) || (!punch.fnBusiDate().equals(currentDate()) && FNDateUtil.dayCount(currentTime(), punch.startDateTime()) <= eoEmpMain.dayOffsetAfterPunchInForPunchMgmt));
            // Delete and edit buttons appear only in management mode, for editable punches that
            // are not shared.
            if (isPunchEditAllowed && !punch.isSharedPunches && isPunchMgmt) {
                actionBttn1Layout.setVisibility(View.VISIBLE);
                actionBttn2Layout.setVisibility(View.VISIBLE);
                exploreLayoutView.setVisibility(View.GONE);
                actionBttn2Layout.setOnClickListener(new FNOnClickListener() {
                    @Override
                    public void execute(View view) {
                        openDetail(punch, isPunchEditAllowed);
                    }
                });
                // Deletion first asks for confirmation with the wantToDeletePunch text, then hands
                // the row's punch to actionOnPunch.
                actionBttn1Layout.setOnClickListener(new FNOnClickListener() {
                    @Override
                    public void execute(View view) {
                        punch.actionOnPunch(PunchDetailFragment.this, false, actionBttn1Layout);
                    }

                    @Override
                    public String confirmationMessage(View view) {
                        return FNStringUtil.getStringForID(R.string.wantToDeletePunch);
                    }

                    @Override
                    public boolean isConfirmationAction(View view) {
                        return true;
                    }
                });
                if (isPunchMgmt) {
                    win.findViewById(R.id.rowContainerView).setVisibility(View.GONE);
                    if ((actionBttn1Layout.getVisibility() == View.GONE) && (actionBttn2Layout.getVisibility() == View.GONE)) {
                        exploreLayoutView.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // Without the buttons, shared punches also lose the explore arrow and the row
                // container.
                actionBttn1Layout.setVisibility(View.GONE);
                actionBttn2Layout.setVisibility(View.GONE);
                exploreLayoutView.setVisibility(punch.isSharedPunches ? View.GONE : View.VISIBLE);
                win.findViewById(R.id.rowContainerView).setVisibility(punch.isSharedPunches ? View.GONE : View.VISIBLE);
            }

            // Only the employee's own punches are bold and open the detail screen on tap; shared
            // punches are italic and do nothing.
            if (!punch.isSharedPunches) {
                empNameView.setTypeface(null, Typeface.BOLD);
                win.setOnClickListener(new FNOnClickListener() {
                    @Override
                    public void execute(View view) {
                        openDetail(punch, isPunchEditAllowed);
                    }
                });
            } else {
                empNameView.setTypeface(null, Typeface.ITALIC);
            }
    }

    private void openDetail(EOTdyEmpPunDetail punch, boolean isPunchAddEditAllowed) {
        openDetail(punch, false, isPunchAddEditAllowed);
    }

    /**
     * Packs everything the add/edit screen needs. For example, in management mode with isAdd false
     * the header is edit_punch, while in own-punch mode it is always myPunches.
     */
    private void openDetail(EOTdyEmpPunDetail punch, boolean isAdd, boolean isPunchAddEditAllowed) {
        Bundle bundle = new Bundle();
        bundle.putString("headerTxt", FNStringUtil.getStringForID(isPunchMgmt ? isAdd ? R.string.add_punch : R.string.edit_punch : R.string.myPunches));
        if (punch != null)
            bundle.putParcelable("eoTdyEmpPunDetail", punch);
        // Only an add gets the list of days open for adding, computed from the app's week start
        // date.
        if (isAdd)
            bundle.putParcelableArrayList("eoTdyMainArray", eoEmpMain.dayArrayForPunchAdd(appCreatedDate()));
        bundle.putBoolean("isAdd", isAdd);
        bundle.putParcelable("eoEmpMain", eoEmpMain);
        bundle.putBoolean("canEdit", isPunchAddEditAllowed);
        bundle.putString("accessKey", isPunchMgmt ? "updatePunch" : "");       //key should be 'updatePunch' only when punch management access only.
        bundle.putBoolean("isPunchMgmt", isPunchMgmt);
        bundle.putParcelableArrayList("tdyAdjReasonArray",tdyAdjReasonArray);
        AddEditPunchN f = new AddEditPunchN();
        // TARGET_REQUEST_CODE routes the edit screen's result back through onActivityResult.
        f.setTargetFragment(getHostActivity().getPageFragment(), TARGET_REQUEST_CODE);
        getHostActivity().updateFragment(f, bundle);
    }

    @Override
    public void execute(View view) {
        switch (view.getId()) {
            case R.id.callLayout:
                // A call needs a non-empty number in the tag; on a device whose phone type is
                // PHONE_TYPE_NONE a dialog is shown instead.
                if ((view.getTag() != null) && isNonEmptyStr(view.getTag().toString())) {
                    TelephonyManager manager = (TelephonyManager) getHostActivity().getSystemService(Context.TELEPHONY_SERVICE);
                    if (manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                        FNUIUtil.showDialog(R.string.callNotAvailable);
                    } else {
                        callPhone(view.getTag().toString());
                    }
                } else {
                    FNUIUtil.showDialog(R.string.contactNotExist);
                }
                break;
            case R.id.addPunch:
                // Opens the add screen with no punch and the permission computed in loadData.
                openDetail(null, true, isAddEditAllowed);
                break;
            case R.id.managerNotesButton:
                openAnnouncementFragment();
                break;
        }
    }

    /**
     * Loads the manager notes for the week's business date, then opens the announcement screen
     * with the week's dates. Needs week, which only onHttpSuccess sets.
     */
    private void openAnnouncementFragment(){
        FNHttpRequest request = ersApplication().initRequest("notesForDate", new FNView("PAGE_LOAD", "PAGE_LOAD"));
        request.addToObjectHash("busiDate", week.fnBusiDate().toServerFormat());
        request.setResultEntityType(BNENotesData.class);
        startHttpWorker((req, result) -> {
            Bundle b = new Bundle();
            b.putParcelable("bneNotesData", (BNENotesData) result.resultObject());
            b.putParcelableArrayList("dateArray", week.dateArray());
            // Crew users get the crew broadcast title.
            b.putString("headerTxt", FNStringUtil.getStringForID(currentUser().isCrew() ?  R.string.MENU_BROADCAST_CREW : R.string.MENU_BROADCAST));
            AnnouncementFragment f = new AnnouncementFragment();
            f.setTargetFragment(getHostActivity().getPageFragment(), TARGET_REQUEST_CODE);
            getHostActivity().updateFragment(f, b);
        }, request);
    }

    private void callPhone(String phoneNum) {
        selectedPhoneNumber = phoneNum;
        // The number is kept in a field because permissionGranted receives only the request id.
        // PERMISSION_CALL links the two calls.
        getHostActivity().requestPermission(FNActivity.PERMISSION_CALL);
    }

    @Override
    public void permissionGranted(int requestId) {
        // Dials only for the call permission id, using the number stored by callPhone.
        if (requestId == FNActivity.PERMISSION_CALL)
            FNUtil.doCall(selectedPhoneNumber);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Parcelable result = null;
        // The week detail extra wins; the single punch extra is read only when no week detail was
        // returned.
        if (data != null)
            result = data.getParcelableExtra(data.getParcelableExtra("eoTwkEmpDetail") == null ? "eoTdyEmpPunDetail" : "eoTwkEmpDetail");

        if (result != null) {
            // A returned week replaces the employee's week detail, while a returned punch is
            // removed from it.
            if (result instanceof EOTwkEmpDetail) {
                eoEmpMain.setNewEOTwkEmpDetail((EOTwkEmpDetail)result);
            } else if (result instanceof EOTdyEmpPunDetail) {
                eoEmpMain.getEoTwkEmpDetail().removePunch((EOTdyEmpPunDetail) result);
            }
            if (isPunchMgmt)
                willReloadOnBack = true;
        }
    }

    @Override
    public boolean onBackPressed() {
        // After a change in management mode the previous screen is reloaded; otherwise crew users
        // send the app to the background instead of going back.
        if (willReloadOnBack)
            return reloadBackScreen();
        if (currentUser().isCrew()) {
            moveTaskToBack();
            return false;
        }
        return super.onBackPressed();
    }

    @Override
    public void updateFramentData(Object object) {
        // In management mode the punch is removed locally and the list and totals are rebuilt with
        // it excluded; in own-punch mode everything is reloaded from the server.
        if (isPunchMgmt) {
            EOTdyEmpPunDetail punch = (EOTdyEmpPunDetail) object;
            if (eoEmpMain.getEoTwkEmpDetail() != null)
                eoEmpMain.getEoTwkEmpDetail().removePunch(punch);
            setListViewAdapter(R.layout.clock_request_detail_row, listObjects(punch));
            loadStats();
            willReloadOnBack = true;
        } else {
            makeServerCommunication(true);
        }
    }

    @Override
    public FNEnum getDateTypeIID() {
        // Date navigation works by week.
        return FNEnum.WEEKLY;
    }

    /**
     * Parses the week start once; while the string is empty the result stays null and parsing is
     * retried on the next call.
     */
    private FNDate appCreatedDate() {
        if (appCreatedDate == null && isNonEmptyStr(appWeekStartDate))
            appCreatedDate = FNDateUtil.getDate(appWeekStartDate);
        return appCreatedDate;
    }

    @Override
    public void onHttpSuccess(IHTTPReq httpReq, FNHttpResponse response) {
       // Only the myClockData reply is handled here; other replies do not reach the base handler.
       if ("myClockData".equals(httpReq.actionId())) {
           super.onHttpSuccess(httpReq, response);
           bneMyClock = response.resultObject();
           if(bneMyClock == null)
               return;
           ((CSApplication)FNApplicationHelper.application(CSApplication.class)).getLoggedInUser().isSplitPayRollEnabled = bneMyClock.isSplitPayRollEnabled;
           // Must run before eoEmpMain is taken from bneMyClock below.
           bneMyClock.initMyPunches(getSelectedDate());
           tdyAdjReasonArray = bneMyClock.tdyAdjReasonArray;
           // Falls back to the first week in the array when there is no current week, so that
           // array must not be empty.
           week = bneMyClock.currentWeek != null ? bneMyClock.currentWeek : bneMyClock.eoTwkMainArray.get(0);
           appWeekStartDate = bneMyClock.appWeekStartDate;
           eoEmpMain = bneMyClock.eoEmpMain();
           eoEmpMain.dayOffsetAfterPunchInForPunchMgmt = bneMyClock.dayOffsetAfterPunchInForPunchMgmt;
           currentUser().enableTips = bneMyClock.enableTips;
           // The week detail must be set before loadData, since canUpdatePunch and listObjects
           // read it.
           eoEmpMain.setEoTwkEmpDetail(bneMyClock.empWeekForEOTwkMain(week.primaryKey));
           includeMgrPayRate = bneMyClock.includeMgrPayRate;
           loadData();
       }
    }

    @Override
    public void onHttpMsgDlgDismiss(IHTTPReq httpReq, FNHttpResponse response) {
        switch (httpReq.actionId()) {
            case "deletePunch":
            case "approvePunch":
                // The punch id is read from the request under the key objectHash~fkEmpTimePunchId;
                // it must be present, since a null would fail when unboxed to long.
                getActionOnPunch((Long)httpReq.requestForKey("objectHash".concat("~").concat("fkEmpTimePunchId")));
                break;
        }
    }

    private void getActionOnPunch(long punchId) {
        EOTdyEmpPunDetail deletePunch = null;
        // Searches every day for the punch with this primary key; when none matches, nothing
        // changes.
        for (EOTdyEmpDetail eoTdyEmpDetail : eoEmpMain.getEoTwkEmpDetail().sortedEOTdyEmpDetailArray()) {
            ArrayList<EOTdyEmpPunDetail> punchArray = eoTdyEmpDetail.sortedPunchArray();
            for(EOTdyEmpPunDetail punch : punchArray)
                if (punch.primaryKey == punchId) {
                    deletePunch = punch;
                    break;
            }
        }
        if (deletePunch != null)
            updateFramentData(deletePunch);
    }

    @Override
    public boolean isSelectedDateNavAllowed(FNDate selDate, boolean showToast) {
        // Dates after the end of the current week are refused, so picking a date in next week
        // returns false and can show a toast.
        if (selDate.after(currentDate().endOfWeek())) {
            if (showToast)
                showNoFutureNavToast();
            return false;
        }
        return true;
    }

    @Override
    public void onHttpFailure(IHTTPReq httpReq, FNHttpResponse response) {
        if ("myClockData".equals(httpReq.actionId())) {
            // On a failed load the totals show zero and the list is emptied.
            lbrHoursView.setText(R.string.zero_hours);
            lbrDollarView.setText(R.string.zero_dollars);
            setListViewAdapter(R.layout.request_detail_row, new ArrayList<>());
        }
    }
}
