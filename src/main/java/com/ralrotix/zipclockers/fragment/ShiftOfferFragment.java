/*
 * Shows one shift in a read-only date/time picker above a multi-select list of eligible
 * co-workers, and sends the selection to the server as an offer or a cancellation. loadView sets
 * up the footer buttons and the picker. buildPage then fills listViewObjects from the
 * eoEligibleEmpOffer argument with an optional select-all row, a group header and one row per
 * employee, pre-checking those who already hold an offer. createRow and setStatusForRow keep each
 * row's isChecked flag and the select-all row in step. The submit button posts the employee keys
 * to offer and to withdraw, the cancel button withdraws the offer for the whole shift, and once
 * the server's message is dismissed the updated shift is handed back to an earlier screen.
 */
package com.ralrotix.zipclockers.fragment;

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
import com.ralrotix.zipclockers.entity.EOEligibleEmpOffer;
import com.ralrotix.zipclockers.entity.EOEmpShift;
import com.ralrotix.zipclockers.entity.EOEmpShiftOffer;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.sorting.FNListSort;
import com.android.foundation.ui.component.FNButton;
import com.android.foundation.ui.component.FNDateTimePicker;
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
     * Shift being offered. It is read from the arguments, and after a successful offer request it
     * is replaced by the EOEmpShift the server returns, so later hand-backs carry the updated
     * copy.
     */
    private EOEmpShift eoEmpShift;
    /**
     * Rows backing the list, in display order. When more than one employee is eligible, index 0 is
     * the select-all row and index 1 an untitled header. With no eligible employee the only entry
     * is a placeholder FNUIEntity. setStatusForRow, isAllChecked and offerShift all rely on this
     * layout.
     */
    private ArrayList<Object> listViewObjects = new ArrayList<>();
    /**
     * Set to true once buildPage finds any employee who already holds an offer; it decides whether
     * the footer shows Offer Shift or Cancel Offer.
     */
    private boolean isOffered = false;
    private FNButton save;
    private FNButton cancelButton;
    /**
     * Chooses the request action: unassignEmpAndOfferShift when set, offerShift otherwise. It
     * defaults to false when the argument is absent.
     */
    private boolean unassignShift;
    @Override
    protected void getArgs() {
        eoEmpShift = getParcelable("eoEmpShift");
        unassignShift = getArgsBoolean("unassignShift",false);
    }
    @Override
    protected int fragmentLayout() {
        return R.layout.clock_shift_offer_info_detail;
    }

    @Override
    protected void setClickListeners() {
        // save and cancelButton are assigned in setBottomPanel, so loadView must have run before
        // this or these calls fail on null.
        save.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

    }

    @Override
    protected void dataToView() {
        buildPage();
    }

    @Override
    protected void loadView() {
        setBottomPanel();
        // The picker only displays the shift, so every read-only flag is set. The break minutes
        // from getBreakMnts(false) are taken off the duration it computes, and the label shows
        // shiftDuration() after the Hrs text.
        FNDateTimePicker shiftDateTime = (FNDateTimePicker) mView.findViewById(R.id.shiftDetailDateTimePicker);
        shiftDateTime.setFragment(this);
        shiftDateTime.setIsShowOneDayView(true);
        shiftDateTime.setIsShowDuration(true);
        shiftDateTime.setIsTimePickerReadOnly(true);
        shiftDateTime.setIsDatePickerReadOnly(true);
        shiftDateTime.setIsReadOnly(true);
        shiftDateTime.setStartDate(eoEmpShift.schDayFnBusiDate());
        shiftDateTime.setTime(eoEmpShift.startIndexForFoundation(), eoEmpShift.endIndexForFoundation());
        shiftDateTime.setMntsToDeductFrmDuration(eoEmpShift.getBreakMnts(false));
        shiftDateTime.showDuration(FNStringUtil.getStringForID(R.string.Hrs)+ " "+eoEmpShift.shiftDuration());

    }

    private void setBottomPanel() {
        // buildPage overwrites the save text set here with Offer Shift when no offer exists yet.
        // The cancel button stays hidden until buildPage finds an existing offer.
        findViewById(R.id.footerLayout).setVisibility(View.VISIBLE);
        save = (FNButton) findViewById(R.id.submitButton);
        save.setText(R.string.save);
        cancelButton = (FNButton)findViewById(R.id.cancelButton);
        cancelButton.setVisibility(View.GONE);
    }

    private void buildPage() {
        EOEligibleEmpOffer eoEligibleEmpOffer = getParcelable("eoEligibleEmpOffer");
        ArrayList<EOEmpShiftOffer> eoEmpShiftOffers=eoEligibleEmpOffer.getAvailableEmployees();
        int size=eoEmpShiftOffers.size();
        boolean addGroup=size>1;
        // The untitled super-header is added only for two or more employees. It ends up at index 1
        // once the select-all row is inserted in front of it below.
        if(addGroup) {
            FNUIEntityHeader fnuiEntityHeader = new FNUIEntityHeader();
            fnuiEntityHeader.setHasSuperHeader(true);
            fnuiEntityHeader.setTitle("");
            listViewObjects.add(fnuiEntityHeader);
        }
        // Sorts the employees by their title property before rows are added, so the list order
        // follows that field.
        FNListSort.sort(eoEmpShiftOffers,"title");
        int checked=0;
        // Each employee not flagged as unoffered already holds an offer. That row starts checked
        // and is counted, so the select-all row starts checked only when every employee is
        // checked.
        for (EOEmpShiftOffer eoEmpShiftOffer : eoEmpShiftOffers) {
            if(!eoEmpShiftOffer.isUnOffered()) {
                isOffered = true;
                eoEmpShiftOffer.isChecked = true;
                checked++;
            }
            listViewObjects.add(eoEmpShiftOffer);
        }
        if(isEmpty(eoEmpShiftOffers)){
            FNUIEntity fnuiEntity = new FNUIEntity();
            fnuiEntity.setTitle(FNStringUtil.getStringForID(R.string.noEligibleCoWorker));
            listViewObjects.add(fnuiEntity);
        }
        // The select-all row is inserted at index 0, ahead of the header, rather than appended. No
        // employee key is set on it, and setStatusForRow treats a row whose empPk is 0 as
        // select-all. Example: three employees, two already offered, gives checked 2, so ALL
        // starts unchecked and the list reads ALL, header, then the three sorted rows.
        if(eoEmpShiftOffers.size()>1) {
            EOEmpShiftOffer eoEmpShiftOffer = new EOEmpShiftOffer();
            eoEmpShiftOffer.title = "ALL";
            eoEmpShiftOffer.isChecked=(checked==eoEmpShiftOffers.size());
            listViewObjects.add(0,eoEmpShiftOffer);
        }

        loadAltaListView(R.layout.clock_shiftoffer_row, listViewObjects);
        // An offered employee always adds a row, so this turns on isOffered alone. With no
        // existing offer the submit button reads Offer Shift; otherwise the cancel button is shown
        // as Cancel Offer.
        if(!(isOffered == true && listViewObjects.size()>=1)){
            save.setVisibility(View.VISIBLE);
            save.setText(R.string.Offer_Shift);
            save.setEnabled(!(listViewObjects.size() == 3));
        } else {
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setText(R.string.Cancel_Offer);
            cancelButton.setEnabled(true);
        }
    }

    @Override
    public <T> void loadAltaListView(int rowResourceId, ArrayList<T> listItems) {
        // Row selection is switched to multiple choice after the base list is loaded, to match the
        // per-row check boxes.
        super.loadAltaListView(rowResourceId, listItems,false,false);
        setListViewChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    }
    @Override
    public void createHeader(View footer, Object listObject) {
        // Header and row layouts share one view, so each call shows its own container and hides
        // the other.
        footer.findViewById(R.id.headerContainer).setVisibility(View.VISIBLE);
        footer.findViewById(R.id.rowContainer).setVisibility(View.GONE);
        FNTextView listSectionHeaderTV = (FNTextView)footer.findViewById(R.id.listSectionHeader);
        FNUIEntityHeader fnuiEntityHeader= (FNUIEntityHeader) listObject;
        listSectionHeaderTV.setText(fnuiEntityHeader.getTitle());
    }

    @Override
    public void createRow(final View footer, Object listObject) {
        // Every visibility and text is set again on each call, so no state from an earlier binding
        // of the same view is left behind.
        footer.findViewById(R.id.headerContainer).setVisibility(View.GONE);
        footer.findViewById(R.id.rowContainer).setVisibility(View.VISIBLE);
        FNTextView empName=(FNTextView)footer.findViewById(R.id.empName);
        FNTextView noRecordText = (FNTextView)footer.findViewById(R.id.noRecordFound);
        final CheckBox checkBox=(CheckBox)footer.findViewById(R.id.offerCheckBox);
        FNFontViewField imageView=(FNFontViewField)footer.findViewById(R.id.imgViewRejected);
        imageView.setVisibility(View.GONE);
        LinearLayout innerRow=(LinearLayout)footer.findViewById(R.id.innerRow);
        FNUserImage empImg=(FNUserImage)footer.findViewById(R.id.empImg);
        empImg.setVisibility(View.VISIBLE);
        // The no-eligible placeholder is a plain FNUIEntity. Only its red message is shown,
        // without photo, name or check box row.
        if(listObject instanceof FNUIEntity) {
            innerRow.setVisibility(View.GONE);
            empImg.setVisibility(View.GONE);
            noRecordText.setText(((FNUIEntity)listObject).getTitle());
            noRecordText.setVisibility(View.VISIBLE);
            noRecordText.setTextColor(FNUIUtil.getColor( R.color.red_color));
        }
        else {
            noRecordText.setText("");
            noRecordText.setVisibility(View.GONE);
            innerRow.setVisibility(View.VISIBLE);
            empImg.setVisibility(View.VISIBLE);
            final EOEmpShiftOffer eoEmpShiftOffer=(EOEmpShiftOffer)listObject;
            // For an employee who is already offered, the status glyph comes from the shift's own
            // offer record for that empPk. It is green when accepted and red otherwise, and
            // nothing is shown when that record is missing or its status image is 0.
            if(!eoEmpShiftOffer.isUnOffered()) {
                EOEmpShiftOffer eoEmpShiftOffer1 = eoEmpShift.getEOEmpShiftOffer(eoEmpShiftOffer.empPk);
                if(eoEmpShiftOffer1!=null && eoEmpShiftOffer1.getImgForStatus()!=0) {
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setText(eoEmpShiftOffer1.getImgForStatus());
                    imageView.setTextColor(FNUIUtil.getColor(getContext(),eoEmpShiftOffer1.isAccepted()?R.color.new_green_color:R.color.red_color));
                }

            }
            empImg.setURL(eoEmpShiftOffer.imageUrl(),eoEmpShiftOffer.title );
            LinearLayout shiftDetailContainer=(LinearLayout)footer.findViewById(R.id.shiftDetailContainer);
            // The container is cleared first so that repeated binding does not pile up shift
            // lines.
            shiftDetailContainer.removeAllViews();
            // The No Schedule line appears only for a real employee (empPk not 0) with no shift
            // details. Otherwise one line with the timing and store number is inflated for each
            // entry in shiftDetail.
            if(!(eoEmpShiftOffer.empPk!=0L && isEmpty(eoEmpShiftOffer.shiftDetail))){
                for (EOEmpShift eoEmpShift : eoEmpShiftOffer.shiftDetail) {
                    LinearLayout shiftDetailRow = (LinearLayout)LayoutInflater.from(getActivity()).inflate(R.layout.clock_shift_detail_row,null,false);
                    FNTextView shiftDetailTime = (FNTextView)shiftDetailRow.findViewById(R.id.shiftDetailTime);
                    FNTextView storeNumber = (FNTextView)shiftDetailRow.findViewById(R.id.storeNumber);
                    shiftDetailTime.setText(eoEmpShift.shiftTiming());
                    storeNumber.setText(eoEmpShift.storeNumber);
                    shiftDetailContainer.addView(shiftDetailRow);
                }
            }
            else {
                LinearLayout shiftDetailRow= (LinearLayout)LayoutInflater.from(getActivity()).inflate(R.layout.clock_shift_detail_row,null,false);
                FNTextView shiftDetailTime=(FNTextView)shiftDetailRow.findViewById(R.id.shiftDetailTime);
                shiftDetailTime.setText(R.string.noSchedule);
                shiftDetailContainer.addView(shiftDetailRow);
            }
            empName.setText(eoEmpShiftOffer.title);
            checkBox.setChecked(eoEmpShiftOffer.isChecked);
                // A click on the check box has already flipped it, so its new state is passed on
                // as it is. A click elsewhere on the row flips the box by hand first, and both
                // paths end in setStatusForRow.
                checkBox.setOnClickListener(new FNOnClickListener() {
                    @Override
                    public void execute(View view) {
                        setStatusForRow(eoEmpShiftOffer,view);

                    }
                });
            innerRow.setOnClickListener(new FNOnClickListener() {
                @Override
                public void execute(View view) {
                    checkBox.setChecked(!checkBox.isChecked());
                    setStatusForRow(eoEmpShiftOffer,checkBox);

                }
            });

        }

    }

    /**
     * Copies the check box state into the model. For the select-all row, every offer row, itself
     * included, takes the same value and the list is redrawn. For an employee row, the select-all
     * row at index 0 is recomputed through isAllChecked. With a single employee, index 0 is that
     * employee and the size is 1, so nothing else changes.
     */
    private void setStatusForRow(EOEmpShiftOffer eoEmpShiftOffer,View view){
        if(eoEmpShiftOffer.empPk==0) {
            for (Object object : listViewObjects) {
                if (object instanceof EOEmpShiftOffer)
                    ((EOEmpShiftOffer) object).isChecked = ((CheckBox) view).isChecked();
            }
            notifyListItemDateSetChanged();
        }
        else {
            eoEmpShiftOffer.isChecked = ((CheckBox) view).isChecked();
            Object abjectAll = listViewObjects.get(0);
            if (listViewObjects.size() > 1 && abjectAll instanceof EOEmpShiftOffer) {
                ((EOEmpShiftOffer) abjectAll).isChecked = isAllChecked();
                notifyListItemDateSetChanged();
            }
        }
    }
    /**
     * Starts at index 1 to skip the select-all row. The header fails the instanceof test, so only
     * employee rows decide the result. Example: ALL, header, A checked, B unchecked returns false.
     */
    private boolean isAllChecked(){
            for(int i=1;i<listViewObjects.size();i++){
                Object object=listViewObjects.get(i);
                if(object instanceof EOEmpShiftOffer && !((EOEmpShiftOffer) object).isChecked)
                    return false;
            }
            return true;
    }

    /**
     * Needs an employee row at index 0, which rules out the empty placeholder. Checked employees
     * go into empMainPKArray, including those already offered. Unchecked employees who currently
     * hold an offer go into cancelShiftOfferIDArray, and the select-all row is skipped by its
     * empPk of 0. Example: A offered and checked, B offered and unchecked, C not offered and
     * checked gives the offer list A, C and the cancel list B.
     */
    private void offerShift(View v) {
        if(!(listViewObjects.isEmpty()) && listViewObjects.get(0) instanceof EOEmpShiftOffer) {
            ArrayList<Object> empMainPKArray = new ArrayList<>();
            ArrayList<Object> cancelShiftOfferIDArray = new ArrayList<>();
            for (int i = 0; i < listViewObjects.size(); i++) {
                Object object = listViewObjects.get(i);
                if (object instanceof EOEmpShiftOffer) {
                    EOEmpShiftOffer eoEmpShiftOffer = (EOEmpShiftOffer) object;
                    if (eoEmpShiftOffer.empPk != 0) {
                        if (eoEmpShiftOffer.isChecked && !empMainPKArray.contains(eoEmpShiftOffer.empPk))
                            empMainPKArray.add(eoEmpShiftOffer.empPk);
                        else if (!eoEmpShiftOffer.isChecked && !eoEmpShiftOffer.isUnOffered() && !(cancelShiftOfferIDArray.contains(eoEmpShiftOffer.empPk)))
                            cancelShiftOfferIDArray.add(eoEmpShiftOffer.empPk);
                    }
                }
            }
            // With nothing to offer and nothing to withdraw, an error indicator is shown against
            // the host's header view and no request is made.
            if (empMainPKArray.isEmpty() && cancelShiftOfferIDArray.isEmpty())
                FNUIUtil.showErrorIndicator(FNStringUtil.getStringForID(R.string.selectEmpForOffer),getHostActivity().findViewById(R.id.headerFragment));
            else {
                // Both key lists travel in the object hash and the shift key goes as headerID. The
                // reply is parsed as an EOEmpShift and delivered to this fragment's callbacks.
                FNHttpRequest fnHttpRequest = ersApplication().initRequest(unassignShift?"unassignEmpAndOfferShift":"offerShift",v);
                fnHttpRequest.addToQueryParamHash("headerID", eoEmpShift.primaryKey);
                fnHttpRequest.addToObjectHash("empMainPKArray", empMainPKArray);
                fnHttpRequest.addToObjectHash("cancelShiftOfferIDArray", cancelShiftOfferIDArray);
                fnHttpRequest.setResultEntityType(EOEmpShift.class);
                startHttpWorker(this, fnHttpRequest);
            }

        } else
            FNUIUtil.showDialog(FNStringUtil.getStringForID(R.string.noEligibleForShift));

    }

    private void cancelOffer(View v) {
        // Sends only the shift key, with no employee list. The cancel button that triggers it is
        // shown only when buildPage found an existing offer.
        FNHttpRequest fnHttpRequest = ersApplication().initRequest("cancelShiftOffer",v);
        fnHttpRequest.addToQueryParamHash("headerID",eoEmpShift.primaryKey );
        fnHttpRequest.setResultEntityType(EOEmpShift.class);
        startHttpWorker(this, fnHttpRequest);

    }


    @Override
    public void execute(View view) {
        // Footer clicks are routed by view id; any other id is ignored.
        int viewId = view.getId();
        if (viewId == R.id.submitButton) {
            offerShift(view);
        } else if (viewId == R.id.cancelButton) {
            cancelOffer(view);
        }
    }

    @Override
    public void onHttpSuccess(IHTTPReq request, FNHttpResponse response) {
        switch (request.actionId()) {
            case "offerShift":
            case "unassignEmpAndOfferShift":
                // Only the offer actions keep the server's copy. A cancelShiftOffer reply is not
                // stored; instead the local shift is cleared in onHttpMsgDlgDismiss.
                eoEmpShift= (EOEmpShift) response.resultObject();

                break;
        }
    }

    @Override
    public void onHttpMsgDlgDismiss(IHTTPReq request, FNHttpResponse response) {
        // Navigation happens only after the result message is dismissed, and only for a response
        // without an error.
        if(!response.isError()){
            switch (request.actionId()){
                case "offerShift":
                case "unassignEmpAndOfferShift":
                    // If the home fragment is on the back stack, it is notified with TARGET_REQUEST_CODE
                    // and result 102. The stack is then popped back to it, keeping it. Otherwise
                    // the updated shift is handed back to the previous screen.
                    String reqFragTag = FNStringUtil.getStringForID(R.string.RES_MENU_HOME);
                    Fragment reqFrag=getHostActivity().findFragmentByTag(reqFragTag);
                    if(reqFrag!=null) {
                        reqFrag.onActivityResult(TARGET_REQUEST_CODE, 102, null);
                        getHostActivity().getSupportFragmentManager().popBackStack(reqFragTag,0);
                    }else {
                        Intent intent = new Intent();
                        Bundle b = new Bundle();
                        b.putParcelable("eoEmpShift", eoEmpShift);
                        intent.putExtras(b);
                        reloadBackScreen(intent);
                    }
                    break;
                case "cancelShiftOffer":
                    // The cancel reply is not read, so the shift's offers and its accepted and
                    // offered totals are reset here before the shift goes back to the previous
                    // screen.
                    eoEmpShift.setEoEmpShiftOfferArray(new ArrayList<EOEmpShiftOffer>());
                    eoEmpShift.ttlAccepted = 0;
                    eoEmpShift.ttlOffered = 0;
                    Intent intent = new Intent();
                    Bundle b = new Bundle();
                    b.putParcelable("eoEmpShift",eoEmpShift);
                    intent.putExtras(b);
                    reloadBackScreen(intent);
                    break;
            }
        }

    }

}
