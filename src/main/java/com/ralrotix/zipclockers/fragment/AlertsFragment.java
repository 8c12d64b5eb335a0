/*
 * Shows a list of employee clock alerts fetched from the server, with a missing-employee summary
 * card above the list, an on-clock/on-break footer and a filter page. getRequest picks the action
 * id from alertType(), which comes from setExtraParam and defaults to APPROACHING_ALERTS.
 * onHttpSuccess stores the returned BNEClockAlert, drops any active filter, rebuilds the adapter
 * through getAlertObjectsList and then redraws through dataToView and setAccessibility. createRow
 * binds each row. The filter page callback fills two filter lists, but these are only read the
 * next time getAlertObjectsList runs.
 */
package com.ralrotix.zipclockers.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.ralrotix.R;
import com.ralrotix.foundation.ui.base.ERSFragment;
import com.ralrotix.zipclockers.bean.BNEAlertObject;
import com.ralrotix.zipclockers.bean.BNEClockAlert;
import com.ralrotix.zipclockers.helper.ClockSummaryActionListener;
import com.ralrotix.zipclockers.helper.ViolationObj;
import com.ralrotix.zipclockers.util.ZCPunchStatus;
import com.android.foundation.FNApplicationHelper;
import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.ui.component.FNCardView;
import com.android.foundation.ui.component.FNFontViewField;
import com.android.foundation.ui.component.FNImageView;
import com.android.foundation.ui.component.FNTag;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.component.FNUserImage;
import com.android.foundation.ui.fragment.FNFragmentLoader;
import com.android.foundation.ui.fragment.FilterPageFragment;
import com.android.foundation.ui.model.FNMenuComp;
import com.android.foundation.ui.model.FNMenuItem;
import com.android.foundation.ui.model.FNUIEntity;
import com.android.foundation.ui.model.FNUIEntityHeader;
import com.android.foundation.util.FNFileUtil;
import com.android.foundation.util.FNFontUtil;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNTimeUtil;
import com.android.foundation.util.FNUIUtil;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;

public class AlertsFragment extends  ERSFragment
{
    /**
     * Alert type taken from setExtraParam; while null, alertType() treats it as APPROACHING_ALERTS
     * for the request, the empty text and the footer highlight.
     */
    private ZCPunchStatus extraParam;
    /**
     * Latest server result, null until the first successful load; loadView, dataToView and the
     * filter click all check it before using it.
     */
    private BNEClockAlert   bneClockAlert;
    private FNTextView scheduleBtn, clockBtn;
    private boolean isScheduleDashboard;
    private FNCardView toggleContainer;
    /**
     * Checked break types from the filter page, one list per category; a null or empty list means
     * that category does not filter. Both are cleared on every successful load.
     */
    private ArrayList<FNUIEntity> approachingFilterList,violatedFilterList;
    private FloatingActionButton filterIcon;
    /**
     * Cached filter categories, built once by getFilterCategoryList and reused so the checked
     * state survives between openings of the filter page; cleared on reload so the next opening
     * rebuilds them from the new clock settings.
     */
    private ArrayList<FilterPageFragment.FilterCategory> list;
    /**
     * Recreated on every getAlertObjectsList call; holds the filtered rows when a filter is
     * active.
     */
    ArrayList<BNEAlertObject> filteredArray;
    /**
     * Default pixel size of the alert status text, read from the first row bound. It is reapplied
     * on every bind so a reused row does not keep the _13dp size set for a long open break.
     */
    private float alertStatusTextSize;
    /**
     * True when the appNameID string resource equals "ZSA"; evaluated once when the fragment
     * instance is created.
     */
    boolean isScheduleApp = FNStringUtil.getStringForID(R.string.appNameID).equals("ZSA");

    @Override
    protected int fragmentLayout()
    {
        return R.layout.alert_list;
    }

    @Override
    protected void loadView()
    {
        toggleContainer=findViewById(R.id.toggle_container);
        scheduleBtn=findViewById(R.id.schedule);
        clockBtn=findViewById(R.id.clock);
        filterIcon=findViewById(R.id.alertFilterIcon);
        // When no result has been loaded yet, the list starts with no items; onHttpSuccess later
        // sets the real adapter.
        loadAltaListView(R.layout.alert_row,(bneClockAlert != null)?getAlertObjectsList():null);
        // Each run of the background task calls doBackgroundTask, which refreshes the rows so
        // open-break durations are recomputed.
        initBackgroundTask();
    }

    @Override
    protected void getArgs()
    {
        isScheduleDashboard=getArgsBoolean("isScheduleDashboard", false);
    }

