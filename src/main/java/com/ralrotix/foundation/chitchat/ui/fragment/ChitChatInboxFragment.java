/*
 * Loads the user's inbox from the server when the view loads and shows each message as a row with
 * its sender, plain text and date. getRequest builds a myInbox request typed as a list of
 * EOChatMsg, so onHttpSuccess can store response.resultObject() in inboxMsgs directly and redraw;
 * dataToView draws nothing until that list is set.
 */
package com.ralrotix.foundation.chitchat.ui.fragment;

import android.view.View;

import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.component.FNUserImage;
import com.android.foundation.util.FNStringUtil;
import com.google.gson.reflect.TypeToken;
import com.ralrotix.foundation.R;
import com.ralrotix.foundation.chitchat.entity.EOChatMsg;
import com.ralrotix.foundation.ui.base.ERSFragment;

import java.util.ArrayList;

/**
 * My inbox: the messages sent to me from all my sites, newest first.
 */
public class ChitChatInboxFragment extends ERSFragment {
    private ArrayList<EOChatMsg> inboxMsgs;

    @Override
    protected int fragmentLayout() {
        return R.layout.fnlistview_layout;
    }

    @Override
    protected void loadView() {
        // Starts the server call as soon as the view loads; the list is not drawn until the reply
        // arrives.
        makeServerCommunication(true);
    }

    @Override
    protected void setClickListeners() {
    }

    @Override
    public FNHttpRequest getRequest() {
        // The request is tagged with a PAGE_LOAD view because no control starts it.
        FNHttpRequest request = ersApplication().initRequest("myInbox", new FNView("PAGE_LOAD", "PAGE_LOAD"));
        request.setAllowResetDevice(false);
        request.addToObjectHash("emailID", ersApplication().emailID());
        request.addToObjectHash("mobileNumber", ersApplication().mobileNumber());
        request.addToQueryParamHash("headerID", selectedObject().scuPK);
        // Sets the type Gson parses the result into, which is what makes resultObject() a list of
        // messages.
        request.setResultEntityType(new TypeToken<ArrayList<EOChatMsg>>() {}.getType());
        return request;
    }

    @Override
    protected void dataToView() {
        if (inboxMsgs == null)
            return;
        loadAltaListView(R.layout.chitchat_inbox_row, inboxMsgs, false, true);
        setListViewDivider(R.color.grayisWhite, 1);
    }

    @Override
    public void createRow(View view, Object object, int position) {
        EOChatMsg msg = (EOChatMsg) object;
        ((FNUserImage) view.findViewById(R.id.empImg)).setURL(null, msg.sentBy, R.drawable.avatar);
        ((FNTextView) view.findViewById(R.id.user_Name)).setText(msg.sentBy);
        ((FNTextView) view.findViewById(R.id.last_msg)).setText(msg.getPlainTxtFrmHTML());
        ((FNTextView) view.findViewById(R.id.msgtime_textView1)).setText(msg.dateStr());
    }

    @Override
    public String emptyPageText() {
        return FNStringUtil.getStringForID(R.string.no_inbox_msgs);
    }

    @Override
    public void onHttpSuccess(IHTTPReq req, FNHttpResponse response) {
        // The base handling runs first, then the list is stored and drawn.
        super.onHttpSuccess(req, response);
        inboxMsgs = response.resultObject();
        dataToView();
    }

    @Override
    public void execute(View view) {
    }
}
