/*
 * Lists the pending clock requests of one type (requestIID) passed in the arguments, under a
 * header naming the group and the type, newest first. getListData builds the rows from
 * requestObject and drops one item to remove, matched by primary key for EORequests or otherwise
 * by equals. It also deletes that item from the backing list, so it stays gone on later rebuilds.
 * Items are removed along three paths: an activity result sets toRemoveObj for the next
 * dataToView, updateFramentData filters out a given item, and after a delete or approve dialog the
 * punch key is read from the request. A "clockDashboardData" response replaces requestObject with
 * the server's current list for this type.
 */
package com.ralrotix.zipclockers.fragment;

import android.content.Intent;
import android.view.View;

import com.ralrotix.R;
import com.ralrotix.foundation.entity.EORequests;
import com.ralrotix.foundation.ui.base.ERSFragment;
import com.ralrotix.zipclockers.bean.BNEClockDashBoard;
import com.ralrotix.zipclockers.entity.EOTdyEmpPunDetail;
import com.ralrotix.zipclockers.util.ZCPunchStatus;
import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.sorting.FNListSort;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.listener.FNOnClickListener;
import com.android.foundation.ui.model.FNUIEntityHeader;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNUIUtil;

import java.util.ArrayList;
import java.util.Locale;

public class RequestDetailFragment extends ERSFragment {

    /**
     * The request type id; it picks the header group, the sub-header label and how each row
     * renders and reacts to clicks.
     */
    private String requestIID;
    private Object requestObject;
    /**
     * An item waiting to be dropped from the list; dataToView uses it once and then clears it.
     */
    private Object toRemoveObj = null;

    @Override
    protected void getArgs() {
        super.getArgs();
        requestIID = getArgsString("requestIID");
        requestObject = getParcelableArrayList("requestObject");
    }

    @Override
    protected int fragmentLayout() {
        return R.layout.clock_request_detail_list;
    }

    @Override
    protected void loadView() {
        // no need
    }

    @Override
    protected void setClickListeners() {
        //no need
    }

    @Override
    protected void setAccessibility() {
    }

    @Override
    protected void dataToView() {
        loadAltaListView(R.layout.clock_request_detail_row, getListData(toRemoveObj), false, false);
        setListViewDivider(android.R.color.transparent, 0);
        toRemoveObj = null;
    }

    @Override
    public void execute(View v) {
    }

    @Override
    public int getListViewResId() {
        return R.id.detailList;
    }

    private ArrayList<Object> getListData(Object object) {
        FNUIEntityHeader header = new FNUIEntityHeader();
        header.setHasSuperHeader(false);
        header.setTitle(getHeaderText());
        // Each call rebuilds the page header from requestIID, so every refresh redraws it.
        createPageHeader(findViewById(R.id.detailHeader), header);

        ArrayList<Object> list = new ArrayList<>();
        if (requestObject instanceof ArrayList) {
            int index = -1;
            ArrayList<Object> tempObj = (ArrayList) requestObject;
            for (Object o : tempObj) {
                // An item matches when both are EORequests with equal primary keys, or when equals
                // says so. A matched item is left out of the returned list.
                if (object != null &&
                        ((object instanceof EORequests && o instanceof EORequests &&
                                ((EORequests) object).primaryKey == ((EORequests) o).primaryKey)
                        || o.equals(object))) {
                    index = tempObj.indexOf(o);
                } else {
                    list.add(o);
                }
            }
            // Only one index is removed from the backing list: the position of the last matched
            // item, found with indexOf.
            if (index >= 0) {
                tempObj.remove(index);
            }
        } else {
            // A single object is cast to EORequests and shown only if its primary key is positive;
            // a key of 0 gives an empty list.
            if (requestObject != null && ((EORequests) requestObject).primaryKey > 0) {
                list.add(requestObject);
            }
        }
        // The "-" prefix sorts newest business date first, then later start time first within the
        // same date.
        FNListSort.sort(list, "-fnBusiDate", "-startTime");

        return list;
    }

    @Override
    public void createRow(View row, Object obj) {
        EORequests rowObject = (EORequests) obj;
        // Each entity draws its own row, given the host's page fragment and the request type.
        rowObject.getUIData(((ERSFragment) getHostActivity().getPageFragment()), row, requestIID);

        row.setOnClickListener(new FNOnClickListener() {
            @Override
            public void execute(View v) {
                rowObject.onClickAction(((ERSFragment) getHostActivity().getPageFragment()), requestIID, getHeaderText());
            }
        });
    }

