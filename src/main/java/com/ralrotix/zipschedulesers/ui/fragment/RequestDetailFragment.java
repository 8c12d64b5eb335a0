/*
 * Loads the user's shift requests with "shiftRequests" and lists them in two titled sections,
 * needing action and awaiting action. Each request is tagged with a type string as it is added.
 * createRow hands that tag to the request's own getUIData and onClickAction, so one row layout
 * serves every kind of request. Headers and request rows share the same row layout and switch
 * containers on and off. A section with no requests gets no header at all.
 */
package com.ralrotix.zipschedulesers.ui.fragment;

import android.view.View;
import android.widget.TextView;

import com.ralrotix.R;
import com.ralrotix.foundation.entity.EORequests;
import com.ralrotix.foundation.ui.base.ERSFragment;
import com.ralrotix.zipschedulesers.bean.BNEShiftRequests;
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
 * The requests needing my approval (offers and swaps; for a manager also the team's pending time
 * off and temporary availabilities), then the offers and swaps awaiting my answer. A row opens the
 * request's own screen (EORequests.onClickAction with the row's request type); coming back to the
 * list (after an approval, say) builds its view again, which reloads it.
 */
public class RequestDetailFragment extends ERSFragment {
    /**
     * This holds the last response. It stays null until the first load succeeds, and dataToView
     * then shows an empty list.
     */
    private BNEShiftRequests requests;
    /** The request type of each row. */
    private final IdentityHashMap<EORequests, String> types = new IdentityHashMap<>();

    @Override
    protected int fragmentLayout() {
        return R.layout.request_detail_list;
    }

    @Override
    protected void loadView() {
        // No rows are drawn here. The list is filled only once onHttpSuccess has stored the
        // response and called dataToView.
        makeServerCommunication(true);
    }

    @Override
    protected void setClickListeners() {
    }

    @Override
    protected void dataToView() {
        // Rows mix FNUIEntityHeader titles with EORequests. createHeader and createRow receive one
        // kind each.
        ArrayList<Object> rows = new ArrayList<>();
        if (requests != null) {
            ArrayList<EORequests> needing = new ArrayList<>(), awaiting = new ArrayList<>();
            // Within needing action, the order is swaps and offers, then time off, then temporary
            // availabilities.
            addRows(needing, ZSUIConstants.NEEDING_SWAP_SHIFT.toString(), requests.needingActionArray);
            addRows(needing, "nTimeOff", requests.timeOffArray);
            addRows(needing, ZSUIConstants.NEEDING_AVAIL.toString(), requests.tempAvalArray);
            addRows(awaiting, ZSUIConstants.AWAIT_SWAPT_SHIFT.toString(), requests.awaitingActionArray);
            // Take 2 swaps, 1 time off and nothing awaiting. The rows are then a needing header
            // and 3 requests, and the awaiting header is left out.
            addSection(rows, R.string.needing_action, needing);
            addSection(rows, R.string.awaiting_action, awaiting);
        }
        ((TextView) findViewById(R.id.header1)).setText(rows.isEmpty() ? R.string.no_shift_requests : R.string.shift_requests);
        loadAltaListView(R.layout.request_manager_row, rows, true, false);
    }

    /**
     * Each request goes into the identity map before it goes into the section, so createRow finds
     * a type for every row that dataToView built.
     */
    private void addRows(ArrayList<EORequests> section, String type, ArrayList<? extends EORequests> list) {
        for (EORequests request : list) {
            types.put(request, type);
            section.add(request);
        }
    }

    private void addSection(ArrayList<Object> rows, int title, ArrayList<EORequests> section) {
        // An empty section adds nothing. If both sections are empty, rows stay empty and the page
        // header switches to the no-requests text.
        if (section.isEmpty()) {
            return;
        }
        rows.add(new FNUIEntityHeader(getString(title)));
        rows.addAll(section);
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
        // The result is cast to BNEShiftRequests, the type getRequest set, and the list is rebuilt
        // at once.
        requests = (BNEShiftRequests) result.resultObject();
        dataToView();
    }

    @Override
    public void createHeader(View row, Object object) {
        row.findViewById(R.id.headerContainer).setVisibility(View.VISIBLE);
        row.findViewById(R.id.rowContainer).setVisibility(View.GONE);
        row.findViewById(R.id.dateheader).setVisibility(View.VISIBLE);
        ((TextView) row.findViewById(R.id.date_section)).setText(((FNUIEntityHeader) object).getTitle());
        // The listener is cleared so that a header row recycled from a request row no longer opens
        // a request.
        row.setOnClickListener(null);
    }

    @Override
    public void createRow(View row, Object object) {
        final EORequests request = (EORequests) object;
        // The identity map is keyed by the exact instance, so two requests that are equal by
        // equals still keep their own types.
        final String type = types.get(request);
        row.findViewById(R.id.headerContainer).setVisibility(View.GONE);
        row.findViewById(R.id.rowContainer).setVisibility(View.VISIBLE);
        // A row recycled from another kind of request loses what only that kind shows.
        row.findViewById(R.id.rowColor).setBackgroundColor(0);
        for (int id : new int[]{R.id.corner_swap_view, R.id.iconStore, R.id.storeNumberView, R.id.sharedEmpImage, R.id.minorEmpImage})
            row.findViewById(id).setVisibility(View.GONE);
        // The request fills its own fields according to the type, after the shared views above
        // have been reset.
        request.getUIData(this, row, type);
        row.setOnClickListener(new FNOnClickListener() {
            @Override
            public void execute(View v) {
                // The type and the list title go to the request's handler, which opens the screen
                // for that kind of request.
                request.onClickAction(RequestDetailFragment.this, type, getString(R.string.shift_requests));
            }
        });
    }

    @Override
    public void execute(View view) {
    }
}
