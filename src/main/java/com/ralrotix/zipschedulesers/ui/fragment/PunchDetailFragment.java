/*
 * Shows one employee's punches for the selected week, together with labour-hour and labour-dollar
 * totals. getRequest builds the "myClockData" call. onHttpSuccess stores the week, the employee,
 * the adjustment reasons and the edit limits, then loadData fills the employee card, the list, the
 * totals and the add button. createRow draws each punch from listObjects, and tapping a row opens
 * AddEditPunchN through openDetail. Changes come back through onActivityResult or
 * updateFramentData; these edit eoEmpMain and can set willReloadOnBack, so the back press reloads
 * the previous screen instead.
 */
package com.ralrotix.zipschedulesers.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;

import com.ralrotix.R;
import com.ralrotix.foundation.bean.BNENotesData;
import com.ralrotix.foundation.ui.base.ERSFragment;
import com.ralrotix.foundation.ui.fragment.AnnouncementFragment;
import com.ralrotix.zipschedulesers.bean.BNEEmpMain;
import com.ralrotix.zipschedulesers.bean.BNEMyClock;
import com.ralrotix.zipschedulesers.entity.EOTdyAdjReason;
import com.ralrotix.zipschedulesers.entity.EOTdyEmpDetail;
import com.ralrotix.zipschedulesers.entity.EOTdyEmpPunDetail;
import com.ralrotix.zipschedulesers.entity.EOTwkEmpDetail;
import com.ralrotix.zipschedulesers.entity.EOTwkMain;
import com.android.foundation.FNDate;
import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.httpworker.IHttpCallback;
import com.android.foundation.sorting.FNListSort;
import com.android.foundation.ui.base.FNActivity;
import com.android.foundation.ui.component.FNFontViewField;
import com.android.foundation.ui.component.FNFrameIcon;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.component.FNUserImage;
import com.android.foundation.ui.listener.FNOnClickListener;
import com.android.foundation.util.FNConstants;
import com.android.foundation.util.FNDateUtil;
import com.android.foundation.util.FNEnum;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNUIUtil;
import com.android.foundation.util.FNUtil;

import java.util.ArrayList;

/**
 * List page whose state is mostly filled by the myClockData response; until then eoEmpMain, week
 * and the other response fields stay null.
 */
public class PunchDetailFragment extends ERSFragment {
    private FNUserImage empImg;
    private FNTextView empName, jobCodeDesc, lbrHoursView, lbrDollarView;
    private FNFontViewField addPunch;
    private FNFrameIcon callLayout;
    private BNEEmpMain eoEmpMain;
    private String selectedPhoneNumber, appWeekStartDate;
    /**
     * willReloadOnBack is set only in punch-management mode after a punch changes, and it makes
     * onBackPressed reload the previous screen. isAddEditAllowed is recomputed on each loadData
     * call.
     */
    private boolean willReloadOnBack,isPunchMgmt = false,isAddEditAllowed = false,isEditAllowed=false;
    /**
     * Cache for appCreatedDate(), parsed from appWeekStartDate on first use.
     */
    private FNDate appCreatedDate;
    /**
     * Adjustment reasons from the server; listObjects attaches them to each punch the employee
     * owns, and openDetail passes them to the editor.
     */
    public ArrayList<EOTdyAdjReason> tdyAdjReasonArray;
    /**
     * Stays true until a response overrides it; loadStats passes it to lbrDollars.
     */
    private boolean includeMgrPayRate = true;
    /**
     * Current week from the last response; openAnnouncementFragment reads its date and date list,
     * so it needs a successful load first.
     */
    private EOTwkMain week;
    @Override
    protected int fragmentLayout() {
        return R.layout.sch_punch_detail;
    }

    @Override
    protected void loadView() {
        // Before the first response eoEmpMain is null, so listObjects(null) returns an empty list
        // here. loadStatsView must run before loadStats or onHttpFailure, because it assigns the
        // two total views they write to.
        loadAltaListView(R.layout.request_detail_row,listObjects(null), true, false);
        setListViewDivider(android.R.color.transparent,0);
        populateHeader();
        loadStatsView();
        populateEmpDetail();
    }

