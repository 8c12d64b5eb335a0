/*
 * Shows the certificate types fetched for the selected record and lets the user apply for each one
 * not yet applied for or completed. loadView binds the list view to the empty list first; the
 * "getEmpCertificationArray" response then replaces empCertificateArray and dataToView rebinds the
 * adapter. Each row's apply button carries its entity as the view tag, and clicks reach apply
 * through execute, which sends "applyForCertification". The page reloads only when the message
 * dialog for that apply request is dismissed.
 */
package com.ralrotix.foundation.ui.fragment;

import android.view.View;

import com.ralrotix.foundation.R;
import com.ralrotix.foundation.entity.EOCertificateType;
import com.ralrotix.foundation.ui.base.ERSFragment;
import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.ui.component.FNButton;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.util.FNUIUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class CertificateFragment extends ERSFragment {

    /**
     * Empty at first so the list view can be built before data arrives. Each load response
     * replaces it and may set it to null.
     */
    private ArrayList<EOCertificateType> empCertificateArray=new ArrayList<>();

    private FNTextView leaveBalance;

    @Override
    protected int fragmentLayout() {
        return R.layout.fnlistview_layout;
    }

    @Override
    protected void loadView() {
        leaveBalance = (FNTextView) findViewById(R.id.actionName);
        // This four-argument call passes its own flags and bypasses the two-argument override
        // below.
        loadAltaListView(R.layout.certificate_fragment, empCertificateArray, true, false);
        setListViewDivider(android.R.color.transparent, 0);
    }

    @Override
    public <T> void loadAltaListView(int i, ArrayList<T> arrayList) {
        // Only callers of the two-argument form get these flags.
        super.loadAltaListView(i, arrayList, false, true);
    }

    @Override
    protected void dataToView() {
        // A response without a result object leaves the field null, and the adapter is left as it
        // was.
        if (empCertificateArray == null) {
            return;
        }
        setListViewAdapter(R.layout.certificate_fragment, empCertificateArray);
    }

    @Override
    public void createRow(View view, Object obj) {
        EOCertificateType eoCertificateType=(EOCertificateType) obj;
        FNTextView certificateType=(FNTextView)view.findViewById(R.id.certificateType);
        FNTextView certificateExpiredDate=(FNTextView)view.findViewById(R.id.certificateExpiredDate);
        FNButton certApplyButton=(FNButton)view.findViewById(R.id.certApplyButton);
        FNTextView certAppliedStatus =(FNTextView)view.findViewById(R.id.certAppliedStatus);
        View certApplyLayout=view.findViewById(R.id.certApplyLayout);
        certificateType.setText(eoCertificateType.certifType);
        // A non-empty expireString is shown as is and in red. Otherwise validUpTo is formatted
        // into the expiredDateParam string in the normal text color.
        certificateExpiredDate.setText(isNonEmptyStr(eoCertificateType.expireString) ? eoCertificateType.expireString : getString(R.string.expiredDateParam, eoCertificateType.validUpTo));
        certificateExpiredDate.setTextColor(FNUIUtil.getColor((isNonEmptyStr(eoCertificateType.expireString) ? R.color.red_color : R.color.text_color)));
        certApplyLayout.setVisibility(isEmpty(eoCertificateType) ? View.GONE : View.VISIBLE);
        // The apply button and the status label are never shown together: applied or completed
        // hides the button and shows the label. The label reads "applied" when applied and
        // "approved" otherwise. Example: applied false and completed true gives a hidden button
        // and "approved".
        certApplyButton.setVisibility((eoCertificateType.isApplied() || eoCertificateType.isCompleted()) ? View.GONE : View.VISIBLE);
        certAppliedStatus.setVisibility((eoCertificateType.isApplied() || eoCertificateType.isCompleted()) ? View.VISIBLE : View.GONE);
        certAppliedStatus.setText(eoCertificateType.isApplied() ? R.string.applied : R.string.approved);
        // The tag lets apply recover which certificate the shared click listener fired for.
        certApplyButton.setTag(eoCertificateType);
        certApplyButton.setOnClickListener(this);
    }

    @Override
    public FNHttpRequest getRequest() {
        FNHttpRequest fnHttpRequest = ersApplication().initRequest("getEmpCertificationArray", new FNView("PAGE_LOAD", "PAGE_LOAD"));
        // The header key of the selected object goes as a query parameter, while the schedule flag
        // goes in the body, as it also does in apply.
        fnHttpRequest.addToQueryParamHash("headerID", selectedObject().scuPK);
        fnHttpRequest.addToObjectHash("isScheduleRequest", ersApplication().isScheduleRequest());
        Type type = new TypeToken<ArrayList<EOCertificateType>>() {}.getType();
        fnHttpRequest.setResultEntityType(type);
        // Builds the single key "data~empCertificateArray" that tells the request where the list
        // is found in the response.
        fnHttpRequest.setResultKey("data".concat("~").concat("empCertificateArray"));
        return fnHttpRequest;
    }

    @Override
    protected void setClickListeners() {

    }

    @Override
    public void execute(View view) {
        // Only the apply button does anything; other clicks routed here are ignored.
        if ( view.getId() == R.id.certApplyButton ) {
            apply(view);
        }
    }

    private void apply(View view) {
        Object tag=view.getTag();
        // A button without a tag sends no request.
        if(tag == null)
            return;
        EOCertificateType eoCertificateType=(EOCertificateType)tag;
        FNHttpRequest fnHttpRequest = ersApplication().initRequest("applyForCertification", view);
        fnHttpRequest.addToObjectHash("certificatePK", eoCertificateType.primaryKey);
        fnHttpRequest.addToObjectHash("isScheduleRequest", ersApplication().isScheduleRequest());
        startHttpWorker(this, fnHttpRequest);
    }

    @Override
    public void onHttpSuccess(IHTTPReq iHTTPReq, FNHttpResponse fnHttpResponse) {
        // Only the list load updates the view here; the outcome of an apply is handled when its
        // dialog is dismissed.
        if("getEmpCertificationArray".equals(iHTTPReq.actionId())){
            super.onHttpSuccess(iHTTPReq, fnHttpResponse);
            empCertificateArray =(ArrayList)fnHttpResponse.resultObject();
            dataToView();
            // Re-run after data arrives, so the accessibility set-up also covers the loaded rows.
            setAccessibility();
        }
    }

    @Override
    public void onHttpMsgDlgDismiss(IHTTPReq iHTTPReq, FNHttpResponse fnHttpResponse) {
        // Dismissing the message dialog of an apply reloads the page, so the list shows the new
        // state. Dismissals for other actions do nothing.
        if("applyForCertification".equals(iHTTPReq.actionId())){
            reloadPage();
        }
    }
}
