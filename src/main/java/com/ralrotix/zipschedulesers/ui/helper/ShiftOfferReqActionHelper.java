/*
 * Shows a shift offered to the user, or a swap asked of the user, and lets the user accept or
 * decline it. loadView casts requestObject to the offer, fills the date and time picker and the
 * job, store and offerer fields, and for a swap lists the coworker's shifts from the first
 * accepted swap. Submit and cancel both route to execute. There the button and the offer's isSwap
 * flag form one of four action names. Success reloads the previous screen.
 */
package com.ralrotix.zipschedulesers.ui.helper;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ralrotix.R;
import com.ralrotix.foundation.ui.helper.RequestActionHelper;
import com.ralrotix.zipschedulesers.entity.EOEmpShiftOffer;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.ui.component.FNDateTimePicker;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.component.FNUserImage;

/**
 * A shift offered to me, or a swap asked of me: the shift and who offers it, to accept or
 * decline.
 */
public class ShiftOfferReqActionHelper extends RequestActionHelper {
    private EOEmpShiftOffer offer;

    @Override
    protected void addToInfoDetailContainer(LinearLayout infoDetailContainer) {
        LayoutInflater.from(getActivity()).inflate(R.layout.shift_req_approval, infoDetailContainer);
    }

    @Override
    public void loadView() {
        offer = (EOEmpShiftOffer) requestObject;
        // offer and pageID are set before super.loadView() so they are already in place while the
        // base class builds the page.
        pageID = requestTypeIID;
        super.loadView();
        fnDateTimePicker = (FNDateTimePicker) findViewById(R.id.dateTimePicker);
        fnDateTimePicker.setIsShowDuration(true);
        fnDateTimePicker.setStartDate(offer.schDayFnBusiDate());
        // The picker takes its start and end in the foundation's index form, and the duration is
        // shown as a separate value.
        fnDateTimePicker.setTime(offer.startIndexForFoundation(), offer.endIndexForFoundation());
        fnDateTimePicker.showDuration(offer.shiftDuration());
        ((FNTextView) findViewById(R.id.jobCode)).setText(offer.positionTitle(false));
        ((FNTextView) findViewById(R.id.storeNumberView)).setText(offer.storeNumber);
        ((FNTextView) findViewById(R.id.offerBy)).setText(offer.empName());
        ((FNUserImage) findViewById(R.id.employeeImg)).setURL(offer.imageUrl(), offer.eoEmpMainTitle, R.drawable.avatar);
        // A shift taker list does not apply to an offer made to the user, so it is hidden and the
        // job and offered rows are shown.
        findViewById(R.id.shiftTakersLayout).setVisibility(View.GONE);
        findViewById(R.id.jobCodeOuterLayout).setVisibility(View.VISIBLE);
        findViewById(R.id.offeredRow).setVisibility(View.VISIBLE);
        // A swap asked of me: which of my shifts the coworker wants.
        if (offer.isSwap && !offer.acceptedShiftSwapArray.isEmpty())
            ZSUiUtil.showShift(getHostActivity(), offer.acceptedShiftSwapArray.get(0), (LinearLayout) findViewById(R.id.wantedShifts));
    }

    @Override
    protected void setSubmitButton() {
        submitButton.setText(R.string.accept);
        submitButton.setTextColor(Color.WHITE);
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void setCancelButton() {
        cancelButton.setText(R.string.decline);
        cancelButton.setTextColor(Color.WHITE);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void execute(View view) {
        // Only the submit button counts as accept. Any other view that calls execute, such as the
        // decline button, counts as reject.
        boolean accept = view.getId() == R.id.submitButton;
        // For example, decline on a swap sends "rejectShiftSwap" and accept on a plain offer sends
        // "acceptShiftOffer".
        String action = (accept ? "accept" : "reject") + (offer.isSwap ? "ShiftSwap" : "ShiftOffer");
        FNHttpRequest request = ersApplication().initRequest(action, view);
        request.addToQueryParamHash("headerID", offer.primaryKey);
        request.addToObjectHash("isScheduleRequest", ersApplication().isScheduleRequest());
        startHttpWorker(this, request);
    }

    @Override
    public void onHttpMsgDlgDismiss(IHTTPReq request, FNHttpResponse response) {
        // After an error the page stays open so the user can try again.
        if (!response.isError()) {
            reloadBackScreen();
        }
    }
}