    @Override
    protected void setClickListeners() {
        scheduleBtn.setOnClickListener(this);
        clockBtn.setOnClickListener(this);
        filterIcon.setOnClickListener(this);
    }

    @Override
    protected void setAccessibility() {
        // && binds tighter than ||, so the toggle shows either on the schedule dashboard or,
        // outside the schedule app, when the user has schedule enabled in the clock.
        boolean schedule = !isScheduleApp && ersApplication().getCurrentUser().enableScheduleInAltaClock || isScheduleDashboard;
        toggleContainer.setVisibility(schedule ? VISIBLE:GONE);
        // The icon turns green as soon as either category holds a filter and stays grey when both
        // are null or empty.
        filterIcon.setImageResource(isEmpty(violatedFilterList) && isEmpty(approachingFilterList)?R.drawable.filter_grey:R.drawable.filter_green);
    }

    @Override
    protected void dataToView()
    {
        // The highlighted button is the one whose tap does nothing in execute. In the schedule app
        // that is the clock button. Otherwise it is the schedule view, relabelled MY_CLOCK, and
        // the clock view is relabelled MENU_SCHEDULE and leads to the schedule dashboard.
        if(isScheduleApp){
            clockBtn.setBackground(getResources().getDrawable(R.drawable.button_blue));
            clockBtn.setTextColor(getResources().getColor(android.R.color.white));
        }else{
            scheduleBtn.setText(FNStringUtil.getStringForID(R.string.MY_CLOCK));
            scheduleBtn.setBackground(getResources().getDrawable(R.drawable.button_blue));
            scheduleBtn.setTextColor(getResources().getColor(android.R.color.white));
            clockBtn.setText(FNStringUtil.getStringForID(R.string.MENU_SCHEDULE));
        }
        // Button styling needs no data, but the missing-employee card and footer read
        // bneClockAlert, so they wait for a loaded result.
        if(bneClockAlert == null) return;
        fillMissingEmpView();
        addFooter();
    }

    @Override
    public int getListViewResId() {
        return R.id.alertList;
    }

    @Override
    public <T> void loadAltaListView(int rowResourceId, ArrayList<T> listItems)
    {
        super.loadAltaListView(rowResourceId, listItems,true, false);
        // Rows are separated only by their own card spacing, with a transparent divider of height
        // 0.
        setListViewDivider(android.R.color.transparent,0);
    }

    @Override
    public String emptyPageText()
    {
        return noRecordString();
    }

    @Override
    public FNHttpRequest getRequest()
    {
        // onHttpSuccess only handles the three action ids that actionId() can return.
        FNHttpRequest httpRequest = ersApplication().initRequest(actionId(),new FNView("PAGE_LOAD","PAGE_LOAD"));
        httpRequest.addToObjectHash("isClockRequest",ersApplication().isClockRequest());
        httpRequest.setResultEntityType(BNEClockAlert.class);
        return httpRequest;
    }

    /**
     * APPROACHING_ALERTS and CLOCK_IN_ALERTS both fall to the default and load "clockInSosAlerts";
     * only ALL_EMP_ALERTS and ON_BREAK_ALERTS use their own endpoints.
     */
    private String actionId() {
        switch (alertType()){
            case ALL_EMP_ALERTS: return "allEmployeeAlerts";
            case ON_BREAK_ALERTS:return "empOnBreakAlerts";
            default:                            return "clockInSosAlerts";
        }
    }

    private ZCPunchStatus alertType() {
        return extraParam == null?ZCPunchStatus.APPROACHING_ALERTS:extraParam;
    }

    /**
     * APPROACHING_ALERTS, including the null-extraParam case, falls to the default current-day
     * text.
     */
    private String noRecordString()
    {
        switch (alertType())
        {
            case ON_BREAK_ALERTS:return FNStringUtil.getStringForID(R.string.noEmpOnBreak);
            case ALL_EMP_ALERTS:return FNStringUtil.getStringForID(R.string.noEmployee);
            case CLOCK_IN_ALERTS:return FNStringUtil.getStringForID(R.string.noEmpClockOn);
            default: return FNStringUtil.getStringForID(R.string.noCurrDayAlrt);
        }
    }


    @Override
    public void doBackgroundTask()
    {
        // Refreshes the adapter so createRow runs again for visible rows and recomputes breakMnts
        // for open breaks.
        notifyListItemDateSetChanged();
    }

    @Override
    public void createHeader(View headerView, Object headerData)
    {
    }

