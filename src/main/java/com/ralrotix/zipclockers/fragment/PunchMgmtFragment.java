/*
 * Shows one week of punch data for the selected site. A header holds labor-hour and labor-dollar
 * totals, the list has one row per non-terminated employee, and a footer button can finalize or
 * unfinalize payroll. getRequest asks for "punchMgmtData" for the weekly selected date.
 * onHttpSuccess stores the returned BNEPunchMgmt, initializes it and calls dataToView, which fills
 * the totals, the list and the button. loadView must run before dataToView, because loadView looks
 * up the total views and the button that dataToView writes to. Tapping a row opens
 * PunchDetailFragment with the employee and the week's context; the footer button sends a publish
 * or unpublish request and reloads the page when the server answers true.
 */
package com.ralrotix.zipclockers.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.ralrotix.R;
import com.ralrotix.foundation.ui.base.ERSFragment;
import com.ralrotix.zipclockers.bean.BNEPunchMgmt;
import com.ralrotix.zipclockers.bean.ZCEmpMain;
import com.android.foundation.FNDate;
import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.httpworker.IHttpCallback;
import com.android.foundation.ui.component.FNButton;
import com.android.foundation.ui.component.FNCardView;
import com.android.foundation.ui.component.FNImageView;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.component.FNUserImage;
import com.android.foundation.ui.listener.FNOnClickListener;
import com.android.foundation.util.FNConstants;
import com.android.foundation.util.FNEnum;
import com.android.foundation.util.FNFontUtil;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNUIUtil;
import com.android.foundation.util.FNUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class PunchMgmtFragment extends ERSFragment {

    private BNEPunchMgmt bnePunchMgmt;

    private LinearLayout extraComp;
    private FNTextView lbrHoursView;
    private FNTextView lbrDollarView;
    private FNButton finalizePayroll;

    /**
     * These tags are stored on the footer button in dataToView; doAjax compares the button's tag
     * against them to choose which request to send.
     */
    private final String FINALIZE = "FINALIZE";
    private final String UN_FINALIZE = "UN_FINALIZE";

    /**
     * Holds the Boolean from the last finalize or unfinalize response. dataToView resets it to
     * false, so an earlier true cannot trigger another reload.
     */
    private Boolean result = null;

    @Override
    protected int fragmentLayout() {
        return R.layout.fnlistview_layout;
    }

    @Override
    protected void loadView() {
        extraComp = findViewById(R.id.extraComp);
        // Clearing first keeps a repeated loadView from stacking a second header into the
        // container.
        extraComp.removeAllViews();
        View datePunchView = LayoutInflater.from(getContext()).inflate(R.layout.punch_management_header, extraComp, false);
        extraComp.setBackgroundResource(0);
        extraComp.addView(datePunchView);

        int resource = R.layout.clock_request_detail_row;
        // Stays null until a response has been stored; otherwise it is the employee list with
        // terminated employees removed in place.
        ArrayList<ZCEmpMain> eoEmpMains = null;
        if (bnePunchMgmt != null)
            eoEmpMains = nonTerminatedEmployeeArray(bnePunchMgmt.eoEmpMainArray);
        loadAltaListView(resource, eoEmpMains);
        setListViewDivider(android.R.color.transparent, 0);
        addDateRangeComp(findViewById(R.id.dateCompContainer), FNStringUtil.getStringForID(R.string.punchMng));

        loadStatsView();
        addFooter();
    }

    @Override
    protected void setClickListeners() {
        // no need
    }

    @Override
    protected void setAccessibility() {
    // no need
    }

    @Override
    protected void dataToView() {
        result = false;
        // Without data the totals fall back to 0 dollars and "00:00" hours.
        float lbrDollars = bnePunchMgmt != null ? bnePunchMgmt.laborDollars() : 0f;
        String strLbrHrs = (bnePunchMgmt != null ? bnePunchMgmt.laborHours() : "00:00");
        lbrHoursView.setText(strLbrHrs);
        // Prefixing "" turns the float into the String that formatCurrency takes.
        lbrDollarView.setText(FNUtil.formatCurrency("" + lbrDollars, true, true));

        if (bnePunchMgmt != null) {
            setListViewAdapter(R.layout.clock_request_detail_row, nonTerminatedEmployeeArray(bnePunchMgmt.eoEmpMainArray));
            if (bnePunchMgmt.hideFinalizeButton()) {
                finalizePayroll.setVisibility(View.GONE);
            } else {
                finalizePayroll.setVisibility(View.VISIBLE);
                // When showPublish is true the button reads finalize and carries FINALIZE;
                // otherwise it reads unfinalize and carries UN_FINALIZE.
                finalizePayroll.setText(FNStringUtil.getStringForID(bnePunchMgmt.showPublish() ? R.string.finalizePayroll : R.string.UnfinalizePayroll));
                finalizePayroll.setTag(bnePunchMgmt.showPublish() ? FINALIZE : UN_FINALIZE);
                finalizePayroll.setOnClickListener(this);
                finalizePayroll.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public <T> void loadAltaListView(int resource, ArrayList<T> arrList) {
        super.loadAltaListView(resource, arrList, true, false);
    }

    @Override
    public void createHeader(View header, Object obj) {
        // no header here
    }

    @Override
    public String emptyPageText() {
        return FNStringUtil.getStringForID(R.string.noWeekPunch);
    }

    @Override
    public FNHttpRequest getRequest() {
        FNHttpRequest request = ersApplication().initRequest("punchMgmtData", new FNView("PAGE_LOAD", "PAGE_LOAD"));
        // The date comes from the weekly date type (see getDateTypeIID) and is sent in server
        // format.
        request.addToObjectHash("selectedDate", getSelectedDate(getDateTypeIID()).toServerFormat());
        request.addToObjectHash("isClockRequest",ersApplication().isClockRequest());
        request.setResultEntityType(BNEPunchMgmt.class);
        return request;
    }

    private void loadStatsView() {
        FNCardView labourDollarLayout = findViewById(R.id.labourDollarLayout);
        // This user flag also hides each row's dollar column in createRow, so pay figures stay
        // hidden in both places.
        if (currentUser().isHidePayRateForZipClok()) {
            labourDollarLayout.setVisibility(View.GONE);
        }

        lbrHoursView = findViewById(R.id.labourHrsCount);
        lbrDollarView = findViewById(R.id.labourDollarCount);
        lbrHoursView.setTextDimen(R.dimen._20dp);
        lbrHoursView.setTypeFace(FNFontUtil.FontType.FONT_SEMIBOLD);
        lbrDollarView.setTextDimen(R.dimen._20dp);
        lbrDollarView.setTypeFace(FNFontUtil.FontType.FONT_SEMIBOLD);

        FNTextView lbrHrsStr = findViewById(R.id.labourHrsString);
        FNTextView lbrDlrStr = findViewById(R.id.labourDollarString);
        lbrHrsStr.setMaxLines(2);
        lbrDlrStr.setMaxLines(2);
        lbrHrsStr.setTextDimen(R.dimen._12dp);
        lbrDlrStr.setTextDimen(R.dimen._12dp);
        lbrHrsStr.setText(R.string.laborHour);
        lbrDlrStr.setText(R.string.laborDollar);

        extraComp.setVisibility(View.VISIBLE);
    }

    @Override
    public void createRow(View row, Object obj) {
        final ZCEmpMain eoEmpMain = (ZCEmpMain) obj;
        // The list is already filtered by nonTerminatedEmployeeArray; this check still hides the
        // row if a terminated employee reaches the adapter.
        if (isTerminateEmployee(eoEmpMain.fnTerminationDate())) {
            // hide the row of a terminated employee
            row.findViewById(R.id.requestdetail).setVisibility(View.GONE);
            return;
        }

        FNUserImage empImg = row.findViewById(R.id.empImg);
        FNTextView nameView = row.findViewById(R.id.empNameView);
        FNTextView col1View = row.findViewById(R.id.displayString1);
        FNTextView col2View = row.findViewById(R.id.displayString3);

        FNImageView minorEmpImage = row.findViewById(R.id.minorEmpImage);
        // Either flag shows the badge, and showYouthIcon chooses between the youth and minor
        // drawables.
        if (eoEmpMain.isMinor || eoEmpMain.isYouth) {
            minorEmpImage.setVisibility(View.VISIBLE);
            minorEmpImage.setImageDrawable(FNUIUtil.getDrawable(eoEmpMain.showYouthIcon() ? R.drawable.youth : R.drawable.minor));
        } else {
            minorEmpImage.setVisibility(View.GONE);
        }
        row.findViewById(R.id.sharedEmpImage).setVisibility(eoEmpMain.isShared ? View.VISIBLE : View.GONE);

        row.findViewById(R.id.column2Layout).setVisibility(View.VISIBLE);
        row.findViewById(R.id.exploreLayout).setVisibility(View.VISIBLE);

        empImg.setURL(eoEmpMain.objUrl, eoEmpMain.getTitle());
        nameView.setText(eoEmpMain.getTitle());
        col1View.setText(eoEmpMain.lbrHours().concat(" ").concat(FNStringUtil.getStringForID(R.string.hours)));
        col2View.setText(eoEmpMain.lbrDollars(bnePunchMgmt.includeMgrPayRate));

        if (currentUser().isHidePayRateForZipClok()) {
            col2View.setVisibility(View.GONE);
        }

        // Hours turn red while the employee has any open punch, and use the normal light black
        // otherwise.
        if (eoEmpMain.isAnyOpenPunch())
            col1View.setTextColor(FNUIUtil.getColor(R.color.red_color));
        else
            col1View.setTextColor(FNConstants.lightBlackColor);

        row.setOnClickListener((FNOnClickListener) v -> {
            // A value of 1 blocks the employee with an error indicator; otherwise canUpdate
            // decides between a refusal dialog and opening the detail screen.
            if (eoEmpMain.doAllowToEditOrView == 1) {
                FNUIUtil.showErrorIndicator(FNStringUtil.getStringForID(R.string.do_not_auth_view_update));
            } else {
                if (!eoEmpMain.canUpdate) {
                    FNUIUtil.showDialog("You do not have authorization to view information of this employee.");
                }else {
                    // The offset is copied from the week's bean onto the employee before it is
                    // parceled, so the detail screen receives it with the employee.
                    eoEmpMain.dayOffsetAfterPunchInForPunchMgmt = bnePunchMgmt.dayOffsetAfterPunchInForPunchMgmt;
                    Bundle bundle = new Bundle();
                    bundle.putString("headerTxt", FNStringUtil.getStringForID(R.string.punchMng));
                    bundle.putParcelable("eoEmpMain", eoEmpMain);
                    bundle.putParcelableArrayList("tdyAdjReasonArray", bnePunchMgmt.tdyAdjReasonArray);
                    bundle.putBoolean("isPunchMgmt", true);
                    bundle.putBoolean("canEdit",true);
                    bundle.putBoolean("includeMgrPayRate", bnePunchMgmt.includeMgrPayRate);
                    bundle.putString("appWeekStartDate", bnePunchMgmt.appWeekStartDate);
                    bundle.putParcelable("selectedDate", getSelectedDate());
                    PunchDetailFragment punchDetailFragment = new PunchDetailFragment();
                    // TARGET_REQUEST_CODE routes the detail screen's result back to the host's page
                    // fragment.
                    punchDetailFragment.setTargetFragment(getHostActivity().getPageFragment(), TARGET_REQUEST_CODE);
                    getHostActivity().updateFragment(punchDetailFragment, bundle);
                }
            }
        });
    }

    /**
     * A termination date on or before the business date counts as terminated. For example,
     * termination equal to today gives !after(today) = true, while tomorrow gives false. A null
     * date never counts.
     */
    private boolean isTerminateEmployee(FNDate FNDate) {
        return (FNDate != null && !FNDate.after(currentDate()));
    }

    private void addFooter() {
        // The shared list layout's submit button becomes the finalize button, and its cancel
        // button is hidden.
        finalizePayroll = findViewById(R.id.submitButton);
        findViewById(R.id.cancelButton).setVisibility(View.GONE);

        finalizePayroll.setVisibility(View.VISIBLE);
        finalizePayroll.setText(R.string.finalizePayroll);

        finalizePayroll.setVisibility(View.GONE);
        findViewById(R.id.footerLayout).setVisibility(View.VISIBLE);
    }

    @Override
    public void execute(View v) {
        // Only the submit button sends a request; its tag chooses finalize or unfinalize.
        if (v.getId() == R.id.submitButton) {
            doAjax(v);
        }
    }


    private FNHttpRequest finalizePayroll(View v) {
        FNHttpRequest request = ersApplication().initRequest("publishPayroll", v);
        // Publishing keys the header by the selected site's primary key and sends the week
        // record's key in the body.
        request.addToQueryParamHash("headerID", selectedSite().primaryKey);
        request.addToObjectHash("twkMainPk", bnePunchMgmt.eoTwkMain().primaryKey);
        return request;
    }

    private FNHttpRequest unfinalizePayroll(View v) {
        FNHttpRequest request = ersApplication().initRequest("unpublishPayroll", v);
        // Unpublishing sends the week record's primary key both as headerID and in the body.
        request.addToQueryParamHash("headerID", bnePunchMgmt.eoTwkMain().primaryKey);
        request.addToObjectHash("twkMainPk", bnePunchMgmt.eoTwkMain().primaryKey);
        return request;
    }

    private void doAjax(View v) {
        // The button has no tag until dataToView sets one, so a click before then sends nothing.
        if (v.getTag() == null)
            return;
        FNHttpRequest httpRequest = null;
        String tag = v.getTag().toString();
        if (tag.equals(FINALIZE)) {
            httpRequest = finalizePayroll(v);
        } else if (tag.equals(UN_FINALIZE)) {
            httpRequest = unfinalizePayroll(v);
        }
        if (httpRequest != null) {
            httpRequest.setResultEntityType(Boolean.class);
            startHttpWorker(new IHttpCallback() {
                @Override
                public void onHttpSuccess(IHTTPReq httpReq, FNHttpResponse httpResp) {
                    // The response is only stored here; the reload waits until the user dismisses
                    // the message dialog.
                    result = (Boolean) httpResp.resultObject();
                }


                @Override
                public void onHttpMsgDlgDismiss(IHTTPReq httpReq, FNHttpResponse httpResp) {
                    // The page reloads only when the response had no error and the server returned
                    // true. A null or false result leaves the page as it is.
                    if (!httpResp.isError() && (result != null && result)) {
                        makeServerCommunication(true);
                    }
                }

                @Override
                public WeakReference<Fragment> currentFragmentRef() {
                    return new WeakReference<>(PunchMgmtFragment.this);
                }

            }, httpRequest);
        }
    }

    /** Punches are kept by business day, so this page's today is the site's business date. */
    @Override
    public FNDate currentDate() {
        return ersApplication().currentBusiDate();
    }

    @Override
    public boolean isSelectedDateNavAllowed(FNDate date, boolean toShowToast) {
        // Only dates after the business date are blocked, so today and any past date stay
        // reachable.
        if (date.after(currentDate())) {
            if (toShowToast)
                showNoFutureNavToast();
            return false;
        }
        return true;
    }

    @Override
    public FNEnum getDateTypeIID() {
        return FNEnum.WEEKLY;
    }

    @Override
    public boolean isSearchEnable() {
        return true;
    }

    private ArrayList<ZCEmpMain> nonTerminatedEmployeeArray(ArrayList<ZCEmpMain> allEmpArray) {
        // Terminated employees are removed from the caller's list itself, and that same list is
        // returned, so the bean's array shrinks too.
        Iterator<ZCEmpMain> iterator = allEmpArray.iterator();
        while (iterator.hasNext()) {
            ZCEmpMain zcEmpMain = iterator.next();
            if (isTerminateEmployee(zcEmpMain.fnTerminationDate())) {
                iterator.remove();
            }
        }
        return allEmpArray;
    }

    @Override
    public boolean showSiteName() {
        return true;
    }

    @Override
    public void onHttpSuccess(IHTTPReq httpReq, FNHttpResponse httpResponse) {
        // Responses with any other action id are ignored and never reach the superclass handler.
        if ("punchMgmtData".equals(httpReq.actionId())) {
            super.onHttpSuccess(httpReq,httpResponse);
            bnePunchMgmt = (BNEPunchMgmt) httpResponse.resultObject();
            if (bnePunchMgmt != null) {
                bnePunchMgmt.init();
                // The bean's tips flag is copied onto the current user object, where other screens
                // can read it.
                currentUser().enableTips = bnePunchMgmt.enableTips;
            }
            dataToView();
        }
    }
}
