/*
 * Shows a clock dashboard of four count tiles and a footer with on-clock, on-break and labor (or
 * APSH) figures. getRequest asks for "clockDashboardData"; onHttpSuccess stores the reply, calls
 * its init and fills the views through dataToView. loadView must run init first, because the tile
 * and text fields used by setClickListeners and dataToView are assigned there. A tile click
 * reaches execute, which uses the tile's tag string to fetch a request object from the dashboard.
 * It then either hands off to that object or opens RequestDetailFragment. Footer clicks go to a
 * separate ClockSummaryActionListener.
 */
package com.ralrotix.zipclockers.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.ralrotix.R;
import com.ralrotix.foundation.entity.EORequests;
import com.ralrotix.foundation.ui.base.ERSFragment;
import com.ralrotix.zipclockers.bean.BNEClockDashBoard;
import com.ralrotix.zipclockers.helper.ClockSummaryActionListener;
import com.ralrotix.zipclockers.util.ZCPunchStatus;
import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.ui.component.FNCardView;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.component.FNTileView;
import com.android.foundation.util.FNObjectUtil;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNUIUtil;

import java.util.ArrayList;

@SuppressWarnings("All")
public class RequestFragment extends ERSFragment {

    /**
     * tile1 to tile4 hold the punch-approval, unbalanced-punch, suggested-break and
     * suggested-clock-out counts, in that order.
     */
    private FNTileView tile1, tile2, tile3, tile4;
    /**
     * Stays null until the first successful dashboard reply, and while null dataToView shows
     * zeros.
     */
    private BNEClockDashBoard bneClockDashBoard;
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
        // init has to come before loadTiles and populateFooter, because it assigns the tile fields
        // they fill.
        enablePullToRefresh();
        init();
        loadTiles();
        populateFooter();
    }

    @Override
    protected void setClickListeners() {
        tile1.setOnClickListener(this);
        tile2.setOnClickListener(this);
        tile3.setOnClickListener(this);
        tile4.setOnClickListener(this);
    }

    @Override
    protected void setAccessibility() {
        // init makes all four tiles visible, and these per-user flags then hide the two suggestion
        // tiles.
        tile3.setVisibility(currentUser().enableSuggestedBrk ? View.VISIBLE : View.GONE);
        tile4.setVisibility(currentUser().enableSuggestedClockOut ? View.VISIBLE : View.GONE);
        // The whole awaiting-action section is hidden only when both suggestion flags are off.
        findViewById(R.id.awaitActionContainer).setVisibility(currentUser().enableSuggestedClockOut || currentUser().enableSuggestedBrk ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void dataToView() {
        int modifiedPunches = bneClockDashBoard != null ? bneClockDashBoard.modifiedPunchesArray.size() : 0;
        int stalePunches = bneClockDashBoard != null ? bneClockDashBoard.stalePunchesArray.size() : 0;
        int suggestedBreak = bneClockDashBoard != null ? bneClockDashBoard.pendingBrkSuggestion.size() : 0;
        int suggestedClockOut = bneClockDashBoard != null ? bneClockDashBoard.pendingClockOutSuggestion.size() : 0;
        int numEmpOnClock = bneClockDashBoard != null ? bneClockDashBoard.empOnClockCount : 0;
        int numEmpOnBrk = bneClockDashBoard != null ? bneClockDashBoard.empOnBreakCount : 0;
        // Only a positive labor value is formatted, so zero, a negative value or a missing
        // dashboard all show "0".
        String percent = bneClockDashBoard != null && bneClockDashBoard.actLaborPercent > 0 ? FNObjectUtil.to2Decimal(bneClockDashBoard.actLaborPercent, 1.0d) : "0";

        tile1.setCount(modifiedPunches);
        tile2.setCount(stalePunches);
        tile3.setCount(suggestedBreak);
        tile4.setCount(suggestedClockOut);
        onClockCount.setText(String.valueOf(numEmpOnClock));
        onBreakCount.setText(String.valueOf(numEmpOnBrk));
        // In APSH mode the " %" suffix is left off and the caption below reads "APSH" instead of
        // "Labor".
        lbrPercent.setText(percent + (currentUser().enableAPSHFunctionality ? "" : " %"));
        lbrPercentString.setText((currentUser().enableAPSHFunctionality ? "APSH" : "Labor"));
    }

    @Override
    public FNHttpRequest getRequest() {
        // This action id must match the one checked in onHttpSuccess, or the reply is ignored.
        FNHttpRequest fnHttpRequest = ersApplication().initRequest("clockDashboardData", new FNView("PAGE_LOAD", "PAGE_LOAD"));
        fnHttpRequest.addToObjectHash("isClockRequest", ersApplication().isClockRequest());
        fnHttpRequest.setResultEntityType(BNEClockDashBoard.class);
        return fnHttpRequest;
    }

    public void init() {
        findViewById(R.id.header1).setVisibility(View.VISIBLE);
        findViewById(R.id.header2).setVisibility(View.VISIBLE);
        LinearLayout llNeedingActionContainer = findViewById(R.id.needingActionContainer);
        LinearLayout llAwaitActionContainer = findViewById(R.id.awaitActionContainer);

        // Both containers hold views with the same ids, so each lookup is scoped to its own
        // container to reach the right card and title.
        FNCardView cardViewNeedingActionContainer = llNeedingActionContainer.findViewById(R.id.actionNameContainer);
        FNCardView cardViewAwaitActionContainer = llAwaitActionContainer.findViewById(R.id.actionNameContainer);

        cardViewNeedingActionContainer.setCardBackgroundColor(FNUIUtil.getColor(android.R.color.transparent));
        cardViewAwaitActionContainer.setCardBackgroundColor(FNUIUtil.getColor(android.R.color.transparent));

        FNTextView tvTitleNeedingAction = llNeedingActionContainer.findViewById(R.id.actionName);
        FNTextView tvTitleAwaitAction = llAwaitActionContainer.findViewById(R.id.actionName);

        tvTitleNeedingAction.setText(R.string.needing_action);
        tvTitleAwaitAction.setText(R.string.awaiting_action);

        tile1 = findViewById(R.id.tile1);
        tile2 = findViewById(R.id.tile2);
        tile3 = findViewById(R.id.tile3);
        tile4 = findViewById(R.id.tile4);

        tile1.setVisibility(View.VISIBLE);
        tile2.setVisibility(View.VISIBLE);
        tile3.setVisibility(View.VISIBLE);
        tile4.setVisibility(View.VISIBLE);

        findViewById(R.id.footer).setVisibility(View.VISIBLE);
        onClockCount = findViewById(R.id.onClockCount);
        onBreakCount = findViewById(R.id.onBreakCount);
        lbrPercent = findViewById(R.id.lbrPercent);
        lbrPercentString = findViewById(R.id.lbrPercentString);
    }

    private void loadTiles() {
        // Each tag is the key execute passes to requestObjectForType when the tile is clicked.
        populateTile(tile1, R.string.punchApprove, R.drawable.punch_approval, R.string.punchToApprove, ZCPunchStatus.N_PUNCH_APPROVAL.toString());
        populateTile(tile2, R.string.unbalancePunch, R.drawable.punch_unapproved, R.string.punchesToBalance, ZCPunchStatus.N_UNBAL_PUNCHES.toString());
        populateTile(tile3, R.string.suggesBreak, R.drawable.suggest_break, R.string.empTakeBreak, ZCPunchStatus.A_SUGGESTED_BREAK.toString());
        populateTile(tile4, R.string.suggesClkOut, R.drawable.suggest_clock_out, R.string.empClockOut, ZCPunchStatus.A_SUGGESTED_CLOCKOUT.toString());
    }

    private void populateTile(FNTileView fnTileView, int titleID, int imageID, int explanationID, String tag) {
        fnTileView.setTitle(titleID);
        fnTileView.setImageResource(imageID);
        fnTileView.setExplanation(explanationID);
        fnTileView.setTitleColor(android.R.color.white);
        fnTileView.setTitleBgColor(R.color.appTheamColor);
        fnTileView.setTag(tag);
    }

    private void populateFooter() {
        // One listener instance serves all three footer areas.
        ClockSummaryActionListener onClickListener = new ClockSummaryActionListener(this);
        View onClockLayout = findViewById(R.id.onClockLayout);
        View onBreakLayout = findViewById(R.id.onBreakLayout);
        View lbrPercentLayout = findViewById(R.id.lbrPercentLayout);

        onClockLayout.setOnClickListener(onClickListener);
        onBreakLayout.setOnClickListener(onClickListener);
        lbrPercentLayout.setOnClickListener(onClickListener);
    }

    @Override
    public void execute(View view) {
        // Before any data has loaded, or for a view without a tag, there is nothing to look up, so
        // a "no request" toast is shown.
        if (bneClockDashBoard == null || view.getTag() == null) {
            FNUIUtil.showToast(FNStringUtil.getStringForID(R.string.noRequestFound));
            return;
        }

        String fnId = view.getTag().toString();

        Object objRequest = bneClockDashBoard.requestObjectForType(fnId);
        if (objRequest == null) {
            FNUIUtil.showToast(FNStringUtil.getStringForID(R.string.noRequestFound));
            return;
        }

        // The lookup may return a single EORequests, an ArrayList, or some other object, which is
        // sent to the detail screen without a list.
        boolean isRequest = objRequest instanceof EORequests;
        boolean isList = objRequest instanceof ArrayList;

        // An empty list, or a request whose primaryKey is 0, counts as having nothing to show.
        if ((isList && isEmpty(objRequest)) || (isRequest && ((EORequests) objRequest).primaryKey == 0)) {
            FNUIUtil.showToast(FNStringUtil.getStringForID(R.string.noRequestFound));
            return;
        }

        // A single request handles its own click, and the detail fragment is not opened.
        if (isRequest) {
            ((EORequests) objRequest).onClickAction(this, fnId, "Availability");
            return;
        }
        RequestDetailFragment requestDetailFragment = new RequestDetailFragment();
        requestDetailFragment.setTargetFragment(getHostActivity().getPageFragment(), TARGET_REQUEST_CODE);
        Bundle bundle = new Bundle();
        // Only a list is put into the bundle; the detail screen always gets the tile tag as
        // "requestIID".
        if (isList) {
            bundle.putParcelableArrayList("requestObject", (ArrayList) objRequest);
        }
        bundle.putString("requestIID", fnId);
        bundle.putString("headerTxt", ersApplication().appName());
        getHostActivity().updateFragment(requestDetailFragment, bundle);
    }

    @Override
    public boolean onBackPressed() {
        // Back sends the whole task to the background instead of leaving this screen.
        moveTaskToBack();
        return false;
    }

    @Override
    public boolean showSiteName() {
        return true;
    }

    @Override
    public void onHttpSuccess(IHTTPReq iReq, FNHttpResponse iResp) {
        // Replies for other action ids are dropped, and super is not called for them either.
        if ("clockDashboardData".equals(iReq.actionId())) {
            super.onHttpSuccess(iReq, iResp);
            bneClockDashBoard = (BNEClockDashBoard) iResp.resultObject();
            if (bneClockDashBoard != null) {
                // The dashboard's init runs before dataToView reads its arrays. A null result
                // still reaches dataToView, which then shows zeros.
                bneClockDashBoard.init();
            }
            dataToView();
        }
    }
}
