/*
 * Shows the time-off requests for one day: the approved, pending and disapproved counts handed in
 * by the calendar, plus a list of requests fetched from the server for that date. getArgs takes
 * the date and counts from the arguments, loadView starts the request, and onHttpSuccess hands the
 * result to dataToView, which fills in the counts and the list. Each row is drawn by its request
 * object, which also handles taps with a header chosen from requestIID.
 */
package com.ralrotix.zipschedulesers.ui.fragment;

import android.view.View;
import android.widget.LinearLayout;

import com.ralrotix.R;
import com.ralrotix.foundation.entity.EORequests;
import com.ralrotix.foundation.ui.base.ERSFragment;
import com.ralrotix.zipschedulesers.bean.BNEEmpTimeSwap;
import com.ralrotix.zipschedulesers.entity.EOTimeOffCount;
import com.android.foundation.FNDate;
import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.listener.FNOnClickListener;
import com.android.foundation.util.FNEnum;
import com.android.foundation.util.FNObjectUtil;
import com.android.foundation.util.FNStringUtil;

import java.util.Locale;

public class TimeOffDateDetailFragment extends ERSFragment {
    /**
     * Server result for the day; it is null until the request succeeds, and loadView fetches only
     * while it is null.
     */
    public BNEEmpTimeSwap bneEmpTimeSwap;
    EOTimeOffCount eoTimeOffCount;
    private FNTextView approvedCount;
    private String requestIID;
    private FNTextView disapprovedCount;
    private FNTextView pendingCount;

    @Override
    protected int fragmentLayout() {
        return R.layout.timeoff_date_detail_fragment;
    }

    @Override
    protected void getArgs() {
        requestIID = getArgsString("requestIID");
        setSelectedDate((FNDate) getParcelable("selectedDate"));
        eoTimeOffCount = (EOTimeOffCount) getParcelable("eoTimeOffCount");
        // A fresh EOTimeOffCount is used when the calendar passed none, so dataToView can read its
        // fields without a null check.
        if (eoTimeOffCount == null) eoTimeOffCount = new EOTimeOffCount();
    }

    @Override
    protected void loadView() {
        if (bneEmpTimeSwap == null)
            makeServerCommunication(true);

        addDateRangeComp((LinearLayout) findViewById(R.id.dateCompContainer), FNStringUtil.getStringForID(R.string.app_name));

        pendingCount = (FNTextView) findViewById(R.id.pending_count);
        approvedCount = (FNTextView) findViewById(R.id.approved_count);
        disapprovedCount = (FNTextView) findViewById(R.id.disapproved_count);
    }

    /** The page is the day handed in: the header shows that day. */
    @Override
    public FNEnum getDateTypeIID() {
        return FNEnum.DAILY;
    }

    /** The counts come with the day handed in, so the arrows stay on it. */
    @Override
    public boolean isSelectedDateNavAllowed(FNDate date, boolean showErrorToast) {
        // Picks the toast by direction: a date before the shown day gets the no-previous message
        // and any other date the no-future one; the answer is false either way.
        if (showErrorToast && date.before(getSelectedDate())) showNoPrevNavToast();
        else if (showErrorToast) showNoFutureNavToast();
        return false;
    }

    @Override
    protected void setClickListeners() {

    }

    @Override
    public void execute(View view) {

    }

    @Override
    public int getListViewResId() {
        return R.id.detailList;
    }

    @Override
    public FNHttpRequest getRequest() {
        FNHttpRequest request = ersApplication().initRequest("EOCustUser_getTimeOffWithFilter", new FNView("PAGE_LOAD", "PAGE_LOAD"));
        // Start and end are the same day, so the request covers only the date shown.
        request.addToObjectHash("startDate", getActSelectedDate().toServerFormat());
        request.addToObjectHash("endDate", getActSelectedDate().toServerFormat());
        request.setResultEntityType(BNEEmpTimeSwap.class);
        return request;
    }

    @Override
    public void onHttpSuccess(IHTTPReq httpRequest, FNHttpResponse httpResponse) {
        super.onHttpSuccess(httpRequest, httpResponse);
        BNEEmpTimeSwap bneEmpTimeSwap = (BNEEmpTimeSwap) httpResponse.resultObject();
        this.bneEmpTimeSwap = bneEmpTimeSwap;
        if (bneEmpTimeSwap == null)
            return;
        dataToView();
    }

    @Override
    protected void dataToView() {
        // Returns early until the server data arrives; onHttpSuccess calls it again once it does.
        if (bneEmpTimeSwap == null)
            return;


        // The counts come from the calendar's arguments, not from this page's response.
        pendingCount.setText(FNObjectUtil.stringValue(eoTimeOffCount.pendingTimeOffCount));
        approvedCount.setText(FNObjectUtil.stringValue(eoTimeOffCount.approvedTimeOffCount));
        disapprovedCount.setText(FNObjectUtil.stringValue(eoTimeOffCount.disapprovedTimeOffCount));

        loadAltaListView(R.layout.request_manager_row, bneEmpTimeSwap.timeOffArray);
        setListViewDivider(android.R.color.transparent, 2);
    }

    @Override
    public <T> void createRow(View rowView, T rowObject) {
        // Hides the header and date header parts of the shared request row layout, since every row
        // here is for the same day.
        rowView.findViewById(R.id.headerContainer).setVisibility(View.GONE);
        rowView.findViewById(R.id.dateheader).setVisibility(View.GONE);
        rowView.findViewById(R.id.rowContainer).setVisibility(View.VISIBLE);
        final EORequests eoRequest = (EORequests) rowObject;
        eoRequest.getUIData(this, rowView, "nTimeOff");
        rowView.setOnClickListener(new FNOnClickListener() {
            @Override
            public void execute(View v) {
                // Hands the tap to the request object, along with the host's current page
                // fragment, the requestIID and the header text from getHeaderText.
                eoRequest.onClickAction((ERSFragment) getHostActivity().getPageFragment(), requestIID, getHeaderText());
            }
        });

    }

    private String getHeaderText() {
        String headertext = null;
        // Lowercasing with Locale.ENGLISH keeps this check the same on devices whose default
        // locale changes letter case, such as Turkish; an id starting with n or N gets the
        // needing-action header and any other id the awaiting-action one.
        if (requestIID.toLowerCase(Locale.ENGLISH).startsWith("n"))
            headertext = FNStringUtil.getStringForID(R.string.needing_action);
        else
            headertext = FNStringUtil.getStringForID(R.string.awaiting_action);

        return headertext;
    }
}
