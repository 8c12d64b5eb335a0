/*
 * Shows an employee's payroll summary for one business date and lets a pending payroll be accepted
 * or rejected. getRequest builds the "getEmpPayrollData" load; onHttpSuccess keeps the returned
 * BNEPayroll in bnePayroll, moves the selected date to the payroll's start date, then runs
 * dataToView (labels and pay table) and setAccessibility (no-record text and the accept/reject
 * footer). Accept and reject send "acceptPayroll" with a status, and the page reloads once the
 * response message is dismissed without error. The PDF icon downloads the report for the selected
 * date, and the detail button hands the same bean to PayrollDetailFragment. A date picked on
 * another screen comes back through onActivityResult, which refuses dates after the business date.
 */
package com.ralrotix.zipclockers.fragment;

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

public class PayrollAcceptanceFragment extends ERSFragment
{
    /**
     * Set only by the load callbacks: the returned payroll on success, null on failure; every view
     * method reads it and treats null as no payroll.
     */
    private BNEPayroll bnePayroll;
    private FNTextView totalPayView, payrollPeriod, noRecord, payrollStatus;
    private FNButton acceptBtn, rejectBtn, payrollDetail;
    private FNFontViewField downloadPdf;
    private ScrollView payrollScrollDataView;
    /**
     * Acts only as a marker. While null, getRequest sends no busiDate and the server chooses the
     * period; once onActivityResult stores a date, every later load sends getSelectedDate().
     */
    private FNDate busiDate;
    private LinearLayout footerLayout;

    @Override
    public FNHttpRequest getRequest() {
        FNHttpRequest req = ersApplication().initRequest("getEmpPayrollData", new FNView("PAGE_LOAD", "PAGE_LOAD"));
        if (busiDate != null) {
            // Sends the selected date, not busiDate itself; the two match because the date picker
            // sets both.
            req.addToObjectHash("busiDate", getSelectedDate().toServerFormat());
        }
        req.addToObjectHash("isClockRequest", ersApplication().isClockRequest());
        // Makes resp.resultObject() a BNEPayroll, which onHttpSuccess relies on for its cast.
        req.setResultEntityType(BNEPayroll.class);
        return req;
    }

    @Override
    protected int fragmentLayout()
    {
        return R.layout.payroll_acceptance_layout;
    }

    @Override
    protected void loadView()
    {
        enablePullToRefresh();
        downloadPdf = findViewById(R.id.icon_pdf);
        noRecord = findViewById(R.id.no_record);
        acceptBtn = findViewById(R.id.submitButton);
        rejectBtn = findViewById(R.id.cancelButton);
        payrollDetail = findViewById(R.id.payroll_detail);
        totalPayView = findViewById(R.id.total_pay);
        payrollPeriod = findViewById(R.id.payroll_period);
        payrollScrollDataView = findViewById(R.id.payroll_summary_table);
        payrollStatus = findViewById(R.id.payroll_status);
        footerLayout = findViewById(R.id.footerLayout);
        LinearLayout dateCompView = findViewById(R.id.dateCompContainer);
        addDateRangeComp(dateCompView, "Calender", false, true);
    }

    @Override
    protected void dataToView()
    {
        // Also reached from onHttpFailure with a null bean; the labels are then left as they were,
        // and setAccessibility shows the no-record text instead.
        if (bnePayroll == null) {
            return;
        }
        acceptBtn.setText(R.string.accept);
        rejectBtn.setText(R.string.reject);
        payrollPeriod.setText(bnePayroll.payrollPeriod());
        payrollStatus.setText(bnePayroll.payrollStatus());
        totalPayView.setText(bnePayroll.dollarTotalPay());
        FNUIUtil.setBackgroundRect(payrollDetail, R.color.login_button, getDimensionInt(R.dimen._20dp));
        FNUIUtil.setBackgroundRect(findViewById(R.id.icon_pdf), FNUIUtil.getColor(R.color.header_gray), getDimensionInt(R.dimen._20dp));
        loadTableData();
    }

