/*
 * Shows the shift-management dashboard: four count tiles, for suggested breaks, suggested
 * clock-outs, missing employees and employees to call, and a footer with on-clock and on-break
 * counts and a labor or APSH figure. getRequest asks for "shiftMgmtData", and onHttpSuccess stores
 * the BNEShiftMgmt result and redraws through dataToView. loadView has to find the tile and footer
 * views before setClickListeners and dataToView use them. dataToView stores each tile's count in
 * its tag, and execute reads that tag to either show a "no result" toast or open the matching list
 * fragment with that list.
 */
package com.ralrotix.zipclockers.fragment;

import android.os.Bundle;
import android.view.View;

import com.ralrotix.R;
import com.ralrotix.foundation.ui.base.ERSFragment;
import com.ralrotix.zipclockers.bean.BNEShiftMgmt;
import com.ralrotix.zipclockers.helper.ClockSummaryActionListener;
import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.component.FNTileView;
import com.android.foundation.util.FNObjectUtil;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNUIUtil;

public class ShiftMgmtFragment extends ERSFragment {

    /**
     * Assigned in hideOrShowComp, which loadView runs before setClickListeners registers them.
     */
    private FNTileView suggestBrkTile, suggestClockOutTile, missingEmployeeTile, callEmployeeTile;
    /**
     * Null until a non-empty response arrives, and set back to null on an empty one; every read in
     * dataToView and getCount checks for null first.
     */
    private BNEShiftMgmt bneShiftMgmt;
    /**
     * Assigned in populateFooter and filled with text in dataToView.
     */
    private FNTextView onClockCount, onBreakCount, lbrPercent, lbrPercentString;

    @Override
    protected int fragmentLayout() {
        return R.layout.dashboard_main;
    }

    @Override
    protected int swipeRefreshLayoutID() {
        return R.id.swipeRefreshLayout;
    }

    @Override
    protected void loadView() {
        // The tiles have to be found in hideOrShowComp before loadTiles styles them, so these
        // calls must stay in this order.
        enablePullToRefresh();
        hideOrShowComp();
        loadTiles();
        populateFooter();
    }

    @Override
    protected void setAccessibility() {

    }

    @Override
    protected void setClickListeners() {
        suggestBrkTile.setOnClickListener(this);
        suggestClockOutTile.setOnClickListener(this);
        missingEmployeeTile.setOnClickListener(this);
        callEmployeeTile.setOnClickListener(this);
    }

    @Override
    protected void dataToView() {
        // Each count goes into both the badge and the view tag; execute reads the tag, so a tile
        // with zero items shows a toast instead of opening an empty list.
        suggestBrkTile.setCount(getCount(R.id.tile1));
        suggestBrkTile.setTag(getCount(R.id.tile1));

        suggestClockOutTile.setCount(getCount(R.id.tile2));
        suggestClockOutTile.setTag(getCount(R.id.tile2));

        callEmployeeTile.setCount(getCount(R.id.tile4));
        callEmployeeTile.setTag(getCount(R.id.tile4));

        missingEmployeeTile.setCount(getCount(R.id.tile3));
        missingEmployeeTile.setTag(getCount(R.id.tile3));

        int onClockCnt = this.bneShiftMgmt != null ? bneShiftMgmt.empOnClockCount : 0;

        int onBreakCnt = this.bneShiftMgmt != null ? bneShiftMgmt.empOnBreakCount : 0;

        onClockCount.setText(String.valueOf(onClockCnt));
        onBreakCount.setText(String.valueOf(onBreakCnt));

        // With no data, or a labor percent of zero or less, the text is "0". The suffix and label
        // depend on the user's APSH setting: with it off the footer reads "0 %" under "Labor", and
        // with it on it reads "0" under "APSH".
        String lbrPrcnt = this.bneShiftMgmt != null && this.bneShiftMgmt.actLaborPercent > 0 ? FNObjectUtil.to2Decimal(this.bneShiftMgmt.actLaborPercent, 1) : "0";
        lbrPercent.setText(lbrPrcnt + (currentUser().enableAPSHFunctionality ? "" : " %"));
        lbrPercentString.setText(currentUser().enableAPSHFunctionality ? "APSH" : "Labor");

    }

