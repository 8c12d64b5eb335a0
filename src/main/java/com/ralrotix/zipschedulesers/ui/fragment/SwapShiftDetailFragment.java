/*
 * Shows a coworker's acceptance of an offered shift and lets the manager approve it. super.getArgs
 * supplies requestObject, which is cast to the offer, and the acceptance comes from the
 * "EOAcceptedShift" argument. dataToView fills the layout that addToInfoDetailContainer inflated
 * with the shift, the coworker, projected week hours and one row per alert. Approve sends
 * "approveShiftOffer" keyed by the acceptance. On success, the request list gets a result and the
 * back stack unwinds past the swap helper entry.
 */
package com.ralrotix.zipschedulesers.ui.fragment;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ralrotix.R;
import com.ralrotix.foundation.ui.helper.RequestActionHelper;
import com.ralrotix.zipschedulesers.entity.EOAcceptedShift;
import com.ralrotix.zipschedulesers.entity.EOAlert;
import com.ralrotix.zipschedulesers.entity.EOEmpShiftOffer;
import com.ralrotix.zipschedulesers.ui.helper.SwapShiftReqActionHelper;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.component.FNUserImage;

/**
 * A coworker who accepted an offered shift ("EOAcceptedShift" of "requestObject"): the offered
 * shift, the coworker's week hours and warnings, and Approve to give the shift to the coworker.
 */
public class SwapShiftDetailFragment extends RequestActionHelper {
    private EOEmpShiftOffer offer;
    /**
     * Approval is keyed by this acceptance, not by the offer, and the alerts and week hours come
     * from it.
     */
    private EOAcceptedShift accepted;

    @Override
    protected void getArgs() {
        super.getArgs();
        // requestObject is read only after super.getArgs() has run. A request object that is not
        // an EOEmpShiftOffer fails this cast.
        offer = (EOEmpShiftOffer) requestObject;
        accepted = getParcelable("EOAcceptedShift");
    }

    @Override
    protected void addToInfoDetailContainer(LinearLayout infoDetailContainer) {
        LayoutInflater.from(getActivity()).inflate(R.layout.shift_offer_accept_detail, infoDetailContainer);
    }

    @Override
    protected void dataToView() {
        ((FNTextView) findViewById(R.id.shift_date)).setText(offer.schDayFnBusiDate().toRowFormat() + "  " + offer.shiftTiming());
        ((FNTextView) findViewById(R.id.shift_type)).setText(offer.positionTitle(false));
        ((FNTextView) findViewById(R.id.acceptedBy)).setText(accepted.eoEmpOffer_title);
        ((FNUserImage) findViewById(R.id.employeeImg)).setURL(accepted.eoEmpOffer_objUrl, accepted.eoEmpOffer_title, R.drawable.avatar);
        // A missing projection leaves the line empty instead of formatting null into the string.
        String proj = accepted.getProjWeekHour();
        ((FNTextView) findViewById(R.id.projWeekHr)).setText(proj == null ? "" : getString(R.string.projWeekHrs, proj));
        LinearLayout warnings = findViewById(R.id.shift_warning_layout);
        for (EOAlert alert : accepted.alertList) {
            // Inflating without attaching keeps the parent's layout params, and addView then
            // attaches each alert row in list order.
            View row = LayoutInflater.from(getActivity()).inflate(R.layout.emp_alert_row, warnings, false);
            ((FNTextView) row.findViewById(R.id.emp_Alert)).setText(alert.alertDesc);
            warnings.addView(row);
        }
    }

    @Override
    protected void setSubmitButton() {
        submitButton.setText(R.string.Approve);
        submitButton.setTextColor(Color.WHITE);
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void setCancelButton() {
        cancelButton.setVisibility(View.GONE);
    }

    @Override
    public void execute(View v) {
        FNHttpRequest request = ersApplication().initRequest("approveShiftOffer", v);
        // headerID is the acceptance's key. The offer's key is used only to display the shift.
        request.addToQueryParamHash("headerID", accepted.primaryKey);
        request.addToObjectHash("isScheduleRequest", ersApplication().isScheduleRequest());
        startHttpWorker(this, request);
    }

    /** As after a swap approval: back to the request list, which reloads. */
    @Override
    public void onHttpMsgDlgDismiss(IHTTPReq req, FNHttpResponse response) {
        // The request list is looked up by the tag that is its simple class name. Without it, or
        // after an error, nothing happens and the page stays open.
        Fragment fragment = getHostActivity().findFragmentByTag(RequestDetailFragment.class.getSimpleName());
        if (!response.isError() && fragment != null) {
            // The list fragment is handed TARGET_REQUEST_CODE and result code 401 directly, before
            // the stack is unwound.
            fragment.onActivityResult(TARGET_REQUEST_CODE, 401, null);
            // The inclusive pop removes the entry named after SwapShiftReqActionHelper and
            // everything above it, so this page goes too.
            getHostActivity().getSupportFragmentManager().popBackStack(SwapShiftReqActionHelper.class.getSimpleName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }
}