    @Override
    public String emptyPageText() {
        return FNStringUtil.getStringForID(R.string.noPunchFound);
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
        // The action id "myClockData" is what onHttpSuccess and onHttpFailure match on. busiDate
        // is the selected date in server format, and the result is parsed as BNEMyClock.
        FNHttpRequest request = ersApplication().initRequest("myClockData", new FNView("PAGE_LOAD", "PAGE_LOAD"));
        request.addToObjectHash("busiDate", getSelectedDate().toServerFormat());
        request.setResultEntityType(BNEMyClock.class);
        return request;
    }

    private void populateEmpDetail(){
        View empDetailLayout = findViewById(R.id.empDetailLayout);
        // Only in punch-management mode are the employee views looked up and the card shown.
        // loadData touches empName, empImg, jobCodeDesc and callLayout only under the same flag,
        // so those fields are used only after this branch has set them.
        if(isPunchMgmt) {
            findViewById(R.id.headerContainer).setVisibility(View.GONE);
            empImg = (FNUserImage) findViewById(R.id.employeeImg);
            empName = (FNTextView) findViewById(R.id.ContactPersonName);
            findViewById(R.id.ContactPerson).setVisibility(View.GONE);
            callLayout = (FNFrameIcon) findViewById(R.id.callLayout);
            callLayout.setFrameColor(R.color.actionButtonColor);
            callLayout.setIconColor(R.color.actionButtonColor);
            callLayout.setOnClickListener(this);
            jobCodeDesc = (FNTextView)findViewById(R.id.infoView1);
            jobCodeDesc.setVisibility(View.VISIBLE);
            empDetailLayout.setVisibility(View.VISIBLE);
        }else {
            empDetailLayout.setVisibility(View.GONE);
        }
    }

    private void populateHeader(){
        addPunch = (FNFontViewField)findViewById(R.id.addPunch);
        // Hidden until loadData decides from the response whether a punch may be added.
        addPunch.setVisibility(View.GONE);
        LinearLayout dateContainer = (LinearLayout)findViewById(R.id.dateContainer);
        addDateRangeComp(dateContainer, FNStringUtil.getStringForID(R.string.myPunches));
    }
    /**
     * Reuses the on-clock and on-break cards as labour-hours and labour-dollars cards. The dollar
     * card is hidden when the user hides pay rates for ZipClok.
     */
    private void loadStatsView(){
        findViewById(R.id.lbrPercentLayout).setVisibility(View.GONE);
        findViewById(R.id.onClockIcon).setVisibility(View.GONE);
        findViewById(R.id.onBreakIcon).setVisibility(View.GONE);
        CardView onClockCard = (CardView)findViewById(R.id.onClockLayout);
        CardView OnBreakCard = (CardView)findViewById(R.id.onBreakLayout);
        if (currentUser().isHidePayRateForZipClok()){
            OnBreakCard.setVisibility(View.GONE);
        }
        lbrHoursView = (FNTextView)findViewById(R.id.onClockCount);
        lbrDollarView = (FNTextView)findViewById(R.id.onBreakCount);
        lbrHoursView.setTextDimen(R.dimen._22dp);
        lbrHoursView.setTypeface(null, Typeface.BOLD);
        lbrDollarView.setTextDimen(R.dimen._22dp);
        lbrDollarView.setTypeface(null, Typeface.BOLD);
        lbrHoursView.setTextColor(FNUIUtil.getColor(android.R.color.white));
        lbrDollarView.setTextColor(FNUIUtil.getColor(android.R.color.white));
        findViewById(R.id.onClockIcon).setVisibility(View.GONE);
        findViewById(R.id.onBreakIcon).setVisibility(View.GONE);
        FNTextView OnClockString = (FNTextView)findViewById(R.id.onClockString);
        FNTextView OnBreakString = (FNTextView)findViewById(R.id.OnBreakString);
        OnClockString.setTextColor(FNUIUtil.getColor(android.R.color.white));
        OnBreakString.setTextColor(FNUIUtil.getColor(android.R.color.white));
        OnClockString.setSingleLine(false);
        OnBreakString.setSingleLine(false);
        OnClockString.setMaxLines(2);
        OnBreakString.setMaxLines(2);
        OnClockString.setTextDimen(R.dimen._12dp);
        OnBreakString.setTextDimen(R.dimen._12dp);
        OnClockString.setText(R.string.laborHour);
        OnBreakString.setText(R.string.laborDollar);
    }