    /**
     * Rows are reused, so every optional view is first reset to GONE and then switched on by case.
     * An open break takes priority over violations; a row with neither hides the status layout.
     * Example: five violations give two tags from indexes 0 and 1 plus a red "+3" (5 - 2).
     */
    @Override
    public void createRow(View ll, Object item)
    {
        BNEAlertObject obj          =   (BNEAlertObject) item;
        // execute reads the BNEAlertObject back from this tag when the row is tapped.
        ll.setTag(obj);
        FNUserImage profileImage    =   ll.findViewById(R.id.imageView);
        FNTextView txtView          =   ll.findViewById(R.id.empNameView);
        profileImage.setURL(obj.objUrl,obj.title);
        FNImageView alertViaMobile  =   ll.findViewById(R.id.alertViaMoblileImage);
        txtView.setText(obj.title);
        txtView.setTypeFace(FNFontUtil.FontType.FONT_SEMIBOLD);
        FNTextView clockedInTime    =   ll.findViewById(R.id.clockedInTime);
        // getStartTime() is a number of minutes, turned into a time string by getTimeStrFromMnts;
        // rows without it hide the line.
        clockedInTime.setVisibility(obj.getStartTime() != null ?VISIBLE:GONE);
        if (obj.getStartTime() != null)
            clockedInTime.setText(FNStringUtil.getStringForID(R.string.clockedInTime,FNTimeUtil.getTimeStrFromMnts(obj.getStartTime().intValue())));
        FNImageView minorImg        =  ll.findViewById(R.id.minorEmpImage);
        if(obj.isMinor || obj.isYouth){
            minorImg.setVisibility(VISIBLE);
            // When the object is minor or youth, showYouthIcon() picks which of the two icons is
            // drawn.
            minorImg.setImageDrawable(FNUIUtil.getDrawable(obj.showYouthIcon()?R.drawable.youth:R.drawable.minor));

        }else{
            minorImg.setVisibility(GONE);
        }
        View sharedIcon =  ll.findViewById(R.id.sharedEmpImage);
        sharedIcon.setVisibility(obj.isShared?VISIBLE:GONE);
        FNTag tagOne      = ll.findViewById(R.id.alertView1);
        FNTag tagTwo      = ll.findViewById(R.id.alertView2);
        FNTextView count    = ll.findViewById(R.id.alertView3);
        tagOne.setVisibility(GONE);
        tagTwo.setVisibility(GONE);
        count.setVisibility(GONE);
        FNImageView alertIcon =  ll.findViewById(R.id.alertIcon);
        alertIcon.setVisibility(GONE);
        alertViaMobile.setVisibility(obj.isClockInViaMob?VISIBLE:GONE);
        LinearLayout layout = ll.findViewById(R.id.alertStatusLayout);
        FNTextView alertStatus = ll.findViewById(R.id.alertStatus);
        // Captured only while still 0, so it is read from an unmodified first row; later binds
        // reset to it.
        if (alertStatusTextSize == 0) alertStatusTextSize = alertStatus.getTextSize();
        alertStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, alertStatusTextSize);
        // Stops the blinking started for an earlier open-break row that used this reused view.
        alertStatus.clearAnimation();
        FNFontViewField frameView = ll.findViewById(R.id.alertStatusFrame);
        int violationAlertCount = obj.alertsCount();
        // Open break: the status shows the break duration in cyan with an animation, the violation
        // frame is hidden and the icon shows meal or rest break.
        if (obj.openBreak != null) {
            int cyan = FNUIUtil.getColor(getContext(), R.color.cyan);
            alertStatus.setText(FNTimeUtil.getDurationString(obj.openBreak.breakMnts(true)));
            // At 1000 minutes or more the duration string is longer, so the text switches to the
            // _13dp dimension; the reset above undoes this for the next bind.
            if(obj.openBreak.breakMnts(true)>=1000){
                alertStatus.setTextDimen(R.dimen._13dp);
            }
            alertStatus.setTextColor(cyan);
            frameView.setVisibility(GONE);
            FNUIUtil.startAnimation(alertStatus);
            layout.setVisibility(VISIBLE);
            tagOne.setVisibility(GONE);
            alertIcon.setVisibility(VISIBLE);
            alertIcon.setImageDrawable(FNUIUtil.getDrawable(obj.openBreak.isMealBreak()?R.drawable.suggest_break:R.drawable.rest_break));
        } else if (violationAlertCount > 0) {
            frameView.setVisibility(VISIBLE);
            ViolationObj violation = obj.violationObjectForIndex(0);
            tagOne.setMessage(obj.violTypeString(violation.violationType));
            tagOne.changeColor(obj.violTypeViewBgColor(violation.violationType));
            obj.setCounter(alertStatus,violation.violationType);
            obj.setStatusFrameView(getActivity(), frameView, violation.violationType);
            tagOne.setVisibility(VISIBLE);
            alertIcon.setVisibility(GONE);
            layout.setVisibility(VISIBLE);
            if (violationAlertCount > 1) {
                ViolationObj violation1 = obj.violationObjectForIndex(1);
                tagTwo.setVisibility(VISIBLE);
                tagTwo.setMessage(obj.violTypeString(violation1.violationType));
                tagTwo.changeColor(obj.violTypeViewBgColor(violation1.violationType));
                if (violationAlertCount > 2) {
                    count.setVisibility(VISIBLE);
                    count.setText(FNStringUtil.getStringForID(R.string.plus_icon_string, violationAlertCount - 2));
                    count.setTextColor(FNUIUtil.getColor(getContext(), R.color.red_color));
                } else
                    count.setVisibility(GONE);
            } else {
                tagTwo.setVisibility(GONE);
                count.setVisibility(GONE);
            }
        } else {
            tagOne.setVisibility(GONE);
            layout.setVisibility(GONE);
        }
        // INVISIBLE keeps the mark's space so row content does not shift between suggested and
        // unsuggested rows.
        if (obj.isPunchOutSuggested || obj.isBrkOutSuggested)
            ll.findViewById(R.id.suggestionMark).setVisibility(VISIBLE);
        else
            ll.findViewById(R.id.suggestionMark).setVisibility(INVISIBLE);
        // execute matches taps on R.id.alertRowLayout and opens AlertDetailFragment with the
        // tagged object.
        ll.setOnClickListener(this);
    }


    /**
     * Styles the fixed empRow card in the fragment layout, not a list row, as the missing-employee
     * summary. The card is always recoloured and its icon shown; the name tags appear only when
     * missingEmpPunches is non-empty. Example: four missing employees show the first two titles as
     * tags and a grey "+2".
     */
    private void fillMissingEmpView()
    {
        FNCardView rowContainer = findViewById(R.id.empRow);
        rowContainer.setCardBackgroundColor(FNUIUtil.getColor(R.color.lighter_red));
        findViewById(R.id.rowContainerView).setBackgroundColor(FNUIUtil.getColor(R.color.red_color));
        FNTextView nameTxtView  = findViewById(R.id.empNameView);
        nameTxtView.setText(R.string.missingEmp);
        nameTxtView.setTypeface(null, Typeface.BOLD);
        nameTxtView.setTextColor(FNUIUtil.getColor(getContext(), R.color.blue2));
        findViewById(R.id.userImageViewLayout).setVisibility(GONE);     //hide user image layout
        FNTag tagOne  = findViewById(R.id.alertView1);
        FNTag tagTwo  = findViewById(R.id.alertView2);
        FNTextView viewThree  = findViewById(R.id.alertView3);
        LinearLayout layout = findViewById(R.id.missingEmpLayout);
        FNImageView imageView  = findViewById(R.id.mising_employee_icon);
        imageView.setVisibility(VISIBLE);
        if(bneClockAlert.missingEmpPunches.size() > 0)
        {
            layout.setVisibility(VISIBLE);
            tagOne.setVisibility(VISIBLE);
            tagOne.setMessage(bneClockAlert.missingEmpPunches.get(0).eoEmpMain_title);
            tagOne.changeColor(R.color.dark_gray);

            if(bneClockAlert.missingEmpPunches.size() > 1) {
                tagTwo.setVisibility(VISIBLE);
                tagTwo.setMessage(bneClockAlert.missingEmpPunches.get(1).eoEmpMain_title);
                tagTwo.changeColor(R.color.dark_gray);
            }
            else tagTwo.setVisibility(GONE);
            if(bneClockAlert.missingEmpPunches.size() > 2) {
                viewThree.setVisibility(VISIBLE);
                viewThree.setText(FNStringUtil.getStringForID(R.string.plus_icon_string,(bneClockAlert.missingEmpPunches.size() - 2)));
                viewThree.setTextColor(FNUIUtil.getColor(getContext(), R.color.dark_gray));
            }else viewThree.setVisibility(GONE);
            // Only a non-empty summary becomes clickable; execute then opens MissingEmpFragment
            // with the full list.
            layout.setOnClickListener(this);
        }else layout.setVisibility(GONE);
    }

    /**
     * Fills the summary footer with on-clock and on-break counts and the labor figure. It
     * highlights the card for the current alert type: CLOCK_IN_ALERTS highlights on-clock and
     * ON_BREAK_ALERTS highlights on-break, each with a gray card and white text. Any other type
     * leaves both cards in the theme colour.
     */
    private void addFooter()
    {
        findViewById(R.id.clockSummaryLayout).setVisibility(VISIBLE);
        FNTextView onClockCount             = findViewById(R.id.onClockCount);
        FNTextView onBreakCount             = findViewById(R.id.onBreakCount);
        FNTextView lbrPER                   = findViewById(R.id.lbrPercent);
        FNTextView lbrPERString             = findViewById(R.id.lbrPercentString);
        FNTextView onClockString            = findViewById(R.id.onClockString);
        FNTextView onBreakString            = findViewById(R.id.OnBreakString);
        FNImageView onClockIcon             = findViewById(R.id.onClockIcon);
        FNImageView onBreakIcon             = findViewById(R.id.onBreakIcon);
        FNCardView  onClockLayout           = findViewById(R.id.onClockLayout);
        FNCardView  onBreakLayout           = findViewById(R.id.onBreakLayout);

        onClockCount.setText(String.valueOf(bneClockAlert.getClockedInEmpCountDisplay()));
        onBreakCount.setText(String.valueOf(bneClockAlert.empOnBreakCount));
        lbrPER.setText(bneClockAlert.actLaborAlert());
        // The label follows the user's APSH setting; the value itself comes from actLaborAlert().
        lbrPERString.setText(currentUser().enableAPSHFunctionality?"APSH":"Labor");
        // One listener instance serves both cards.
        ClockSummaryActionListener listener = new ClockSummaryActionListener(this);
        findViewById(R.id.onClockLayout).setOnClickListener(listener);
        findViewById(R.id.onBreakLayout).setOnClickListener(listener);
        final int WHITE = FNUIUtil.getColor(android.R.color.white);
        final int THEME_COLOR = FNUIUtil.getColor(R.color.appTheamColor);
        boolean isClockInTabSelected = alertType() == ZCPunchStatus.CLOCK_IN_ALERTS;
        boolean isClockOutTabSelected = alertType() == ZCPunchStatus.ON_BREAK_ALERTS;
        onClockCount.setTextColor(isClockInTabSelected?WHITE:THEME_COLOR);
        onClockString.setTextColor(isClockInTabSelected?WHITE:THEME_COLOR);
        onClockIcon.setImageDrawable(FNUIUtil.getDrawable(isClockInTabSelected?R.drawable.clockicon:R.drawable.suggest_clock_out));
        onClockLayout.setCardBackgroundColor(FNUIUtil.getColor(isClockInTabSelected?R.color.gray:R.color.header_gray));
        onBreakCount.setTextColor(isClockOutTabSelected ?WHITE:THEME_COLOR);
        onBreakString.setTextColor(isClockOutTabSelected?WHITE:THEME_COLOR);
        onBreakIcon.setImageDrawable(FNUIUtil.getDrawable(isClockOutTabSelected?R.drawable.breakicon:R.drawable.suggest_break));
        onBreakLayout.setCardBackgroundColor(FNUIUtil.getColor(isClockOutTabSelected?R.color.gray:R.color.header_gray));
    }

    @Override
    public boolean showSiteName()
    {
        return true;
    }

    /**
     * Routes taps by view id. Each target opens a new fragment through the host activity with a
     * Bundle whose "headerTxt" sets the title.
     */
    @Override
    public void execute(View v)
    {
        Bundle args = new Bundle();
        int viewId = v.getId();
        if (viewId == R.id.missingEmpLayout)
        {
            args.putString("headerTxt", FNStringUtil.getStringForID(R.string.missingEmp));
            args.putParcelableArrayList("missingEmpPunches",bneClockAlert.missingEmpPunches);
            getHostActivity().updateFragment(new MissingEmpFragment(), args);
        }
        else if (viewId == R.id.alertRowLayout)
        {

            args.putString("headerTxt", FNStringUtil.getStringForID(R.string.alert));
            args.putParcelable("alertObject",(BNEAlertObject)v.getTag());
            getHostActivity().updateFragment(new AlertDetailFragment(), args);
        }
       else if(viewId == R.id.schedule)
        {
            // Only the button that is not highlighted in dataToView navigates; tapping the
            // highlighted one does nothing.
            if(isScheduleApp)
                getHostActivity().redirectToHomeMenu();
        }
        else if(viewId == R.id.clock)
        {
            if(!isScheduleApp)
                redirectToScheduleDashboard();
        }
        else if(viewId == R.id.alertFilterIcon && bneClockAlert != null){
            openFilterFragment();
        }
    }

    @Override
    public boolean onBackPressed()
    {
        // Sends the whole task to the background; the false return is passed back to the base
        // class's back handling.
        moveTaskToBack();
        return false;
    }

    @Override
    public void setExtraParam(Object object)
    {
        // Only String ids are accepted and converted with ZCPunchStatus.fromID; any other object
        // leaves the previous type in place.
        if (object instanceof String)
            extraParam   = ZCPunchStatus.fromID(object.toString());
    }

    @Override
    public void onHttpSuccess(IHTTPReq request, FNHttpResponse result) {
        switch (request.actionId()){
            case "clockInSosAlerts":
            case "allEmployeeAlerts":
            case "empOnBreakAlerts":
                // The base class sees the response first; the result is then cast to
                // BNEClockAlert, the entity type set in getRequest.
                super.onHttpSuccess(request, result);
                bneClockAlert = (BNEClockAlert)result.resultObject();
                if (bneClockAlert != null)
                {
                    // init receives the type this request was made for. extraParam is kept, so the
                    // footer drawn by dataToView and the next request use the same type.
                    bneClockAlert.init(alertType());
                    // A fresh result drops any filter and the cached categories, so the full list
                    // is shown and the next filter opening rebuilds its categories from the new
                    // settings.
                    if(isNonEmpty(approachingFilterList) || isNonEmpty(violatedFilterList)){
                        approachingFilterList.clear();
                        violatedFilterList.clear();
                        list.clear();
                    }
                    // After the filters are cleared this takes the unfiltered path;
                    // setAccessibility then shows the grey filter icon.
                    setListViewAdapter(R.layout.alert_row,getAlertObjectsList());
                    dataToView();
                    setAccessibility();
                }
                break;
        }
    }

    /**
     * Loads the schedule dashboard menu from the schedule_dashboard.json asset and keeps only the
     * components not hidden for this user. Each kept component gets a reference to the same
     * Bundle, so keys added to it after this call are in that same object.
     */
    private FNMenuItem menuOption(Bundle menuArgs)
    {
        FNMenuItem  menuItem        = FNFileUtil.assetFileToObject("schedule_dashboard.json",com.android.foundation.ui.model.FNMenuItem.class);
        menuItem.activeComponentArray = new ArrayList<>();
        for(FNMenuComp menuComp : menuItem.componentArray)
        {
            if(!isHidden(menuComp.hideUserKey))
            {
                menuComp.bundle = menuArgs;
                menuItem.activeComponentArray.add(menuComp);
            }
        }
        return menuItem;
    }

    private void redirectToScheduleDashboard()
    {
        // The Bundle is created before menuOption so the components share it with the arguments
        // sent to FNFragmentLoader.
        Bundle args = new Bundle();
        FNMenuItem menuItem =  menuOption(args);
        args.putString("headerTxt",FNStringUtil.getStringForID(R.string.MENU_CLOCK));
        args.putParcelable("picker_menu", menuItem);
        args.putBoolean("isClockDashboard", true);
        getHostActivity().updateFragment(new FNFragmentLoader(), args,false,false);
    }

    /**
     * A blank key never hides a component; otherwise the application's boolean value for that key
     * decides.
     */
    public boolean isHidden(String hideUserKey) {
        return isNonEmptyStr(hideUserKey) && FNApplicationHelper.application().boolValueForKey(hideUserKey);
    }

    /**
     * Opens the multi-select filter page with two categories, "Approaching" and "Violated".
     * onFinished reads index 0 and index 1 in the order getFilterCategoryList built them. It keeps
     * the checked break types of each category, but a checked "All" header empties that list and
     * ends the loop. Example: "All" unchecked with Rest and Meal checked gives [Rest, Meal].
     */
    private void openFilterFragment() {
        FilterPageFragment filterPageFragment = new FilterPageFragment();
        filterPageFragment.setFinishedListener(new FilterPageFragment.FilterListener() {
            @Override
            public void onFinished(ArrayList<FilterPageFragment.FilterCategory> updatedObject) {
                approachingFilterList = new ArrayList<>();
                for(FNUIEntity fnuiEntity : updatedObject.get(0).items){
                    if(!fnuiEntity.isChecked()) continue;
                    if(fnuiEntity instanceof FNUIEntityHeader) {
                        approachingFilterList.clear();
                        break;
                    }
                    approachingFilterList.add(fnuiEntity);
                }

                violatedFilterList = new ArrayList<>();
                for(FNUIEntity fnuiEntity : updatedObject.get(1).items){
                    if(!fnuiEntity.isChecked()) continue;
                    if(fnuiEntity instanceof FNUIEntityHeader) {
                        violatedFilterList.clear();
                        break;
                    }
                    violatedFilterList.add(fnuiEntity);
                }
            }

            @Override
            public void onItemChanged(ArrayList<FilterPageFragment.FilterCategory> updatedObject, int categoryPos) {

            }
        });
        Bundle bundle = new Bundle();
        bundle.putString("headerTxt","Filters");
        bundle.putBoolean("isSingleSelection", false);
        bundle.putBoolean("isSearchEnable", true);
        // Passes the cached category list, so a second opening shows the choices made before.
        bundle.putParcelableArrayList("filterDataList",getFilterCategoryList());
        filterPageFragment.setArguments(bundle);
        getHostActivity().updateFragment(filterPageFragment,bundle);
    }

    /**
     * Each category starts with an "All" header, checked by default, followed by one checked entry
     * per enabled break type. breakTypeList is called once per category, so the two categories
     * never share item objects.
     */
    private ArrayList<FilterPageFragment.FilterCategory> getFilterCategoryList() {
        if(!isEmpty(list)) return list;
        list  = new ArrayList<>();
        FilterPageFragment.FilterCategory appro_filterCategory
                = new FilterPageFragment.FilterCategory();
        appro_filterCategory.categoryName = "Approaching";
        FNUIEntityHeader item_appr = new FNUIEntityHeader();
        item_appr.setTitle("All");
        item_appr.setParentPK(2L);
        item_appr.setChecked(true);
        appro_filterCategory.items.add(item_appr);
        appro_filterCategory.items.addAll(breakTypeList());
        list.add(appro_filterCategory);

        FilterPageFragment.FilterCategory violated_filterCategory = new FilterPageFragment.FilterCategory();
        violated_filterCategory.categoryName = "Violated";
        FNUIEntityHeader item_vio = new FNUIEntityHeader();
        item_vio.setTitle("All");
        item_vio.setParentPK(2L);
        item_vio.setChecked(true);
        violated_filterCategory.items.add(item_vio);
        violated_filterCategory.items.addAll(breakTypeList());
        list.add(violated_filterCategory);

        return list;
    }

    /**
     * With no filter in either category, every entry of alertViolList is returned. Otherwise each
     * object in alertObjectList is kept when any of its violations matches either filter, added
     * once and in its original order. Example: with approaching = [Meal] and violated empty, an
     * object whose meal violation has status APPROACHING_THRESHOLD is kept.
     */
    private ArrayList<BNEAlertObject> getAlertObjectsList() {
        ArrayList<BNEAlertObject> adapterList = new ArrayList<>();
        filteredArray = new ArrayList<>();
        if(bneClockAlert != null && isEmpty(approachingFilterList) && isEmpty(violatedFilterList)){
            adapterList.addAll(bneClockAlert.alertViolList);
            return adapterList;
        }

        for(BNEAlertObject bneAlertObject : bneClockAlert.alertObjectList){
            for(ViolationObj fnuiEntity : bneAlertObject.alertViolList){
                if(isApprochingBreak(approachingFilterList,fnuiEntity.getFNUIEntity(),fnuiEntity)
                || isVoilatedBreak(violatedFilterList,fnuiEntity.getFNUIEntity(),fnuiEntity)){
                    // An object can match on several violations; the contains check keeps it from
                    // being listed twice.
                    if (filteredArray.contains(bneAlertObject)) continue;
                    else filteredArray.add(bneAlertObject);

                }
            }
        }
        return filteredArray;
    }
    
    /**
     * A violation matches when its detail1 id, turned into a label by getBreakType, equals a
     * filter entry's label, ignoring case. Its status must also be APPROACHING_THRESHOLD,
     * VIOLATED_RULE_ORANGE or ENTERED_DANGEROUS_PERIOD, compared case-insensitively with each
     * constant's toString.
     */
    private boolean isApprochingBreak(ArrayList<FNUIEntity> approchingFilterList , FNUIEntity uiEntity, ViolationObj violationObj) {

        if(!isEmpty(approchingFilterList)){
            for(FNUIEntity fnuiEntity :approchingFilterList){
                if(fnuiEntity.getDetail1().equalsIgnoreCase(getBreakType(uiEntity.getDetail1()))){
                    if(violationObj.violationStatus.equalsIgnoreCase(ZCPunchStatus.APPROACHING_THRESHOLD.toString())|| violationObj.violationStatus.equalsIgnoreCase(ZCPunchStatus.VIOLATED_RULE_ORANGE.toString()) || violationObj.violationStatus.equalsIgnoreCase(ZCPunchStatus.ENTERED_DANGEROUS_PERIOD.toString())){
                        return true;
                    }
                }
            }
        }
        return false;
    }
    /**
     * Same label matching as isApprochingBreak, but only statuses VIOLATED_RULE and VIOL_SCHEDULE
     * count as violated.
     */
    private boolean isVoilatedBreak(ArrayList<FNUIEntity> violatedFilterList , FNUIEntity uiEntity, ViolationObj violationObj) {

        if(!isEmpty(violatedFilterList)){
            for(FNUIEntity fnuiEntity :violatedFilterList){
                if(fnuiEntity.getDetail1().equalsIgnoreCase(getBreakType(uiEntity.getDetail1()))){
                    if(violationObj.violationStatus.equalsIgnoreCase(ZCPunchStatus.VIOLATED_RULE.toString())|| violationObj.violationStatus.equalsIgnoreCase(ZCPunchStatus.VIOL_SCHEDULE.toString())){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Builds one checked entry per break type enabled in clockSettings, always in the same order:
     * rest, meal, OT/DT, minor, EOS, SOS, projected OT. The label in detail1 is the value the
     * filter checks compare against getBreakType.
     */
    public ArrayList<FNUIEntity> breakTypeList(){

        ArrayList<FNUIEntity> fnuiEntityArrayList = new ArrayList<>();

        if(bneClockAlert.clockSettings.enableRestBreakOnDashBoard){
            FNUIEntity entity = new FNUIEntity();
            entity.setDetail1(FNStringUtil.getStringForID(R.string.restBreak));
            entity.setChecked(true);
            fnuiEntityArrayList.add(entity);
        }
        if(bneClockAlert.clockSettings.enableMealBreak){
            FNUIEntity entity = new FNUIEntity();
            entity.setDetail1(FNStringUtil.getStringForID(R.string.mealBreak));
            entity.setChecked(true);
            fnuiEntityArrayList.add(entity);

        }
        if(bneClockAlert.clockSettings.showOtOnDashboard){
            FNUIEntity entity = new FNUIEntity();
            entity.setDetail1(FNStringUtil.getStringForID(R.string.Ot_Dt));
            entity.setChecked(true);
            fnuiEntityArrayList.add(entity);
        }
        if(bneClockAlert.clockSettings.showMinorOnDashboard) {
            FNUIEntity entity = new FNUIEntity();
            entity.setDetail1(FNStringUtil.getStringForID(R.string.minor));
            entity.setChecked(true);
            fnuiEntityArrayList.add(entity);
        }
        if(bneClockAlert.clockSettings.showEosOnDashboard) {
            FNUIEntity entity = new FNUIEntity();
            entity.setDetail1(FNStringUtil.getStringForID(R.string.eos));
            entity.setChecked(true);
            fnuiEntityArrayList.add(entity);
        }
        if(bneClockAlert.clockSettings.showSOSOnDashboard) {
            FNUIEntity entity = new FNUIEntity();
            entity.setDetail1(FNStringUtil.getStringForID(R.string.SOS));
            entity.setChecked(true);
            fnuiEntityArrayList.add(entity);
        }
        if(bneClockAlert.clockSettings.showProjOtOnDashboard) {
            FNUIEntity entity = new FNUIEntity();
            entity.setDetail1(FNStringUtil.getStringForID(R.string.projectedOT));
            entity.setChecked(true);
            fnuiEntityArrayList.add(entity);
        }
        return fnuiEntityArrayList;
    }

    /**
     * Maps a break id through ZCPunchStatus.fromID to the same string resources that breakTypeList
     * uses, so labels on both sides come from one source. Any other id returns the literal
     * four-letter string "null".
     */
    public String getBreakType(String breakId){
        switch (ZCPunchStatus.fromID(breakId)){
            case RESTBREAK:return FNStringUtil.getStringForID(R.string.restBreak);
            case MEALBREAK:return FNStringUtil.getStringForID(R.string.mealBreak);
            case OVERTIME: return FNStringUtil.getStringForID(R.string.Ot_Dt);
            case MINOR:    return FNStringUtil.getStringForID(R.string.minor);
            case EOS:return FNStringUtil.getStringForID(R.string.eos);
            case SOS:return FNStringUtil.getStringForID(R.string.SOS);
            case PROJOT: return FNStringUtil.getStringForID(R.string.projectedOT);
        }
        return "null";
    }

}
