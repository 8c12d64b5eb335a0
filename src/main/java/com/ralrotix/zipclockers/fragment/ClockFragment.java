/*
 * Shows an employee's mobile clock screen and sends their punch and break actions to the server.
 * The page request "myClockData" returns a BNEMyClock, which onHttpSuccess stores with its current
 * punch detail before calling loadData. loadData builds either the job code clock-in tiles or the
 * clocked-in view with break buttons, a timer ring and weekly hours. Punch in, start break, end
 * break and punch out all go through doAjax, which adds an out-of-geofence flag taken from the map
 * fragment's distance and reloads the page once the server message is dismissed. Clock out first
 * fetches the upcoming shift and then asks for confirmation in a dialog. Location permission must
 * be granted before the map is loaded.
 */
package com.ralrotix.zipclockers.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.ralrotix.R;
import com.ralrotix.foundation.entity.EOEmpPosition;
import com.ralrotix.foundation.ui.base.ERSFragment;
import com.ralrotix.zipclockers.bean.BNEMyClock;
import com.ralrotix.zipclockers.component.ClockInDialog;
import com.ralrotix.zipclockers.component.ClockOutDialog;
import com.ralrotix.zipclockers.entity.EOEmpShift;
import com.ralrotix.zipclockers.entity.EOTdyEmpBrkDetail;
import com.ralrotix.zipclockers.entity.EOTdyEmpPunDetail;
import com.ralrotix.zipclockers.helper.LoadMapTask;
import com.android.foundation.FNApplicationHelper;
import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.httpworker.IHttpCallback;
import com.android.foundation.ui.base.FNActivity;
import com.android.foundation.ui.component.FNButton;
import com.android.foundation.ui.component.FNCardView;
import com.android.foundation.ui.component.FNFontViewField;
import com.android.foundation.ui.component.FNImageView;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.fragment.FNFragmentLoader;
import com.android.foundation.ui.listener.FNOnClickListener;
import com.android.foundation.ui.model.FNMenuComp;
import com.android.foundation.ui.model.FNMenuItem;
import com.android.foundation.util.FNFileUtil;
import com.android.foundation.util.FNFontUtil;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNTimeUtil;
import com.android.foundation.util.FNUIUtil;
import com.android.foundation.util.FNUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the touch listener for the two helper views, so map gestures work inside the scroll
 * view, and as the location listener for ZCMapFragment, whose callbacks here do little or nothing.
 */
public class ClockFragment extends ERSFragment  implements View.OnTouchListener, ZCMapFragment.FNLocationListener {

    /**
     * Set when the fragment is created, by comparing the app name ID string resource with "ZSA".
     * It decides how the two toggle buttons are labelled and which one navigates away.
     */
    boolean isScheduleApp = FNStringUtil.getStringForID(R.string.appNameID).equals("ZSA");
    private FNTextView clockInTimeView;
    private FNTextView clockInTimeStringView;
    private FNTextView ttlHoursView;
    private FNTextView ttlHoursViewString;
    private FNTextView startMealBrkText;
    private FNTextView startRestBrkText;
    /**
     * Taken only from bneMyClock in onHttpSuccess. Null means the user is not clocked in, and
     * setClockStatus, populateDayDetail, doBackgroundTask and the action methods all branch on it.
     */
    private EOTdyEmpPunDetail currentPunchDetail;
    private FNTextView clockInAndBrkTimeview;
    private FNButton clockOutView;
    private FNCardView clockInView;
    private RelativeLayout breakLayout;
    private LinearLayout timerContainer;
    private LinearLayout restMealBrkLayout;
    private ProgressBar progressBar;
    private FNTextView breakText;
    private FNTextView clockInTtlHoursView;
    private FNTextView clockInTtlHoursViewString;
    private RelativeLayout disableMapLayout;
    private FNTextView disableLocationTxt;
    private FNImageView clockUserIcon;
    private ZCMapFragment mapFragment;
    private FrameLayout mapLayout;
    private View helperView;
    private View mHelperView;
    private ScrollView scrollView;
    private FNCardView toggleContainer;
    private FNTextView scheduleBtn;
    private FNTextView clockBtn;
    private boolean isScheduleDashboard;

    /**
     * Set to true just before a punchIn request is sent. The next myClockData response reads it to
     * decide whether to show ClockInDialog, and only confirming that dialog sets it back to false.
     */
    private boolean showClockInDialog = false;

    @Override
    protected int fragmentLayout() {

        return R.layout.myclock;
    }

