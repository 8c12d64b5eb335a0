/*
 * Shows the first message of the passed list with its sender and date, the text as written and the
 * text the chat displays, so the two can be compared.
 */
package com.ralrotix.foundation.chitchat.ui.fragment;

import android.view.View;

import com.android.foundation.ui.component.FNTextView;
import com.ralrotix.foundation.R;
import com.ralrotix.foundation.chitchat.entity.EOChatMsg;
import com.ralrotix.foundation.ui.base.ERSFragment;

import java.util.ArrayList;

/**
 * Shows a censored message as written (rawMessage) and as the chat shows it.
 */
public class ChitChatProfaneInfoFragment extends ERSFragment {
    private ArrayList<EOChatMsg> chatMsgs;

    @Override
    protected void getArgs() {
        chatMsgs = getParcelableArrayList("eoChatMsgArray");
    }

    @Override
    protected int fragmentLayout() {
        return R.layout.chitchat_profane_info;
    }

    @Override
    protected void loadView() {
    }

    @Override
    protected void setClickListeners() {
    }

    @Override
    protected void dataToView() {
        // With no message passed, the fields stay as the layout sets them.
        if (isEmpty(chatMsgs))
            return;
        // Only the first message is read; any others in the list are ignored.
        EOChatMsg msg = chatMsgs.get(0);
        ((FNTextView) findViewById(R.id.sentBy)).setText(msg.sentBy + ", " + msg.dateStr());
        ((FNTextView) findViewById(R.id.rawMessage)).setText(msg.rawMessage);
        ((FNTextView) findViewById(R.id.shownMessage)).setText(msg.getPlainTxtFrmHTML());
    }

    @Override
    public void execute(View view) {
    }
}