    @Override
    protected void setAccessibility()
    {
        if (bnePayroll == null) {
            noRecord.setVisibility(View.VISIBLE);
            footerLayout.setVisibility(View.GONE);
            return;
        }
        noRecord.setVisibility(View.GONE);
        // The match is exact and case-sensitive. "PENDING" shows the accept/reject footer and
        // hides the status row; any other status hides the footer and shows the status row. A null
        // status leaves both as they were.
        if (bnePayroll.status != null) {
            footerLayout.setVisibility(bnePayroll.status.equals("PENDING") ? View.VISIBLE : View.GONE);
            findViewById(R.id.payroll_status_layout).setVisibility(bnePayroll.status.equals("PENDING") ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    protected void setClickListeners()
    {
        acceptBtn.setOnClickListener(this);
        rejectBtn.setOnClickListener(this);
        payrollDetail.setOnClickListener(this);
        downloadPdf.setOnClickListener(this);
    }

    @Override
    public void execute(View view)
    {
        // Clicks arrive through execute because setClickListeners registers this fragment on all
        // four views; accept and reject share one handler.
        int id = view.getId();
        if (id == R.id.payroll_detail) {
            payrollDetailFragment();
        } else if (id == R.id.submitButton || id == R.id.cancelButton) {
            resolvePayrollStatus(view);
        } else if (id == R.id.icon_pdf) {
            downloadPDF();
        }
    }

    private void downloadPDF() {
        // File name is "payroll_" plus the selected date as yyyyMMdd plus ".pdf", so each date
        // downloads to its own name.
        String fileName = "payroll_" + FNDateUtil.formatedDate(getSelectedDate(), "yyyyMMdd") + ".pdf";
        String location =
                "downloadPayrollReport?ssPK=" + selectedObject().ssPK   +  "&scuPK="+ selectedObject().scuPK+
                        "&busiDate="+ getSelectedDate().toServerFormat();
        // The callback gets null or a missing file when the download yields nothing, and shows the
        // no-data toast; otherwise the file opens with a MIME type taken from its extension.
        FileDownloadTask.start(ersApplication().loginRespOtherInstanceUrl(FNStringUtil.getStringForID(R.string.actionClass)), location, fileName, file -> {
            if (file == null || !file.exists()) {
                FNUIUtil.showToast(com.ralrotix.foundation.R.string.noData);
            } else {
                FNFileUtil.openFile(file, FNFileUtil.mimeType(file.getName()));
            }
        });
    }

    private void resolvePayrollStatus(View view) {
        FNHttpRequest req = ersApplication().initRequest("acceptPayroll", view);
        // Only the submit button gives "ACCEPTED"; every other view passed here, which is only the
        // cancel button, gives "REJECTED".
        req.addToObjectHash("status", (view.getId() == R.id.submitButton) ? "ACCEPTED" : "REJECTED");
        req.addToObjectHash("busiDate", getSelectedDate().toServerFormat());
        // The request is built before the confirmation dialog, so a rejection is sent with the
        // date that was selected when the button was tapped.
        req.addToObjectHash("isClockRequest", ersApplication().isClockRequest());
        // Rejecting needs confirmation first. Its response comes back to this fragment, which
        // reloads once the message is dismissed, as after an accept.
        if (view.getId() == R.id.cancelButton) {
            new FNAlertDialog(FNAlertDialog.FNAlertDialogType.confirmation) {
                @Override
                public void onConfirmation() {
                    FNHttpUtil.doRequest(PayrollAcceptanceFragment.this, req);
                }
            }.show(R.string.reject_payroll_warning_msg);
        } else {
            // Accepting uses its own callback, so its response never reaches this fragment's
            // onHttpSuccess or onHttpMsgDlgDismiss; the page reloads only if the response was not
            // an error.
            FNHttpUtil.doRequest(new IHttpCallback() {
                @Override
                public void onHttpSuccess(IHTTPReq iReq, FNHttpResponse httpResponse) {}

                @Override
                public void onHttpMsgDlgDismiss(IHTTPReq iReq, FNHttpResponse httpResponse) {
                    if (!httpResponse.isError()) {
                        reloadPage();
                    }
                }
            }, req);
        }
    }

    @Override
    public void onHttpSuccess(IHTTPReq req, FNHttpResponse resp) {
        // Only the page load is handled here; a confirmed reject's response skips this method and
        // is handled in onHttpMsgDlgDismiss.
        if ("getEmpPayrollData".equals(req.actionId())) {
            super.onHttpSuccess(req, resp);
            bnePayroll = (BNEPayroll) resp.resultObject();
            if (bnePayroll != null) {
                // The payroll's start date becomes the selected date, so the header, a later PDF
                // name and the next reload all use the returned period.
                setSelectedDate(bnePayroll.fnStartDate());
            }
            // dataToView runs before setAccessibility so the labels are filled before the footer
            // and no-record text are shown or hidden.
            dataToView();
            setAccessibility();
            setDateOnHdr();
        }
    }

    @Override
    public void onHttpMsgDlgDismiss(IHTTPReq req, FNHttpResponse resp) {
        if ("acceptPayroll".equals(req.actionId()) && !resp.isError()) {
            reloadPage();
        }
    }

    @Override
    public void onHttpFailure(IHTTPReq req, FNHttpResponse resp) {
        if (req.actionId().equals("getEmpPayrollData")) {
            super.onHttpFailure(req, resp);
            // Clearing the bean makes setAccessibility show the no-record text and hide the
            // footer, so a failed load cannot leave old accept/reject buttons active.
            bnePayroll = null;
            dataToView();
            setAccessibility();
        }
    }

    @Override
    protected int swipeRefreshLayoutID() {
        return R.id.swipeRefreshLayout;
    }

    @Override
    public boolean isGlobalDateSelection() {
        return false;
    }

    /**
     * Called only from dataToView after its null check, so bnePayroll is non-null here. Hour
     * fields are shown as sent; pay fields go through the bean's dollar formatters.
     */
    private void loadTableData()
    {
        FNTextView regHours = payrollScrollDataView.findViewById(R.id.reg_hours);
        FNTextView regPay = payrollScrollDataView.findViewById(R.id.reg_pay);
        FNTextView miscPay = payrollScrollDataView.findViewById(R.id.misc_pay);
        FNTextView premiumPay = payrollScrollDataView.findViewById(R.id.premium_pay);
        FNTextView otHrs = payrollScrollDataView.findViewById(R.id.ot_hours);
        FNTextView dtHrs = payrollScrollDataView.findViewById(R.id.dt_hours);
        FNTextView otPay = payrollScrollDataView.findViewById(R.id.ot_pay);
        FNTextView dtPay = payrollScrollDataView.findViewById(R.id.dt_pay);
        FNTextView premiumPayHrs = payrollScrollDataView.findViewById(R.id.premium_pay_hours);
        FNTextView miscPayHrs = payrollScrollDataView.findViewById(R.id.misc_pay_hrs);
        regHours.setText(bnePayroll.ttNorHrs);
        otHrs.setText(bnePayroll.ttOtHrs);
        dtHrs.setText(bnePayroll.ttDtHrs);
        premiumPayHrs.setText(bnePayroll.ttPremiumPayHrs);
        miscPayHrs.setText(bnePayroll.ttMiscPayHrs);
        regPay.setText(bnePayroll.dollarTotalNorPay());
        miscPay.setText(bnePayroll.dollarTotalMiscPay());
        premiumPay.setText(bnePayroll.dollarTotalPremiumPay());
        otPay.setText(bnePayroll.dollarTotalOtPay());
        dtPay.setText(bnePayroll.dollarTotalDtPay());
    }

    private void payrollDetailFragment() {
        Bundle bundle = new Bundle();
        // PayrollDetailFragment reads the bean back in getArgs under this same "bnePayroll" key,
        // so the two keys must stay equal.
        bundle.putParcelable("bnePayroll", bnePayroll);
        bundle.putString("headerTxt", FNStringUtil.getStringForID(R.string.PAYROLL_DETAIL));
        PayrollDetailFragment fragment = new PayrollDetailFragment();
        updateFragment(fragment, bundle);
    }

    /** Punches are kept by business day, so this page's today is the site's business date. */
    @Override
    public FNDate currentDate() {
        return ersApplication().currentBusiDate();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No result data means no date to check, so handling goes straight to the base class.
        if (data == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        FNDate date = data.getParcelableExtra("date");
        // A date after the business date from currentDate() is refused with an error, and the
        // method returns before busiDate or the base class sees it.
        if (date != null && date.after(currentDate())) {
            showErrorIndicator(R.string.noFutureNavigate);
            return;
        }
        // A result without a date sets busiDate back to null, so the next load again omits
        // busiDate.
        busiDate = date;
        super.onActivityResult(requestCode, resultCode, data);
    }
}
