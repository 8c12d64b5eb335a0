/*
 * Shows one scheduled shift in a read-only date and time picker and lists the co-workers eligible
 * to take it, so the user can offer the shift to some of them or withdraw existing offers.
 * buildPage turns the eligible-offer argument into the shared listViewObjects list: an optional
 * select-all row, an optional header, and then the employees or a no-eligible message. createRow
 * draws each entry, and setStatusForRow keeps each entry's isChecked flag and the select-all row
 * in step. offerShift later reads those flags to build the request, and the HTTP callbacks replace
 * or reset eoEmpShift before handing it back to an earlier screen.
 */
package com.ralrotix.zipclockers.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.ralrotix.R;
import com.ralrotix.foundation.ui.base.ERSFragment;
import com.ralrotix.foundation.ui.component.ERSDateTimePicker;
import com.ralrotix.zipclockers.entity.EOEligibleEmpOffer;
import com.ralrotix.zipclockers.entity.EOEmpShift;
import com.ralrotix.zipclockers.entity.EOEmpShiftOffer;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.sorting.FNListSort;
import com.android.foundation.ui.component.FNButton;
import com.android.foundation.ui.component.FNFontViewField;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.component.FNUserImage;
import com.android.foundation.ui.listener.FNOnClickListener;
import com.android.foundation.ui.model.FNUIEntity;
import com.android.foundation.ui.model.FNUIEntityHeader;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNUIUtil;

import java.util.ArrayList;

public class ShiftOfferFragment extends ERSFragment {
    /**
     * The shift being offered. It is read from the arguments, replaced by the server result after
     * an offer, reset locally after a cancel, and then passed back in the result Intent.
     */
    private EOEmpShift eoEmpShift;
    /**
     * Rows fed to the list view in display order. After buildPage, index 0 holds the select-all
     * entry when there are two or more employees, which isAllChecked, setStatusForRow and
     * offerShift rely on.
     */
    private final ArrayList<Object> listViewObjects = new ArrayList<>();
    /**
     * Set when at least one employee already holds an offer; it decides whether buildPage shows
     * the cancel-offer button or the offer button.
     */
    private boolean isOffered = false;
    private boolean unassignShift;
    private FNButton save;
    private FNButton cancelButton;
    LinearLayout footerLayout;
    ERSDateTimePicker fnDateTimePicker;

    @Override
    protected void getArgs() {
        this.eoEmpShift = getParcelable("eoEmpShift");
        // Defaults to false when the argument is missing, which gives the plain offerShift action
        // instead of unassignEmpAndOfferShift.
        this.unassignShift = getArgsBoolean("unassignShift", false);
    }

    @Override
    protected int fragmentLayout() {
        return R.layout.clock_shift_offer_info_detail;
    }

    @Override
    protected void loadView() {
        footerLayout = this.findViewById(R.id.footerLayout);
        save = this.findViewById(R.id.submitButton);
        cancelButton = this.findViewById(R.id.cancelButton);
        fnDateTimePicker = mView.findViewById(R.id.shiftDetailDateTimePicker);

    }