    /**
     * Maps a tile's view id to the size of its list in the current data. With no data, or an id
     * that is not one of the four tiles, it returns 0.
     */
    private int getCount(int tileID) {
        if (bneShiftMgmt == null) return 0;
        if (tileID == R.id.tile1) return bneShiftMgmt.brkOutSuggestionList.size();
        if (tileID == R.id.tile2) return bneShiftMgmt.punchOutSuggestionList.size();
        if (tileID == R.id.tile3) return bneShiftMgmt.missingEmpPunches.size();
        if (tileID == R.id.tile4) return bneShiftMgmt.callEmployeeList.size();
        return 0;
    }

    private void hideOrShowComp() {
        findViewById(R.id.header1).setVisibility(View.GONE);
        findViewById(R.id.header2).setVisibility(View.GONE);
        suggestBrkTile = (FNTileView) findViewById(R.id.tile1);
        suggestClockOutTile = (FNTileView) findViewById(R.id.tile2);
        missingEmployeeTile = (FNTileView) findViewById(R.id.tile3);
        callEmployeeTile = (FNTileView) findViewById(R.id.tile4);
        // The two suggestion tiles follow the user's settings, and their shared container is
        // hidden only when both are turned off.
        suggestBrkTile.setVisibility(currentUser().enableSuggestedBrk ? View.VISIBLE : View.GONE);
        suggestClockOutTile.setVisibility(currentUser().enableSuggestedClockOut ? View.VISIBLE : View.GONE);
        findViewById(R.id.needingActionContainer).setVisibility(currentUser().enableSuggestedClockOut || currentUser().enableSuggestedBrk ? View.VISIBLE : View.GONE);
        // The missing-employee tile is shown only when currentUser().isZipSchExist() is true.
        missingEmployeeTile.setVisibility(currentUser().isZipSchExist() ? View.VISIBLE : View.GONE);

        callEmployeeTile.setVisibility(View.VISIBLE);// always show
        findViewById(R.id.footer).setVisibility(View.VISIBLE);
    }

    private void loadTiles() {

        setTile(suggestBrkTile, R.string.suggesBreak, R.drawable.suggest_break, R.string.needBreak);
        setTile(suggestClockOutTile, R.string.suggesClkOut, R.drawable.suggest_clock_out, R.string.needClkOut);
        setTile(missingEmployeeTile, R.string.missingEmp, R.drawable.missing_emp, R.string.empNoShowup);
        setTile(callEmployeeTile, R.string.callEmp, R.drawable.call_employee, R.string.empToFill);
    }

    private void setTile(FNTileView fnTileView, int title, int drawableId, int explanation) {
        fnTileView.setTitle(title);
        fnTileView.setImageResource(drawableId);
        fnTileView.setExplanation(explanation);
        // The title color comes from the platform's android.R.color.white, while the title
        // background uses the app's theme color.
        fnTileView.setTitleColor(android.R.color.white);
        fnTileView.setTitleBgColor(R.color.appTheamColor);
    }

    private void populateFooter() {
        onClockCount = (FNTextView) findViewById(R.id.onClockCount);
        onBreakCount = (FNTextView) findViewById(R.id.onBreakCount);
        lbrPercent = (FNTextView) findViewById(R.id.lbrPercent);
        lbrPercentString = (FNTextView) findViewById(R.id.lbrPercentString);
        // One listener instance handles all three footer areas.
        ClockSummaryActionListener clockSummaryActionListener = new ClockSummaryActionListener(this);
        View onclockView = findViewById(R.id.onClockLayout);
        View onBreakView = findViewById(R.id.onBreakLayout);
        View lbrPercentView = findViewById(R.id.lbrPercentLayout);

        onclockView.setOnClickListener(clockSummaryActionListener);
        onBreakView.setOnClickListener(clockSummaryActionListener);
        lbrPercentView.setOnClickListener(clockSummaryActionListener);
    }

    @Override
    public FNHttpRequest getRequest() {
        // The "shiftMgmtData" action id must match the one checked in onHttpSuccess, and the
        // response is typed as BNEShiftMgmt through setResultEntityType.
        FNHttpRequest httpRequest = ersApplication().initRequest("shiftMgmtData", new FNView("PAGE_LOAD", "PAGE_LOAD"));
        httpRequest.addToObjectHash("isClockRequest", ersApplication().isClockRequest());
        httpRequest.setResultEntityType(BNEShiftMgmt.class);
        return httpRequest;
    }