    private void loadData(){
        if (eoEmpMain != null){
            // Adding needs edit rights and at least one day from dayArrayForPunchAdd for the app
            // creation date. If edit rights are present but the array is empty, the add button
            // stays hidden.
            isAddEditAllowed= isEditAllowed && eoEmpMain.dayArrayForPunchAdd(appCreatedDate()).size() > 0;
            if(isPunchMgmt) {
                empName.setText(eoEmpMain.getTitle());
                empImg.setURL(eoEmpMain.objUrl, eoEmpMain.getTitle(), R.drawable.avatar);
                jobCodeDesc.setText(eoEmpMain.jobCodeDescription);
                // The cell number travels to execute as the call button's tag. With no number the
                // tag is not set, and a tap then shows the contactNotExist dialog.
                if (isNonEmptyStr(eoEmpMain.getCellNumber())) {
                    callLayout.setTag(eoEmpMain.getCellNumber());
                }
            }
            // Full rebuild with nothing excluded, since the data has just been reloaded.
            setListViewAdapter(R.layout.request_detail_row, listObjects(null));
            addPunch.setVisibility(isAddEditAllowed?View.VISIBLE:View.GONE);
            loadStats();
        }
    }

    private void loadStats(){
        lbrHoursView.setText(eoEmpMain.lbrHours());
        lbrDollarView.setText(eoEmpMain.lbrDollars(includeMgrPayRate));
    }


    /**
     * Flattens the week into one list: each day's sorted punches, then the shared punches, then a
     * sort by the keys fnBusiDate and "-startTime". It returns an empty list when there is no
     * employee or no week detail.
     */
    private ArrayList<Object> listObjects(EOTdyEmpPunDetail toBeRemovePunch) {
        ArrayList<Object> listObjects = new ArrayList<>();
        if (eoEmpMain != null && eoEmpMain.getEoTwkEmpDetail() != null){
            for (EOTdyEmpDetail tdyEmpDetail : eoEmpMain.getEoTwkEmpDetail().sortedEOTdyEmpDetailArray()){
                for(EOTdyEmpPunDetail punch : tdyEmpDetail.sortedPunchArray()){
                    // Drops the punch whose primaryKey matches the one passed in, so a deleted
                    // punch leaves the list before any reload.
                    if(toBeRemovePunch != null && toBeRemovePunch.primaryKey == punch.primaryKey)
                        continue;
                    if(tdyAdjReasonArray != null){
                        // Reasons go only to the employee's own punches; shared punches are added
                        // afterwards without them.
                        punch.tdyAdjReasonArray = tdyAdjReasonArray;
                    }
                    listObjects.add(punch);
                }
            }
            listObjects.addAll(eoEmpMain.getEoTwkEmpDetail().getSharedPunches());
            FNListSort.sort(listObjects,"fnBusiDate","-startTime");
        }
        return listObjects;
    }


