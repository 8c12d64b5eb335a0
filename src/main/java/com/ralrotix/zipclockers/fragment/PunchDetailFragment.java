/*
 * Shows one employee's punches for a week in one of two modes: punch management, where the
 * employee and week come in the arguments, or self-service, where they come from the "myClockData"
 * server request. Either path ends in loadData. loadData works out the edit and add rights, fills
 * the header, rebuilds the list through listObjects and refreshes the labour stats. Rows and the
 * add button open AddEditPunchN. Its results return through onActivityResult, updateFramentData
 * and onHttpMsgDlgDismiss, which remove punches locally or refetch and may set willReloadOnBack.
 * loadData uses views that populateHeader, loadStatsView and populateEmpDetail look up, so
 * loadView must run first.
 */
package com.ralrotix.zipclockers.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.LinearLayout;

import com.ralrotix.R;
import com.ralrotix.foundation.bean.BNENotesData;
import com.ralrotix.foundation.ui.base.ERSFragment;
import com.ralrotix.foundation.ui.fragment.AnnouncementFragment;
import com.ralrotix.zipclockers.bean.BNEMyClock;
import com.ralrotix.zipclockers.bean.ZCEmpMain;
import com.ralrotix.zipclockers.entity.EOTdyAdjReason;
import com.ralrotix.zipclockers.entity.EOTdyEmpDetail;
import com.ralrotix.zipclockers.entity.EOTdyEmpPunDetail;
import com.ralrotix.zipclockers.entity.EOTwkEmpDetail;
import com.ralrotix.zipclockers.entity.EOTwkMain;
import com.android.foundation.FNDate;
import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.httpworker.IHttpCallback;
import com.android.foundation.sorting.FNListSort;
import com.android.foundation.ui.base.FNActivity;
import com.android.foundation.ui.component.FNCardView;
import com.android.foundation.ui.component.FNFontViewField;
import com.android.foundation.ui.component.FNImageView;
import com.android.foundation.ui.component.FNOptionChooser;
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
    // ///////////// Private Variables /////////////
    private boolean isPunchMgmt;
    /**
     * Server payload, set only in onHttpSuccess; in punch management it stays null, so the week
     * chooser and arrow navigation do nothing.
     */
    private BNEMyClock bneMyClock;
    /**
     * Adjustment reasons that listObjects copies onto every listed punch and that are passed on to
     * the add/edit screen.
     */
    private ArrayList<EOTdyAdjReason> tdyAdjReasonArray;
    /**
     * Raw week start string; appCreatedDate() parses it once and caches it in appCreatedDate.
     */
    private String appWeekStartDate;
    /**
     * Week being shown; in self-service it starts as the server's current week and changes through
     * dateSelectionListener.
     */
    private EOTwkMain week;
    /**
     * Number kept across the asynchronous call-permission request until permissionGranted dials
     * it.
     */
    private String selectedPhoneNumber;
    /**
     * Set once a punch changes in punch management, so that back reloads the previous screen
     * instead of just leaving.
     */
    private boolean willReloadOnBack;
    /**
     * Derived in loadData: edit rights plus at least one day still open for a new punch; controls
     * the add button.
     */
    private boolean isAddEditAllowed = true;
    private boolean isEditAllowed = true;
    /**
     * Passed to lbrDollars; replaced by the server flag in self-service.
     */
    private boolean includeMgrPayRate = true;
    private ZCEmpMain eoEmpMain;
    private FNDate appCreatedDate;

    // ///////////// UI Variables /////////////
    private FNUserImage empImg;
    private FNTextView empName;
    private FNTextView jobCodeDesc;
    private FNImageView callLayout;
    private FNFontViewField addPunch;
    private FNTextView lbrHoursView;
    private FNTextView lbrDollarView;

    // Switches to the chosen week and reloads its punches
    private FNOptionChooser.OnItemSelectionChangeListener dateSelectionListener = (position, selectedObject, dialog) -> {
        week = (EOTwkMain) selectedObject;
        // Puts the chosen week's detail on the employee first, because listObjects and the stats
        // read it from eoEmpMain.
        eoEmpMain.setEoTwkEmpDetail(bneMyClock.empWeekForEOTwkMain(week.primaryKey));
        loadData();
    };

    @Override
    protected void getArgs() {
        isPunchMgmt = getArgsBoolean("isPunchMgmt", false);
        eoEmpMain = getParcelable("eoEmpMain");
        appWeekStartDate = getArgsString("appWeekStartDate");
        includeMgrPayRate = getArgsBoolean("includeMgrPayRate", true);
        tdyAdjReasonArray = getParcelableArrayList("tdyAdjReasonArray");
        // Punch Management hands on the week that its list shows
        setSelectedDate(getParcelable("selectedDate"));
    }

    @Override
    protected int fragmentLayout() {
        return R.layout.punch_detail;
    }

    @Override
    protected void setAccessibility() {
    }

    @Override
    protected void loadView() {
        // The list starts with whatever listObjects returns now, which is empty until eoEmpMain is
        // known.
        loadAltaListView(R.layout.clock_request_detail_row, listObjects(null), !isPunchMgmt, false);
        setListViewDivider(android.R.color.transparent, 0);
        // Order matters: these three look up addPunch, the labour views and the employee card that
        // loadData and setClickListeners use later.
        populateHeader();
        loadStatsView();
        populateEmpDetail();
    }

	@Override
    public String emptyPageText() {
		return FNStringUtil.getStringForID(R.string.noData);
	}

    @Override
    protected void setClickListeners() {
        // addPunch is looked up in populateHeader, so loadView must have run before this.
        addPunch.setOnClickListener(this);
        findViewById(R.id.managerNotesButton).setOnClickListener(this);
    }

    @Override
    protected void dataToView() {
            loadData();
    }

    @Override
    public int getListViewResId() {
        return R.id.punchList;
    }

    // ///////////// Server Request /////////////
    @Override
    public FNHttpRequest getRequest() {
        // In punch management no request is built and null is returned, so the data come only from
        // the arguments.
        FNHttpRequest request = null;
        if (!isPunchMgmt) {
            request = ersApplication().initRequest("myClockData", new FNView("PAGE_LOAD", "PAGE_LOAD"));
        }
        if (!isPunchMgmt) {
            request.addToObjectHash("isClockRequest", ersApplication().isClockRequest());
            // The response is parsed as BNEMyClock and handled in onHttpSuccess.
            request.setResultEntityType(BNEMyClock.class);
        }
        return request;
    }

    // ///////////// UI Methods /////////////
    private void populateEmpDetail() {
        View view = findViewById(R.id.empDetailLayout);
        // Punch management shows the employee card with photo, name, job code and call button, and
        // hides the page header and row container.
        if (isPunchMgmt) {
            findViewById(R.id.headerContainer).setVisibility(View.GONE);
            findViewById(R.id.rowContainerView).setVisibility(View.GONE);
            empImg = findViewById(R.id.employeeImg);
            empName = findViewById(R.id.ContactPersonName);
            findViewById(R.id.ContactPerson).setVisibility(View.GONE);
            findViewById(R.id.nextIcon).setVisibility(View.GONE);
            callLayout = findViewById(R.id.callLayout);
            // The click goes to execute; loadData stores the phone number as the view's tag.
            callLayout.setOnClickListener(PunchDetailFragment.this);
            jobCodeDesc = findViewById(R.id.infoView1);
            jobCodeDesc.setVisibility(View.VISIBLE);
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    private void populateHeader() {
        addPunch = findViewById(R.id.addPunch);
        // Hidden until loadData has decided isAddEditAllowed.
        addPunch.setVisibility(View.GONE);

        addDateRangeComp((LinearLayout) findViewById(R.id.dateContainer), FNStringUtil.getStringForID(R.string.myPunches), false, true, new FNOnClickListener() {
            @Override
            public void execute(View v) {
                // The chooser opens only after the server weeks are loaded, which never happens in
                // punch management.
                if (!PunchDetailFragment.this.isEmpty(PunchDetailFragment.this.bneMyClock) && !PunchDetailFragment.this.isEmpty(PunchDetailFragment.this.bneMyClock.eoTwkMainArray)) {
                    // Sorted in place, which gives the chooser and isSelectedDateNavAllowed the
                    // same order and indexes; indexOf preselects the current week.
                    FNListSort.sort(PunchDetailFragment.this.bneMyClock.eoTwkMainArray, "fnBusiDate");
                    PunchDetailFragment.this.showOptionChooser(PunchDetailFragment.this.bneMyClock.eoTwkMainArray, PunchDetailFragment.this.dateSelectionListener, FNStringUtil.getStringForID(R.string.selectDate), PunchDetailFragment.this.bneMyClock.eoTwkMainArray.indexOf(PunchDetailFragment.this.week));
                }
            }
        }, !isPunchMgmt);

    }

    private void loadStatsView() {
        final FNCardView labourDollarLayout = findViewById(R.id.labourDollarLayout);

        lbrHoursView = findViewById(R.id.labourHrsCount);
        lbrDollarView = findViewById(R.id.labourDollarCount);

        lbrHoursView.setTextDimen(R.dimen._20dp);
        lbrHoursView.setTypeFace(FNFontUtil.FontType.FONT_SEMIBOLD);
        lbrDollarView.setTextDimen(R.dimen._20dp);
        lbrDollarView.setTypeFace(FNFontUtil.FontType.FONT_SEMIBOLD);

        FNTextView lbrHoursStringView = findViewById(R.id.labourHrsString);
        final FNTextView lbrDollarStringView = findViewById(R.id.labourDollarString);

        lbrHoursStringView.setMaxLines(2);
        lbrDollarStringView.setMaxLines(2);

        lbrHoursStringView.setTextDimen(R.dimen._12dp);
        lbrDollarStringView.setTextDimen(R.dimen._12dp);

        lbrDollarStringView.setText(R.string.laborDollar);
        lbrHoursStringView.setText(isPunchMgmt ? R.string.laborHour : R.string.weeklyHour);

        lbrDollarStringView.setText(R.string.laborDollar);
        // The dollar card shows only in punch management, and only when the user's pay rate is not
        // hidden.
        labourDollarLayout.setVisibility(isPunchMgmt && !currentUser().isHidePayRateForZipClok() ? View.VISIBLE : View.GONE);
    }

    /**
     * All three must hold: the selected date allows adding, the week is not published, and the
     * role permits it (canUpdate for a manager, allowOwnPunchMgt for self-service). For example, a
     * published week blocks editing even for a manager with canUpdate.
     */
    private boolean canUpdatePunch() {
        return eoEmpMain.canAddPunch(getSelectedDate()) && !eoEmpMain.getEoTwkEmpDetail().isPublished() && ((isPunchMgmt && eoEmpMain.canUpdate) || (!isPunchMgmt && bneMyClock.allowOwnPunchMgt));
    }

    private void loadData() {
        if (eoEmpMain != null) {
            // doAllowToEditOrView must be 0 before canUpdatePunch is even consulted.
            isEditAllowed = eoEmpMain.doAllowToEditOrView == 0 && canUpdatePunch();
            // Adding also needs a day to put the punch on; with edit rights but an empty day list,
            // the add button stays hidden.
            isAddEditAllowed = isEditAllowed && eoEmpMain.dayArrayForPunchAdd(appCreatedDate()).size() > 0;

            if (!isPunchMgmt) {
                setDateOnHdr(week.toString());
            } else {

                empName.setText(eoEmpMain.getTitle());
                empImg.setURL(eoEmpMain.objUrl, eoEmpMain.getTitle());
                jobCodeDesc.setText(eoEmpMain.jobCodeDescription);

                // The tag is set only for a non-empty number; otherwise a tap on call shows
                // contactNotExist.
                if (isNonEmptyStr(eoEmpMain.getCellNumber())) {
                    callLayout.setTag(eoEmpMain.getCellNumber());
                }
                FNImageView minorEmpImageView = findViewById(R.id.minorEmpImage);
                // One icon serves both flags; showYouthIcon picks youth or minor.
                if (eoEmpMain.isMinor || eoEmpMain.isYouth) {
                    minorEmpImageView.setVisibility(View.VISIBLE);
                    minorEmpImageView.setImageResource(eoEmpMain.showYouthIcon() ? R.drawable.youth : R.drawable.minor, false);
                } else {
                    minorEmpImageView.setVisibility(View.GONE);
                }
                findViewById(R.id.sharedEmployee).setVisibility(eoEmpMain.isShared ? View.VISIBLE : View.GONE);
            }
            // Rebuilds the rows from the current week detail, excluding nothing.
            setListViewAdapter(R.layout.clock_request_detail_row, listObjects(null));
            addPunch.setVisibility(isAddEditAllowed ? View.VISIBLE : View.GONE);
            loadStats();
        }
    }

    private void loadStats() {
        lbrHoursView.setText(eoEmpMain.lbrHours());
        lbrDollarView.setText(eoEmpMain.lbrDollars(includeMgrPayRate));
    }

    /**
     * Flattens the week into one list. Days and their punches are walked in sorted order,
     * toBeRemovePunch is skipped by primaryKey, the reasons are attached, and the shared punches
     * are appended before the whole list is sorted on business date and start time.
     */
    private ArrayList<Object> listObjects(final EOTdyEmpPunDetail toBeRemovePunch) {
        ArrayList<Object> arrayList = new ArrayList<>();
        if ((eoEmpMain != null) && (eoEmpMain.getEoTwkEmpDetail() != null)) {
            for (EOTdyEmpDetail empDetail : eoEmpMain.getEoTwkEmpDetail().sortedEOTdyEmpDetailArray()) {
                for (EOTdyEmpPunDetail punch : empDetail.sortedPunchArray()) {

                    // Matching by key drops the deleted punch even if a different instance of it
                    // is still held in the week detail.
                    if ((toBeRemovePunch != null) && (toBeRemovePunch.primaryKey == punch.primaryKey)) continue;

                    // A null reasons list keeps whatever reasons each punch already had.
                    if (tdyAdjReasonArray != null) {
                        punch.tdyAdjReasonArray = tdyAdjReasonArray;
                    }
                    arrayList.add(punch);
                }
            }
            arrayList.addAll(eoEmpMain.getEoTwkEmpDetail().getSharedPunches());
            FNListSort.sort(arrayList, "-fnBusiDate", "-startTime");
        }
        return arrayList;
    }

    @Override
    public void createHeader(final View vView, Object obj) {
    }

    @Override
    public void createRow(View vView, Object obj) {
        final EOTdyEmpPunDetail punch = (EOTdyEmpPunDetail) obj;

        // The row layout is shared with other lists; punch rows show no image.
        View empImg = vView.findViewById(R.id.empImg);
        empImg.setVisibility(View.GONE);

        final FNTextView empNameView = vView.findViewById(R.id.empNameView);
        // The name slot holds the punch's total hours.
        empNameView.setText(punch.ttlHrs());

        final FNTextView timing = vView.findViewById(R.id.displayString1);
        timing.setText(FNUIUtil.fromHtml(punch.timing()));
        vView.findViewById(R.id.unbalancePunchView).setVisibility(View.GONE);

        // A punch with no end time is still open and is shown in red; only such punches can show
        // the unbalanced marker.
        if (punch.getEndTime()==null) {
            timing.setTextColor(FNUIUtil.getColor(R.color.red_color));
            empNameView.setTextColor(FNUIUtil.getColor(R.color.red_color));
            if(punch.isUnBalancedPunch()) {
                vView.findViewById(R.id.unbalancePunchView).setVisibility(View.VISIBLE);
            }
        } else {
            timing.setTextColor(FNConstants.lightBlackColor);
            empNameView.setTextColor(FNConstants.lightBlackColor);
        }

        final FNFontViewField deleteBttn = vView.findViewById(R.id.actionBttn1);
        deleteBttn.setText(R.string.icon_delete);
        deleteBttn.setTextColor(FNUIUtil.getColor(R.color.red_color));

        final View actionBttn1Layout = vView.findViewById(R.id.actionBttn1Layout);
        final View actionBttn2Layout = vView.findViewById(R.id.actionBttn2Layout);

        final View exploreLayoutView = vView.findViewById(R.id.exploreLayout);

        // Requires isEditAllowed and then any of these: punch management, a non-crew user, or a
        // crew user whose punch is dated today or is within
        // eoEmpMain.dayOffsetAfterPunchInForPunchMgmt by dayCount. For example, with an offset of
        // 2, an older crew punch qualifies only while dayCount returns 2 or less.
        final boolean isPunchAddEditAllowed = isEditAllowed && (isPunchMgmt || currentUser().isCrew()
                && (punch.fnBusiDate().equals(currentDate()) || (!punch.fnBusiDate().equals(currentDate())
                && FNDateUtil.dayCount(currentTime(), punch.startDateTime()) <= eoEmpMain.dayOffsetAfterPunchInForPunchMgmt))
                || !currentUser().isCrew());

        // The edit and delete buttons appear only in punch management and never on shared punches.
        if (isPunchAddEditAllowed && !punch.isSharedPunches && isPunchMgmt) {

            actionBttn1Layout.setVisibility(View.VISIBLE);
            actionBttn2Layout.setVisibility(View.VISIBLE);
            exploreLayoutView.setVisibility(View.GONE);

            actionBttn2Layout.setOnClickListener(new FNOnClickListener() {
                @Override
                public void execute(View v) {
                    PunchDetailFragment.this.openDetail(punch, isPunchAddEditAllowed);
                }
            });

            // Delete asks for confirmation first, then calls actionOnPunch with false; the outcome
            // returns through onHttpMsgDlgDismiss.
            actionBttn1Layout.setOnClickListener(new FNOnClickListener() {
                @Override
                public boolean isConfirmationAction(View v) {
                    return true;
                }

                @Override
                public String confirmationMessage(View v) {
                    return FNStringUtil.getStringForID(R.string.wantToDeletePunch);
                }

                @Override
                public void execute(View v) {
                    punch.actionOnPunch(PunchDetailFragment.this, false, actionBttn1Layout);
                }
            });

            if (isPunchMgmt) {
                vView.findViewById(R.id.rowContainerView).setVisibility(View.GONE);
                if (actionBttn1Layout.getVisibility() == View.GONE && actionBttn2Layout.getVisibility() == View.GONE) {
                    exploreLayoutView.setVisibility(View.VISIBLE);
                }
            }

        } else {
            actionBttn1Layout.setVisibility(View.GONE);
            actionBttn2Layout.setVisibility(View.GONE);
            // Shared punches get neither the explore arrow nor the row container.
            exploreLayoutView.setVisibility(!punch.isSharedPunches ? View.VISIBLE : View.GONE);
            vView.findViewById(R.id.rowContainerView).setVisibility(!punch.isSharedPunches ? View.VISIBLE : View.GONE);
        }

        // Only the employee's own punches open the detail; shared ones are italic and not
        // clickable.
        if (!punch.isSharedPunches) {
            empNameView.setTypeface(null, Typeface.BOLD);
            vView.setOnClickListener(new FNOnClickListener() {
                @Override
                public void execute(View v) {
                    PunchDetailFragment.this.openDetail(punch, isPunchAddEditAllowed);
                }
            });
        } else {
            empNameView.setTypeface(null, Typeface.ITALIC);
        }
    }

    /**
     * Edit path: never an add.
     */
    private void openDetail(final EOTdyEmpPunDetail punch, boolean isPunchAddEditAllowed) {
        openDetail(punch, false, isPunchAddEditAllowed);
    }

    private void openDetail(final EOTdyEmpPunDetail punch, boolean isAdd, boolean isPunchAddEditAllowed) {
        Bundle bundle = new Bundle();
        // The header reads add or edit punch in punch management, and my punches in self-service.
        bundle.putString("headerTxt", FNStringUtil.getStringForID(isPunchMgmt ? (isAdd ? R.string.add_punch : R.string.edit_punch) : R.string.myPunches));
        if (punch != null) {
            bundle.putParcelable("eoTdyEmpPunDetail", punch);
        }
        if (isAdd) {
            // Only an add gets the days still open for a punch, computed against the week start
            // date.
            bundle.putParcelableArrayList("eoTdyMainArray", eoEmpMain.dayArrayForPunchAdd(appCreatedDate()));
        }
        bundle.putBoolean("isAdd", isAdd);
        bundle.putParcelable("eoEmpMain", eoEmpMain);
        bundle.putBoolean("canEdit", isPunchAddEditAllowed);
        // The "updatePunch" access key is sent only in punch management.
        bundle.putString("accessKey", isPunchMgmt ? "updatePunch" : "");
        bundle.putBoolean("isPunchMgmt", isPunchMgmt);
        bundle.putParcelableArrayList("tdyAdjReasonArray", tdyAdjReasonArray);

        AddEditPunchN add = new AddEditPunchN();
        // TARGET_REQUEST_CODE sends the result back through onActivityResult.
        add.setTargetFragment(getHostActivity().getPageFragment(), TARGET_REQUEST_CODE);
        getHostActivity().updateFragment(add, bundle);
    }

    @Override
    public void execute(View vView) {
        // Shared click handler for call, add punch and manager notes.
        int id = vView.getId();
        if (id == R.id.callLayout) {
            if ((vView.getTag() != null) && isNonEmptyStr(vView.getTag().toString())) {

                TelephonyManager telephonyManager = ((TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE));
                // Devices without telephony get a dialog instead of a call.
                if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                    FNUIUtil.showDialog(R.string.callNotAvailable);
                } else {
                    callPhone(vView.getTag().toString());
                }
            } else {
                FNUIUtil.showDialog(R.string.contactNotExist);
            }
        } else if (id == R.id.addPunch) {
            // Add passes no punch and uses isAddEditAllowed as the edit right.
            this.openDetail(null, true, isAddEditAllowed);
        } else if (id == R.id.managerNotesButton) {
            this.openAnnouncementFragment();
        }
    }

    private void openAnnouncementFragment() {
        // Loads the manager notes for the shown week's business date before opening the
        // announcement screen.
        FNHttpRequest request = ersApplication().initRequest("notesForDate", new FNView("PAGE_LOAD", "PAGE_LOAD"));
        request.addToObjectHash("busiDate", week.fnBusiDate().toServerFormat());
        request.setResultEntityType(BNENotesData.class);
        startHttpWorker(new IHttpCallback() {
            @Override
            public void onHttpSuccess(IHTTPReq request, FNHttpResponse result) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("bneNotesData", (BNENotesData) result.resultObject());
                // The week's dates are passed so the notes screen can offer them.
                bundle.putParcelableArrayList("dateArray", week.dateArray());
                bundle.putString("headerTxt", FNStringUtil.getStringForID(currentUser().isCrew() ? R.string.MENU_BROADCAST_CREW : R.string.MENU_BROADCAST));

                AnnouncementFragment announ = new AnnouncementFragment();
                announ.setTargetFragment(getHostActivity().getPageFragment(), TARGET_REQUEST_CODE);
                getHostActivity().updateFragment(announ, bundle);
            }
        }, request);
    }

    private void callPhone(String phoneNumber) {
        selectedPhoneNumber = phoneNumber;
        // The call happens only once the host reports the permission in permissionGranted.
        getHostActivity().requestPermission(FNActivity.PERMISSION_CALL);
    }

    @Override
    public void permissionGranted(int requestCode) {
        switch (requestCode) {
            case FNActivity.PERMISSION_CALL:
                // Only the call permission is handled; other codes are ignored.
                FNUtil.doCall(selectedPhoneNumber);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Parcelable data1 = null;
        if (data != null) {
            // A whole-week result is preferred; without it the single punch extra is read.
            data1 = data.getParcelableExtra(data.getParcelableExtra("eoTwkEmpDetail") == null ? "eoTdyEmpPunDetail" : "eoTwkEmpDetail");
        }
        if (data1 != null) {
            // A week result replaces the employee's week detail, while a punch result is removed
            // from the current one; the list itself is not rebuilt here.
            if (data1 instanceof EOTwkEmpDetail) {
                eoEmpMain.setNewEOTwkEmpDetail((EOTwkEmpDetail) data1);
            } else if (data1 instanceof EOTdyEmpPunDetail) {
                eoEmpMain.getEoTwkEmpDetail().removePunch((EOTdyEmpPunDetail) data1);
            }
            // Only punch management marks the previous screen for reload.
            if (isPunchMgmt){
                willReloadOnBack = true;
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // A pending reload takes priority; crew users otherwise send the task to the background
        // and return false.
        if (willReloadOnBack) {
            return reloadBackScreen();
        }
        if (currentUser().isCrew()) {
            moveTaskToBack();
            return false;
        }
        return super.onBackPressed();
    }

    @Override
    public void updateFramentData(Object selectedObj){
        // Punch management removes the punch locally, rebuilds the rows without it, refreshes the
        // stats and flags a reload. Self-service refetches everything from the server instead.
        if (isPunchMgmt) {
            EOTdyEmpPunDetail punch = (EOTdyEmpPunDetail) selectedObj;
            if (eoEmpMain.getEoTwkEmpDetail() != null) {
                eoEmpMain.getEoTwkEmpDetail().removePunch(punch);
            }
            setListViewAdapter(R.layout.clock_request_detail_row, listObjects(punch));
            loadStats();
            willReloadOnBack = true;
        } else {
            makeServerCommunication(true);
        }
    }

    @Override
    public boolean showSiteName() {
        // The site name is shown only in self-service.
        return !isPunchMgmt;
    }

    @Override
    public FNEnum getDateTypeIID() {
        // Punch management steps through weeks; self-service uses the daily date type.
        return isPunchMgmt ? FNEnum.WEEKLY : FNEnum.DAILY;
    }

    /** An arrow goes to the week before or after, among the weeks that the chooser offers. */
    @Override
    public boolean isSelectedDateNavAllowed(FNDate date, boolean showErrorToast) {
        // Always returns false and moves itself by calling dateSelectionListener. The current week
        // is found by primaryKey in the sorted list, then stepped by one. For example, with weeks
        // [A, B, C] and B shown, going back selects A. If the week is not found, the index is -1,
        // so back is out of range and forward selects the first week.
        if (isEmpty(bneMyClock) || isEmpty(bneMyClock.eoTwkMainArray)) return false;
        boolean isPrev = date.before(getSelectedDate());
        ArrayList<EOTwkMain> weeks = bneMyClock.eoTwkMainArray;
        FNListSort.sort(weeks, "fnBusiDate");
        int index = -1;
        for (int i = 0; i < weeks.size(); i++) {
            if (weeks.get(i).primaryKey == week.primaryKey) index = i;
        }
        index += isPrev ? -1 : 1;
        if (index < 0 || index >= weeks.size()) {
            if (showErrorToast && isPrev) showNoPrevNavToast();
            else if (showErrorToast) showNoFutureNavToast();
        } else {
            dateSelectionListener.onItemChange(index, weeks.get(index), null);
        }
        return false;
    }

    private FNDate appCreatedDate(){
        // Parsed only when nothing is cached and the string is non-empty; otherwise the cached
        // value, possibly null, is returned.
        if((appCreatedDate == null)&&isNonEmptyStr(appWeekStartDate)){
            appCreatedDate = FNDateUtil.getDate(appWeekStartDate);
        }

        return appCreatedDate;
    }

	@Override
	public void onHttpSuccess(final IHTTPReq request, final FNHttpResponse response) {
		// Only the page-load action is handled, and the base class is called only for it.
		if ("myClockData".equals(request.actionId())) {
			super.onHttpSuccess(request, response);
            bneMyClock = (BNEMyClock) response.resultObject();
            // The punches are initialised before the week and employee are read from the payload.
            bneMyClock.initMyPunches();
            tdyAdjReasonArray = bneMyClock.tdyAdjReasonArray;

			week = bneMyClock.currentWeek;
            appWeekStartDate = bneMyClock.appWeekStartDate;
            eoEmpMain = bneMyClock.eoEmpMain();
			// createRow reads this day limit from eoEmpMain, so it is copied over from the
			// payload.
			eoEmpMain.dayOffsetAfterPunchInForPunchMgmt = bneMyClock.dayOffsetAfterPunchInForPunchMgmt;
			currentUser().enableTips = bneMyClock.enableTips;
			
			// Attaches the current week's detail before loadData builds the list.
			eoEmpMain.setEoTwkEmpDetail(bneMyClock.empWeekForEOTwkMain(week.primaryKey));
			includeMgrPayRate = bneMyClock.includeMgrPayRate;
            loadData();
        }
	}

    @Override
    public void onHttpMsgDlgDismiss(IHTTPReq request, FNHttpResponse response) {
        // After the server message for a delete or approve is dismissed, the punch key is read
        // from the request's object hash and acted on.
        switch (request.actionId()) {
            case "deletePunch":
            case "approvePunch":
                getActionOnPunch((Long) request.requestForKey("objectHash" + "~" +"fkEmpTimePunchId"));
                break;
        }
    }

    /**
     * Finds the punch with this key in the current week. The break leaves only the inner loop, so
     * the remaining days are still scanned.
     */
    private void getActionOnPunch(long fkEmpTimePunchId) {
        EOTdyEmpPunDetail deletedPunch = null;
        for (EOTdyEmpDetail empDetail : eoEmpMain.getEoTwkEmpDetail().sortedEOTdyEmpDetailArray()) {
            for (EOTdyEmpPunDetail punch : empDetail.sortedPunchArray()) {
                if (punch.primaryKey == fkEmpTimePunchId) {
                    deletedPunch = punch;
                    break;
                }
            }
        }
        // No matching punch means nothing is updated; a match goes through updateFramentData,
        // which removes it or refetches depending on the mode.
        if ((deletedPunch != null)) {
            PunchDetailFragment.this.updateFramentData(deletedPunch);
        }
    }
}
