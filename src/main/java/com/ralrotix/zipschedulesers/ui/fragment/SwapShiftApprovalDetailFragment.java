/*
 * Shows a shift-swap request for a manager or user to approve, then sends the approval. getArgs
 * takes the offer from the base class's request object and the accepted shift from the arguments.
 * loadView caches the header views, and dataToView fills the header with the offered shift and the
 * requester tile. dataToView then hands the accepted shift's swapSchDetail list to the list
 * loader. createRow binds each EOEmpShift row and keeps selectedObj, the detail to approve. The
 * header's offered-by hours and warnings are also redrawn from selectedObj, and a radio tap
 * rebinds the whole page. Tapping Approve runs execute and then approveOffer, which posts
 * approveShiftSwap with the chosen detail's primaryKey as headerID.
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
import com.ralrotix.zipschedulesers.entity.EOEmpShift;
import com.ralrotix.zipschedulesers.entity.EOEmpShiftOffer;
import com.ralrotix.zipschedulesers.ui.helper.SwapShiftReqActionHelper;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.httpworker.IHttpCallback;
import com.android.foundation.ui.component.FNCheckedTextView;
import com.android.foundation.ui.component.FNFontViewField;
import com.android.foundation.ui.component.FNImageView;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.component.FNUserImage;
import com.android.foundation.ui.listener.FNOnClickListener;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNTimeUtil;
import com.android.foundation.util.FNUIUtil;

import java.util.ArrayList;

public class SwapShiftApprovalDetailFragment extends RequestActionHelper {

    /**
     * Set in getArgs by casting requestObject. It supplies the offered shift, the store number,
     * and the minor, youth and shared badges.
     */
    private EOEmpShiftOffer eoEmpShiftOffer;
    /**
     * Read from the "EOAcceptedShift" argument. Its swapSchDetail size decides whether a selection
     * is needed, and its flags decide whether Approve is enabled.
     */
    private EOAcceptedShift eoAcceptedShift;
    private LinearLayout offeredContainer;
    private FNTextView storeNumberView;
    private FNUserImage employeeImg;
    /**
     * The swap detail that Approve sends. createRow sets it to the first row bound while it is
     * empty, then to any checked row or tapped radio. The header's offered-by warnings and hours
     * are read from it, so they follow the selection.
     */
    private EOEmpShift selectedObj;
    private FNTextView offeredWarningView;
    private LinearLayout offeredWarningContainer;
    /**
     * Tappable header row that opens or closes offeredWarningContainer.
     */
    private LinearLayout offferedWarningLayout;
    private FNTextView offeredSchWeekHr;
    private FNTextView offeredProjWeekHr;
    FNFontViewField offeredWarningIcon;
    private FNTextView offerBy;


    /**
     * super.getArgs() runs first, and requestObject and requestTypeIID are read afterwards. The
     * cast throws ClassCastException if the request object is not an EOEmpShiftOffer.
     */
    @Override
    protected void getArgs() {
        super.getArgs();
        eoAcceptedShift = (EOAcceptedShift) getParcelable("EOAcceptedShift");
        eoEmpShiftOffer = (EOEmpShiftOffer) requestObject;
        pageID = requestTypeIID;
    }

    /**
     * Inflates swap_shift_approval into the info container supplied by the base class, attaching
     * it directly.
     */
    @Override
    protected void addToInfoDetailContainer(LinearLayout infoContainer) {
        LayoutInflater.from(getActivity()).inflate(R.layout.swap_shift_approval, infoContainer);
    }


    /**
     * Caches the header views that dataToView and createRow write to, so rows must not be bound
     * before this has run.
     */
    @Override
    public void loadView() {
        super.loadView();
        offeredContainer = findViewById(R.id.offered_shift_container);
        storeNumberView = findViewById(R.id.storeNumberView);
        offerBy = findViewById(R.id.offerBy);
        employeeImg = findViewById(R.id.employeeImg);
        offeredWarningContainer = findViewById(R.id.offered_shift_warning_layout);
        offferedWarningLayout = findViewById(R.id.offered_empWarningLayout);
        offeredWarningView = findViewById(R.id.offered_empWarningHeader);
        offeredWarningIcon = findViewById(R.id.offered_warning_icon_down);
        offeredSchWeekHr = findViewById(R.id.offered_schWeekHr);
        offeredProjWeekHr = findViewById(R.id.offered_projWeekHr);
    }


    /**
     * The minor/youth and shared badges are set only for managers; otherwise they keep their
     * layout defaults. The store icon uses INVISIBLE, not GONE, so its space stays reserved.
     */
    @Override
    protected void setAccessibility() {
        if (currentUser().isManager) {
            FNImageView minorEmpImageView = findViewById(R.id.minorEmpImage);
            if (eoEmpShiftOffer.isMinor || eoEmpShiftOffer.isYouth) {
                minorEmpImageView.setVisibility(View.VISIBLE);
                minorEmpImageView.setImageResource(eoEmpShiftOffer.showYouthIcon() ? R.drawable.youth : R.drawable.minor, false);
            } else {
                minorEmpImageView.setVisibility(View.GONE);
            }

            findViewById(R.id.sharedEmpImage).setVisibility(eoEmpShiftOffer.isShared ? View.VISIBLE : View.GONE);
        }

        findViewById(R.id.storeIconLayout).setVisibility(isEmptyStr(eoEmpShiftOffer.storeNumber) ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Runs at first display and again after each radio tap. The header and the detail list are
     * rebuilt each time, so row state kept on the EOEmpShift objects carries over.
     */
    @Override
    protected void dataToView() {
        setRequestedByViewTile();

        LinearLayout cornerView = offeredContainer.findViewById(R.id.corner_view);
        // The duration badge is hidden when shiftDuration() is empty, but it is rounded either
        // way.
        cornerView.setVisibility(isEmpty(eoEmpShiftOffer.shiftDuration()) ? View.GONE : View.VISIBLE);
        showShiftDurationView(cornerView);

        FNTextView shiftDAte = offeredContainer.findViewById(R.id.shift_date);
        FNTextView shiftStartTimeTxtView = offeredContainer.findViewById(R.id.shift_start_index);
        FNTextView shiftEndTimeTxtView = offeredContainer.findViewById(R.id.shift_end_index);
        FNTextView shiftTypeTxtView = offeredContainer.findViewById(R.id.shift_type);
        FNTextView duration = offeredContainer.findViewById(R.id.shift_duration);
        // Shows shiftDuration(), a space, then the R.string.hrs text.
        duration.setText(eoEmpShiftOffer.shiftDuration().concat(" " + FNStringUtil.getStringForID(R.string.hrs)));
        // R.string.shift_type is a format string, filled with the position title chosen for a
        // manager or a non-manager view.
        shiftTypeTxtView.setText(String.format(FNStringUtil.getStringForID(R.string.shift_type), eoEmpShiftOffer.positionTitle(currentUser().isManager)));
        shiftDAte.setText(eoEmpShiftOffer.schDayFnBusiDate().toHeaderFormat());
        // Header times come from start/end index values via FNTimeUtil, whereas rows use the
        // shift's own shiftStartTime/shiftEndTime strings.
        shiftStartTimeTxtView.setText(FNTimeUtil.getTimeStrFromIndex(eoEmpShiftOffer.startIndex));
        shiftEndTimeTxtView.setText(FNTimeUtil.getTimeStrFromIndex(eoEmpShiftOffer.endIndex));
        storeNumberView.setText(!isEmptyStr(eoEmpShiftOffer.storeNumber) ? eoEmpShiftOffer.storeNumber : "");
        offerBy.setText(eoEmpShiftOffer.empName());
        employeeImg.setURL(eoEmpShiftOffer.imageUrl(), eoEmpShiftOffer.eoEmpMainTitle, R.drawable.avatar);
        // Each swap detail is shown with the shift_req_accept_detail_ layout; createRow casts each
        // row's data to EOEmpShift.
        loadAltaListView(R.layout.shift_req_accept_detail_, eoAcceptedShift.swapSchDetail, false, false);

        setListViewDivider(R.color.transparentWhite, 0);
    }

    /**
     * The enabled state is computed once, each time this runs. Clicks go to this fragment, whose
     * execute override starts the approval.
     */
    @Override
    protected void setSubmitButton() {
        submitButton.setText(R.string.Approve);
        submitButton.setVisibility(View.VISIBLE);
        submitButton.setTextColor(Color.WHITE);
        submitButton.setEnabled(enableApproveBtn());
        submitButton.setOnClickListener(this);
    }

    /**
     * This screen only approves; there is no cancel or decline action.
     */
    @Override
    protected void setCancelButton() {
        cancelButton.setVisibility(View.GONE);
    }

    /**
     * With more than one swap detail, the user must have a selection, or an error shows and
     * nothing is sent. With exactly one, selectedObj is ignored and that detail's primaryKey is
     * used. For example, with three details and the second selected, headerID is the second
     * detail's primaryKey.
     */
    private void approveOffer() {

        if (swapSchCount() > 1) {
            if (isEmpty(selectedObj)) {
                this.showErrorIndicator(R.string.selectEmpForApproval);
                return;
            }
        }

        FNHttpRequest fnHttpRequest = ersApplication().initRequest("approveShiftSwap", submitButton);
        fnHttpRequest.addToQueryParamHash("headerID", swapSchCount() > 1 ? selectedObj.primaryKey : eoAcceptedShift.swapSchDetail.get(0).primaryKey);
        // The application's schedule-request flag travels in the object hash, not the query
        // parameters.
        fnHttpRequest.addToObjectHash("isScheduleRequest", ersApplication().isScheduleRequest());
        startHttpWorker(new IHttpCallback() {
            // Nothing happens on success itself; the follow-up waits until the response message
            // dialog is dismissed.
            @Override
            public void onHttpSuccess(IHTTPReq req, FNHttpResponse response) {
            }

            // Runs only for a non-error response. If no RequestDetailFragment is found under its
            // simple-name tag, nothing is notified or popped, and this screen stays open.
            @Override
            public void onHttpMsgDlgDismiss(IHTTPReq req, FNHttpResponse response) {
                if (!response.isError()) {
                    Fragment fragment = getHostActivity().findFragmentByTag(RequestDetailFragment.class.getSimpleName());
                    if (fragment != null) {
                        // The request detail screen gets TARGET_REQUEST_CODE and result code 401 so it can react
                        // to the approval. Popping the review screen and all above it returns to
                        // the list (pages are tagged by simple class name).
                        fragment.onActivityResult(TARGET_REQUEST_CODE, 401, null);
                        getHostActivity().getSupportFragmentManager().popBackStack(SwapShiftReqActionHelper.class.getSimpleName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }
                }
            }
        }, fnHttpRequest);

    }


    /**
     * Submit-button click handler, wired in setSubmitButton.
     */
    @Override
    public void execute(View v) {
        approveOffer();
    }


    /**
     * Clears the layout first, so repeated rebinds do not stack duplicate alerts. Each alert gets
     * one emp_alert_row inflated with attachToRoot false and then added, so the parent's layout
     * params apply. An empty list leaves the layout empty.
     */
    private void showWarningView(LinearLayout shiftWarningLayout, ArrayList<EOAlert> warningList) {
        shiftWarningLayout.removeAllViews();
        View alertView;
        FNTextView alertMsg;
        for (EOAlert warning : warningList) {
            alertView = LayoutInflater.from(getHostActivity()).inflate(R.layout.emp_alert_row, shiftWarningLayout, false);
            alertMsg = alertView.findViewById(R.id.emp_Alert);
            alertMsg.setText(warning.alertDesc);
            shiftWarningLayout.addView(alertView);
        }
    }

    /**
     * Binds one swap detail row. On each call it also redraws the header's offered-by hours,
     * warnings and toggle from selectedObj, so the header shows whichever detail is selected when
     * rows are bound.
     */
    @Override
    public void createRow(final View v, Object data) {
        final EOEmpShift eoEmpShift = (EOEmpShift) data;

        // While nothing is selected, the first row bound becomes the default selection and is
        // marked checked.
        if (isEmpty(selectedObj)) {
            selectedObj = eoEmpShift;
            eoEmpShift.setChecked(true);
        }

        // The row layout is shared: the offered row and job-code sections are hidden, and the swap
        // section is shown.
        v.findViewById(R.id.offeredRow).setVisibility(View.GONE);
        v.findViewById(R.id.jobCodeOuterLayout).setVisibility(View.GONE);
        LinearLayout offeredContainer = v.findViewById(R.id.swap_shift_offered);
        offeredContainer.setVisibility(View.VISIBLE);
        LinearLayout cornerView = offeredContainer.findViewById(R.id.corner_view);
        cornerView.setVisibility(isEmpty(eoEmpShift.shiftDuration()) ? View.GONE : View.VISIBLE);
        showShiftDurationView(cornerView);


        FNTextView schWeekHr = v.findViewById(R.id.schWeekHr);
        FNTextView projWeekHr = v.findViewById(R.id.projWeekHr);


        FNTextView shiftDate = offeredContainer.findViewById(R.id.shift_date);
        FNTextView shiftStartTimeTxtView = offeredContainer.findViewById(R.id.shift_start_index);
        FNTextView shiftEndTimeTxtView = offeredContainer.findViewById(R.id.shift_end_index);
        FNTextView shiftTypeTxtView = offeredContainer.findViewById(R.id.shift_type);
        FNTextView duration = offeredContainer.findViewById(R.id.shift_duration);
        LinearLayout checkBoxContainer = offeredContainer.findViewById(R.id.checkbox_container);
        final FNCheckedTextView select_radio = offeredContainer.findViewById(R.id.swap_shift_radio);
        // The checkbox container and radio appear only when there are two or more details; a
        // single detail needs no choice.
        checkBoxContainer.setVisibility(swapSchCount() > 1 ? View.VISIBLE : View.GONE);
        select_radio.setVisibility(swapSchCount() > 1 ? View.VISIBLE : View.GONE);
        select_radio.selectionType(true);
        select_radio.setChecked(eoEmpShift.isChecked());

        FNTextView acceptedLblView = v.findViewById(R.id.acceptedLbl);
        FNUserImage employeeImg = v.findViewById(R.id.employeeImg);
        FNTextView acceptedBy = v.findViewById(R.id.acceptedBy);
        FNTextView storeNumberView = v.findViewById(R.id.storeNumberView);
        v.findViewById(R.id.storeNumberIconLayout).setVisibility(View.VISIBLE);
        storeNumberView.setText(!isEmptyStr(eoEmpShiftOffer.storeNumber) ? eoEmpShiftOffer.storeNumber : "");
        LinearLayout empWarningLayout = v.findViewById(R.id.empWarningLayout);
        FNTextView empWarningHeader = v.findViewById(R.id.empWarningHeader);
        FNFontViewField warningIconDown = v.findViewById(R.id.warning_icon_down);


        // Hours lines show only when their value is non-empty. The row's values come from
        // eoEmpShift, and the header's offered-by values come from selectedObj.
        projWeekHr.setVisibility(isEmptyStr(eoEmpShift.getProjWeekHour()) ? View.GONE : View.VISIBLE);
        offeredProjWeekHr.setVisibility(isEmptyStr(selectedObj.getOfferedByProjWeekHour()) ? View.GONE : View.VISIBLE);
        offeredSchWeekHr.setVisibility(isEmptyStr(selectedObj.getOfferedBySchWeekHour()) ? View.GONE : View.VISIBLE);
        schWeekHr.setVisibility(isEmptyStr(eoEmpShift.getSchWeekHour()) ? View.GONE : View.VISIBLE);

        // Text is set only when a value exists, so a hidden view can keep text from an earlier
        // bind.
        if (!isEmptyStr(eoEmpShift.getProjWeekHour())) {
            projWeekHr.setText(FNStringUtil.getStringForID(R.string.projWeekHrs, eoEmpShift.getProjWeekHour()));
        }
        schWeekHr.setVisibility(isEmptyStr(eoEmpShift.getSchWeekHour()) ? View.GONE : View.VISIBLE);
        if (!isEmptyStr(eoEmpShift.getSchWeekHour())) {
            schWeekHr.setText(FNStringUtil.getStringForID(R.string.schWeekHrs, eoEmpShift.getSchWeekHour()));
        }
        if (!isEmptyStr(selectedObj.getOfferedByProjWeekHour())) {
            offeredProjWeekHr.setText(FNStringUtil.getStringForID(R.string.projWeekHrs, selectedObj.getOfferedByProjWeekHour()));
        }
        if (!isEmptyStr(selectedObj.getOfferedBySchWeekHour())) {
            offeredSchWeekHr.setText(FNStringUtil.getStringForID(R.string.schWeekHrs, selectedObj.getOfferedBySchWeekHour()));
        }

        acceptedLblView.setText(R.string.requestedBy);
        duration.setText(eoEmpShift.shiftDuration().concat(" " + FNStringUtil.getStringForID(R.string.hrs)));
        shiftTypeTxtView.setText(String.format(FNStringUtil.getStringForID(R.string.shift_type), eoEmpShift.getPositionTitle(currentUser().isManager)));
        shiftDate.setText(eoEmpShift.schDayFnBusiDate().toHeaderFormat());
        shiftStartTimeTxtView.setText(eoEmpShift.shiftStartTime());
        shiftEndTimeTxtView.setText(eoEmpShift.shiftEndTime());
        employeeImg.setURL(eoEmpShift.empPicUrl, eoEmpShift.eoEmpMain_title, R.drawable.avatar);
        storeNumberView.setText(eoEmpShift.storeNumber);
        FNImageView minorEmpImageView = v.findViewById(R.id.minorEmpImage);
        if (eoEmpShift.isMinor || eoEmpShift.isYouth) {
            minorEmpImageView.setVisibility(View.VISIBLE);
            minorEmpImageView.setImageResource(eoEmpShift.showYouthIcon() ? R.drawable.youth : R.drawable.minor, false);
        } else {
            minorEmpImageView.setVisibility(View.GONE);
        }

        v.findViewById(R.id.sharedEmpImage).setVisibility(eoEmpShift.isShared ? View.VISIBLE : View.GONE);

        acceptedBy.setText(eoEmpShift.eoEmpMain_title);

        // Plural header for the row's alert count; with 2 alerts, the quantity string for 2 is
        // used with 2 as its argument.
        empWarningHeader.setText(getHostActivity().getResources().getQuantityString(R.plurals.warning, eoEmpShift.alertList.size(), eoEmpShift.alertList.size()));

        empWarningLayout.setVisibility(isEmptyList(eoEmpShift.alertList) ? View.GONE : View.VISIBLE);

        final LinearLayout shiftWarningLayout = v.findViewById(R.id.shift_warning_layout);
        showWarningView(shiftWarningLayout, eoEmpShift.alertList);

        // The header's offered-by alerts are rebuilt from selectedObj as it stands before this
        // row's own selection check at the end of this method.
        showWarningView(offeredWarningContainer, selectedObj.offeredByAlertList);

        // Expansion state is stored on the model objects (isExpanded, isOfferExpanded), so an open
        // warning list stays open when dataToView rebinds.
        shiftWarningLayout.setVisibility(eoEmpShift.isExpanded ? View.VISIBLE : View.GONE);
        offeredWarningContainer.setVisibility(selectedObj.isOfferExpanded ? View.VISIBLE : View.GONE);
        offferedWarningLayout.setVisibility(isEmptyList(selectedObj.offeredByAlertList) ? View.GONE : View.VISIBLE);
        offeredWarningView.setText(getHostActivity().getResources().getQuantityString(R.plurals.warning, selectedObj.offeredByAlertList.size(),
                selectedObj.offeredByAlertList.size()));
        offeredWarningIcon.setVisibility(View.VISIBLE);
        offeredWarningIcon.setText(selectedObj.isOfferExpanded ? R.string.icon_arrow_up : R.string.icon_arrow_down);
        warningIconDown.setVisibility(View.VISIBLE);
        warningIconDown.setText(eoEmpShift.isExpanded ? R.string.icon_arrow_up : R.string.icon_arrow_down);
        // The toggle reads the current visibility, not the flag, then writes the flag and arrow
        // icon to match the new state.
        empWarningLayout.setOnClickListener(new FNOnClickListener() {
            @Override
            public void execute(View v) {
                boolean isOpen = shiftWarningLayout.getVisibility() == View.VISIBLE;
                eoEmpShift.isExpanded = !isOpen;
                shiftWarningLayout.setVisibility(isOpen ? View.GONE : View.VISIBLE);
                warningIconDown.setText(!isOpen ? R.string.icon_arrow_up : R.string.icon_arrow_down);

            }
        });
        // Replaced on every row bind. At tap time it toggles isOfferExpanded on whatever
        // selectedObj is then.
        offferedWarningLayout.setOnClickListener(new FNOnClickListener() {
            @Override
            public void execute(View v) {
                boolean isOpen = offeredWarningContainer.getVisibility() == View.VISIBLE;
                selectedObj.isOfferExpanded = !isOpen;
                offeredWarningContainer.setVisibility(isOpen ? View.GONE : View.VISIBLE);
                offeredWarningIcon.setText(!isOpen ? R.string.icon_arrow_up : R.string.icon_arrow_down);
            }
        });

        // A row already checked, such as one just tapped before a rebind, takes the selection back
        // as the list is rebuilt.
        if (eoEmpShift.isChecked()) {
            selectedObj = eoEmpShift;
        }

        // Unchecks the previous selection, flips the tapped row and makes it selectedObj, then
        // rebinds the page. Tapping the row already selected first sets it to false and then flips
        // it back to true, so it stays selected.
        select_radio.setOnClickListener(new FNOnClickListener() {
            @Override
            public void execute(View v) {
                if (selectedObj != null)
                    selectedObj.setChecked(false);

                eoEmpShift.setChecked(!eoEmpShift.isChecked());
                selectedObj = eoEmpShift;
                dataToView();
            }
        });
    }


    /**
     * Number of swap details. It decides whether radios show and whether approveOffer requires a
     * selection.
     */
    private int swapSchCount() {
        return eoAcceptedShift.swapSchDetail.size();
    }

    /**
     * Uses the _10dp dimension as the radius for the last four of the eight corner values and 0
     * for the first four.
     */
    private void showShiftDurationView(LinearLayout durationView) {
        float radius = getDimension(R.dimen._10dp);
        FNUIUtil.setBackgroundRound(durationView, R.color.blue_color_new, new float[]{0f, 0f, 0f, 0f, radius, radius, radius, radius});
    }

    /**
     * Approve is disabled only when neither flag is empty and enforceMinorSchedule, isMinor and
     * isEmpHavingHardStopViolations are all true. For example, true/true/true gives false; any of
     * them false, or either flag empty, gives true.
     */
    private boolean enableApproveBtn() {
        return isEmpty(currentUser().enforceMinorSchedule) || isEmpty(eoAcceptedShift.isEmpHavingHardStopViolations) || (!(currentUser().enforceMinorSchedule && eoAcceptedShift.isMinor && eoAcceptedShift.isEmpHavingHardStopViolations));
    }

    /**
     * Fills the requester tile: the name and picture come from eoAcceptedShift's eoEmpOffer
     * fields, while the store number comes from the offer.
     */
    private void setRequestedByViewTile() {
        FNTextView acceptedLblView = findViewById(R.id.acceptedLbl);
        FNUserImage employeeImg = findViewById(R.id.requested_by_employeeImg);
        FNTextView acceptedBy = findViewById(R.id.acceptedBy);
        FNTextView storeNumberView = findViewById(R.id.requested_by_storeNumberView);
        storeNumberView.setText(!isEmptyStr(eoEmpShiftOffer.storeNumber) ? eoEmpShiftOffer.storeNumber : "");
        acceptedLblView.setText(R.string.requestedBy);
        employeeImg.setURL(eoAcceptedShift.eoEmpOffer_objUrl, eoAcceptedShift.eoEmpOffer_title, R.drawable.avatar);
        acceptedBy.setText(eoAcceptedShift.eoEmpOffer_title);
    }
}