    private void createPageHeader(View row, Object obj) {
        FNUIEntityHeader header = (FNUIEntityHeader) obj;
        FNTextView viewAll = row.findViewById(R.id.actionName);
        final String headerTitle = "<b>" + header.getTitle() + " - </b>" + "<i>" + getSubHeaderText() + "</i>";
        viewAll.setText(FNUIUtil.fromHtml(headerTitle));
    }

    @Override
    public FNHttpRequest getRequest() {
        FNHttpRequest request = ersApplication().initRequest("clockDashboardData", new FNView("PAGE_LOAD", "PAGE_LOAD"));
        request.addToObjectHash("isClockRequest",ersApplication().isClockRequest());
        request.setResultEntityType(BNEClockDashBoard.class);
        return request;
    }


    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);
        // A back press returns early, so neither a pending removal nor the reload flag is set.
        if (responseCode == onBackPressed)
            return;
        if (data != null) {
            if (data.getParcelableExtra("eoTdyEmpPunDetail") != null) {
                toRemoveObj = data.getParcelableExtra("eoTdyEmpPunDetail");
            } else if (data.getParcelableExtra("requestPunch") != null) {
                EOTdyEmpPunDetail eoTdyEmpPunDetail = data.getParcelableExtra("requestPunch");
                if (eoTdyEmpPunDetail != null) {
                    // A punch is removed only once it has an end time; a punch still open stays
                    // listed.
                    if (eoTdyEmpPunDetail.getEndTime() != null) {
                        toRemoveObj = eoTdyEmpPunDetail;
                    }
                }
            }
        }
        // Every result other than a back press marks the previous screen for reload.
        willReloadBackScreen = true;
    }

    private String getSubHeaderText() {
        ZCPunchStatus requestStatus = ZCPunchStatus.fromID(requestIID);
        // Any status not listed here gets an empty sub-header.
        switch (requestStatus) {
            case N_PUNCH_APPROVAL:
                return FNStringUtil.getStringForID(R.string.punchApprove);
            case N_UNBAL_PUNCHES:
                return FNStringUtil.getStringForID(R.string.unbalancePunch);
            case A_SUGGESTED_BREAK:
                return FNStringUtil.getStringForID(R.string.suggesBreak);
            case A_SUGGESTED_CLOCKOUT:
                return FNStringUtil.getStringForID(R.string.suggesClkOut);
        }
        return "";
    }

    private String getHeaderText() {
        // An id starting with "n" or "N" shows the needing-action title; any other id shows
        // awaiting action.
        return FNStringUtil.getStringForID(requestIID.toLowerCase(Locale.ENGLISH).startsWith("n") ? R.string.needing_action : R.string.awaiting_action);
    }

    @Override
    public void updateFramentData(Object data) {
        setListViewAdapter(R.layout.clock_request_detail_row, getListData(data));
        willReloadBackScreen = true;
    }

    private void getActionOnPunch(long primaryKey) {
        // Rebuilding with the pending toRemoveObj may already drop that item; the row whose
        // primary key matches is then filtered out through updateFramentData.
        for (Object o : getListData(toRemoveObj)) {
            EORequests oRequests = (EORequests) o;
            if (oRequests.primaryKey == primaryKey) {
                updateFramentData(o);
                break;
            }
        }
    }

    @Override
    public void onHttpSuccess(IHTTPReq httpReq, FNHttpResponse httpResponse) {
        if ("clockDashboardData".equals(httpReq.actionId())) {
            super.onHttpSuccess(httpReq,httpResponse);
            BNEClockDashBoard clockDashBoard = (BNEClockDashBoard) httpResponse.resultObject();
            requestObject = clockDashBoard.requestObjectForType(requestIID);
            if(!isEmpty(requestObject)){
                // Only the first request object receives the adjustment reason list, and the list
                // is cast to EOTdyEmpPunDetail items.
                EOTdyEmpPunDetail eoTdyEmpPunDetail = ((ArrayList<EOTdyEmpPunDetail>)requestObject).get(0);
                eoTdyEmpPunDetail.tdyAdjReasonArray = clockDashBoard.tdyAdjReasonArray;
            }
            setListViewAdapter(R.layout.clock_request_detail_row, getListData(null));
        }
    }

    @Override
    public void onHttpMsgDlgDismiss(IHTTPReq httpReq, FNHttpResponse httpResponse) {
        switch (httpReq.actionId()) {
            case "deletePunch":
            case "approvePunch":
                // The punch key was stored under the composite key "objectHash~fkEmpTimePunchId"
                // and is cast to long to find the row to drop.
                getActionOnPunch((long) httpReq.requestForKey("objectHash".concat("~").concat("fkEmpTimePunchId")));
        }
    }
}
