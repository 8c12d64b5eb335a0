package com.ralrotix.zipschedulesers.ui.fragment;

import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.FragmentManager;

import com.ralrotix.R;
import com.ralrotix.foundation.ui.base.ERSFragment;
import com.ralrotix.zipschedulesers.entity.EOEligibleEmpOffer;
import com.ralrotix.zipschedulesers.entity.EOEmpShift;
import com.ralrotix.zipschedulesers.entity.EOEmpShiftOffer;
import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.ui.component.FNButton;

/**
 * Gives a shift ("eoEmpShift") to one eligible coworker, then returns to the schedule.
 */
public class AssignShiftFragment extends ERSFragment {
    private EOEmpShift eoEmpShift;
    private EOEligibleEmpOffer eligible;
    private EOEmpShiftOffer selected;

    @Override
    protected void getArgs() {
        eoEmpShift = getParcelable("eoEmpShift");
    }

    @Override
    protected int fragmentLayout() {
        return R.layout.fnlistview_layout;
    }

    @Override
    protected void loadView() {
        findViewById(R.id.footerLayout).setVisibility(View.VISIBLE);
        ((FNButton) findViewById(R.id.submitButton)).setText(R.string.assign);
        findViewById(R.id.submitButton).setEnabled(false);
        findViewById(R.id.cancelButton).setVisibility(View.GONE);
        makeServerCommunication(true);
    }

    @Override
    protected void setClickListeners() {
        findViewById(R.id.submitButton).setOnClickListener(this);
    }

    @Override
    protected void dataToView() {
        if (eligible != null) {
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
        CheckBox check = row.findViewById(R.id.offerCheck);
        check.setText(emp.getTitle());
        check.setChecked(emp == selected);
        check.setOnClickListener(v -> {
            selected = emp;
            findViewById(R.id.submitButton).setEnabled(true);
            notifyListItemDateSetChanged();
        });
    }

    @Override
    public void execute(View v) {
        if (selected == null) {
            return;
        }
        FNHttpRequest req = ersApplication().initRequest("updateShiftObject", v);
        req.addToQueryParamHash("headerID", eoEmpShift.primaryKey);
        req.addToObjectHash("eoEmpMain", selected.empPk);
        req.addToObjectHash("isScheduleRequest", ersApplication().isScheduleRequest());
        startHttpWorker(this, req);
    }

    @Override
    public void onHttpMsgDlgDismiss(IHTTPReq req, FNHttpResponse response) {
        if (!response.isError() && "updateShiftObject".equals(req.actionId())) {
            getParentFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }
}
