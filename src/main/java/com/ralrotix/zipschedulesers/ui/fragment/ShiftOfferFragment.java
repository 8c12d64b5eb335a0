/*
 * Loads the coworkers eligible for a shift with "eligibleEmpForShiftOffer" and lists them with
 * check boxes. A box starts checked when that coworker already holds the offer. Toggling a box
 * writes to the coworker's isChecked, so the state survives row recycling. Save sends checked
 * coworkers to offer and previously offered but now unchecked ones to cancel, using "offerShift"
 * or "unassignEmpAndOfferShift". After a successful save, the page returns to the home fragment
 * and asks it to reload.
 */
package com.ralrotix.zipschedulesers.ui.fragment;

import android.view.View;
import android.widget.CheckBox;

import com.ralrotix.R;
import com.ralrotix.foundation.ui.base.ERSFragment;
import com.ralrotix.zipschedulesers.entity.EOEligibleEmpOffer;
import com.ralrotix.zipschedulesers.entity.EOEmpShift;
import com.ralrotix.zipschedulesers.entity.EOEmpShiftOffer;
import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.ui.base.FNFragment;
import com.android.foundation.ui.component.FNButton;

import java.util.ArrayList;

/**
 * Offers a shift ("eoEmpShift") to eligible coworkers, who start checked when they already hold
 * the offer; with "unassignShift" its employee is taken off it first. Saving sends the checked
 * coworkers and the unchecked ones whose offer is withdrawn, then returns to the schedule.
 */
public class ShiftOfferFragment extends ERSFragment {
    /**
     * This is the shift from the arguments. Its primaryKey is the headerID of every request here
     * and in AssignShiftFragment.
     */
    protected EOEmpShift eoEmpShift;
    /**
     * When true, saving uses the action that also takes the shift away from its current employee.
     */
    private boolean unassignShift;
    /**
     * This stays null until the eligible list loads. execute treats null as an empty list.
     */
    protected EOEligibleEmpOffer eligible;

    @Override
    protected void getArgs() {
        eoEmpShift = getParcelable("eoEmpShift");
        unassignShift = getArgsBoolean("unassignShift");
    }

    @Override
    protected int fragmentLayout() {
        return R.layout.fnlistview_layout;
    }

    @Override
    protected void loadView() {
        findViewById(R.id.footerLayout).setVisibility(View.VISIBLE);
        ((FNButton) findViewById(R.id.submitButton)).setText(R.string.save);
        findViewById(R.id.cancelButton).setVisibility(View.GONE);
        // The eligible list is fetched through getRequest, and its response comes back to
        // onHttpSuccess.
        makeServerCommunication(true);
    }

    @Override
    protected void setClickListeners() {
        findViewById(R.id.submitButton).setOnClickListener(this);
    }

    @Override
    protected void dataToView() {
        if (eligible != null) {
            for (EOEmpShiftOffer emp : eligible.availableEmployees) {
                // Every call resets isChecked from the server's offered state, so any toggle made
                // before a redraw through this method is lost.
                emp.isChecked = !emp.isUnOffered();
            }
            loadAltaListView(R.layout.shift_offer_emp_row, eligible.availableEmployees);
        }
    }

    @Override
    public String emptyPageText() {
        return getString(R.string.No_Eligible_coworkers_are_available_for_shift);
    }

    @Override
    public FNHttpRequest getRequest() {
        FNHttpRequest req = ersApplication().initRequest("eligibleEmpForShiftOffer", new FNView("PAGE_LOAD", "PAGE_LOAD"));
        req.addToQueryParamHash("headerID", eoEmpShift.primaryKey);
        req.addToObjectHash("isScheduleRequest", ersApplication().isScheduleRequest());
        req.setResultEntityType(EOEligibleEmpOffer.class);
        return req;
    }

    @Override
    public void onHttpSuccess(IHTTPReq req, FNHttpResponse result) {
        if ("eligibleEmpForShiftOffer".equals(req.actionId())) {
            eligible = (EOEligibleEmpOffer) result.resultObject();
            dataToView();
        }
    }

    @Override
    public void createRow(View row, Object object) {
        final EOEmpShiftOffer emp = (EOEmpShiftOffer) object;
        final CheckBox check = row.findViewById(R.id.offerCheck);
        check.setText(emp.getTitle());
        check.setChecked(emp.isChecked);
        // The state is kept on the entity rather than the view, so a recycled row shows each
        // coworker's own choice.
        check.setOnClickListener(v -> emp.isChecked = check.isChecked());
    }

    @Override
    public void execute(View v) {
        ArrayList<Long> offerTo = new ArrayList<>(), cancel = new ArrayList<>();
        // Each coworker lands in one of three groups. Checked coworkers are offered. Unchecked
        // coworkers who already held the offer are cancelled. Unchecked coworkers never offered
        // are left out.
        for (EOEmpShiftOffer emp : eligible == null ? new ArrayList<EOEmpShiftOffer>() : eligible.availableEmployees) {
            if (emp.isChecked) {
                offerTo.add(emp.empPk);
            } else if (!emp.isUnOffered()) {
                cancel.add(emp.empPk);
            }
        }
        // If nothing is to be offered or cancelled, no request is sent and an error shows instead.
        if (offerTo.isEmpty() && cancel.isEmpty()) {
            showErrorIndicator(R.string.selectEmpForOffer);
            return;
        }
        // Both arrays go with either action. Coworkers who already held the offer and are still
        // checked are sent in offerTo again.
        FNHttpRequest req = ersApplication().initRequest(unassignShift ? "unassignEmpAndOfferShift" : "offerShift", v);
        req.addToQueryParamHash("headerID", eoEmpShift.primaryKey);
        req.addToObjectHash("empMainPKArray", offerTo);
        req.addToObjectHash("cancelShiftOfferIDArray", cancel);
        req.addToObjectHash("isScheduleRequest", ersApplication().isScheduleRequest());
        startHttpWorker(this, req);
    }

    /** Back to the schedule (the menu page, "home"), which reloads. */
    @Override
    public void onHttpMsgDlgDismiss(IHTTPReq req, FNHttpResponse response) {
        // Errors and the list load's own response leave the page open. Only a successful save
        // moves on.
        if (!response.isError() && !"eligibleEmpForShiftOffer".equals(req.actionId())) {
            String tag = getString(R.string.RES_MENU_HOME);
            FNFragment home = (FNFragment) getHostActivity().findFragmentByTag(tag);
            // The home fragment is marked for reload before the stack is popped, so it reloads
            // when it shows again.
            if (home != null) {
                home.reloadOnReturn();
                // Flag 0 pops the entries above the home tag but keeps home itself. Without a home
                // fragment, the previous screen is reloaded instead.
                getParentFragmentManager().popBackStack(tag, 0);
            } else reloadBackScreen();
        }
    }
}