    @Override
    protected void setClickListeners() {
        save.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    protected void dataToView() {
        save.setText(R.string.save);
        // buildPage relabels save to the offer text only when nobody holds an offer yet; otherwise
        // the Save label set just above stays.
        buildPage();
        fnDateTimePicker.setFragment(this);
        fnDateTimePicker.setIsShowOneDayView(true);
        fnDateTimePicker.setIsShowDuration(true);
        fnDateTimePicker.setIsTimePickerReadOnly(true);
        fnDateTimePicker.setIsDatePickerReadOnly(true);
        // All three read-only flags are set so the shift's date and times are shown but cannot be
        // edited here.
        fnDateTimePicker.setIsReadOnly(true);
        fnDateTimePicker.setStartDate(eoEmpShift.schDayFnBusiDate());
        fnDateTimePicker.setTime(eoEmpShift.startIndexForFoundation(), eoEmpShift.endIndexForFoundation());
        // Passes the shift's break minutes to the picker to be deducted from the duration it
        // shows.
        fnDateTimePicker.setMntsToDeductFrmDuration(eoEmpShift.getBreakMnts(false));
        fnDateTimePicker.showDuration(FNStringUtil.getStringForID(R.string.Hrs) + " " + eoEmpShift.shiftDuration());
    }

    @Override
    protected void setAccessibility() {
        // Hides the cancel button and shows the footer; buildPage makes the cancel button visible
        // for shifts that already have offers.
        cancelButton.setVisibility(View.GONE);
        footerLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void execute(View v) {
        int id = v.getId();
        if (id == R.id.submitButton) {
            offerShift(v);
        } else if (id == R.id.cancelButton) {
            cancelOffer(v);
        }
    }

    private void buildPage() {
        // The eligible employees come from a separate argument, not from eoEmpShift; their
        // isChecked flags are set here and later changed by the row click handlers.
        EOEligibleEmpOffer eoEligibleEmpOffer = getParcelable("eoEligibleEmpOffer");
        ArrayList<EOEmpShiftOffer> eoEmpShiftOffers = eoEligibleEmpOffer.getAvailableEmployees();
        // With two or more employees, an untitled super header is added; together with the
        // select-all row inserted below, this gives the list [ALL, header, employees...].
        boolean show = eoEmpShiftOffers.size() > 1;
        if (show) {
            FNUIEntityHeader header = new FNUIEntityHeader();
            header.setHasSuperHeader(true);
            header.setTitle("");
            listViewObjects.add(header);
        }
        // Sorting by title happens before the select-all row is inserted, so sorting never moves
        // that row.
        FNListSort.sort(eoEmpShiftOffers, "title");
        int checkedCount = 0;
        for (EOEmpShiftOffer employee : eoEmpShiftOffers) {
            // Employees who already hold an offer start checked, so unchecking one later produces
            // a cancel in offerShift. Example: three employees with two offered gives checkedCount
            // 2.
            if (!employee.isUnOffered()) {
                isOffered = true;
                employee.isChecked = true;
                checkedCount++;
            }
            listViewObjects.add(employee);
        }
        // An empty list gets a single message entity instead; createRow draws it in red, and it
        // makes offerShift refuse to send.
        if (isEmpty(eoEmpShiftOffers)) {
            FNUIEntity fnuiEntity = new FNUIEntity();
            fnuiEntity.setTitle(FNStringUtil.getStringForID(R.string.noEligibleCoWorker));
            listViewObjects.add(fnuiEntity);
        }
        if (eoEmpShiftOffers.size() > 1) {
            EOEmpShiftOffer empShiftOffer = new EOEmpShiftOffer();
            empShiftOffer.title = "ALL";
            // Select-all starts checked only when every employee is already offered; in the
            // example above, 2 of 3 leaves it unchecked.
            empShiftOffer.isChecked = checkedCount == eoEmpShiftOffers.size();
            // Inserted at index 0 so it sits above the header; isAllChecked starts its scan at
            // index 1 to skip it.
            listViewObjects.add(0, empShiftOffer);
        }
        loadAltaListView(R.layout.clock_shiftoffer_row, listViewObjects);
        // With any existing offer, the cancel-offer action is shown here; otherwise the save
        // button becomes Offer Shift.
        if (isOffered && listViewObjects.size() >= 1) {
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setText(R.string.Cancel_Offer);
            cancelButton.setEnabled(true);
        } else {
            save.setVisibility(View.VISIBLE);
            save.setText(R.string.Offer_Shift);
            save.setEnabled(listViewObjects.size() != 3);
        }
    }

    @Override
    public <T> void loadAltaListView(int rowLayoutID, ArrayList<T> listViewObjects) {
        super.loadAltaListView(rowLayoutID, listViewObjects, false, false);
        // Multiple choice mode lets several employee rows be checked at once, while the selection
        // itself lives in each offer's isChecked flag.
        setListViewChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    }

    @Override
    public void createHeader(View view, Object object) {
        // Header and row share one layout, and each builder shows one container and hides the
        // other.
        view.findViewById(R.id.headerContainer).setVisibility(View.VISIBLE);
        view.findViewById(R.id.rowContainer).setVisibility(View.GONE);
        FNTextView listSectionHeader = view.findViewById(R.id.listSectionHeader);
        listSectionHeader.setText(((FNUIEntityHeader) object).getTitle());
    }

    @Override
    public void createRow(View view, Object object) {
        view.findViewById(R.id.headerContainer).setVisibility(View.GONE);
        view.findViewById(R.id.rowContainer).setVisibility(View.VISIBLE);
        FNTextView name = view.findViewById(R.id.empName);
        FNTextView noRecordFound = view.findViewById(R.id.noRecordFound);
        CheckBox checkBox = view.findViewById(R.id.offerCheckBox);
        FNFontViewField imgViewRejected = view.findViewById(R.id.imgViewRejected);
        // Status icon, image and containers are reset on every bind so a reused row view does not
        // keep state from the entry it showed before.
        imgViewRejected.setVisibility(View.GONE);
        LinearLayout innerRow = view.findViewById(R.id.innerRow);
        FNUserImage profileImage = view.findViewById(R.id.empImg);
        profileImage.setVisibility(View.VISIBLE);
        // The no-eligible message entity hides the employee parts and shows only its title in red.
        if (object instanceof FNUIEntity) {
            innerRow.setVisibility(View.GONE);
            profileImage.setVisibility(View.GONE);
            FNUIEntity fnuiEntity = (FNUIEntity) object;
            noRecordFound.setText(fnuiEntity.getTitle());
            noRecordFound.setVisibility(View.VISIBLE);
            noRecordFound.setTextColor(FNUIUtil.getColor(R.color.red_color));

        } else {
            noRecordFound.setText("");
            noRecordFound.setVisibility(View.GONE);
            innerRow.setVisibility(View.VISIBLE);
            profileImage.setVisibility(View.VISIBLE);
            EOEmpShiftOffer eoEmpShiftOffer = (EOEmpShiftOffer) object;
            // For an employee with a current offer, the matching offer on the shift itself is
            // looked up by empPk; a non-zero status image is shown in green if accepted and in red
            // otherwise.
            if (!eoEmpShiftOffer.isUnOffered()) {
                EOEmpShiftOffer shiftOffer = eoEmpShift.getEOEmpShiftOffer(eoEmpShiftOffer.empPk);
                if (shiftOffer != null && shiftOffer.getImgForStatus() != 0) {
                    imgViewRejected.setVisibility(View.VISIBLE);
                    imgViewRejected.setText(shiftOffer.getImgForStatus());
                    imgViewRejected.setTextColor(FNUIUtil.getColor(getContext(), shiftOffer.isAccepted() ? R.color.new_green_color : R.color.red_color));
                }

            }
            profileImage.setURL(eoEmpShiftOffer.imageUrl(), eoEmpShiftOffer.title);
            LinearLayout shiftDetailContainer = view.findViewById(R.id.shiftDetailContainer);
            // Cleared before adding so repeated binds of the same view do not stack detail rows.
            shiftDetailContainer.removeAllViews();
            // The select-all row (empPk 0) and employees with entries in shiftDetail get one line
            // per shift with its timing and store number; any other employee gets a single
            // no-schedule line.
            if (eoEmpShiftOffer.empPk == 0 || !isEmpty(eoEmpShiftOffer.shiftDetail)) {
                for (EOEmpShift eoEmpShift : eoEmpShiftOffer.shiftDetail) {
                    LinearLayout shiftDetailRow =
                            (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.clock_shift_detail_row, null, false);
                    FNTextView shiftDetailTime = shiftDetailRow.findViewById(R.id.shiftDetailTime);
                    FNTextView storeNumber = shiftDetailRow.findViewById(R.id.storeNumber);
                    shiftDetailTime.setText(eoEmpShift.shiftTiming());
                    storeNumber.setText(eoEmpShift.storeNumber);
                    shiftDetailContainer.addView(shiftDetailRow);
                }
            } else {
                LinearLayout shiftDetailRow =
                        (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.clock_shift_detail_row, null, false);
                FNTextView shiftDetailTime = shiftDetailRow.findViewById(R.id.shiftDetailTime);
                shiftDetailTime.setText(R.string.noSchedule);
                shiftDetailContainer.addView(shiftDetailRow);
            }
            name.setText(eoEmpShiftOffer.title);
            // The checkbox mirrors isChecked, which holds the selection across rebinds.
            checkBox.setChecked(eoEmpShiftOffer.isChecked);

            // Tapping the checkbox passes the state it has already toggled to; tapping the rest of
            // the row flips the checkbox first and then takes the same path.
            checkBox.setOnClickListener((FNOnClickListener) view1 -> setStatusForRow(eoEmpShiftOffer, view1));
            innerRow.setOnClickListener((FNOnClickListener) view12 -> {
                checkBox.setChecked(!checkBox.isChecked());
                setStatusForRow(eoEmpShiftOffer, checkBox);
            });
        }
    }

    private void setStatusForRow(EOEmpShiftOffer empShiftOffers, View view) {
        // The "ALL" row has no employee key and toggles every row
        if (empShiftOffers.empPk == 0) {
            // Every EOEmpShiftOffer, including the select-all row, takes the checkbox's new state;
            // the header and message entity fail the type check and are left alone.
            for (Object object : listViewObjects) {
                if (object instanceof EOEmpShiftOffer) {
                    ((EOEmpShiftOffer) object).isChecked = ((CheckBox) view).isChecked();
                }
            }
            notifyListItemDateSetChanged();
        } else {
            empShiftOffers.isChecked = ((CheckBox) view).isChecked();
            // After a single change, the select-all row at index 0 is recomputed. Example: with
            // [ALL, header, A, B] and B checked, checking A makes isAllChecked true and ALL
            // checked.
            Object all = listViewObjects.get(0);
            // A single-employee list has only that employee, so the size check skips this step and
            // that employee's flag is not overwritten.
            if (listViewObjects.size() > 1 && all instanceof EOEmpShiftOffer) {
                ((EOEmpShiftOffer) all).isChecked = isAllChecked();
                notifyListItemDateSetChanged();
            }
        }
    }

    private boolean isAllChecked() {
        // Index 0 is the select-all row and is skipped, non-offer entries such as the header are
        // ignored, and a list with no employees yields true.
        for (int index = 1; index < listViewObjects.size(); index++) {
            Object object = listViewObjects.get(index);
            if (object instanceof EOEmpShiftOffer) {
                if (!((EOEmpShiftOffer) object).isChecked) {
                    return false;
                }
            }
        }
        return true;
    }

    private void offerShift(View v) {
        // Index 0 holds the select-all row, or the only employee, when someone is eligible; the
        // message entity there means nobody is, so nothing is sent.
        if (listViewObjects.isEmpty() || !(listViewObjects.get(0) instanceof EOEmpShiftOffer)) {
            FNUIUtil.showDialog(FNStringUtil.getStringForID(R.string.noEligibleForShift));
            return;
        }
        ArrayList<Long> offerShifts = new ArrayList<>();
        ArrayList<Long> cancelOfferShifts = new ArrayList<>();
        for (int i = 0; i < listViewObjects.size(); i++) {
            Object object = listViewObjects.get(i);
            if (object instanceof EOEmpShiftOffer) {
                EOEmpShiftOffer eoEmpShiftOffer = ((EOEmpShiftOffer) object);
                // The select-all row has no employee key and is never sent.
                if (eoEmpShiftOffer.empPk == 0) {
                    continue;
                }
                // Checked employees go into the offer list even if already offered, and unchecked
                // employees who hold an offer go into the cancel list, each key at most once.
                // Example: A offered and checked, B offered and unchecked, C unoffered and checked
                // gives offer [A, C] and cancel [B].
                if (eoEmpShiftOffer.isChecked && !offerShifts.contains(eoEmpShiftOffer.empPk)) {
                    offerShifts.add(eoEmpShiftOffer.empPk);
                } else if (!eoEmpShiftOffer.isChecked && !eoEmpShiftOffer.isUnOffered() && !cancelOfferShifts.contains(eoEmpShiftOffer.empPk)) {
                    cancelOfferShifts.add(eoEmpShiftOffer.empPk);
                }
            }
        }
        // With nothing checked and no existing offer unchecked, the request would change nothing,
        // so an error indicator is shown on the header fragment instead.
        if (offerShifts.isEmpty() && cancelOfferShifts.isEmpty()) {
            FNUIUtil.showErrorIndicator(FNStringUtil.getStringForID(R.string.selectEmpForOffer), getHostActivity().findViewById(R.id.headerFragment));
            return;
        }
        // The action name chosen here is also what both HTTP callbacks switch on.
        FNHttpRequest request = ersApplication().initRequest(unassignShift ? "unassignEmpAndOfferShift" : "offerShift", v);
        request.addToQueryParamHash("headerID", eoEmpShift.primaryKey);
        request.addToObjectHash("empMainPKArray", offerShifts);
        request.addToObjectHash("cancelShiftOfferIDArray", cancelOfferShifts);
        request.setResultEntityType(EOEmpShift.class);
        startHttpWorker(this, request);
    }

    /**
     * Sends only the shift's key, with no employee lists; the local shift is reset after the
     * success dialog closes.
     */
    private void cancelOffer(View v) {
        FNHttpRequest request = ersApplication().initRequest("cancelShiftOffer", v);
        request.addToQueryParamHash("headerID", eoEmpShift.primaryKey);
        request.setResultEntityType(EOEmpShift.class);
        startHttpWorker(this, request);
    }

    @Override
    public void onHttpSuccess(IHTTPReq httpReq, FNHttpResponse httpRes) {
        // Only the offer actions replace eoEmpShift with the returned shift; a cancel keeps the
        // current object, which onHttpMsgDlgDismiss clears.
        switch (httpReq.actionId()) {
            case "offerShift":
            case "unassignEmpAndOfferShift":
                eoEmpShift = httpRes.resultObject();
                break;
            default:
                break;
        }
    }

    @Override
    public void onHttpMsgDlgDismiss(IHTTPReq httpReq, FNHttpResponse httpRes) {
        // Runs after the response's message dialog closes; an error leaves the screen as it is.
        if (!httpRes.isError()) {
            switch (httpReq.actionId()) {
                case "offerShift":
                case "unassignEmpAndOfferShift":
                    String title = FNStringUtil.getStringForID(R.string.RES_MENU_HOME);
                    // The home screen is found by its localized title tag. When present, it gets
                    // TARGET_REQUEST_CODE and result 102 and the stack is popped back to it, and flag 0 keeps home
                    // itself on screen.
                    Fragment homeFragment = getHostActivity().findFragmentByTag(title);
                    if (homeFragment != null) {
                        homeFragment.onActivityResult(TARGET_REQUEST_CODE, 102, null);
                        getHostActivity().getSupportFragmentManager().popBackStack(title, 0);
                        break;
                    } else {
                        // Without the home screen in the stack, the updated shift is returned to
                        // the previous screen under the eoEmpShift key.
                        Intent data = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("eoEmpShift", eoEmpShift);
                        data.putExtras(bundle);
                        reloadBackScreen(data);
                    }
                    break;
                case "cancelShiftOffer":
                    // The shift's offers and both totals are cleared locally before it is
                    // returned, since this action's result is not read in onHttpSuccess.
                    eoEmpShift.setEoEmpShiftOfferArray(new ArrayList<>());
                    eoEmpShift.ttlAccepted = 0;
                    eoEmpShift.ttlOffered = 0;
                    Intent data = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("eoEmpShift", eoEmpShift);
                    data.putExtras(bundle);
                    reloadBackScreen(data);
                default:
                    break;
            }
        }
    }
}