    @Override
    protected void loadView() {

        clockInTtlHoursView = findViewById(R.id.ttlHoursView);
        clockInTtlHoursViewString = findViewById(R.id.ttlHoursString);

        disableMapLayout = findViewById(R.id.disableMapLayout);
        disableLocationTxt = findViewById(R.id.disable_location_text);

        clockOutView = findViewById(R.id.clock_out_btn);
        clockInView = findViewById(R.id.clock_in_btn);

        timerContainer = (LinearLayout) findViewById(R.id.timerView);
        clockInAndBrkTimeview = (FNTextView) findViewById(R.id.clockintimertext);
        clockUserIcon = (FNImageView) findViewById(R.id.clock_user);
        progressBar = (ProgressBar) findViewById(R.id.progressbarwith_timer);
        restMealBrkLayout = findViewById(R.id.restMealBrkLayout);
        breakLayout = findViewById(R.id.breakViewLayout);

        mapLayout = findViewById(R.id.clockMapLayout);

        breakText = findViewById(R.id.breakText);

        helperView= findViewById(R.id.helperView);
        mHelperView= findViewById(R.id.mHelperView);
        scrollView= findViewById(R.id.mainScroller);

        startMealBrkText = findViewById(R.id.startMealBrkText);
        startRestBrkText = findViewById(R.id.startRestBrkText);

        // The summary layout's two counters and labels are reused as clock-in time and weekly
        // hours, which populateDayDetail fills. Their icons are hidden for that reason.
        View clockSummaryView = findViewById(R.id.clockSummaryLayout);

        clockSummaryView.findViewById(R.id.onClockIcon).setVisibility(View.GONE);
        clockSummaryView.findViewById(R.id.onBreakIcon).setVisibility(View.GONE);

        clockInTimeView = clockSummaryView.findViewById(R.id.onClockCount);
        ttlHoursView = clockSummaryView.findViewById(R.id.onBreakCount);

        clockInTimeStringView = clockSummaryView.findViewById(R.id.onClockString);
        ttlHoursViewString = clockSummaryView.findViewById(R.id.OnBreakString);

        clockInTtlHoursView = findViewById(R.id.ttlHoursView);
        clockInTtlHoursViewString = findViewById(R.id.ttlHoursString);

        toggleContainer = findViewById(R.id.toggle_container);
        scheduleBtn = findViewById(R.id.schedule);
        clockBtn = findViewById(R.id.clock);

        // Called after every lookup above, because doBackgroundTask reads clockInAndBrkTimeview
        // and progressBar.
        initBackgroundTask();
    }

    @Override
    protected void getArgs() {

        // Defaults to false when the argument is absent. setAccessibility uses it to show the
        // toggle tabs even when the site-level schedule flag is off.
        isScheduleDashboard = getArgsBoolean("isScheduleDashboard", false);
    }

    @Override
    protected void setClickListeners() {

        // Both helper views send touches to onTouch. The two toggle buttons send clicks to
        // execute.
        helperView.setOnTouchListener(this);
        mHelperView.setOnTouchListener(this);

        scheduleBtn.setOnClickListener(this);
        clockBtn.setOnClickListener(this);
    }

