package com.ralrotix.zipschedulesers.ui.fragment;

import android.view.View;
import android.widget.TextView;

import com.ralrotix.R;
import com.ralrotix.foundation.ui.base.ERSFragment;
import com.ralrotix.zipschedulesers.bean.BNEShiftRequests;
import com.ralrotix.zipschedulesers.entity.EOEmpShiftOffer;
import com.ralrotix.zipschedulesers.util.ZSUIConstants;
import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.ui.listener.FNOnClickListener;
import com.android.foundation.ui.model.FNUIEntityHeader;

import java.util.ArrayList;
import java.util.IdentityHashMap;

/**
 * The shift offer and swap requests: those needing my approval, then those awaiting my answer.
 * A row opens the request's own screen (EOEmpShiftOffer.onClickAction); coming back to the list
 * (after an approval, say) builds its view again, which reloads it.
 */
public class RequestDetailFragment extends ERSFragment {
    private BNEShiftRequests requests;
    /** The request type of each row. */
    private final IdentityHashMap<EOEmpShiftOffer, String> types = new IdentityHashMap<>();

    @Override
    protected int fragmentLayout() {
        return R.layout.request_detail_list;
    }

    @Override
    protected void loadView() {
        makeServerCommunication(true);
    }

    @Override
    protected void setClickListeners() {
    }

    @Override
    protected void dataToView() {
        ArrayList<Object> rows = new ArrayList<>();
        if (requests != null) {
            addSection(rows, R.string.needing_action, ZSUIConstants.NEEDING_SWAP_SHIFT, requests.needingActionArray);
            addSection(rows, R.string.awaiting_action, ZSUIConstants.AWAIT_SWAPT_SHIFT, requests.awaitingActionArray);
        }
        ((TextView) findViewById(R.id.header1)).setText(rows.isEmpty() ? R.string.no_shift_requests : R.string.shift_requests);
        loadAltaListView(R.layout.request_manager_row, rows, true, false);
    }

    private void addSection(ArrayList<Object> rows, int title, ZSUIConstants type, ArrayList<EOEmpShiftOffer> list) {
        if (list.isEmpty()) {
            return;
        }
        FNUIEntityHeader header = new FNUIEntityHeader(getString(title));
        header.tag = type;
        rows.add(header);
        for (EOEmpShiftOffer offer : list) {
            types.put(offer, type.toString());
            rows.add(offer);
        }
    }

    @Override
    public int getListViewResId() {
        return R.id.detailList;
    }

    @Override
    public FNHttpRequest getRequest() {
        FNHttpRequest req = ersApplication().initRequest("shiftRequests", new FNView("PAGE_LOAD", "PAGE_LOAD"));
        req.addToObjectHash("isScheduleRequest", ersApplication().isScheduleRequest());
        req.setResultEntityType(BNEShiftRequests.class);
        return req;
    }

    @Override
    public void onHttpSuccess(IHTTPReq req, FNHttpResponse result) {
        requests = (BNEShiftRequests) result.resultObject();
        dataToView();
    }

    @Override
    public void createHeader(View row, Object object) {
        row.findViewById(R.id.headerContainer).setVisibility(View.VISIBLE);
        row.findViewById(R.id.rowContainer).setVisibility(View.GONE);
        row.findViewById(R.id.dateheader).setVisibility(View.VISIBLE);
        ((TextView) row.findViewById(R.id.date_section)).setText(((FNUIEntityHeader) object).getTitle());
        row.setOnClickListener(null);
    }

    @Override
    public void createRow(View row, Object object) {
        final EOEmpShiftOffer offer = (EOEmpShiftOffer) object;
        final String type = types.get(offer);
        row.findViewById(R.id.headerContainer).setVisibility(View.GONE);
        row.findViewById(R.id.rowContainer).setVisibility(View.VISIBLE);
        offer.getUIData(this, row, type);
        row.setOnClickListener(new FNOnClickListener() {
            @Override
            public void execute(View v) {
                offer.onClickAction(RequestDetailFragment.this, type, getString(R.string.shift_requests));
            }
        });
    }

    @Override
    public void execute(View view) {
    }
}
