/*
 * Lists the broadcast groups passed in the arguments, lets the user pick one and sends the typed
 * text to it as a broadCastMsg request. The picked group lives in selectedGroup: a row tap sets
 * it, refreshes the send button through setAccessibility and redraws the list so only that row
 * shows its check icon. On a reply the text box is cleared, and once the reply's message dialog
 * closes without an error the screen behind is reloaded.
 */
package com.ralrotix.foundation.chitchat.ui.fragment;

import android.view.View;

import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.ui.component.FNButton;
import com.android.foundation.ui.component.FNEditText;
import com.android.foundation.ui.component.FNImageView;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.component.FNUserImage;
import com.ralrotix.foundation.R;
import com.ralrotix.foundation.chitchat.entity.EOChatGroup;
import com.ralrotix.foundation.ui.base.ERSFragment;

import java.util.ArrayList;

/**
 * Sends one message to a broadcast group: pick the group, type, send.
 */
public class BroadcastGroupsFragment extends ERSFragment {
    private ArrayList<EOChatGroup> broadCastGroups;
    private EOChatGroup selectedGroup;
    private FNEditText msgTxtBox;
    private FNButton sendButton;

    @Override
    protected void getArgs() {
        broadCastGroups = getParcelableArrayList("broadCastGroups");
    }

    @Override
    protected int fragmentLayout() {
        return R.layout.broadcast_groups_fragment;
    }

    @Override
    protected void loadView() {
        msgTxtBox = findViewById(R.id.et_comment);
        sendButton = findViewById(R.id.submitButton);
    }

    @Override
    protected void setClickListeners() {
        sendButton.setOnClickListener(this);
    }

    @Override
    protected void dataToView() {
        // Missing arguments give an empty list rather than a null one.
        loadAltaListView(R.layout.forward_list_row, broadCastGroups != null ? broadCastGroups : new ArrayList<>(), false, false);
        setListViewDivider(android.R.color.transparent, 0);
    }

    @Override
    protected void setAccessibility() {
        // Send stays disabled until a group is picked.
        sendButton.setEnabled(selectedGroup != null);
    }

    @Override
    public int getListViewResId() {
        return R.id.usernameList;
    }

    @Override
    public void createRow(View view, Object object, int position) {
        EOChatGroup group = (EOChatGroup) object;
        ((FNUserImage) view.findViewById(R.id.empImg)).setURL(group.imageUrl(), group.imageText(), group.getDefaultIcon());
        ((FNTextView) view.findViewById(R.id.user_Name)).setText(group.name);
        view.findViewById(R.id.managerImg).setVisibility(View.GONE);
        ((FNImageView) view.findViewById(R.id.selectIcon)).setVisibility(group.equals(selectedGroup) ? View.VISIBLE : View.GONE);
        view.setOnClickListener(v -> {
            selectedGroup = group;
            setAccessibility();
            notifyListItemDateSetChanged();
        });
    }

    @Override
    public void execute(View view) {
        // This also guards against a tap arriving with no group picked, since the button state is
        // set only in setAccessibility.
        if (view.getId() != R.id.submitButton || selectedGroup == null)
            return;
        // An empty message stops here with an error and sends nothing.
        if (isEmptyView(msgTxtBox)) {
            showErrorIndicator(R.string.please_enter_a_comment);
            return;
        }
        FNHttpRequest request = ersApplication().initRequest("broadCastMsg", view);
        request.setAllowResetDevice(false);
        request.addToObjectHash("emailID", ersApplication().emailID());
        request.addToObjectHash("mobileNumber", ersApplication().mobileNumber());
        // The header ID goes in the query parameters, the other values in the object hash.
        request.addToQueryParamHash("headerID", selectedObject().scuPK);
        request.addToObjectHash("primaryKey", selectedGroup.primaryKey);
        request.addToObjectHash("msgText", getTextFromView(msgTxtBox));
        startHttpWorker(this, request);
    }

    @Override
    public void onHttpSuccess(IHTTPReq req, FNHttpResponse response) {
        // Clears the sent text; the selected group stays picked.
        msgTxtBox.setText("");
    }

    @Override
    public void onHttpMsgDlgDismiss(IHTTPReq request, FNHttpResponse response) {
        if (!response.isError())
            reloadBackScreen();
    }
}