    @Override
    protected void setAccessibility() {

        // && binds tighter than ||, so the user must be crew with mobile punch enabled, and then
        // either this is not the schedule app and the schedule flag is on, or the dashboard
        // argument is set. Example: in the schedule app with isScheduleDashboard false, the tabs
        // are hidden.
        boolean isTabVisible = ersApplication().getCurrentUser().isCrew() && ersApplication().getCurrentUser().enableMobilePunch
                && (!isScheduleApp && ersApplication().getCurrentUser().enableScheduleInAltaClock || isScheduleDashboard);
        toggleContainer.setVisibility(isTabVisible ? View.VISIBLE : View.GONE);

        // The rest break button appears only when the site has a mobile config and that config
        // enables rest breaks. The meal break button is always left visible.
        startRestBrkText.setVisibility(canAddRestBreak() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void dataToView() {

        // The highlighted button always stands for the clock screen the user is on. In the
        // schedule app that is the clock button. Otherwise the schedule button is relabelled
        // MY_CLOCK and highlighted, and the clock button is relabelled MENU_SCHEDULE. execute
        // navigates only when the other button is tapped.
        if (isScheduleApp) {
            clockBtn.setBackground(getResources().getDrawable(R.drawable.button_blue));
            clockBtn.setTextColor(getResources().getColor(android.R.color.white));
        } else {
            scheduleBtn.setText(FNStringUtil.getStringForID(R.string.MY_CLOCK));
            scheduleBtn.setBackground(getResources().getDrawable(R.drawable.button_blue));
            scheduleBtn.setTextColor(getResources().getColor(android.R.color.white));
            clockBtn.setText(FNStringUtil.getStringForID(R.string.MENU_SCHEDULE));
        }

        clockInTimeView.setTextDimen(R.dimen._14dp);
        ttlHoursView.setTextDimen(R.dimen._14dp);
        clockInTimeView.setTextColor(FNUIUtil.getColor(android.R.color.white));
        ttlHoursView.setTextColor(FNUIUtil.getColor(android.R.color.white));
        clockInTimeStringView.setTextColor(FNUIUtil.getColor(android.R.color.white));
        ttlHoursViewString.setTextColor(FNUIUtil.getColor(android.R.color.white));
        clockInTimeStringView.setSingleLine(false);
        ttlHoursViewString.setSingleLine(false);
        clockInTimeStringView.setMaxLines(2);
        ttlHoursViewString.setMaxLines(2);
        clockInTimeStringView.setTextDimen(R.dimen._12dp);
        ttlHoursViewString.setTextDimen(R.dimen._12dp);

        // Before the first response bneMyClock is null, so this pass skips the map and job code
        // tiles and only draws the not-clocked-in state.
        loadData();
    }

    @Override
    public FNHttpRequest getRequest() {

        // With mobile punch disabled, it enables swiping and returns null instead of a request.
        // loadData then shows the admin-disabled message.
        if (!currentUser().enableMobilePunch) {

            enableSwaping(true);
            return null;
        }

        FNHttpRequest httpRequest = ersApplication().initRequest("myClockData", new FNView("PAGE_LOAD", "PAGE_LOAD"));
        httpRequest.addToObjectHash("isClockRequest", ersApplication().isClockRequest());
        // The response is parsed as BNEMyClock and handled by this fragment's onHttpSuccess under
        // the "myClockData" action id.
        httpRequest.setResultEntityType(BNEMyClock.class);

        return httpRequest;
    }


    private void checkMapAccess() {

        // permissionGranted checks the same PERMISSION_LOCATION.
        getHostActivity().requestPermission(FNActivity.PERMISSION_LOCATION, this);
    }

    @Override
    public void permissionGranted(int requestCode) {

        if (requestCode == FNActivity.PERMISSION_LOCATION) {

            loadMap();
        }
    }

    /**
     * A new map is built only when none exists or the current one is empty. LoadMapTask gets the
     * activity and a weak reference to this fragment, and its onPostExecute stores the map and
     * shows its layout.
     */
    private void loadMap() {

        if (mapFragment == null || mapFragment.isEmpty()) {

            new LoadMapTask() {

                @Override
                protected void onPostExecute(ZCMapFragment mFragment) {

                    super.onPostExecute(mFragment);
                    mapFragment = mFragment;
                    mapLayout.setVisibility(View.VISIBLE);

                }

            }.execute(getActivity(), new WeakReference<>(this));
        }

        // Runs at once, before the async task has finished. On the first load mapFragment may
        // still be null here, so the overlay then depends only on the site's geo setting.
        updateMapView();
    }

    private void updateMapView() {

        // The overlay shows when the site has geolocation off or the map reports location services
        // off. The user text wins over the admin text. Example: geo on, map present, services off
        // gives the overlay with location_disable_by_user. Geo off and services on gives
        // location_disable_by_admin.
        boolean isLocationDisable = !isEmpty(mapFragment) && !mapFragment.isLocationServiceEnabled(getContext());
        disableMapLayout.setVisibility(!selectedSite().isGeoLocEnable() || isLocationDisable ? View.VISIBLE : View.GONE);

        disableLocationTxt.setText(isLocationDisable ? R.string.location_disable_by_user : R.string.location_disable_by_admin);

    }

    @Override
    public void updateOnResult(int requestCode, int resultCode, Intent data) {

        // For request code 398, both OK and cancel refresh the overlay, but only OK also resets
        // the site location on the map. Every other code goes to the base class.
        switch (requestCode) {

            case 398:

                switch (resultCode) {

                    case Activity.RESULT_OK:

                        updateMapView();
                        updateSiteViewOnLocationEnabled();
                        break;

                    case Activity.RESULT_CANCELED:

                        updateMapView();
                        break;
                }
                break;

            default:

                super.updateOnResult(requestCode, resultCode, data);
                break;
        }
    }

    private void updateSiteViewOnLocationEnabled() {

        if (mapFragment != null) mapFragment.setSiteLocation();
    }

    /**
     * With mobile punch disabled, every clock section is hidden and it returns before
     * setClockStatus. Otherwise the map and job code tiles load only when the fragment is visible
     * to the user and clock data has arrived, while setClockStatus always runs.
     */
    private void loadData() {

        FNTextView noRecordText = findViewById(R.id.noRecord);

        if (!currentUser().enableMobilePunch) {

            findViewById(R.id.clockActionLayout).setVisibility(View.GONE);
            restMealBrkLayout.setVisibility(View.GONE);
            breakLayout.setVisibility(View.GONE);
            findViewById(R.id.clockSummaryLayout).setVisibility(View.GONE);
            noRecordText.setVisibility(View.VISIBLE);
            noRecordText.setText(R.string.admin_disable_clock);
            return;
        }

        if (getUserVisibleHint() && !isEmpty(bneMyClock)) {

            noRecordText.setVisibility(View.GONE);
            checkMapAccess();
            loadJobCodeData();
        }

        setClockStatus();
    }


    /**
     * Resets to the not-on-break defaults first: layouts hidden, labels reset, timer "00:00". The
     * clocked-in branch and then the on-break branch layer their changes on top of that. The
     * clock-out listener is removed at the start and attached again at the end.
     */
    private void setClockStatus() {

        clockOutView.setOnClickListener(null);
        restMealBrkLayout.setVisibility(View.GONE);
        breakLayout.setVisibility(View.GONE);

        EOTdyEmpBrkDetail currentBreak = null;

        int roundedDimen = getDimensionInt(R.dimen._2dp);
        float buttonCurve = getDimension(R.dimen._50dp);

        FNUIUtil.setBackgroundRect(findViewById(R.id.breakText), R.color.blue3, R.color.blue3, roundedDimen, buttonCurve);
        FNUIUtil.setBackgroundRect(findViewById(R.id.startRestBrkText), R.color.new_green_color, R.color.new_green_color, roundedDimen, roundedDimen);
        FNUIUtil.setBackgroundRect(findViewById(R.id.startMealBrkText), R.color.blue3, R.color.blue3, roundedDimen, roundedDimen);

        clockInAndBrkTimeview.setText("00:00");
        breakText.setText(R.string.startBreak);
        startRestBrkText.setText(R.string.start_rest_brk);
        startMealBrkText.setText(R.string.start_meal_brk);

        if (currentPunchDetail != null) {

            findViewById(R.id.clockIn_layoutView).setVisibility(View.GONE);
            findViewById(R.id.clockInJobCodeView).setVisibility(View.GONE);
            findViewById(R.id.clock_out_view).setVisibility(View.VISIBLE);
            restMealBrkLayout.setVisibility(View.VISIBLE);
            currentBreak = currentPunchDetail.openBreak();

            progressBar.setProgressDrawable(FNUIUtil.getDrawable(R.drawable.circularprogressbar_states));
            // The ring shows how far through the current minute we are. Example: at second 30, 30
            // * 100 / 60 gives 50.
            progressBar.setProgress(FNTimeUtil.currentTime().getSecondOfMinute() * 100 / 60);

            startRestBrkText.setOnClickListener(this);
            startMealBrkText.setOnClickListener(this);
            addTimerCircle();

        } else {

            findViewById(R.id.clock_out_view).setVisibility(View.GONE);
            findViewById(R.id.clockInJobCodeView).setVisibility(View.VISIBLE);
            findViewById(R.id.clockIn_layoutView).setVisibility(View.VISIBLE);
            progressBar.setProgress(0);
        }

        // currentBreak can only be non-null in the clocked-in branch. While on break, clock out is
        // disabled and the rest/meal buttons give way to a single end-break button. Its icon and
        // label are chosen from the break's rest or meal type.
        if (currentBreak != null) {

            FNUIUtil.setBackgroundRect(findViewById(R.id.breakText), R.color.orange_color, R.color.orange_color, roundedDimen, buttonCurve);
            progressBar.setProgressDrawable(FNUIUtil.getDrawable(R.drawable.orangecircularprogressbar_states));
            clockUserIcon.setVisibility(View.VISIBLE);
            restMealBrkLayout.setVisibility(View.GONE);
            breakLayout.setVisibility(View.VISIBLE);
            breakText.setOnClickListener(this);
            clockUserIcon.setImageDrawable(FNUIUtil.getDrawable(currentBreak.isRestBreak() ? R.drawable.rest_break : R.drawable.cup));
            breakText.setText(currentBreak.isMealBreak() ? R.string.endMealBreak : R.string.endRestBreak);
            progressBar.setProgress(FNTimeUtil.currentTime().getSecondOfMinute() * 100 / 60);
            clockOutView.setEnabled(false);

        } else {

            clockUserIcon.setVisibility(View.GONE);
            clockOutView.setEnabled(true);
        }
        clockOutView.setOnClickListener(this);
        populateDayDetail();
    }

    private void addTimerCircle() {

        // Posted so it runs after layout, when the container's width and height are known.
        // Example: a 300x200 px container gives maxSide 300, and 150 plus 15dp is passed as the
        // rounding value.
        timerContainer.post(() -> {

            int maxSide = timerContainer.getWidth() > timerContainer.getHeight() ? timerContainer.getWidth() : timerContainer.getHeight();

            int timerCircleSize = maxSide / 2;
            FNUIUtil.setBackgroundRect(timerContainer, R.color.silver2, timerCircleSize + getResources().getDimension(R.dimen._15dp));
        });
    }


    /**
     * The labour percent row is always hidden. When clocked in, the summary card shows the
     * clock-in time and weekly hours, with "0:00" if there is no data. Otherwise the summary is
     * hidden and the weekly hours, or "00:00", go under the clock-in area.
     */
    private void populateDayDetail() {

        findViewById(R.id.lbrPercentLayout).setVisibility(View.GONE);

        if (currentPunchDetail != null) {

            findViewById(R.id.clockSummaryLayout).setVisibility(View.VISIBLE);
            FNCardView onClockLayout = findViewById(R.id.onClockLayout);
            FNCardView onBreakLayout = findViewById(R.id.onBreakLayout);

            FNCardView clockSummaryMainContainer = findViewById(R.id.clockSummaryMainContainer);

            clockSummaryMainContainer.setCardBackgroundColor(FNUIUtil.getColor(R.color.bg_color));
            onClockLayout.setCardBackgroundColor(FNUIUtil.getColor(R.color.blue3));
            onBreakLayout.setCardBackgroundColor(FNUIUtil.getColor(R.color.blue3));

            clockInTimeView.setText(currentPunchDetail.startDateTime().timeString());
            clockInTimeStringView.setText(R.string.clockInTime);
            ttlHoursView.setText(bneMyClock != null?bneMyClock.currentWeekHours():"0:00");
            clockInTimeView.setTypeFace(FNFontUtil.FontType.FONT_SEMIBOLD);
            ttlHoursView.setTypeFace(FNFontUtil.FontType.FONT_SEMIBOLD);
            ttlHoursViewString.setText(R.string.houresForWeek);

        } else {

            findViewById(R.id.clockSummaryLayout).setVisibility(View.GONE);
            clockInTtlHoursView.setText(bneMyClock != null?bneMyClock.currentWeekHours():"00:00");
            clockInTtlHoursView.setTypeFace(FNFontUtil.FontType.FONT_SEMIBOLD);
            clockInTtlHoursViewString.setText(R.string.houresForWeek);
        }
    }

    /**
     * Counts seconds within the current minute to drive the progress ring. onHttpSuccess seeds it
     * from the real clock, and doBackgroundTask resyncs it.
     */
    private int counter = 0;

    @Override
    public void doBackgroundTask() {

        if (currentPunchDetail != null) {

            EOTdyEmpBrkDetail currentBrkDetail = currentPunchDetail.openBreak();

            if (clockInAndBrkTimeview != null) {

                clockInAndBrkTimeview.setText(currentBrkDetail == null ? currentPunchDetail.ttlHrs() : currentBrkDetail.ttlHrs());
            }

            if (++counter >= 60) {

                counter = FNTimeUtil.currentTime().getSecondOfMinute();
            }

            progressBar.setProgress(counter * 100 / 60);
        } else {

            clockInAndBrkTimeview.setText("00:00");
        }
    }

    @Override
    public void execute(View v) {

        int id = v.getId();

        if (id == R.id.startRestBrkText) {

            startBreak(v, true);

        } else if (id == R.id.startMealBrkText) {

            startBreak(v, false);

        } else if (id == R.id.clock_out_btn) {

            clockOut();

        } else if (id == R.id.breakText) {

            EOTdyEmpBrkDetail currentBreak = currentPunchDetail.openBreak();

            if (currentBreak == null) {

                startBreak(v, false);
            }else {

                endBreak(v);
            }

        } else if (id == R.id.schedule) {

            if (isScheduleApp) getHostActivity().redirectToHomeMenu();

        } else if (id == R.id.clock) {

            if(!isScheduleApp) redirectToScheduleDashboard();
        }
    }

    private void clockIn(EOEmpPosition jobCode) {

        // Blocks the punch when the user may not clock in or out off-site and isOutGeo holds.
        // showClockInDialog is set before the request goes out, so the following data reload can
        // show the notes dialog.
        if (currentUser().doNotAllowEmpClockInOutGeoLoc && isOutGeo()) {

            FNUIUtil.showDialog(FNStringUtil.getStringForID(R.string.do_not_have_permission, "Clock In"));
            return;
        }
        FNHttpRequest httpRequest = ersApplication().initRequest("punchIn", clockInView);
        showClockInDialog = true;
        httpRequest.addToObjectHash("jobCodePk", jobCode.primaryKey);
        httpRequest.addToObjectHash("isPrimary", jobCode.isPrimary);
        doAjax(httpRequest);
    }

    private void startBreak(View v, boolean isRestBreak) {

        // The denial message names the action from the tapped view: rest, meal, or the generic
        // start-break text used by the single break button.
        if (currentUser().doNotAllowEmpClockInOutGeoLoc && isOutGeo()) {

            String identifier;

            if (v.getId() == R.id.startRestBrkText) {

                identifier = FNStringUtil.getStringForID(R.string.start_rest_brk);
            } else if (v.getId() == R.id.startMealBrkText) {

                identifier = FNStringUtil.getStringForID(R.string.start_meal_brk);
            } else {

                identifier = FNStringUtil.getStringForID(R.string.startBreak);
            }

            FNUIUtil.showDialog(FNStringUtil.getStringForID(R.string.do_not_have_permission, identifier));

            return;
        }

        // Placed after the geo check, so a user with no punch still sees the denial dialog.
        // Otherwise nothing is sent. breakType is 1 for rest and 0 for meal.
        if (currentPunchDetail == null) return;

        FNHttpRequest httpRequest = ersApplication().initRequest("startBreak", v);
        httpRequest.addToQueryParamHash("headerID", currentPunchDetail.currentPunchPk);
        httpRequest.addToObjectHash("breakType", isRestBreak ? 1 : 0);

        doAjax(httpRequest);
    }

    private void endBreak(View v) {

        if (currentUser().doNotAllowEmpClockInOutGeoLoc && isOutGeo()) {

            FNUIUtil.showDialog(FNStringUtil.getStringForID(R.string.do_not_have_permission, "End Break"));
            return;
        }

        // A break must have lasted more than one minute before it can be ended. Example: a break
        // started 50 seconds ago gives 50,000 ≤ 60,000, so the break_out_msg dialog appears.
        // Exactly 60,000 is also refused.
        long time = currentTime().getTime();
        long startTime = currentPunchDetail.openBreak().startDateTime().getTime();
        long elapsedTime = time - startTime;
        long maxTime = 60000; // one minute

        if (elapsedTime <= maxTime) {

            FNUIUtil.showDialog(FNStringUtil.getStringForID(R.string.break_out_msg));
            return;
        }


        FNHttpRequest httpRequest = ersApplication().initRequest("endBreak", v);
        httpRequest.addToQueryParamHash("headerID", currentPunchDetail.currentPunchPk);
        // Uses the same type codes as startBreak, 0 for meal and 1 for rest, read from the break
        // that is currently open.
        httpRequest.addToObjectHash("breakType", currentPunchDetail.openBreak().isMealBreak() ? 0 : 1);
        doAjax(httpRequest);
    }


    /**
     * shift may be null. The dialog gets the shift, whether to show notes, and whether the punched
     * job code is tipped. On confirm, punchOut is sent with the punch header id, and cash and
     * credit tips are included only when tips are enabled for the employee.
     */
    private void clockOut(final EOEmpShift shift) {

        if (currentPunchDetail == null) return;

        new ClockOutDialog(getActivity(), shift, bneMyClock.showNotesOnPunchOut, isTippedEnable()) {
            @Override
            public void onConfirm(String notes) {

                FNHttpRequest httpRequest = ersApplication().initRequest("punchOut", clockOutView);
                httpRequest.addToQueryParamHash("headerID", currentPunchDetail.currentPunchPk);

                if (bneMyClock.enableTipsForEmp()) {

                    httpRequest.addToObjectHash("cashTips", getCashTip());
                    httpRequest.addToObjectHash("ccTips", getCreditTip());
                }

                doAjax(httpRequest);
            }
        }.show();
    }


    /**
     * Clock out takes two steps. After the geo check and the same more-than-one-minute rule used
     * for breaks, it fetches the upcoming shift. The confirmation dialog opens only from that
     * request's success callback.
     */
    private void clockOut() {

        if (currentUser().doNotAllowEmpClockInOutGeoLoc && isOutGeo()) {

            FNUIUtil.showDialog(FNStringUtil.getStringForID(R.string.do_not_have_permission, "Clock Out"));
            return;
        }

        long time = currentTime().getTime();
        long startTime = currentPunchDetail.startDateTime().getTime();
        long elapsedTime = time - startTime;
        long maxTime = 60000; // one minute

        if (elapsedTime <= maxTime) {

            FNUIUtil.showDialog(FNStringUtil.getStringForID(R.string.clock_out_msg));
            return;
        }

        FNHttpRequest httpRequest = ersApplication().initRequest("upcomingShiftForEmp", clockOutView);
        httpRequest.addToQueryParamHash("headerID", currentPunchDetail.currentPunchPk);
        httpRequest.addToObjectHash("isClockRequest", ersApplication().isClockRequest());
        httpRequest.setResultEntityType(EOEmpShift.class);

        startHttpWorker(new IHttpCallback() {

            @Override
            public void onHttpSuccess(IHTTPReq request, FNHttpResponse result) {

                EOEmpShift empShift = result.resultObject();

                // A shift with no busiDate is treated as no shift, so the dialog receives null.
                empShift = (empShift != null && !isEmptyStr(empShift.busiDate) ? empShift : null);

                clockOut(empShift);

            }

        }, httpRequest);
    }

    private void doAjax(FNHttpRequest httpRequest) {

        // Managers are always sent 0. For everyone else the flag is 1 when the site has
        // geolocation off, there is no map, the distance is -1, or the distance exceeds the site
        // radius. Example: with radius 100, a distance of 80 gives 0, while 120 or -1 gives 1.
        if (!(currentUser().isManager()) && (!selectedSite().isGeoLocEnable() || isEmpty(mapFragment)
                || mapFragment.distance() == -1 || !(mapFragment.distance() <= selectedSite().getRangeRadius()))) {

            httpRequest.addToObjectHash("isOutGeo", 1);
        } else {

            httpRequest.addToObjectHash("isOutGeo", 0);
        }

        httpRequest.addToObjectHash("isClockRequest", ersApplication().isClockRequest());

        startHttpWorker(new IHttpCallback() {

            @Override
            public void onHttpMsgDlgDismiss(IHTTPReq request, FNHttpResponse result) {

                switch (request.actionId()) {


                    case "punchIn":

                        if (!result.isError() && (currentUser().enablePayrollAcceptance || currentUser().enablePunchApproval())) {

                            getHostActivity().navigateToMenu(FNStringUtil.getStringForID(R.string.RES_MENU_PAYROLL_PUNCH_APPROVAL_ACTION), false);
                            break;
                        }
                        // otherwise falls through and reloads the page

                    case "startBreak":
                    case "punchOut":
                    case "endBreak":


                        reloadPage();
                        break;
                }
            }

            @Override
            public void onHttpSuccess(IHTTPReq request, FNHttpResponse result) {

            }

        }, httpRequest);
    }


    /**
     * Reads schedule_dashboard.json into a menu item. activeComponentArray then holds only the
     * components that isHidden does not hide, each given the same bundle object the caller later
     * fills.
     */
    private FNMenuItem menuOption(Bundle bundle) {

        FNMenuItem pickerMenu = (FNMenuItem) FNFileUtil.assetFileToObject("schedule_dashboard.json", FNMenuItem.class);
        pickerMenu.activeComponentArray = new ArrayList<>();

        for (FNMenuComp menu : pickerMenu.componentArray) {

            if (isHidden(menu.hideUserKey)) continue;

            menu.bundle = bundle;
            pickerMenu.activeComponentArray.add(menu);
        }
        return pickerMenu;
    }

    /**
     * The bundle is passed to menuOption before its keys are added, and the same object then goes
     * to FNFragmentLoader along with the built menu and the clock-dashboard flag.
     */
    private void redirectToScheduleDashboard() {

        Bundle bundle = new Bundle();
        FNMenuItem pickerMenu = menuOption(bundle);

        bundle.putString("headerTxt", FNStringUtil.getStringForID(R.string.MENU_CLOCK));
        bundle.putParcelable("picker_menu", pickerMenu);
        bundle.putBoolean("isClockDashboard", true);
        getHostActivity().updateFragment(new FNFragmentLoader(), bundle, false, false);
    }

    /**
     * A null or empty key never hides a component. Otherwise the application's boolean value for
     * that key decides.
     */
    public boolean isHidden(String fnKey) {

        if (!isNonEmptyStr(fnKey)) return false;
        return FNApplicationHelper.application().boolValueForKey(fnKey);
    }

    @Override
    public boolean onBackPressed() {

        // Back sends the whole task to the background instead of leaving this screen, and false is
        // returned.
        moveTaskToBack();
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the reference makes loadMap build a fresh map the next time this view is
        // created.
        mapFragment = null;
    }

    private boolean canAddRestBreak() {

        return !isEmpty(selectedSite().ersMobileConfSetting) && selectedSite().ersMobileConfSetting.isRestBreakEnable;
    }

    /**
     * Used only to block actions when off-site punching is not allowed. It is true when the site
     * has geolocation off, there is no map, or the distance is greater than the site radius.
     */
    private boolean isOutGeo() {

        return !selectedSite().isGeoLocEnable() || isEmpty(mapFragment) || (mapFragment.distance() > selectedSite().getRangeRadius());
    }

    private BNEMyClock bneMyClock;

    /**
     * Rebuilds the clock-in area from the employee's positions. With more than one job code, each
     * inflated row takes two codes, and i is advanced inside the loop for the second tile.
     * Example: 3 codes make row one with codes 0 and 1, and row two with code 2 only, where tile2
     * stays hidden. With one code the main clock-in button punches into it, and with none no tile
     * is added.
     */
    private void loadJobCodeData() {

        LinearLayout clockInlayout = findViewById(R.id.clockIn_layoutView);
        LinearLayout clockInHoursLayout = findViewById(R.id.clock_in_ttlHoursView);
        LinearLayout jobCodeContainer = findViewById(R.id.jobCodeContainer);
        jobCodeContainer.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(getContext());

        if(bneMyClock!= null) {

            final List<EOEmpPosition> jobCodeList = bneMyClock.eoEmpMain().eoEmpPositionArray;
            final int jobCodeSize = jobCodeList.size();
            if(jobCodeSize > 1) {

                // each row holds two job code tiles
                for (int i = 0; i < jobCodeSize; i++) {

                    LinearLayout jobCodeRow = (LinearLayout) inflater.inflate(R.layout.myclock_layout, jobCodeContainer, false);

                    final EOEmpPosition jobCode1 = jobCodeList.get(i);
                    LinearLayout tile1 = jobCodeRow.findViewById(R.id.tile1);
                    FNTextView title1 = tile1.findViewById(R.id.textView_1);
                    FNUIUtil.setBackgroundRect((FNFontViewField) tile1.findViewById(R.id.iconView_1), R.color.disableSubmitButtonColor, R.color.new_green_color, FNUIUtil.getDimensionInt(R.dimen._2dp), FNUIUtil.getDimensionInt(R.dimen._100dp));
                    title1.setText(jobCode1.positionTitle);
                    tile1.setOnClickListener(new FNOnClickListener() {
                        @Override
                        public void execute(View v) {

                            // Each tile's listener captures its own final position, so a tap
                            // clocks in under the position shown on that tile.
                            clockIn(jobCode1);
                        }
                    });


                    jobCodeContainer.addView(jobCodeRow);

                    if (++i == jobCodeSize) break;

                    final EOEmpPosition jobCode2 = jobCodeList.get(i);

                    LinearLayout tile2 = jobCodeRow.findViewById(R.id.tile2);
                    tile2.setVisibility(View.VISIBLE);
                    FNTextView title2 = tile2.findViewById(R.id.textView_2);
                    FNUIUtil.setBackgroundRect((FNFontViewField) tile2.findViewById(R.id.iconView_2), R.color.disableSubmitButtonColor, R.color.new_green_color, FNUIUtil.getDimensionInt(R.dimen._2dp), FNUIUtil.getDimensionInt(R.dimen._100dp));
                    title2.setText(jobCode2.positionTitle);
                    tile2.setOnClickListener(new FNOnClickListener() {
                        @Override
                        public void execute(View v) {

                            clockIn(jobCode2);
                        }
                    });
                }
            }else if (jobCodeSize == 1){

                findViewById(R.id.onClockIcon).setVisibility(View.GONE);
                findViewById(R.id.iconDown).setVisibility(View.GONE);

                FNTextView clockInBtnTxt = findViewById(R.id.clockInBtn);
                clockInView.setBackground(FNUIUtil.getDrawable(R.drawable.submit_button));
                clockInBtnTxt.setText(R.string.clock_In);
                clockInBtnTxt.setTextColor(FNUIUtil.getColor(android.R.color.white));

                clockInView.setOnClickListener(new FNOnClickListener() {
                    @Override
                    public void execute(View v) {

                        clockIn(jobCodeList.get(0));
                    }
                });
            }
        }

        // The height is screenHeightDp minus the 80dp dimension minus the hours layout's current
        // height. That value is then passed through getDipFromPixel to size the clock-in layout.
        final int topPadding = getResources().getConfiguration().screenHeightDp - getDimensionInt(R.dimen._80dp) - clockInHoursLayout.getHeight();

        clockInlayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, FNUtil.getDipFromPixel(getContext(), topPadding)));
    }

