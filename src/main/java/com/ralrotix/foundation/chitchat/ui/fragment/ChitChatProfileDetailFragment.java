/*
 * Shows a chat's image, name and participants, and lets the user block or unblock a direct chat or
 * delete all its messages. getArgs reads the chat, and loadView asks for the participant list
 * through getRequest when none is held yet. onHttpSuccess stores that list and calls dataToView
 * again, which builds one row per participant with createRow. Button clicks reach execute, which
 * sends a blockUser, unblockUser or deleteAllChatDetail request through chatRequest.
 * isConfirmationAction marks only the delete button as needing confirmation. After a block or
 * unblock the chat is changed in place, the buttons are redrawn and the target fragment gets the
 * chat back.
 */
package com.ralrotix.foundation.chitchat.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.ui.component.FNButton;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.component.FNUserImage;
import com.google.gson.reflect.TypeToken;
import com.ralrotix.foundation.R;
import com.ralrotix.foundation.chitchat.entity.EOChatGroup;
import com.ralrotix.foundation.chitchat.entity.EOChatUser;
import com.ralrotix.foundation.ui.base.ERSFragment;

import java.util.ArrayList;

/**
 * A chat's profile: its participants, block or unblock (direct chats), and deleting its messages.
 * The chat screen that opened it gets the changed chat back through onActivityResult.
 */
public class ChitChatProfileDetailFragment extends ERSFragment {
    /**
     * The chat shown here. It is changed in place after block or unblock and then handed back
     * under the same "eoChatGroup" key it was read with.
     */
    private EOChatGroup eoChatGroup;
    /**
     * Null until the userList response arrives. loadView and dataToView use null to mean "not
     * loaded yet".
     */
    private ArrayList<EOChatUser> participants;
    private FNButton blockButton, deleteButton;

    @Override
    protected void getArgs() {
        eoChatGroup = getParcelable("eoChatGroup");
    }

    @Override
    protected int fragmentLayout() {
        return R.layout.chitchat_profile_detail;
    }

    @Override
    protected void loadView() {
        blockButton = findViewById(R.id.blockButton);
        deleteButton = findViewById(R.id.deleteChatButton);
        // Fetch only when no list is held, so a rebuilt view that already has the participants
        // does not request them again.
        if (participants == null)
            makeServerCommunication(true);
    }

