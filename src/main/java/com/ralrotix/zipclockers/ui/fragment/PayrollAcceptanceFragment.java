/*
 * Shows one employee's payroll summary for a business date and lets them accept or reject it, open
 * a detail screen, or download it as a PDF. getRequest asks for "getEmpPayrollData"; onHttpSuccess
 * stores the BNEPayroll, moves the selected date to its start date and repaints through dataToView
 * and setAccessibility. A null payroll, from an empty result or a failed request, shows the
 * no-record text and hides the accept/reject footer. Accept sends "acceptPayroll" at once and
 * reject only after a confirmation dialog; both reload the page when the response dialog closes
 * without error.
 */
package com.ralrotix.zipclockers.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.ralrotix.R;
import com.ralrotix.foundation.helper.FileDownloadTask;
import com.ralrotix.foundation.ui.base.ERSFragment;
import com.ralrotix.zipclockers.bean.BNEPayroll;
import com.android.foundation.FNDate;
import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.httpworker.IHttpCallback;
import com.android.foundation.ui.component.FNAlertDialog;
import com.android.foundation.ui.component.FNButton;
import com.android.foundation.ui.component.FNFontViewField;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.util.FNDateUtil;
import com.android.foundation.util.FNFileUtil;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNUIUtil;

public class PayrollAcceptanceFragment extends ERSFragment {
    private BNEPayroll bnePayroll;
    private FNButton acceptBtn,rejectBtn,payrollDetail;
    private FNTextView regHours,miscPayHrs, totalPayView, regPay, premiumPayHours, miscPay, premiumPay, otHours, otPay,
                        dtHours, dtPay, payrollPeriod, payrollStatus, noRecord;
    private ScrollView payrollScrollDataView;
    private LinearLayout payroll_status_layout, footerLayout;
    private FNFontViewField downloadPdf;
    /**
     * Stays null until the date picker returns a date in onActivityResult.
     */
    private FNDate busiDate;

    @Override
    protected int fragmentLayout() {
        return R.layout.payroll_acceptance_layout;
    }

    @Override
    public FNHttpRequest getRequest() {
        FNHttpRequest request = ersApplication().initRequest("getEmpPayrollData",new FNView("PAGE_LOAD","PAGE_LOAD"));
        // busiDate only decides whether the parameter is sent; the value sent is getSelectedDate()
        // in server format.
        if(busiDate != null)
            request.addToObjectHash("busiDate", getSelectedDate().toServerFormat());
        request.addToObjectHash( "isClockRequest",ersApplication().isClockRequest());
        request.setResultEntityType(BNEPayroll.class);
        return request;

    }

    @Override
    protected void loadView() {
        enablePullToRefresh();
        downloadPdf = findViewById(R.id.icon_pdf);
        noRecord = findViewById(R.id.no_record);
        acceptBtn = findViewById(R.id.submitButton);
        rejectBtn = findViewById(R.id.cancelButton);
        totalPayView = findViewById(R.id.total_pay);
        payrollPeriod = findViewById(R.id.payroll_period);
        payrollScrollDataView = findViewById(R.id.payroll_summary_table);
        payrollDetail = findViewById(R.id.payroll_detail);
        payrollStatus = findViewById(R.id.payroll_status);
        footerLayout = findViewById(R.id.footerLayout);

        LinearLayout dateCompContainer =  findViewById(R.id.dateCompContainer);
        addDateRangeComp(dateCompContainer, "Calender", false, true);
        // Table cells are looked up inside the summary scroll view, so payrollScrollDataView must
        // be assigned before these lines.
        regHours= payrollScrollDataView.findViewById(R.id.reg_hours);
        regPay= payrollScrollDataView.findViewById(R.id.reg_pay);
        miscPay= payrollScrollDataView.findViewById(R.id.misc_pay);
        premiumPay= payrollScrollDataView.findViewById(R.id.premium_pay);
        otHours= payrollScrollDataView.findViewById(R.id.ot_hours);
        dtHours= payrollScrollDataView.findViewById(R.id.dt_hours);
        otPay= payrollScrollDataView.findViewById(R.id.ot_pay);
        dtPay= payrollScrollDataView.findViewById(R.id.dt_pay);
        premiumPayHours = payrollScrollDataView.findViewById(R.id.premium_pay_hours);
        miscPayHrs= payrollScrollDataView.findViewById(R.id.misc_pay_hrs);
        payroll_status_layout = findViewById(R.id.payroll_status_layout);
    }