    @Override
    public void execute(View view) {

        // The tag holds the count that dataToView stored, unboxed here; a view without a tag
        // counts as 0. For example, a suggested-break tile with 3 items has tag 3 and opens the
        // list, while tag 0 only shows the toast.
        int count = view.getTag() != null ? (int) view.getTag() : 0;
        if (count == 0) {
            FNUIUtil.showToast(R.string.noResult);
            return;
        }
        int id = view.getId();
        if (id == R.id.tile1) {
            Bundle bundle = new Bundle();
            bundle.putString("headerTxt", FNStringUtil.getStringForID(R.string.suggesBreak));
            bundle.putParcelableArrayList("suggestionList", this.bneShiftMgmt.brkOutSuggestionList);
            // Only the break tile sets this flag, so SuggestionFragment can tell break suggestions
            // from the clock-out suggestions sent by tile2.
            bundle.putBoolean("isBreakSuggestion", true);
            SuggestionFragment fragment = new SuggestionFragment();
            // Results are routed to the host's page fragment with TARGET_REQUEST_CODE, the same as
            // the other tiles.
            fragment.setTargetFragment(getHostActivity().getPageFragment(), TARGET_REQUEST_CODE);
            getHostActivity().updateFragment(fragment, bundle);
        } else if (id == R.id.tile2) {
            Bundle bundle = new Bundle();
            bundle.putString("headerTxt", FNStringUtil.getStringForID(R.string.suggesClkOut));
            bundle.putParcelableArrayList("suggestionList", this.bneShiftMgmt.punchOutSuggestionList);
            SuggestionFragment fragment = new SuggestionFragment();
            fragment.setTargetFragment(getHostActivity().getPageFragment(), TARGET_REQUEST_CODE);
            getHostActivity().updateFragment(fragment, bundle);
        } else if (id == R.id.tile3) {
            openMissingEmpFrag();
        } else if (id == R.id.tile4) {
            openCallEmpFrag();
        }
    }

    private void openMissingEmpFrag() {
        Bundle bundle = new Bundle();
        bundle.putString("headerTxt", FNStringUtil.getStringForID(R.string.missingEmp));
        bundle.putParcelableArrayList("missingEmpPunches", this.bneShiftMgmt.missingEmpPunches);
        MissingEmpFragment fragment = new MissingEmpFragment();
        fragment.setTargetFragment(getHostActivity().getPageFragment(), TARGET_REQUEST_CODE);
        getHostActivity().updateFragment(fragment, bundle);
    }

    private void openCallEmpFrag() {
        Bundle bundle = new Bundle();
        bundle.putString("headerTxt", FNStringUtil.getStringForID(R.string.callEmp));
        bundle.putParcelableArrayList("callEmployeeList", this.bneShiftMgmt.callEmployeeList);
        CallEmpFragment fragment = new CallEmpFragment();
        fragment.setTargetFragment(getHostActivity().getPageFragment(), TARGET_REQUEST_CODE);
        getHostActivity().updateFragment(fragment, bundle);
    }

    @Override
    public boolean showSiteName() {
        return true;
    }

    @Override
    public boolean onBackPressed() {
        // Back sends the whole task to the background instead of leaving this dashboard.
        moveTaskToBack();
        return false;
    }

    @Override
    public void onHttpSuccess(IHTTPReq httpReq, FNHttpResponse httpResponse) {

        // Only the "shiftMgmtData" response is handled, and the base handler is called only for
        // that response.
        if ("shiftMgmtData".equals(httpReq.actionId())) {
            super.onHttpSuccess(httpReq, httpResponse);
            bneShiftMgmt = (BNEShiftMgmt) httpResponse.resultObject();
            // An empty result returns before init(), after clearing the data and redrawing the
            // views with zero counts.
            if (isEmpty(bneShiftMgmt)) {
                bneShiftMgmt = null;
                dataToView();
                return;
            }
            // init() runs on the new result before dataToView reads its counts and lists.
            bneShiftMgmt.init();

            dataToView();
        }
    }
}