    @Override
    protected void setClickListeners() {
        blockButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    @Override
    protected void setAccessibility() {
        // Blocking applies only to one-to-one chats, meaning chats that are neither a group nor a
        // system chat.
        boolean direct = !eoChatGroup.isGroup && !eoChatGroup.isSystem;
        // Shown when the chat is direct, the user's setting allows blocking, and the chat is
        // either unblocked or may be unblocked. For example, a blocked chat with canUnblock false
        // hides the button.
        blockButton.setVisibility(direct && currentUser().enableBlockUnblockInChitchat() && (!eoChatGroup.isBlocked || eoChatGroup.canUnblock) ? View.VISIBLE : View.GONE);
        blockButton.setText(eoChatGroup.isBlocked ? R.string.unblock : R.string.block);
        // While primaryKey is 0 the delete button is hidden.
        deleteButton.setVisibility(eoChatGroup.primaryKey != 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void dataToView() {
        ((FNUserImage) findViewById(R.id.profileImg)).setURL(eoChatGroup.imageUrl(), eoChatGroup.imageText(), eoChatGroup.getDefaultIcon());
        ((FNTextView) findViewById(R.id.profileName)).setText(eoChatGroup.name);
        // Before the participant list arrives, only the image and name are drawn. onHttpSuccess
        // calls this method again to add the list.
        if (participants != null) {
            // Each participant becomes a chitchat_group_participant_row that createRow fills.
            loadAltaListView(R.layout.chitchat_group_participant_row, participants, false, false);
            setListViewDivider(android.R.color.transparent, 0);
        }
    }

    @Override
    public int getListViewResId() {
        return R.id.usernameList;
    }

    @Override
    public FNHttpRequest getRequest() {
        // chatRequest adds the fields every chat request shares. FNView "PAGE_LOAD" stands in for
        // a clicked view, since no click starts this load.
        FNHttpRequest request = chatRequest("userList", new FNView("PAGE_LOAD", "PAGE_LOAD"));
        request.addToObjectHash("primaryKey", eoChatGroup.primaryKey);
        request.addToObjectHash("typeID", eoChatGroup.typeID);
        request.addToObjectHash("toCustUser", eoChatGroup.toCustUser);
        // The result type makes the parsed response an ArrayList<EOChatUser>, which onHttpSuccess
        // stores through resultObject.
        request.setResultEntityType(new TypeToken<ArrayList<EOChatUser>>() {}.getType());
        return request;
    }

    private FNHttpRequest chatRequest(String actionId, Object view) {
        // Chooses the initRequest overload by the runtime type: a clicked View from execute, or
        // the FNView that getRequest passes.
        FNHttpRequest request = view instanceof View ? ersApplication().initRequest(actionId, (View) view) : ersApplication().initRequest(actionId, (FNView) view);
        request.setAllowResetDevice(false);
        request.addToObjectHash("emailID", ersApplication().emailID());
        request.addToObjectHash("mobileNumber", ersApplication().mobileNumber());
        // headerID carries the scuPK of the session's selection on every chat request.
        request.addToQueryParamHash("headerID", selectedObject().scuPK);
        return request;
    }

    @Override
    public void createRow(View view, Object object, int position) {
        EOChatUser user = (EOChatUser) object;
        ((FNUserImage) view.findViewById(R.id.empImg)).setURL(user.objUrl, user.name, R.drawable.avatar);
        ((FNTextView) view.findViewById(R.id.name)).setText(user.name);
        // The row layout has an unblock button, and this screen always hides it.
        view.findViewById(R.id.unblock_button).setVisibility(View.GONE);
    }

    @Override
    public void execute(View view) {
        if (view.getId() == R.id.blockButton) {
            // The action follows the current state. A blocked chat sends "unblockUser", and an
            // unblocked chat sends "blockUser".
            FNHttpRequest request = chatRequest(eoChatGroup.isBlocked ? "unblockUser" : "blockUser", view);
            request.addToObjectHash("chatPk", eoChatGroup.primaryKey);
            request.addToObjectHash("toCustUser", eoChatGroup.toCustUser);
            // This fragment is the listener, so the answer comes back through onHttpSuccess under
            // the same action id.
            startHttpWorker(this, request);
        } else if (view.getId() == R.id.deleteChatButton) {
            FNHttpRequest request = chatRequest("deleteAllChatDetail", view);
            request.addToObjectHash("primaryKey", eoChatGroup.primaryKey);
            startHttpWorker(this, request);
        }
    }

    @Override
    public boolean isConfirmationAction(View view) {
        // Only delete asks first; block and unblock are sent without confirmation.
        return view.getId() == R.id.deleteChatButton;
    }

    @Override
    public String confirmationMessage(View view) {
        return com.android.foundation.util.FNStringUtil.getStringForID(R.string.delete_chat_confirm);
    }

    @Override
    public void onHttpSuccess(IHTTPReq req, FNHttpResponse response) {
        switch (req.actionId()) {
            case "userList":
                // Only the list load goes through the base handling before the participants are
                // stored.
                super.onHttpSuccess(req, response);
                participants = response.resultObject();
                dataToView();
                break;
            case "blockUser":
            case "unblockUser":
                // The new state comes from the action id. blockUser sets isBlocked true and
                // unblockUser sets it false. canUnblock copies isBlocked, so the button stays
                // visible after a block.
                eoChatGroup.isBlocked = "blockUser".equals(req.actionId());
                eoChatGroup.canUnblock = eoChatGroup.isBlocked;
                // Redraws the button text and visibility for the new state.
                setAccessibility();
                Fragment target = getTargetFragment();
                // With no target fragment, the change is not passed back.
                if (target != null)
                    target.onActivityResult(TARGET_REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("eoChatGroup", eoChatGroup));
                break;
            case "deleteAllChatDetail":
                // Once the messages are deleted, leaves this screen for the message menu.
                getHostActivity().navigateToMenu("MENU_MESSAGE", false);
                break;
        }
    }
}