    @Override
    protected void dataToView() {
        // With no data nothing is painted here; setAccessibility shows the no-record state
        // instead.
        if(bnePayroll==null) return;
        acceptBtn.setText(R.string.accept);
        rejectBtn.setText(R.string.reject);
        payrollPeriod.setText(bnePayroll.payrollPeriod());
        payrollStatus.setText(bnePayroll.payrollStatus());

        totalPayView.setText(bnePayroll.dollarTotalPay());
        FNUIUtil.setBackgroundRect(payrollDetail, R.color.login_button, getDimensionInt(R.dimen._20dp));
        FNUIUtil.setBackgroundRect(downloadPdf, FNUIUtil.getColor(R.color.header_gray), getDimensionInt(R.dimen._20dp));
        loadTableData();
    }

    @Override
    protected void setAccessibility() {
        if(bnePayroll==null){
            noRecord.setVisibility(View.VISIBLE);
            footerLayout.setVisibility(View.GONE);
            return;
        }
        noRecord.setVisibility(View.GONE);

        // PENDING shows the accept/reject footer and hides the status row; any other status does
        // the reverse. A null status leaves both as they were.
        if(bnePayroll.status !=null){
            footerLayout.setVisibility(bnePayroll.status.equals("PENDING") ? View.VISIBLE : View.GONE);
            payroll_status_layout.setVisibility(bnePayroll.status.equals("PENDING") ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    protected void setClickListeners() {
        acceptBtn.setOnClickListener(this);
        rejectBtn.setOnClickListener(this);
        payrollDetail.setOnClickListener(this);
        downloadPdf.setOnClickListener(this);

    }

    @Override
    public void execute(View v) {
        int btnId = v.getId();
        if (btnId == R.id.payroll_detail)
            payrollDetailFragment();
        else if(btnId == R.id.submitButton || btnId == R.id.cancelButton)
            resolvePayrollStatus(v);
        else if (btnId ==R.id.icon_pdf)
            downloadPDF();
    }

    private void downloadPDF(){
        // The name is "payroll_", the selected date as eight digits in yyyyMMdd order, then
        // ".pdf".
        String fileName = "payroll_" + FNDateUtil.formatedDate(getSelectedDate(), "yyyyMMdd") + ".pdf";
        // selectedObject supplies the ssPK and scuPK query values; busiDate uses the same selected
        // date as the file name.
        String url = "downloadPayrollReport?ssPK=" + selectedObject().ssPK + "&scuPK=" + selectedObject().scuPK + "&busiDate=" + getSelectedDate().toServerFormat();
        FileDownloadTask.start(ersApplication().loginRespOtherInstanceUrl(FNStringUtil.getStringForID(R.string.actionClass)), url, fileName, (file ->{
            // The callback opens the file with a type taken from its name, or shows a no-data
            // toast when nothing was saved.
            if(file!=null && file.exists())
				FNFileUtil.openFile(file, FNFileUtil.mimeType(file.getName()));
            else
                FNUIUtil.showToast(com.ralrotix.foundation.R.string.noData);
        }));
    }

    private void resolvePayrollStatus(View view){
        FNHttpRequest request = ersApplication().initRequest("acceptPayroll",view);
        // The pressed button decides the status: submitButton sends ACCEPTED, cancelButton sends
        // REJECTED.
        request.addToObjectHash("status", view.getId()== R.id.submitButton ? "ACCEPTED" : "REJECTED");
        request.addToObjectHash("busiDate", getSelectedDate().toServerFormat());
        request.addToObjectHash( "isClockRequest",ersApplication().isClockRequest());

        // Rejecting needs confirmation, and its response reloads the page like accepting does.
        // Accepting is sent at once.
        if(view.getId() == R.id.cancelButton) {
            // The request is built before the dialog, so confirming sends it as is; it is sent
            // only from onConfirmation.
            new FNAlertDialog(FNAlertDialog.FNAlertDialogType.confirmation){
                @Override
                public void onConfirmation() {
                    FNHttpUtil.doRequest(new IHttpCallback() {
                        @Override
                        public void onHttpMsgDlgDismiss(IHTTPReq cxt, FNHttpResponse result) {
                            // The reload waits until the response dialog is dismissed and is
                            // skipped on error, so a failed submit leaves the screen unchanged.
                            if (!result.isError())
                                reloadPage();
                        }

                        @Override
                        public void onHttpSuccess(IHTTPReq cxt, FNHttpResponse result){

                        }
                    }, request);
                }
            }.show(R.string.reject_payroll_warning_msg);
        }else {
            FNHttpUtil.doRequest( new IHttpCallback() {
                @Override
                public void onHttpMsgDlgDismiss(IHTTPReq cxt, FNHttpResponse result) {
                    if (!result.isError())
                        reloadPage();
                }

                @Override
                public void onHttpSuccess(IHTTPReq cxt, FNHttpResponse result){

                }
            },
                    request);
        }

    }



    @Override
    public void onHttpSuccess(IHTTPReq cxt, FNHttpResponse result) {
       // Only the payroll data action is handled; super runs only for it.
       if("getEmpPayrollData".equals(cxt.actionId())) {
           super.onHttpSuccess(cxt, result);
           bnePayroll= (BNEPayroll) result.resultObject();
           // The selected date moves to the payroll's start date, so the header and the next
           // request follow the returned period.
           if (bnePayroll!= null)
               setSelectedDate(bnePayroll.fnStartDate());
            // Data is painted first, then visibility, then the header date.
            dataToView();
            setAccessibility();
           setDateOnHdr();
        } 
    }

    @Override
    public void onHttpFailure(IHTTPReq cxt, FNHttpResponse result) {
       // Clearing the payroll drops an earlier period from view and leads setAccessibility to the
       // no-record state.
       if(cxt.actionId().equals("getEmpPayrollData")) {
           super.onHttpFailure(cxt, result);
            bnePayroll =null;
           dataToView();
           setAccessibility();
        }
    }


    /**
     * Hour totals are set straight from the bean's fields; pay totals come from its
     * dollar-formatting methods.
     */
    private void loadTableData() {
        regHours.setText(bnePayroll.ttNorHrs);
        otHours.setText(bnePayroll.ttOtHrs);
        dtHours.setText(bnePayroll.ttDtHrs);
        premiumPayHours.setText(bnePayroll.ttPremiumPayHrs);
        miscPayHrs.setText(bnePayroll.ttMiscPayHrs);
        regPay.setText(bnePayroll.dollarTotalNorPay());
        miscPay.setText(bnePayroll.dollarTotalMiscPay());
        premiumPay.setText(bnePayroll.dollarTotalPremiumPay());
        otPay.setText(bnePayroll.dollarTotalOtPay());
        dtPay.setText(bnePayroll.dollarTotalDtPay());

    }

    private void payrollDetailFragment() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("bnePayroll", bnePayroll);
        bundle.putString("headerTxt", FNStringUtil.getStringForID(R.string.PAYROLL_DETAIL));
        updateFragment(new PayrollDetailFragment(), bundle);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with no data goes to the base class untouched.
        if (data == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        FNDate possibleDate = data.getParcelableExtra("date");
        // A future date shows an error, keeps the old busiDate and skips super.
        if(possibleDate!=null && possibleDate.after(currentDate())){
            showErrorIndicator(R.string.noFutureNavigate);
            return;
        }
        // A result without a date also reaches here and resets busiDate to null, which drops the
        // parameter from the next request.
        busiDate= possibleDate;
        super.onActivityResult(requestCode, resultCode, data);
    }

	@Override
    protected int swipeRefreshLayoutID(){
        return R.id.swipeRefreshLayout;
    }

	@Override
	public boolean isGlobalDateSelection(){
		return false;
	}
}