    @Override
    public void createRow(View view, Object listObject) {
        // Every list entry, shared ones included, is cast to EOTdyEmpPunDetail.
        final EOTdyEmpPunDetail punch = (EOTdyEmpPunDetail) listObject;
        view.findViewById(R.id.empImg).setVisibility(View.GONE);
        FNTextView lbrHour= view.findViewById(R.id.empNameView);
        lbrHour.setText(punch.ttlHrs());
        FNTextView punchTime= view.findViewById(R.id.displayString1);
        punchTime.setText(FNUIUtil.fromHtml(punch.timing()));
        view.findViewById(R.id.unbalancePunchView).setVisibility(View.GONE);
        // A punch with no end time is still open, so it is drawn in red. The unbalanced marker
        // appears only when that open punch is also unbalanced.
        if (punch.getEndTime() == null) {
            punchTime.setTextColor(FNUIUtil.getColor(R.color.red));
            lbrHour.setTextColor(FNUIUtil.getColor(R.color.red));
                if (punch.isUnBalancedPunch()) {
                    view.findViewById(R.id.unbalancePunchView).setVisibility(View.VISIBLE);
                }
        }else{
            punchTime.setTextColor(FNConstants.lightBlackColor);
            lbrHour.setTextColor(FNConstants.lightBlackColor);
        }
        FNFontViewField delete = (FNFontViewField)view.findViewById(R.id.actionBttn1);// delete button
        delete.setText(R.string.icon_delete);
        delete.setTextColor(FNUIUtil.getColor(R.color.darkRed));
        View deleteLayout = view.findViewById(R.id.actionBttn1Layout);
        View editLayout = view.findViewById(R.id.actionBttn2Layout);
        View exploreLayout = view.findViewById(R.id.exploreLayout);
        // Edit rights are required. After that, any one of these allows editing: management mode,
        // a non-crew user, a punch on today's business date, or a punch whose start is at most
        // dayOffsetAfterPunchInForPunchMgmt days back. For example, a crew user with an offset of
        // 2 and a punch from an earlier date for which dayCount gives 1 may edit, since 1 <= 2.
        boolean isPunchAddEditAllowed = isEditAllowed && (isPunchMgmt || !currentUser().isCrew() || punch.fnBusiDate().equals(currentDate())
                || (!punch.fnBusiDate().equals(currentDate()) && FNDateUtil.dayCount(currentTime(), punch.startDateTime()) <= eoEmpMain.dayOffsetAfterPunchInForPunchMgmt));
        // Delete and edit buttons appear only for the employee's own punches, in management mode,
        // when editing is allowed.
        if(isPunchAddEditAllowed && !punch.isShared && isPunchMgmt){
            deleteLayout.setVisibility(View.VISIBLE);
            editLayout.setVisibility(View.VISIBLE);
            exploreLayout.setVisibility(View.GONE);
            editLayout.setOnClickListener(new FNOnClickListener() {
                @Override
                public void execute(View v) {
                    openDetail(punch,isPunchAddEditAllowed);
                }
            });
            if(isPunchMgmt && deleteLayout.getVisibility() == View.GONE && editLayout.getVisibility() == View.GONE){
                exploreLayout.setVisibility(View.VISIBLE);
            }
        }else{
            deleteLayout.setVisibility(View.GONE);
            editLayout.setVisibility(View.GONE);
            // Shared punches get neither action buttons nor the explore icon.
            if(!punch.isShared) {
                exploreLayout.setVisibility(View.VISIBLE);
            }
        }
        // Own punches are bold and open their detail when tapped; shared punches are italic and do
        // not respond.
        if(!punch.isShared) {
            lbrHour.setTypeface(null, Typeface.BOLD);
            view.setOnClickListener(new FNOnClickListener() {
                @Override
                public void execute(View view) {
                        openDetail(punch, isPunchAddEditAllowed);
                }
            });
        }else  lbrHour.setTypeface(null, Typeface.ITALIC);
    }