    /**
     * Returns true only when both the data and a current punch exist, tips are enabled for the
     * employee, and the punch's job code primary key matches a position marked tipped.
     */
    private boolean isTippedEnable() {

        if(bneMyClock != null && currentPunchDetail != null) {

            if(!bneMyClock.enableTipsForEmp()) return false;

            for (EOEmpPosition eoEmpPosition : bneMyClock.eoEmpMain().eoEmpPositionArray) {

                if(currentPunchDetail.jobCodePk == eoEmpPosition.primaryKey && eoEmpPosition.isTipped) return true;
            }
        }

        return false;
    }

    @Override
    public void onHttpSuccess(IHTTPReq request, FNHttpResponse result) {

        if ("myClockData".equals(request.actionId())) {

            super.onHttpSuccess(request, result);
            bneMyClock = result.resultObject();
            if(bneMyClock != null) {

                bneMyClock.init();
                currentPunchDetail = bneMyClock.currentPunchDetail;
            }

            counter = FNTimeUtil.currentTime().getSecondOfMinute();
            loadData();
            setAccessibility();

            if (!isEmpty(mapFragment)){

                mapFragment.clearSiteLocation();
                mapFragment.setSiteLocation();
            }


            if(showClockInDialog && bneMyClock != null && bneMyClock.showNotesOnPunchIn && (isNonEmptyStr(bneMyClock.shiftNote) || bneMyClock.dayNotesArray.getMangerNotes() != null)){

                new ClockInDialog(ersApplication().getActivity(), bneMyClock){

                    @Override
                    public void onConfirm() {

                        showClockInDialog = false;
                    }
                }.show();
            }
        }
    }

    @Override
    public void setLocationOnView(double lattitude, double longitude) {

    }

    @Override
    public void setPointingLocation(String pointLocation) {

    }

    @Override
    public boolean showSiteName() {

        // Always true, so the map fragment is asked to show the site name.
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        int action = event.getAction();
        if(v.getId() == R.id.mHelperView){

            switch (action) {

                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:

                    scrollView.requestDisallowInterceptTouchEvent(true);
                    return false;

                case MotionEvent.ACTION_UP:

                    scrollView.requestDisallowInterceptTouchEvent(false);
                    return true;

                default:

                    break;
            }

            return true;
        }

        else {

            return !isEmpty(mapFragment) && !isEmpty(mapFragment.googleMap);
        }
    }
}
