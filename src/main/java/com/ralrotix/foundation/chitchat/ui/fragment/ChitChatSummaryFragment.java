/*
 * Shows the chat home screen for the selected site: it loads a BNEChatHomeScreen through the
 * "homeScreenChats" request and draws one row per chat group. It also offers a floating broadcast
 * menu, an inbox entry and an invite action for inactive contacts. onHttpSuccess stores the
 * result, redraws the list while keeping the scroll position, and opens the chat named by a
 * pending notification. While the fragment is resumed, a broadcast receiver re-runs the load
 * whenever a notification for the current site arrives. Row taps, the inbox and the broadcast
 * entry first check the shared fabExpanded flag and collapse an open menu instead of navigating.
 */
package com.ralrotix.foundation.chitchat.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.ralrotix.foundation.R;
import com.ralrotix.foundation.chitchat.bean.BNEChatHomeScreen;
import com.ralrotix.foundation.chitchat.entity.EOChatGroup;
import com.ralrotix.foundation.ui.base.ERSFragment;
import com.android.foundation.entity.EONotification;
import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.ui.component.FNCardView;
import com.android.foundation.ui.component.FNImageView;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.component.FNUserImage;
import com.android.foundation.ui.fragment.FNFragmentLoader;
import com.android.foundation.ui.listener.FNOnClickListener;
import com.android.foundation.util.FNFontUtil;
import com.android.foundation.util.FNObjectUtil;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNUIUtil;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class ChitChatSummaryFragment extends ERSFragment {

    /**
     * Views of the floating broadcast menu; openFabMenu switches the icon and the menu item, and
     * execute routes their clicks.
     */
    private LinearLayout           fabSettingsContainer;
    private LinearLayout           broadcastFabMenuItem;
    private FloatingActionButton   broadcastFabIcon;
    private LinearLayout           broadcastFabView;
    private FNImageView            fabSettingImg;

    private LinearLayout           myInboxView;
    private FNTextView             inboxMsgCount;
    /**
     * Notification that opened this screen; its chatPk picks the chat to open once data arrives,
     * and openChatDetailFragment clears it so it is handled at most once.
     */
    private EONotification         eoNotification;
    /**
     * Last home screen result from the server; it stays null until the first successful load, and
     * dataToView, setAccessibility and the progress bar all check for that.
     */
    private BNEChatHomeScreen      bneChatHomeScreen;
    /**
     * Set true after each successful load and false when opening a chat or destroying the view, so
     * onResume reloads only when returning from screens other than a chat.
     */
    private boolean                willReloadPageOnResume;

    /**
     * True while the broadcast menu item is shown; openFabMenu is the only method that changes it.
     */
    private boolean                fabExpanded         = false;


    /* broadcast that handle EONotification broadcast specifically related to the ChitChat */
    private BroadcastReceiver      notificationBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only notifications for the currently selected site trigger a refresh; a missing
            // extra or another site's notification is ignored.
            EONotification notification = (EONotification) intent.getParcelableExtra("eoNotification");
            if(!isEmpty(notification) && notification.eoSiteMainPk == selectedSite().primaryKey)
                makeServerCommunication(false);
        }
    };

    @Override
    protected void getArgs() {
        // Read once from the fragment arguments; openChatDetailFragment also removes the key from
        // the arguments so later argument reads do not bring it back.
        eoNotification = (EONotification) getParcelable("notification");
    }

    @Override
    protected int fragmentLayout() {
        return R.layout.recentcht_fragment;
    }

    @Override
    protected void loadView() {
        viewInstance();
        // Starts with the menu collapsed, so the broadcast item is invisible and fabExpanded is
        // false.
        openFabMenu(true);
        FNUIUtil.setBackgroundRect(fabSettingsContainer, FNUIUtil.getColor(R.color.blue_color_new), getDimensionInt(R.dimen._100dp));
    }

    /**
     * The argument means "collapse": true shows the open icon, hides the menu item and sets
     * fabExpanded to false; false does the opposite.
     */
    private void openFabMenu(boolean flag) {
        fabSettingImg.setImageResource(flag ? R.drawable.fab_icon : R.drawable.fab_close_icon);
        broadcastFabMenuItem.setVisibility(flag ? View.INVISIBLE : View.VISIBLE);
        fabExpanded = !flag;
    }

    private void viewInstance() {
        fabSettingsContainer = (LinearLayout) findViewById(R.id.fabSettingsContainer);
        fabSettingImg = (FNImageView) findViewById(R.id.fabSettingImg);
        broadcastFabMenuItem = (LinearLayout) findViewById(R.id.broadcastFabMenuItem);
        broadcastFabView = (LinearLayout) findViewById(R.id.broadcastFabView);
        broadcastFabIcon = (FloatingActionButton) findViewById(R.id.broadcastFabIcon);
        myInboxView = (LinearLayout) findViewById(R.id.myInbox);
        inboxMsgCount = (FNTextView) findViewById(R.id.inboxMsgCount);

        FNUserImage inboxImg = (FNUserImage) findViewById(R.id.inboxImg);
        inboxImg.setURL(null, null, R.drawable.my_inbox);
    }

    @Override
    protected void dataToView() {
        // Nothing can be drawn before the first response, because the counter and the list both
        // come from bneChatHomeScreen.
        if(isEmpty(bneChatHomeScreen))
            return;
        inboxMsgCount.setText(String.valueOf(bneChatHomeScreen.inboxMsgCount));
        loadAltaListView(R.layout.recent_chat_row, bneChatHomeScreen.bneChatGroups, true, false);
        setListViewDivider(R.color.grayisWhite, 0);
        // Re-applies the current first visible row so a redraw does not jump back to the top.
        setListItemPosition(getListFirstVisiblePosition());
    }

    @Override
    protected void setClickListeners() {
        fabSettingImg.setOnClickListener(this);
        broadcastFabMenuItem.setOnClickListener(this);
        broadcastFabView.setOnClickListener(this);
        broadcastFabIcon.setOnClickListener(this);
        myInboxView.setOnClickListener(this);
    }

    @Override
    protected void setAccessibility() {
        if(isEmpty(bneChatHomeScreen))
            return;
        // The broadcast button appears only when the server enables broadcasting; the inbox entry
        // appears only for users with two or more active stores, so a user with zero or one store
        // never sees it.
        fabSettingsContainer.setVisibility(bneChatHomeScreen.isBroadcastEnable() ? View.VISIBLE : View.GONE);
        myInboxView.setVisibility(currentUser().activeStores().size() <= 1 ? View.GONE : View.VISIBLE);
    }

    @Override
    public FNHttpRequest getRequest() {
        // Builds the page-load request for the home screen chats; the user is identified by email,
        // mobile number and ISD code, and the response is parsed as BNEChatHomeScreen and later
        // handled in onHttpSuccess.
        FNHttpRequest request = ersApplication().initRequest("homeScreenChats", new FNView("PAGE_LOAD", "PAGE_LOAD"));
        request.setAllowResetDevice(false);
        request.addToObjectHash("emailID", ersApplication().emailID());
        request.addToObjectHash("mobileNumber", ersApplication().mobileNumber());
        request.addToObjectHash("isdCode", currentUser().isdCode);
        request.setResultEntityType(BNEChatHomeScreen.class);
        return request;
    }

    @Override
    public int getListViewResId() {
        return R.id.usernameList;
    }

    @Override
    public void createRow(View view, final Object object, final int position) {

        // Binds one recycled row; every visibility and colour is set on every call because a
        // reused view still carries the state of its last row.
        final EOChatGroup eoChatGroup = (EOChatGroup) object;

        ListItemViewHolder listItemViewHolder = getListItemViewHolder(view);
        listItemViewHolder.userImage.setURL(eoChatGroup.imageUrl(), eoChatGroup.imageText(),
                eoChatGroup.getDefaultIcon());

        listItemViewHolder.userName.setText(eoChatGroup.name);
        // Groups with at least one unread message show their name in blue and display the unread
        // counter; a count of zero hides the counter.
        listItemViewHolder.userName.setTextColor(FNUIUtil.getColor(eoChatGroup.numUnReadMsgs > 0 ? R.color.blue_color_new
                : R.color.text_color));
        listItemViewHolder.lastMsg.setText(eoChatGroup.getPlainTxtFrmHTML());
        listItemViewHolder.msgCount.setText(eoChatGroup.getUnReadMsgCount());
        listItemViewHolder.msgCount.setVisibility(eoChatGroup.numUnReadMsgs > 0 ? View.VISIBLE : View.GONE);
        listItemViewHolder.managerImg.setImageDrawable(FNUIUtil.getDrawable(eoChatGroup.isManager ? R.drawable.manager
                : R.drawable.above_store_user));
        // The badge shows the manager icon for managers and otherwise the above-store icon; it is
        // hidden when the group is neither.
        listItemViewHolder.managerImg.setVisibility(eoChatGroup.isManager || eoChatGroup.isAboveStoreUser ? View.VISIBLE : View.GONE);
        listItemViewHolder.msgTime.setText(eoChatGroup.lastModifiedTime());

        // Only groups that are both verified and active are raised, enabled and white; for
        // example, a verified but inactive group is flat, disabled and gray.
        listItemViewHolder.rowContainer.setCardElevation(eoChatGroup.isVerified && eoChatGroup.isActive ? 1.0f : 0.0f);
        listItemViewHolder.rowContainer.setEnabled(eoChatGroup.isVerified && eoChatGroup.isActive);
        view.findViewById(R.id.rowContainer)
                .setBackgroundColor(eoChatGroup.isVerified && eoChatGroup.isActive ? Color.WHITE : FNUIUtil.getColor(R.color.grayisWhite));

        // When invites are allowed and the contact is not active, the time is hidden and the last
        // message is replaced by the unregistered notice; the else branch restores the time for
        // recycled views.
        if(currentUser().showInviteInChitChat() && !eoChatGroup.isActive) {
            listItemViewHolder.msgTime.setVisibility(View.GONE);
            listItemViewHolder.lastMsg.setText(R.string.unregistered_user_msg_display);
            view.findViewById(R.id.rowContainer).setBackgroundColor(FNUIUtil.getColor(R.color.grayisWhite));
            FNUIUtil.setBackgroundRect(listItemViewHolder.invite, R.color.green2, getDimensionInt(R.dimen._1dp));
            listItemViewHolder.invite.setOnClickListener(v -> sendInviteToUser(eoChatGroup, v));
        } else
            listItemViewHolder.msgTime.setVisibility(View.VISIBLE);
        // The invite button follows the same condition as the block above, so it is visible
        // exactly when the unregistered layout is used.
        listItemViewHolder.invite.setVisibility(currentUser().showInviteInChitChat() && !eoChatGroup.isActive ? View.VISIBLE : View.GONE);

        listItemViewHolder.rowContainer.findViewById(R.id.rowContainer).setOnClickListener(new FNOnClickListener() {
            @Override
            public void execute(View view) {
                // A tap while the menu is open only collapses the menu, so the first tap after
                // expanding never navigates.
                if(fabExpanded) {
                    openFabMenu(true);
                    return;
                }
                // Clears the unread count on the list entry at this row's position before leaving,
                // so the badge is already gone when the row is drawn again.
                bneChatHomeScreen.bneChatGroups.get(position).numUnReadMsgs = 0;
                openChatDetailFragment(eoChatGroup);
            }
        });
    }

    public void openChatDetailFragment(EOChatGroup eoChatGroup) {
        // Drops the pending notification both from the field and from the arguments; otherwise the
        // next successful load would open the same chat again.
        if(eoNotification != null) {
            if(getArguments() != null) getArguments().remove("notification");
            eoNotification = null;
        }

        getHostActivity().headerFragment().resetSearch();

        Bundle bundle = new Bundle();
        // The chat screen receives the whole home screen result as well as the chosen group, and
        // the group name is used as its header.
        bundle.putParcelable("bneChatHomeScreen", bneChatHomeScreen);
        bundle.putParcelable("eoChatGroup", eoChatGroup);
        bundle.putBoolean("willProfileImgVisible", true);
        bundle.putString("headerTxt", eoChatGroup.name);
        // Cleared before navigating so that coming back from the chat does not trigger a reload in
        // onResume.
        willReloadPageOnResume = false;
        updateFragment(new ChitChatMsgFragment(), bundle);
    }

    @Override
    public void execute(View v) {
        if(v.getId() == R.id.fabSettingImg) {
            // Passing the current state toggles it: when expanded, true collapses the menu, and
            // when collapsed, false expands it.
            openFabMenu(fabExpanded);
            return;
        }
        // Both the small icon and its surrounding view open the broadcast group picker; any other
        // view falls through to the inbox check.
        if(v.getId() == R.id.broadcastFabIcon || v.getId() == R.id.broadcastFabView) {
            openBroadcastFragment(v);
        }
        else if(v.getId() == R.id.myInbox)
            openInboxFragment();
    }

    private void openInboxFragment() {
        // Like a row tap, this first collapses an open menu and stops there.
        if(fabExpanded) {
            openFabMenu(true);
            return;
        }
        getHostActivity().headerFragment().resetSearch();
        Bundle bundle = new Bundle();
        bundle.putString("headerTxt", FNStringUtil.getStringForID(R.string.my_inbox));
        updateFragment(new ChitChatInboxFragment(), bundle);
    }

    private void openBroadcastFragment(View view) {
        // Collapses the menu before leaving so it is closed when this screen is shown again; the
        // picker gets the broadcast groups from the last result.
        openFabMenu(true);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("broadCastGroups", bneChatHomeScreen.broadCastGroups);
        bundle.putString("headerTxt", FNStringUtil.getStringForID(R.string.choose_group));
        updateFragment(new BroadcastGroupsFragment(), bundle);
    }

    private ListItemViewHolder getListItemViewHolder(View view) {
        // The holder is cached in the view's tag, so the child lookups run once per inflated row
        // and not on every bind.
        if(isEmpty(view.getTag())) {
            ListItemViewHolder listItemViewHolder = initListItems(view);
            view.setTag(listItemViewHolder);
            return listItemViewHolder;
        }
        else
            return (ListItemViewHolder) view.getTag();
    }

    private ListItemViewHolder initListItems(View view) {
        ListItemViewHolder listItemViewHolder = new ListItemViewHolder();
        listItemViewHolder.userImage = (FNUserImage) view.findViewById(R.id.empImg);
        listItemViewHolder.managerImg = (FNImageView) view.findViewById(R.id.managerImg);
        listItemViewHolder.userName = (FNTextView) view.findViewById(R.id.user_Name);
        listItemViewHolder.lastMsg = (FNTextView) view.findViewById(R.id.last_msg);
        listItemViewHolder.msgTime = (FNTextView) view.findViewById(R.id.msgtime_textView1);
        listItemViewHolder.msgTime.setTypeFace(FNFontUtil.FontType.FONT_SEMIBOLD);
        listItemViewHolder.msgCount = (FNTextView) view.findViewById(R.id.count_textView2);
        listItemViewHolder.rowContainer = (FNCardView) view.findViewById(R.id.rowContainer);
        listItemViewHolder.invite = (FNTextView) view.findViewById(R.id.invite);
        return listItemViewHolder;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered here and unregistered in onPause, so refreshes only happen
        // while this fragment is resumed; the two calls must stay paired.
        getHostActivity().registerReceiver(notificationBroadcast, new IntentFilter("FNNotification.Broadcast"));
        if(willReloadPageOnResume) reloadPage();
    }

    @Override
    public void onPause() {
        super.onPause();
        getHostActivity().unregisterReceiver(notificationBroadcast);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Reset so that a recreated view does not reload again on its first resume.
        willReloadPageOnResume = false;
    }

    @Override
    protected boolean willProgressBarVisible() {
        // The spinner is shown only until the first result is stored.
        return isEmpty(bneChatHomeScreen);
    }

    @Override
    public void onHttpSuccess(IHTTPReq req, FNHttpResponse response) {
        if("homeScreenChats".equals(req.actionId())) {
            // The base handler runs first, and the flag is set before the null check so that even
            // an empty response marks the page for reload on resume.
            super.onHttpSuccess(req, response);
            willReloadPageOnResume = true;
            bneChatHomeScreen = (BNEChatHomeScreen) response.resultObject();
            // Drawing continues only when a result exists and the host's page fragment is an
            // FNFragmentLoader; otherwise the result is kept for later.
            if (bneChatHomeScreen == null || !(getHostActivity().getPageFragment() instanceof FNFragmentLoader))
                return;
            dataToView();
            setAccessibility();
            // The first visible row is captured before the list is rebuilt and restored
            // afterwards, so new data keeps the user's place.
            int position = getListFirstVisiblePosition();
            loadAltaListView(R.layout.recent_chat_row, bneChatHomeScreen.bneChatGroups, true, false);
            setListViewDivider(R.color.grayisWhite, 0);
            setListItemPosition(position);

            // Opens a pending notification's chat only when the list is not empty and chatPk is
            // non-zero.
            if(!isEmpty(bneChatHomeScreen.bneChatGroups)  && eoNotification != null && eoNotification.chatPk != 0) {
                // The groups are indexed by primaryKey to find the notified chat; if none matches,
                // nothing opens and the notification stays pending.
                EOChatGroup chatGroup = (EOChatGroup) FNObjectUtil.arrayToKeyValue(bneChatHomeScreen.bneChatGroups, "primaryKey").get(eoNotification.chatPk);
                if(chatGroup != null) {
                    chatGroup.numUnReadMsgs = 0;
                    openChatDetailFragment(chatGroup);
                }
            }
        }
    }

    private void sendInviteToUser(EOChatGroup eoChatGroup, View view) {
        // Sends the invite for one inactive contact, identified by the group's primaryKey together
        // with the current user's email and mobile number.
        FNHttpRequest request = ersApplication().initRequest("inviteUser", view);
        request.addToObjectHash("primaryKey", eoChatGroup.primaryKey);
        request.addToObjectHash("emailID", ersApplication().emailID());
        request.addToObjectHash("mobileNumber", ersApplication().mobileNumber());
        FNHttpUtil.doRequest(this, request);
    }

    @Override
    public void onHttpMsgDlgDismiss(IHTTPReq request, FNHttpResponse response) {
        // The invite screen opens only after the server's message dialog for a successful invite
        // is dismissed; errors and other actions do nothing here.
        if(!response.isError() && request.actionId().equals("inviteUser")) {
            Bundle bundle = new Bundle();
            bundle.putString("headerTxt", FNStringUtil.getStringForID(R.string.MENU_INVITE));
            bundle.putBoolean("isInvited", true);
            updateFragment(new InviteFragment(), bundle);
        }
    }

    /**
     * Per-row view references stored in the row's tag by getListItemViewHolder.
     */
    private class ListItemViewHolder {
        FNUserImage userImage;
        FNImageView managerImg;
        FNTextView userName;
        FNTextView lastMsg;
        FNTextView msgTime;
        FNTextView msgCount;
        FNTextView invite;
        FNCardView rowContainer;
    }

    @Override
    public boolean isSearchEnable() {
        return true;
    }

    @Override
    public boolean showSiteName() {
        return true;
    }
}