    /**
     * Opens an existing punch, never the add form.
     */
    private void openDetail(EOTdyEmpPunDetail punch, boolean isPunchAddEditAllowed){
        openDetail(punch,false,isPunchAddEditAllowed);
    }
    /**
     * Builds the bundle that AddEditPunchN reads. The punch is omitted when adding, and the list
     * of days open for a new punch is sent only when adding. The accessKey is filled only in
     * management mode. The editor's target is the host's page fragment with TARGET_REQUEST_CODE.
     */
    private void openDetail(EOTdyEmpPunDetail punch, boolean isNew, boolean isPunchAddEditAllowed){
        Bundle bundle = new Bundle();
        bundle.putString("headerTxt", FNStringUtil.getStringForID(isPunchMgmt?R.string.punchMng : R.string.myPunches));
        if(punch != null)
            bundle.putParcelable("eoTdyEmpPunDetail", punch);
        if(isNew)
            bundle.putParcelableArrayList("eoTdyMainArray",eoEmpMain.dayArrayForPunchAdd(appCreatedDate()));
        bundle.putBoolean("isAdd", isNew);
        bundle.putParcelable("eoEmpMain", eoEmpMain);
        bundle.putBoolean("canEdit", isPunchAddEditAllowed);
        bundle.putString("accessKey", isPunchMgmt?"ErsMobClock~updatePunch":"");
        bundle.putBoolean("isPunchMgmt",isPunchMgmt);
        bundle.putParcelableArrayList("tdyAdjReasonArray",tdyAdjReasonArray);
        AddEditPunchN fragment = new AddEditPunchN();
        fragment.setTargetFragment(getHostActivity().getPageFragment(), TARGET_REQUEST_CODE);
        getHostActivity().updateFragment(fragment,bundle);
    }
    @Override
    public void execute(View view) {
        // Handles clicks for the call button, the add button and the manager notes button; other
        // views are ignored.
        int viewId = view.getId();
        if (viewId == R.id.callLayout) {
                // A tag that is missing or empty means no cell number was loaded.
                if (view.getTag() == null || !isNonEmptyStr(view.getTag().toString())) {
                    FNUIUtil.showDialog(R.string.contactNotExist);
                } else {
                    final TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                    // Devices with no phone radio get a dialog instead of a permission request.
                    if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                        FNUIUtil.showDialog(R.string.callNotAvailable);
                    } else {
                        callPhone(view.getTag().toString());
                    }
                }
        } else if (viewId == R.id.addPunch) {
                openDetail(null,true, isAddEditAllowed);
        } else if (viewId == R.id.managerNotesButton) {
                openAnnouncementFragment();
        }
    }

    private void openAnnouncementFragment() {
        // Fetches notes for the current week's business date, then opens AnnouncementFragment with
        // those notes, the week's dates and a header chosen by whether the user is crew.
        FNHttpRequest request = ersApplication().initRequest("notesForDate", new FNView("PAGE_LOAD", "PAGE_LOAD"));
        request.addToObjectHash("busiDate", week.fnBusiDate().toServerFormat());
        request.setResultEntityType(BNENotesData.class);
        startHttpWorker(new IHttpCallback() {
            @Override
            public void onHttpSuccess(IHTTPReq iRequest, FNHttpResponse result) {
                Bundle bundle = new Bundle();
                BNENotesData bneNotesData = (BNENotesData) result.resultObject();
                bundle.putParcelable("bneNotesData", bneNotesData);
                bundle.putParcelableArrayList("dateArray", week.dateArray());
                bundle.putString("headerTxt", FNStringUtil.getStringForID(currentUser().isCrew()?R.string.MENU_BROADCAST_CREW:R.string.MENU_BROADCAST));
                AnnouncementFragment fragment = new AnnouncementFragment();
                fragment.setTargetFragment(getHostActivity().getPageFragment(), TARGET_REQUEST_CODE);
                getHostActivity().updateFragment(fragment, bundle);
            }
        }, request);
    }

    /**
     * The number is kept in a field because the call is placed later, in permissionGranted.
     * Both use PERMISSION_CALL.
     */
    private void callPhone(String phoneNo){
        selectedPhoneNumber = phoneNo;
        getHostActivity().requestPermission(FNActivity.PERMISSION_CALL);
    }
    @Override
    public void permissionGranted(int requestCode) {
        // Other permission results are ignored here.
        if (requestCode == FNActivity.PERMISSION_CALL)
            FNUtil.doCall(selectedPhoneNumber);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Parcelable changedObj = null;
        if(intent != null)
            changedObj = intent.getParcelableExtra(intent.getParcelableExtra("eoTwkEmpDetail") == null?"eoTdyEmpPunDetail":"eoTwkEmpDetail");
        if(changedObj != null){
            if(changedObj instanceof EOTwkEmpDetail)
                eoEmpMain.setNewEOTwkEmpDetail((EOTwkEmpDetail)changedObj);
            else if(changedObj instanceof EOTdyEmpPunDetail)
                eoEmpMain.getEoTwkEmpDetail().removePunch((EOTdyEmpPunDetail) changedObj);
            // Only management mode asks for a reload of the previous screen on back.
            if (isPunchMgmt) {
                willReloadOnBack = true;
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // After a change, back reloads the previous screen instead of using the default handling.
        if(willReloadOnBack)
            return reloadBackScreen();
        return super.onBackPressed();
    }

    @Override
    protected void setAccessibility() {}

    @Override
    public void updateFramentData(Object objectToBeParsed) {
        if (isPunchMgmt) {
            EOTdyEmpPunDetail itemDelete =((EOTdyEmpPunDetail) objectToBeParsed);
            if(eoEmpMain.getEoTwkEmpDetail() != null)
                eoEmpMain.getEoTwkEmpDetail().removePunch(itemDelete);
            setListViewAdapter(R.layout.request_detail_row, listObjects(itemDelete));
            loadStats();
            willReloadOnBack = true;
        }else {
            makeServerCommunication(true);
        }
    }
    @Override
    public FNEnum getDateTypeIID() {
        return FNEnum.WEEKLY;
    }

    /**
     * Parsed once and cached, so a later change to appWeekStartDate is not picked up. It returns
     * null while no start date has arrived.
     */
    public FNDate appCreatedDate() {
        if(appCreatedDate == null && isNonEmptyStr(appWeekStartDate) ){
            appCreatedDate = FNDateUtil.getDate(appWeekStartDate);
        }
        return appCreatedDate;
    }

    /** Punches are kept by business day, so this page's today is the site's business date. */
    @Override
    public FNDate currentDate() {
        return ersApplication().currentBusiDate();
    }

    @Override
    public boolean isSelectedDateNavAllowed(FNDate date, boolean showToast) {
        // Dates after today's business date are refused, and the toast appears only when asked
        // for. Today itself is allowed.
        if (date.after(currentDate())){
            if (showToast) {
                showNoFutureNavToast();
            }
            return false;
        }else{
            return true;
        }
    }
    @Override
    public void onHttpSuccess(IHTTPReq req, FNHttpResponse result) {
        // Only myClockData is handled, and the base class processes it first. initMyPunches runs
        // before any field is read. eoEmpMain must exist before the day offset is copied onto it,
        // and week detail is attached only when a week came back. loadData runs last, once every
        // field is in place.
        if ("myClockData".equals(req.actionId())){
            super.onHttpSuccess(req, result);
            BNEMyClock bneMyClockData = (BNEMyClock)result.resultObject();
            bneMyClockData.initMyPunches();
            week = bneMyClockData.currentWeek;
            appWeekStartDate = bneMyClockData.appWeekStartDate;
            eoEmpMain = bneMyClockData.eoEmpMain();
            eoEmpMain.dayOffsetAfterPunchInForPunchMgmt = bneMyClockData.dayOffsetAfterPunchInForPunchMgmt;
            // The tips setting is copied onto the current user, so it applies outside this page
            // too.
            currentUser().enableTips = bneMyClockData.enableTips;
            if(!isEmpty(week)){
                eoEmpMain.setEoTwkEmpDetail(bneMyClockData.empWeekForEOTwkMain(week.primaryKey));
            }
            includeMgrPayRate = bneMyClockData.includeMgrPayRate;
            tdyAdjReasonArray = bneMyClockData.tdyAdjReasonArray;
            loadData();
        }
    }

    @Override
    public void onHttpFailure(IHTTPReq req, FNHttpResponse result) {
        // On failure the totals show zero and the list is emptied; failures of other actions are
        // left alone here.
        if ("myClockData".equals(req.actionId())){
            lbrHoursView.setText(R.string.zero_hours);
            lbrDollarView.setText(R.string.zero_dollars);
            setListViewAdapter(R.layout.request_detail_row, new ArrayList<Object>());
        }

    }
}
