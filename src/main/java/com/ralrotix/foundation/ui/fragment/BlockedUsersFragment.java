/*
 * Lists the users the current account has blocked and lets each one be unblocked from its own row.
 * The page-load request from getRequest returns the list, and its success handler stores it and
 * rebinds the list view through dataToView. Tapping a row's button sends an "unblockUser" request
 * and records it in pendingUnblocks against that user's primary key. When that request succeeds,
 * the matching entry is dropped from the stored list and the view is rebound, without fetching the
 * list again.
 */
package com.ralrotix.foundation.ui.fragment;

import android.view.View;

import com.ralrotix.foundation.R;
import com.ralrotix.foundation.entity.EOBlockedUsers;
import com.ralrotix.foundation.ui.base.ERSFragment;
import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.component.FNUserImage;
import com.android.foundation.ui.listener.FNOnClickListener;
import com.android.foundation.util.FNUIUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class BlockedUsersFragment extends ERSFragment {

    /**
     * Starts empty so the fragment has a list before the first response. Each "blockedUsers"
     * response replaces it wholesale, and each successful unblock shrinks it by one entry.
     */
    private ArrayList<EOBlockedUsers> eoBlockedUsersList = new ArrayList<>();

    /**
     * Position of the row whose unblock button was tapped last.
     */
    private int blockUserIndex;

    /**
     * Primary key of the user each pending unblockUser request is for. The success handler removes
     * the entry with that key.
     */
    private final HashMap<IHTTPReq, Long> pendingUnblocks = new HashMap<>();

    @Override
    protected int fragmentLayout() {
        return R.layout.fnlistview_layout;
    }

    @Override
    protected void loadView() {
        makeServerCommunication(true);
    }

    @Override
    public FNHttpRequest getRequest() {
        // The email, plus the mobile number when one is set, identifies the account whose blocked
        // users are fetched.
        FNHttpRequest fnHttpRequest = ersApplication().initRequest("blockedUsers", new FNView("PAGE_LOAD", "PAGE_LOAD"));
        fnHttpRequest.addToObjectHash("emailID", ersApplication().emailID());
        if (isNonEmptyStr(currentUser().cellNumber)) fnHttpRequest.addToObjectHash("mobileNumber", currentUser().cellNumber);
        // The TypeToken keeps the generic element type, so the response is parsed as a list of
        // EOBlockedUsers rather than as raw maps.
        Type type = new TypeToken<ArrayList<EOBlockedUsers>>(){}.getType();
        fnHttpRequest.setResultEntityType(type);
        return fnHttpRequest;
    }

    @Override
    protected void dataToView() {
        // Rebinds the whole list on every call, so both the first load and each unblock go through
        // this one step.
        loadAltaListView(R.layout.chitchat_group_participant_row, eoBlockedUsersList, true, true);
        setListViewDivider(android.R.color.transparent, 0);
    }

    @Override
    public void createRow(View view, Object obj, int position) {
        final EOBlockedUsers eoBlockedUsers = (EOBlockedUsers) obj;
        FNUserImage infoImg = (FNUserImage) view.findViewById(R.id.empImg);
        FNTextView infoTitle = (FNTextView) view.findViewById(R.id.name);
        FNTextView blockButton = (FNTextView) view.findViewById(R.id.unblock_button);
        // The button is made visible explicitly on every row bound here.
        blockButton.setVisibility(View.VISIBLE);
        infoImg.setURL(eoBlockedUsers.objUrl, R.drawable.ban_red);
        infoTitle.setText(eoBlockedUsers.name);
        FNUIUtil.setBackgroundRect(blockButton, R.color.bg_color, 50f);

        // The listener captures this row's entity, so the request carries the key of the user on
        // the tapped row.
        blockButton.setOnClickListener(new FNOnClickListener() {
            @Override
            public void execute(View v) {
                unBlockUser(eoBlockedUsers.primaryKey, v);
                blockUserIndex = position;
            }
        });
    }

    @Override
    public void onHttpSuccess(IHTTPReq iHTTPReq, FNHttpResponse fnHttpResponse) {
        // Responses are told apart by action id; responses for any other action are ignored.
        switch (iHTTPReq.actionId()) {
            case "blockedUsers": {
                super.onHttpSuccess(iHTTPReq, fnHttpResponse);
                // The cast relies on the result type set in getRequest.
                eoBlockedUsersList = (ArrayList<EOBlockedUsers>) fnHttpResponse.resultObject();
                dataToView();
            }
            break;
            case "unblockUser": {
                // The row is removed locally instead of reloading the list, matched by the primary
                // key the request was sent for.
                Long unblockedPk = pendingUnblocks.remove(iHTTPReq);
                for (int i = 0; unblockedPk != null && i < eoBlockedUsersList.size(); i++) {
                    if (unblockedPk.equals(eoBlockedUsersList.get(i).primaryKey)) {
                        eoBlockedUsersList.remove(i);
                        // Only the first entry with that key is removed; a duplicate key later in
                        // the list would stay.
                        break;
                    }
                }
                dataToView();
            }
            break;
        }
    }

    /**
     * Sends the unblock request for one user, with the user's primary key sent as "chatPk" next to
     * the account identifiers used by the page load.
     */
    public void unBlockUser(Long primaryKey, View v) {
        FNHttpRequest fnHttpRequest = ersApplication().initRequest("unblockUser", v);
        fnHttpRequest.addToObjectHash("emailID", ersApplication().emailID());
        if (isNonEmptyStr(currentUser().cellNumber)) fnHttpRequest.addToObjectHash("mobileNumber", currentUser().cellNumber);
        fnHttpRequest.addToObjectHash("chatPk", primaryKey);
        fnHttpRequest.setResultEntityType(EOBlockedUsers.class);
        // Recorded before the worker starts, so the entry is in place when onHttpSuccess looks it
        // up.
        pendingUnblocks.put(fnHttpRequest, primaryKey);
        startHttpWorker(this, fnHttpRequest);
    }

    @Override
    protected void setClickListeners() {

    }

    @Override
    protected void getArgs() {

    }

    @Override
    public void execute(View view) {

    }

    @Override
    public boolean isSearchEnable() {
        // Search is offered only while the list holds at least one blocked user.
        return isNonEmpty(this.eoBlockedUsersList);
    }
}
