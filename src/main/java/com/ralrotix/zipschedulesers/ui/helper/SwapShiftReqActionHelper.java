/*
 * Shows one shift swap or shift offer request for review. loadView fills the shared request layout
 * with the offered shift's date, time, duration, store, job code and offering employee, then lists
 * the employees who accepted it in a single-choice list whose rows createRow draws. Tapping a row
 * opens a detail fragment that reports back to the page fragment. The approve button is hidden, so
 * cancel is the only action: isConfirmationAction asks for confirmation on it, execute sends the
 * disapprove request, and a successful reply reloads the previous screen. The isSwap flag picks
 * the cancel text, the request action name, the accepted list and the detail fragment.
 */
package com.ralrotix.zipschedulesers.ui.helper;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralrotix.R;
import com.ralrotix.foundation.ui.helper.RequestActionHelper;
import com.ralrotix.zipschedulesers.entity.EOAcceptedShift;
import com.ralrotix.zipschedulesers.entity.EOEmpShiftOffer;
import com.ralrotix.zipschedulesers.ui.fragment.SwapShiftApprovalDetailFragment;
import com.ralrotix.zipschedulesers.ui.fragment.SwapShiftDetailFragment;
import com.android.foundation.FNApplicationHelper;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.ui.adapter.FNListAdapter;
import com.android.foundation.ui.base.FNFragment;
import com.android.foundation.ui.component.FNDateTimePicker;
import com.android.foundation.ui.component.FNFontViewField;
import com.android.foundation.ui.component.FNImageView;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.component.FNUserImage;
import com.android.foundation.ui.listener.FNOnClickListener;
import com.android.foundation.ui.model.FNUIEntity;
import com.android.foundation.util.FNStringUtil;

import java.util.ArrayList;

public class SwapShiftReqActionHelper extends RequestActionHelper {

    /**
     * Cast from requestObject at the start of loadView. setCancelButton, createRow and
     * disapproveOffer all dereference it, so they rely on loadView having run first.
     */
    EOEmpShiftOffer eoEmpShiftOffer;
    /**
     * Holds the rows built by getAcceptedShiftList, with this helper passed in as the row callback
     * that supplies createRow and createHeader.
     */
    FNListAdapter listViewAdapter;

    @Override
    protected void addToInfoDetailContainer(LinearLayout infoDetailContainer) {
        // The two-argument inflate attaches the layout to infoDetailContainer, which lets the
        // findViewById calls in loadView find its views.
        LayoutInflater.from(getActivity()).inflate(R.layout.shift_req_approval, infoDetailContainer);
    }

    public void loadView() {
        int visibleIF;

        // Both fields are set before super.loadView() so the base loading already sees this
        // request and its page id.
        eoEmpShiftOffer = (EOEmpShiftOffer) requestObject;
        pageID = requestTypeIID;
        super.loadView();

        fnDateTimePicker = (FNDateTimePicker) findViewById(R.id.dateTimePicker);
        fnDateTimePicker.setFragment(getHostActivity().getPageFragment());
        fnDateTimePicker.setIsReadOnly(true);
        fnDateTimePicker.setIsShowDuration(true);

        fnDateTimePicker.setStartDate(this.eoEmpShiftOffer.schDayFnBusiDate());
        fnDateTimePicker.setTime(Integer.valueOf(this.eoEmpShiftOffer.startIndexForFoundation()), Integer.valueOf(this.eoEmpShiftOffer.endIndexForFoundation()));

        // The duration label is drawn only when the offer has a non-empty duration string.
        if (!isEmptyStr(this.eoEmpShiftOffer.shiftDuration())) {
            fnDateTimePicker.showDuration(this.eoEmpShiftOffer.shiftDuration());
        }

        ((FNTextView) findViewById(R.id.storeNumberView)).setText(!isEmptyStr(this.eoEmpShiftOffer.storeNumber) ? this.eoEmpShiftOffer.storeNumber : "");
        // The icon uses the same empty check as the store text, so it is shown only when there is
        // a store number to show.
        findViewById(R.id.storeIconLayout).setVisibility( !isEmptyStr(this.eoEmpShiftOffer.storeNumber) ? View.VISIBLE : View.INVISIBLE );

        LinearLayout jobCodeOuterLayout = (LinearLayout) findViewById(R.id.jobCodeOuterLayout);
        jobCodeOuterLayout.setVisibility(View.VISIBLE);

        // With shift detail entries, ZSUiUtil renders one job code per entry into the outer
        // layout; with none, a single title is shown, chosen by whether the current user is a
        // manager.
        if (this.eoEmpShiftOffer.getShiftDetailArray().size() > 0) {
            ZSUiUtil.showJobCode(getHostActivity(), this.eoEmpShiftOffer.getShiftDetailArray(), jobCodeOuterLayout, true);
        } else {
            ((FNTextView) findViewById(R.id.jobCode)).setText(this.eoEmpShiftOffer.positionTitle(currentUser().isManager));
        }

        findViewById(R.id.offeredRow).setVisibility(View.VISIBLE);
        findViewById(R.id.shiftTakersLayout).setVisibility(View.VISIBLE);

        int pad5 = getDimensionInt(R.dimen._5dp);
        findViewById(R.id.requestedBy).setPadding(pad5, pad5, pad5, pad5);
        ((FNTextView) findViewById(R.id.offerBy)).setText(this.eoEmpShiftOffer.empName());

        FNUserImage imgView = (FNUserImage) findViewById(R.id.employeeImg);

        // The minor, youth and shared badges are only set up for managers; for other users these
        // images keep whatever visibility the layout gives them.
        if (currentUser().isManager) {
            FNImageView minorEmp = (FNImageView) findViewById(R.id.minorEmpImage);
            if (this.eoEmpShiftOffer.isMinor || this.eoEmpShiftOffer.isYouth) {
                minorEmp.setVisibility(View.VISIBLE);
                // Either flag shows the badge, and showYouthIcon picks the youth icon over the
                // minor one.
                minorEmp.setImageResource(this.eoEmpShiftOffer.showYouthIcon() ? R.drawable.youth : R.drawable.minor, false);
            } else {
                minorEmp.setVisibility(View.GONE);
            }

            visibleIF = this.eoEmpShiftOffer.isShared ? View.VISIBLE : View.GONE;
            findViewById(R.id.sharedEmpImage).setVisibility(visibleIF);
        }

        imgView.setURL(this.eoEmpShiftOffer.imageUrl(), this.eoEmpShiftOffer.eoEmpMainTitle, R.drawable.avatar);

        ListView subjectListView = (ListView) findViewById(R.id.detailList);
        ArrayList<FNUIEntity> acceptedShiftList = getAcceptedShiftList();
        // Rows come from the accepted swap or offer list, in that list's order, and an empty list
        // gives an empty ListView.
        listViewAdapter = new FNListAdapter(getContext(), acceptedShiftList, this, R.layout.assign_shift_row);
        subjectListView.setAdapter(listViewAdapter);
        subjectListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }

    @Override
    protected void setSubmitButton() {
        submitButton.setText(R.string.Approve);
        // The approve button is set up but hidden, so only the cancel button is shown.
        submitButton.setVisibility(View.GONE);
        submitButton.setTextColor(Color.WHITE);
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void setCancelButton() {
        // The text depends on isSwap, so a swap reads as cancelling the swap and an offer as
        // cancelling the offer.
        cancelButton.setText(this.eoEmpShiftOffer.isSwap ? R.string.cancel_swap : R.string.Cancel_Offer);
        cancelButton.setTextColor(Color.WHITE);
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setOnClickListener(this);
    }

    public boolean isConfirmationAction(View view) {
        // Only the cancel button asks for confirmation. The submit button is hidden, so it never
        // reaches this check.
        return (view.getId() == cancelButton.getId());
    }

    public void execute(View view) {
        // The clicked view is ignored: every confirmed action disapproves, with cancelButton
        // passed as the request's caller.
        disapproveOffer(cancelButton);
    }

    public String confirmationMessage(View caller) {
        return FNStringUtil.getStringForID(R.string.sure_cancel_Timeoff);
    }

    private void disapproveOffer(View caller) {
        // The action name must match one of the case labels in onHttpMsgDlgDismiss, or a
        // successful reply will not reload the back screen.
        FNHttpRequest request = ersApplication().initRequest(this.eoEmpShiftOffer.isSwap ? "disApproveShiftSwap" : "disApproveShiftOffer", caller);
        // The request's primary key goes in as the headerID query parameter, and the
        // schedule-request flag goes into the object hash.
        request.addToQueryParamHash("headerID", eoEmpShiftOffer.primaryKey);
        request.addToObjectHash("isScheduleRequest", ersApplication().isScheduleRequest());
        startHttpWorker(this, request);
    }

    private ArrayList<FNUIEntity> getAcceptedShiftList() {
        ArrayList<FNUIEntity> uiList = new ArrayList<>();

        // Each accepted shift becomes one UI entity through getDataDetail, so the rows keep the
        // array's order.
        for (EOAcceptedShift ea : getAcceptedShiftDetailArray()) {
            uiList.add(ea.getDataDetail());
        }

        return uiList;
    }

    @Override
    public void createHeader(View headerView, Object listObject) {
        // ignore..
    }

    public void createRow(View view, Object object) {
        final FNUIEntity item = (FNUIEntity) object;
        LinearLayout empTitleEmailLayout = (LinearLayout) view.findViewById(R.id.empTitleEmailContainer);
        FNTextView titlenameTextField = (FNTextView) view.findViewById(R.id.titlename);

        empTitleEmailLayout.setGravity(Gravity.CENTER_VERTICAL);

        FNUserImage iconImageView = (FNUserImage) view.findViewById(R.id.imageView);
        FNFontViewField warningIcon = (FNFontViewField) view.findViewById(R.id.shiftWarningView);
        FNTextView warningTextField = (FNTextView) view.findViewById(R.id.shiftWarningCount);
        // The warning views start hidden and are shown further down only for offers with alerts,
        // so swap rows never show them.
        warningTextField.setVisibility(View.GONE);
        warningIcon.setVisibility(View.GONE);

        view.setOnClickListener(new FNOnClickListener() {
            @Override
            public void execute(View v) {
                Bundle bundle = new Bundle();
                // The cast relies on the row entity's tag holding the EOAcceptedShift it was built
                // from.
                bundle.putParcelable("EOAcceptedShift", (EOAcceptedShift) item.tag);
                bundle.putString("headerTxt", FNStringUtil.getStringForID(R.string.swap_shift));
                bundle.putParcelable("requestObject", eoEmpShiftOffer);

                // A swap opens the approval detail and an offer opens the plain detail. Both
                // report to the page fragment with TARGET_REQUEST_CODE.
                FNFragment fragment = eoEmpShiftOffer.isSwap ? new SwapShiftApprovalDetailFragment() : new SwapShiftDetailFragment();
                // The detail fragment reports back to the host's page fragment, not to this
                // helper, using TARGET_REQUEST_CODE.
                fragment.setTargetFragment(SwapShiftReqActionHelper.this.getHostActivity().getPageFragment(), TARGET_REQUEST_CODE);
                SwapShiftReqActionHelper.this.updateFragment(fragment, bundle);
            }
        });

        titlenameTextField.setText(item.getDetail1());
        iconImageView.setURL(item.getDetail2(), item.getDetail1(), R.drawable.avatar);

        // Swap rows show only the name and image. Offer rows also get badges, the shift, projected
        // weekly hours and the alert count.
        if (!eoEmpShiftOffer.isSwap) {
            LinearLayout shiftContainer = (LinearLayout) view.findViewById(R.id.shiftDetailContainer);
            EOAcceptedShift eoAccepted = (EOAcceptedShift) item.tag;

            if (currentUser().isManager) {
                FNImageView minorEmp = (FNImageView) view.findViewById(R.id.minorEmpImage);
                if (eoAccepted.isMinor || eoAccepted.isYouth) {
                    minorEmp.setVisibility(View.VISIBLE);
                    minorEmp.setImageResource(eoAccepted.showYouthIcon() ? R.drawable.youth : R.drawable.minor, false);
                } else{
                    minorEmp.setVisibility(View.GONE);
                }
                int visibleIF = eoAccepted.isShared ? View.VISIBLE : View.GONE;
                view.findViewById(R.id.sharedEmpImage).setVisibility(visibleIF);
            }

            // ZSUiUtil draws the accepted employee's shift into the row's shift container.
            ZSUiUtil.showShift(getHostActivity(), eoAccepted, shiftContainer);

            FNTextView projectedWeeklyHrsField = (FNTextView) view.findViewById(R.id.acceptedEmpProjWeekHr);
            projectedWeeklyHrsField.setVisibility(View.GONE);

            // Projected weekly hours show only when the value is non-empty, formatted through the
            // projWeekHrs string resource.
            if (!isEmptyStr(eoAccepted.getProjWeekHour())) {
                projectedWeeklyHrsField.setText(FNApplicationHelper.application().getString(R.string.projWeekHrs, eoAccepted.getProjWeekHour()));
                projectedWeeklyHrsField.setVisibility(View.VISIBLE);
            }

            // The count shown is the number of alerts, so an accepted shift with 3 alerts shows
            // "3" beside the warning icon.
            if (!isEmpty(eoAccepted.alertList)) {
                warningTextField.setVisibility(View.VISIBLE);
                warningIcon.setVisibility(View.VISIBLE);
                warningTextField.setText(String.valueOf(eoAccepted.alertList.size()));
            }
        }
    }

    @Override
    public void onHttpMsgDlgDismiss(IHTTPReq request, FNHttpResponse httpResponse) {
        // On an error reply nothing is reloaded, and the request screen stays as it is.
        if (httpResponse.isError()) {
            // ignore...
            return;
        }
        String actionId = request.actionId();
        switch (actionId) {
            case "disApproveShiftOffer":
            case "disApproveShiftSwap":
                // Both disapprove actions lead to the same result: the previous screen is reloaded
                // so the cancelled request is refreshed.
                reloadBackScreen();
                break;
        }
    }

    private ArrayList<EOAcceptedShift> getAcceptedShiftDetailArray() {
        // Swaps read acceptedShiftSwapArray and offers read acceptedShiftOfferArray, so the list,
        // its rows and their taps all follow isSwap.
        return this.eoEmpShiftOffer.isSwap ? this.eoEmpShiftOffer.acceptedShiftSwapArray : this.eoEmpShiftOffer.acceptedShiftOfferArray;
    }

}
