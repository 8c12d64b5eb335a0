/*
 * Shows one chat conversation and lets the user send, reply to, copy, forward and report its
 * messages. The first "chatMsgesForGrp" response fills chatsData. msgArray flattens chatsData into
 * date header rows and message rows, and createRow draws them. A send adds a local EOChatMsg to
 * tempList and to chatsData at once, then posts "sendMessage". onMessageSent swaps in the server's
 * EOChatGroup and re-adds pending copies the server did not echo. Binding row 1 pages in older
 * messages, and a matching broadcast while resumed pages in newer ones. selectedChatMessages holds
 * the long-press selection that the reply, copy, forward and profane actions read, and each of
 * them resets it.
 */
package com.ralrotix.foundation.chitchat.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ralrotix.foundation.R;
import com.ralrotix.foundation.chitchat.bean.BNEChatHomeScreen;
import com.ralrotix.foundation.chitchat.dialog.ChitChatBottomDialog;
import com.ralrotix.foundation.chitchat.entity.EOChatGroup;
import com.ralrotix.foundation.chitchat.entity.EOChatMsg;
import com.ralrotix.foundation.chitchat.entity.MsgGrpByBusiDate;
import com.ralrotix.foundation.chitchat.util.StatusEnum;
import com.ralrotix.foundation.entity.EOAttachment;
import com.ralrotix.foundation.helper.FileDownloadTask;
import com.ralrotix.foundation.ui.base.ERSFragment;
import com.android.foundation.entity.EONotification;
import com.android.foundation.entity.FNView;
import com.android.foundation.filepicker.FNFilePicker;
import com.android.foundation.filepicker.helper.FNImageUtil;
import com.android.foundation.filepicker.listener.FilePickerCallback;
import com.android.foundation.filepicker.model.MediaFile;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.httpworker.IHttpCallback;
import com.android.foundation.json.FNGson;
import com.android.foundation.sorting.FNListSort;
import com.android.foundation.ui.component.FNCardView;
import com.android.foundation.ui.component.FNEditText;
import com.android.foundation.ui.component.FNFontViewField;
import com.android.foundation.ui.component.FNImageView;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.fragment.HeaderFragment;
import com.android.foundation.ui.listener.FNOnClickListener;
import com.android.foundation.ui.model.FNUIEntity;
import com.android.foundation.ui.model.FNUIEntityHeader;
import com.android.foundation.util.FNFileUtil;
import com.android.foundation.util.FNFontUtil;
import com.android.foundation.util.FNObjectUtil;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNUIUtil;
import com.android.foundation.util.FNUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implements the chat header's action listener, and setClickListeners registers the fragment on
 * the header, so the header's reply, copy and forward buttons call the overrides below.
 */
public class ChitChatMsgFragment extends ERSFragment implements ZChatHeaderFragment.ZCHeaderActionListener
{
    /**
     * The loaded conversation. It is null until the first page arrives, and that decides the
     * progress bar and which listeners setClickListeners attaches. A send or retry response
     * replaces it whole, while a paged response is merged into it by margeData.
     */
    private EOChatGroup           chatsData;
    private FNEditText            msgTxtBox;
    private FNImageView           addCommentBtn;
    private FNImageView           emojiIcon;
    private FNCardView            replyTextView;
    private FNTextView            replyComment;
    private ZChatHeaderFragment   zChatHeaderFragment;
    private FNFontViewField       closeReplyView, attachmentView;
    /**
     * The message most recently built by sendMessage. Each send's callback keeps its own copy in
     * sentMsg, because the next send overwrites this field.
     */
    EOChatMsg       localMsg;
    /**
     * The attachment being fetched. The file-icon click sets it before downloadAttachmentFile
     * runs, and the download callback clears it.
     */
    EOAttachment    tempAttachment;
    /**
     * The flat list of header and message rows. msgArray clears and refills it on every call, so a
     * reference returned earlier shows the new contents.
     */
    private final ArrayList<Object> bneChatMsgesArray       = new ArrayList <> ();
    /**
     * The row handlers keep this to one message: a long press removes the current entry before
     * selecting, and a tap on another row removes the old one before toggling. After the list is
     * handed to another page it is replaced with a new list, not cleared, so the handed list keeps
     * its entries.
     */
    private ArrayList<EOChatMsg>    selectedChatMessages    = new ArrayList <> ();
    /**
     * While true, msgRequest sends the first selected message's primaryKey as the reply target.
     * replayMsg sets it, and onCloseReply and onMessageSent clear it.
     */
    private boolean   isReplyMsg;
    private int       numberChats;
    EOChatGroup       eoChatGroup;
    /**
     * Guards paging. loadMoreData() sets it so that binding row 1 again does not send a second
     * request, and onHttpSuccess or onHttpFailure on this fragment clears it.
     */
    boolean           willLoadPreviousData;


    private           BNEChatHomeScreen bneChatHomeScreen;
    /**
     * Chooses how dataToView scrolls. True jumps past the last row, and false keeps the first
     * visible message in view. Sends and notifications set it true, and each page response sets it
     * false after drawing.
     */
    boolean           willScrollOnBottom = true;
    /**
     * The picked attachment currently being sent. Its size is taken off the picker's limit, and
     * the send callbacks clear it on success or failure.
     */
    public            EOAttachment      eoAttachment = null;
    View              replyColorIndicator;
    private List<String> fileRestrictWord;
    /**
     * Set false before the picker opens, so returning from the picker does not reload the page. It
     * becomes true once a pick or cancel is handled, and after the first page loads.
     */
    private boolean   willReloadPageOnResume;
    /**
     * Row views looked up once and stored in the row's tag, so a recycled row skips the
     * findViewById calls.
     */
    private static class ListItemViewHolder
    {
        FNTextView    userName;
        FNTextView    timing;
        FNTextView    commentDescription;
        FNTextView    replayMsgText;
        FNTextView    msgInitiatedAt;
        FNTextView    msgInitiatedBy;
        FNFontViewField forwardIcon;
        FNImageView   imageType;
        FNCardView    cardViewComment;
        LinearLayout  replyTextViewLayout;
        FNImageView   iconInfo;
        FNFontViewField    iconRetry;
        ProgressBar   retryProgressBar;
    }

    @Override
    protected void getArgs() {
        // Both come from the arguments bundle. eoChatGroup is read without a null check in
        // setAccessibility, getRequest and the row code, so callers must supply it.
        bneChatHomeScreen = getParcelable ("bneChatHomeScreen");
        eoChatGroup = getParcelable ("eoChatGroup");
    }

    @Override
    protected int fragmentLayout() {
        return R.layout.fragment_comment;
    }

    @Override
    public int getListViewResId() {
        return R.id.comment_list;
    }

    @Override
    protected void loadView() {
        msgTxtBox = findViewById (R.id.et_comment);
        addCommentBtn = findViewById (R.id.add_comment);
        replyTextView = findViewById (R.id.replaytextView);
        replyComment = findViewById (R.id.replycomment);
        emojiIcon = findViewById (R.id.emojiIcon);
        replyColorIndicator = findViewById (R.id.replyColorIndicator);
        attachmentView = findViewById (R.id.icon_attachment);

        // The conversation is fetched only when nothing is loaded yet, so rebuilding the view over
        // existing data does not fetch it again.
        if (isEmpty (chatsData)) {
            makeServerCommunication (true);
        }
        // The cast expects the host's header to be a ZChatHeaderFragment. A header of another type
        // would throw ClassCastException here, while a null header just skips the profile
        // listener.
        zChatHeaderFragment = (ZChatHeaderFragment) getHostActivity ().headerFragment ();
        if (zChatHeaderFragment != null) {
            zChatHeaderFragment.setProfileActionListener (new ZChatHeaderFragment.ZCHeaderProfileActionListener () {
                @Override
                public void openProfileDetail() {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable ( "eoChatGroup", eoChatGroup);
                    bundle.putString ( "headerTxt", eoChatGroup.name);
                    // Opens the profile page with the group and its name as the header text.
                    updateFragment(new ChitChatProfileDetailFragment(), bundle);
                }

                @Override
                public void actionOnShowSearch() {} // no need to handle here

                @Override
                public void actionOnHideSearch() {} // no need to handle here
            });
        }
        closeReplyView = findViewById (R.id.closeReplyBtn);
    }

    @Override
    protected boolean willProgressBarVisible() {
        // The spinner stays up until the first response sets chatsData.
        return (chatsData == null);
    }

    @Override
    protected void setAccessibility() {
        // There are three input states. A disabled chat locks the box, hides the send, emoji and
        // attachment controls, and shows the group's own text centered. A blocked chat locks the
        // box with a hint that names the group only when canUnblock is set. Otherwise the
        // attachment icon follows the user's chitchat attachment permission.
        if (eoChatGroup.isChatDisabled) {
            findViewById (R.id.commentView).setVisibility (View.VISIBLE);
            msgTxtBox.setEnabled (false);
            addCommentBtn.setVisibility (View.GONE);
            emojiIcon.setVisibility (View.GONE);
            msgTxtBox.setText (eoChatGroup.msgTxtBoxString ());
            attachmentView.setVisibility (View.GONE);
            msgTxtBox.setGravity (Gravity.CENTER_HORIZONTAL);
        } else if (eoChatGroup.isBlocked) {
            msgTxtBox.setHint (eoChatGroup.canUnblock ? FNStringUtil.getStringForID (R.string.block_toast, eoChatGroup.name) : FNStringUtil.getStringForID (R.string.block_msg));
            msgTxtBox.setEnabled (false);
            addCommentBtn.setVisibility (View.GONE);
            attachmentView.setVisibility (View.GONE);
        } else {
            attachmentView.setVisibility (currentUser ().allowAttachmentInChitchat () ? View.VISIBLE : View.GONE);
            msgTxtBox.setHint (R.string.type_a_msg);
        }
    }

    @Override
    protected void dataToView() {
        if (zChatHeaderFragment != null && zChatHeaderFragment.userProfileImage != null && eoChatGroup != null) {
            zChatHeaderFragment.userProfileImage.setURL (eoChatGroup.imageUrl (), eoChatGroup.imageText (), eoChatGroup.getDefaultIcon ());
        }
        // Before the rebuild, this finds the first message at or after the first visible position
        // and keeps its indexNum as an anchor. bneChatMsgesArray still holds the previous rows
        // here, because msgArray has not run yet. For example, if row 0 is a header and row 1
        // holds indexNum 41, the anchor is 41. If no message follows, the anchor keeps the raw
        // position value.
        int      listFirstVisiblePosition = getListFirstVisiblePosition (), i = listFirstVisiblePosition;
        for (; i < bneChatMsgesArray.size (); i++) {
            Object entity = bneChatMsgesArray.get (i);
            if (entity instanceof EOChatMsg) {
                EOChatMsg chatMsg = (EOChatMsg) entity;
                listFirstVisiblePosition = chatMsg.indexNum;
                break;
            }
        }
        FNListSort.sort (msgArray (), "primaryKey");
        // msgArray rebuilds the flat list from chatsData, which is why the anchor search above has
        // to run first.
        loadAltaListView (R.layout.row_comment, msgArray (), false, false);
        setListViewDivider (android.R.color.transparent, 0);
        int i2 = 0;
        // For paging this finds the first row whose indexNum is at or after the anchor and
        // positions one past that row index. With 20 older messages and a header prepended,
        // indexNum 41 moves from row 1 to row 22, so position 23 is set.
        if (!willScrollOnBottom) {
            for (i2 = 0; i2 < bneChatMsgesArray.size (); i2++) {
                Object entity = bneChatMsgesArray.get (i2);
                if (entity instanceof EOChatMsg) {
                    EOChatMsg chatMsg = (EOChatMsg) entity;
                    if (chatMsg.indexNum >= listFirstVisiblePosition) {
                        setListItemPosition (i2 + 1);
                        return;
                    } else
                        continue;
                }
            }
        } else {
            // Scrolls to the size of the list, which is one past the last row.
            setListItemPosition (msgArray ().size ());
        }
    }

    @Override
    protected void setClickListeners() {
        // The header listener is registered only while no data is loaded. The close-reply listener
        // is attached only once data exists. setClickListeners runs again after the first load and
        // after each send, so the later calls attach the close button.
        if (chatsData == null) {
            HeaderFragment fragment = getHostActivity ().headerFragment ();
            if (fragment instanceof ZChatHeaderFragment) {
                ((ZChatHeaderFragment) fragment).setHeaderActionListener (this);
            }
        }
        addCommentBtn.setOnClickListener (this);
        attachmentView.setOnClickListener (this);
        if (chatsData == null) {
            return;
        }
        closeReplyView.setOnClickListener (this);
    }

    /**
     * Merges a page of messages into chatsData by business date. A group whose busiDate matches,
     * ignoring case, gets the page's messages inserted at its front and is then re-sorted by
     * indexNum, so newer pages end up in order too. A group with no match is appended. Finally all
     * groups are sorted by fnCommentedAt. For example, existing "d" holding 21..40 plus page "d"
     * holding 1..20 gives "d" holding 1..40.
     */
    private synchronized void          margeData(ArrayList<MsgGrpByBusiDate> msgByDates) {
        for (MsgGrpByBusiDate msgInfoData : msgByDates) {
            boolean isSameDate = false;
            for (MsgGrpByBusiDate msgDataObj : this.chatsData.msgesByBusiDate) {
                if (msgInfoData.busiDate.equalsIgnoreCase (msgDataObj.busiDate)) {
                    isSameDate = true;
                    msgDataObj.bneChatMsgs.addAll (0, msgInfoData.bneChatMsgs);
                    FNListSort.sort (msgDataObj.bneChatMsgs, "indexNum");
                }
            }
            if (!isSameDate) {
                this.chatsData.msgesByBusiDate.add (msgInfoData);
            }
        }
        FNListSort.sort (this.chatsData.msgesByBusiDate, "fnCommentedAt");
    }

    @Override
    public FNHttpRequest getRequest() {
        // A group whose primaryKey is 0 has no history to ask for, so no request is built.
        // onMessageSent copies the server's key in after the first send.
        if (eoChatGroup.primaryKey == 0) {
            return null;
        }
        return createRequest (null, null);
    }

    private void loadMoreData(Integer startIndex, Integer endIndex) {
        startHttpWorker (this, createRequest (startIndex, endIndex), false);
    }
    /**
     * Without indexes this asks for the default page. A non-null startIndex adds loadMsgOnly and
     * the range, and onHttpSuccess uses the presence of objectHash~startIndex to merge the page
     * instead of replacing chatsData. Any paged load must therefore pass a startIndex, even 0.
     */
    private FNHttpRequest createRequest(Integer startIndex, Integer endIndex){
        FNHttpRequest httpRequest = ersApplication ().initRequest ("chatMsgesForGrp", new FNView ("PAGE_LOAD", "PAGE_LOAD"));
        httpRequest.setAllowResetDevice (false);
        httpRequest.addToObjectHash ("emailID", ersApplication ().emailID ());
        httpRequest.addToObjectHash ("mobileNumber", ersApplication ().mobileNumber ());
        httpRequest.addToQueryParamHash ("headerID", selectedObject ().scuPK);
        httpRequest.addToObjectHash ("primaryKey", eoChatGroup.primaryKey);
        httpRequest.addToObjectHash ("typeID", eoChatGroup.typeID);

        if (startIndex != null) {
            httpRequest.addToObjectHash ("startIndex", startIndex);
            httpRequest.addToObjectHash ("loadMsgOnly", true);
        }
        if (endIndex != null) {
            httpRequest.addToObjectHash ("endIndex", endIndex);
        }

        httpRequest.setResultEntityType (EOChatGroup.class);
        return httpRequest;
    }

    @Override
    public void createHeader(View headerLayout, Object listObject) {
        // Headers reuse the row_comment layout. The date block is shown, the bubble container and
        // system text are hidden, and the row is disabled so it takes no clicks.
        headerLayout.findViewById(R.id.attachmentHdrLayout).setVisibility(View.VISIBLE);
        FNUIUtil.setBackgroundRect(headerLayout.findViewById(R.id.attachmentHdrLayout), R.color.floral_white, getDimension(R.dimen._15dp));
        headerLayout.findViewById(R.id.rowContainer).setVisibility(View.GONE);
        FNUIEntityHeader header = (FNUIEntityHeader) listObject;
        headerLayout.setEnabled(false);
        FNTextView systemMsg = headerLayout.findViewById(R.id.headerTitle);
        systemMsg.setText(header.getTitle());
        headerLayout.findViewById(R.id.systemMsg).setVisibility(View.GONE);
        systemMsg.setTypeFace(FNFontUtil.FontType.FONT_SEMIBOLD);

    }

    /**
     * Asks for up to 20 messages before the oldest loaded one. An oldest indexNum of 41 requests
     * 21..40, and 15 requests 0..14. At indexNum 1 or below, or with no messages, no request goes
     * out and the flag stays set until this fragment's next onHttpSuccess or onHttpFailure.
     */
    private void loadMoreData(){
        if (willLoadPreviousData) {
            return;
        }
        willLoadPreviousData = true;
        if (!isEmpty (chatsData.msgesByBusiDate) && !isEmpty (chatsData.msgesByBusiDate.get (0).bneChatMsgs)) {
            int endIndex = chatsData.msgesByBusiDate.get (0).bneChatMsgs.get (0).indexNum;
            if (endIndex > 1 ) {
                loadMoreData (endIndex - 20 > 0 ? endIndex - 20 : 0, endIndex - 1);
            }
        }
    }

    @Override
    public void createRow(View rowLayout, Object listObject, int position) {
        // Date rows go to createHeader, as the base class routes them.
        if (listObject instanceof FNUIEntityHeader) {
            createHeader (rowLayout, listObject);
            return;
        }
        rowLayout.findViewById (R.id.attachmentHdrLayout).setVisibility (View.GONE);
        LinearLayout rowContainer = rowLayout.findViewById (R.id.rowContainer);
        EOChatMsg chatMsg = (EOChatMsg) listObject;

        // Position 0 is the first date header, so binding position 1 means the top message has
        // scrolled into view, and that starts the fetch of the previous page.
        if(position == 1){
            loadMoreData ();
        }
        boolean right;
        int textColor, lblTextMsgColor;

        FNTextView systemMsg = rowLayout.findViewById (R.id.systemMsg);
        systemMsg.setVisibility (View.GONE);

        ListItemViewHolder listItemViewHolder = getListItemViewHolder (rowLayout);
        View colorIndicatorForAttachment = rowLayout.findViewById (R.id.colorIndicatorForAttachment);
        // A system message is drawn as one line of text, "text at date", in place of the bubble.
        if (chatMsg.isSentBySystem) {
            systemMsg.setVisibility (View.VISIBLE);
            systemMsg.setText (String.format ("%s at %s", chatMsg.msgText, chatMsg.dateStr ()));
            rowContainer.setVisibility (View.GONE);
        } else {
            rowContainer.setVisibility (View.VISIBLE);
            // The user's own messages align to the end and others' to the start. The opposite side
            // gets a margin of a quarter of screenWidthDp, for example 90 on a 360 screen.
            right = chatMsg.isSameUser ();
            rowContainer.setGravity (right ? Gravity.END : Gravity.START);
            int sw = application ().getContext ().getResources ().getConfiguration ().screenWidthDp;
            LinearLayout.LayoutParams cardlayout = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            cardlayout.setMargins (right ? sw / 4 : 0, 0, right ? 0 : sw / 4, 0);
            listItemViewHolder.cardViewComment.setLayoutParams (cardlayout);

            // The sender's name appears only on others' messages in group chats. Its color comes
            // from the sender's initials.
            if (!right && eoChatGroup.isGroup) {
                listItemViewHolder.userName.setText (chatMsg.sentBy);
                String initials = FNImageUtil.imageInitials (chatMsg.sentBy);
                int color = FNImageUtil.imageColor (initials);
                listItemViewHolder.userName.setTextColor (color);
                listItemViewHolder.userName.setTypeFace (FNFontUtil.FontType.FONT_SEMIBOLD);
                listItemViewHolder.userName.setVisibility (View.VISIBLE);
            } else {
                listItemViewHolder.userName.setVisibility (View.GONE);
            }
            listItemViewHolder.timing.setText (chatMsg.messageTime ().timeString ());
            listItemViewHolder.timing.setTypeFace (FNFontUtil.FontType.FONT_SEMIBOLD);
            listItemViewHolder.commentDescription.setText (chatMsg.msgText);

            // The user's own text messages get a blue bubble with white text. Own messages with an
            // attachment, and all messages from others, get a white bubble with text_color text.
            // For a right-side row, isSameUser is already true.
            textColor = FNUIUtil.getColor (right ? (isEmpty (chatMsg.attachment) && chatMsg.isSameUser () ? R.color.blue_color : (android.R.color.white)) : (android.R.color.white));
            lblTextMsgColor = FNUIUtil.getColor (right ? (isEmpty (chatMsg.attachment) && chatMsg.isSameUser () ? (android.R.color.white) : R.color.text_color) : R.color.text_color);
            float cornerRadius = getDimension (R.dimen._10dp);
            colorIndicatorForAttachment.setVisibility (View.GONE);
            // An attachment row shows a file-type icon and the file name in place of the text. It
            // also shows an orange strip, with radii only on the first and last corner pairs,
            // unless the message was forwarded.
            if (!isEmpty (chatMsg.attachment)) {
                listItemViewHolder.imageType.setVisibility (View.VISIBLE);
                listItemViewHolder.imageType.setImageResource (FNFileUtil.fileTypeImageResource (chatMsg.attachment.fileType));
                listItemViewHolder.commentDescription.setText (chatMsg.attachment.fileName);
                if(!chatMsg.isForwarded) {
                    FNUIUtil.setBackgroundRound (colorIndicatorForAttachment, FNUIUtil.getColor (R.color.orange_color), new float[]{cornerRadius, cornerRadius, 0, 0, 0, 0, cornerRadius, cornerRadius});
                    colorIndicatorForAttachment.setVisibility (View.VISIBLE);
                }
            } else {
                colorIndicatorForAttachment.setVisibility (View.GONE);
                listItemViewHolder.imageType.setVisibility (View.GONE);
            }

            listItemViewHolder.commentDescription.setTextColor (lblTextMsgColor);
            listItemViewHolder.commentDescription.setTypeFace (FNFontUtil.FontType.FONT_SEMIBOLD);
            listItemViewHolder.timing.setTextColor (lblTextMsgColor);
            FNUIUtil.setBackgroundRect (listItemViewHolder.cardViewComment, textColor, textColor, 0, getDimension (R.dimen._7dp));
            listItemViewHolder.replayMsgText.setText (chatMsg.getReplayTextMsg ());
            // The quoted block appears for replies and forwards. The sender of the original
            // appears for forwards, and for replies only in group chats.
            listItemViewHolder.replyTextViewLayout.setVisibility (isEmpty (chatMsg.replyOfMsg) && !chatMsg.isForwarded ? View.GONE : View.VISIBLE);
            listItemViewHolder.msgInitiatedAt.setVisibility (chatMsg.isForwarded ? View.VISIBLE : View.GONE);
            listItemViewHolder.msgInitiatedBy.setVisibility ((chatMsg.isForwarded || (!isEmpty (chatMsg.replyOfMsg) && eoChatGroup.isGroup)) ? View.VISIBLE : View.GONE);
            listItemViewHolder.forwardIcon.setVisibility (chatMsg.isForwarded ? View.VISIBLE : View.GONE);
            listItemViewHolder.msgInitiatedAt.setText (chatMsg.msgInitiatedTime ());
            listItemViewHolder.msgInitiatedBy.setText (chatMsg.getMsgInitiatedBy (eoChatGroup.isGroup));
            listItemViewHolder.retryProgressBar.setVisibility (chatMsg.isShowProgressBar () ? View.VISIBLE : View.GONE);
            listItemViewHolder.iconRetry.setVisibility (chatMsg.isRetryRequired () ? View.VISIBLE : View.GONE);
            FNUIUtil.setBackgroundRound (rowLayout.findViewById (R.id.colorIndicator), FNUIUtil.getColor (R.color.orange_color), new float[]{cornerRadius, cornerRadius, 0, 0, 0, 0, cornerRadius, cornerRadius});
            FNUIUtil.setBackgroundRect (listItemViewHolder.replyTextViewLayout, R.color.alice_blue, (android.R.color.white), 0, getDimension (R.dimen._7dp));

            // Selection is worked out again from selectedChatMessages on every bind, because
            // recycled rows and message flags may be stale. bgColor is the color before any toggle
            // and is captured by the handlers below.
            chatMsg.setSelected (selectedChatMessages != null && selectedChatMessages.contains (chatMsg));
            int bgColor = FNUIUtil.getColor (chatMsg.isSelected () ? R.color.msg_selected : android.R.color.transparent);
            rowLayout.setBackgroundColor (bgColor);

            // A long press drops the current selection, opens the action sheet for this message,
            // and then selects the message. The sheet's actions run only when tapped, and by then
            // the selection holds this message, which is what replayMsg and copyMsg read.
            rowLayout.setOnLongClickListener (view -> {

                if(selectedChatMessages.size () > 0)
                {
                    EOChatMsg selectedMsg = selectedChatMessages.get (0);
                    selectedMsg.setSelected (false);
                    selectedChatMessages.remove (selectedMsg);
                }

               new ChitChatBottomDialog (getContext (), getFNUIEntityDetail(chatMsg)){
                   @Override
                   public void actionOnMsg(FNUIEntity fnuiEntity) {
                       onMessageAction (fnuiEntity.getDetail1 ());
                   }
               }.show ();

                onMsgSelectionAction (rowLayout, chatMsg, bgColor);
                return true;
            });

            // Tapping the file-type icon fetches a download URL for the attachment and opens the
            // file.
            listItemViewHolder.imageType.setOnClickListener (new FNOnClickListener () {
                @Override
                public void execute(View view) {
                    tempAttachment = chatMsg.attachment;
                    downloadAttachmentFile ();
                }
            });
            // A tap matters only while something is selected. Tapping another row moves the
            // selection to it. Tapping the selected row toggles it off, and an empty selection
            // leaves reply mode.
            rowLayout.setOnClickListener (new FNOnClickListener () {
                @Override
                public void execute(View view) {
                   if (selectedChatMessages.size () > 0)
                   {
                       EOChatMsg selectedMsg = selectedChatMessages.get (0);
                       if(!selectedMsg.equals (chatMsg)){
                           selectedMsg.setSelected (false);
                           selectedChatMessages.remove (selectedMsg);
                       }

                       onMsgSelectionAction (rowLayout, chatMsg, bgColor);
                   }
                }
            });

            listItemViewHolder.retryProgressBar.setVisibility (chatMsg.isShowProgressBar () ? View.VISIBLE : View.GONE);
            listItemViewHolder.iconRetry.setVisibility (chatMsg.isRetryRequired () ? View.VISIBLE : View.GONE);
            // Resends the first pending local copy whose text matches this row, ignoring case. numb
            // is the 1-based position of that copy in tempList.
            listItemViewHolder.iconRetry.setOnClickListener (new FNOnClickListener () {
                @Override
                public void execute(View view) {
                    // The progress bar is shown even when no pending copy matches and nothing is
                    // sent.
                    listItemViewHolder.iconRetry.setVisibility (View.GONE);
                    int numb = 0;
                    for ( EOChatMsg msg : tempList) {
                        numb++;
                        if(msg.msgText().equalsIgnoreCase(chatMsg.msgText())) {
                            retryData (chatMsg, listItemViewHolder, view, numb);
                            break;
                        }
                    }
                    listItemViewHolder.retryProgressBar.setVisibility (View.VISIBLE);
                }
            });

            // The info icon uses the same test as the Info action in the sheet.
            listItemViewHolder.iconInfo.setVisibility (!isProfaneInfoVisible(chatMsg) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Flips the message's selection and adds it to or removes it from the list. Once the list
     * becomes empty, reply mode is closed. The notify then redraws every row, so each row takes
     * its background from the list again.
     */
    private void onMsgSelectionAction(View rowLayout, EOChatMsg chatMsg, int bgColor){
        chatMsg.setSelected (!chatMsg.isSelected ());
        rowLayout.setBackgroundColor (bgColor);
        if (chatMsg.isSelected ()) {
            selectedChatMessages.add (chatMsg);
        } else {
            chatMsg.setSelected (false);
            selectedChatMessages.remove (chatMsg);

            if (isEmpty (selectedChatMessages))
            {
                onCloseReply ();
            }
        }

        notifyListItemDateSetChanged ();
    }

    /**
     * Builds the holder on first use and stores it in the view's tag. A recycled view reuses the
     * stored holder.
     */
    private ListItemViewHolder getListItemViewHolder(View convertView) {
        if (isEmpty (convertView.getTag ())) {
            ListItemViewHolder viewHolder = initListItems (convertView);
            convertView.setTag (viewHolder);
            return viewHolder;
        }
        return (ListItemViewHolder) convertView.getTag ();
    }

    private ListItemViewHolder initListItems(View convertView) {
        ListItemViewHolder viewHolder = new ListItemViewHolder ();
        viewHolder.userName = convertView.findViewById (R.id.userName);
        viewHolder.timing = convertView.findViewById (R.id.timing);
        viewHolder.commentDescription = convertView.findViewById (R.id.commentDescription);
        viewHolder.replayMsgText = convertView.findViewById (R.id.replayMsgText);
        viewHolder.msgInitiatedAt = convertView.findViewById (R.id.msgInitiatedAt);
        viewHolder.msgInitiatedBy = convertView.findViewById (R.id.msgInitiatedBy);
        viewHolder.forwardIcon = convertView.findViewById (R.id.forward_icon);
        viewHolder.imageType = convertView.findViewById (R.id.image_type);
        viewHolder.cardViewComment = convertView.findViewById (R.id.cardViewComment);
        viewHolder.replyTextViewLayout = convertView.findViewById (R.id.replaytextViewLayout);
        viewHolder.iconRetry = convertView.findViewById (R.id.iconRetry);
        viewHolder.retryProgressBar = convertView.findViewById (R.id.retryProgressBar);
        viewHolder.iconInfo = convertView.findViewById (R.id.info_icon);

        return viewHolder;
    }

    @Override
    public void preClick(View view) {
        // Disables the send button at once so it cannot be pressed twice. The application keeps
        // the button as the last action view, and the empty-input path in sendMessage releases it.
        if (view.getId () == addCommentBtn.getId ()) {
            view.setClickable (false);
            view.setEnabled (false);
            application ().setLastActionView (view);
        } else {
            super.preClick (view);
        }
    }

    @Override
    public void execute(View aview) {
        if (aview.getId () == closeReplyView.getId ()) {
            onCloseReply ();
            return;
        }
        if (aview.getId () == addCommentBtn.getId ()) {
            sendMessage (aview, null);
            return;
        }

        if (aview.getId () == R.id.icon_attachment) {
           willReloadPageOnResume = false;
           // The picker takes one file, limited to 5242880 bytes (5 × 1024 × 1024) less the size
           // of the attachment being sent. For example, a 1,000,000-byte pending file leaves
           // 4,242,880. The reload flag is cleared so that coming back from the picker does not
           // reload the page.
           FNUtil.startImageDocumentPicker (getHostActivity (), 1, 5242880L - attachmentSize (), FNFilePicker.PICK_IMAGE_DOCUMENT);
        }
    }

    private long attachmentSize () {
        // Returns 0 when no attachment is pending.
        return this.eoAttachment != null ? FNObjectUtil.longValue (this.eoAttachment.fileSize) : 0l;
    }

    /**
     * Hides the reply preview, leaves reply mode and starts a new empty selection list.
     */
    private void onCloseReply() {
        replyTextView.setVisibility (View.GONE);
        isReplyMsg = false;
        selectedChatMessages = new ArrayList <> ();
        msgTxtBox.setHint (R.string.type_a_msg);
    }

    /**
     * Empty text is accepted when an attachment is given, so a file can go without a caption.
     */
    public void sendMessage(View v, EOAttachment attachment) {
        if (isEmptyView (msgTxtBox) && isEmpty(attachment)) {
            showErrorIndicator (R.string.please_enter_a_comment);
            // No request goes out to release the send button that the click disabled.
            application ().releaseLastActionView ();
            return;
        }
        sendMessage (v, attachment, getTextFromView (msgTxtBox));
    }
    private final ArrayList<EOChatMsg> tempList = new ArrayList <> ();
    /**
     * Sends optimistically. The local copy joins tempList and goes into chatsData, in the last
     * date group when that group's date equals currentDate() and in a new group otherwise. The
     * list is then redrawn at the bottom and the box is cleared before the request starts. For
     * example, if the last group is yesterday's, a new group holding just this message is added.
     */
    public void sendMessage(View v, EOAttachment attachment, String msgTxt) {

        if(isEmpty(attachment)){
            localMsg = new EOChatMsg (msgTxt);
        } else{
            localMsg = new EOChatMsg (msgTxt, attachment);
        }
        // tempList holds messages that have been sent but not confirmed. onMessageSent drops the
        // ones the server echoes and adds the rest back, so they stay visible after chatsData is
        // replaced.
        tempList.add (localMsg);
        if (isEmpty (chatsData)) {
            chatsData = new EOChatGroup ();
        }
        if (isEmpty (this.chatsData.msgesByBusiDate) || !chatsData.msgesByBusiDate.get (chatsData.msgesByBusiDate.size () - 1).msgDate ().equals (currentDate ())) {
            this.chatsData.msgesByBusiDate.add (new MsgGrpByBusiDate (localMsg));
        } else {
            this.chatsData.msgesByBusiDate.get (this.chatsData.msgesByBusiDate.size () - 1).bneChatMsgs.add (localMsg);
        }
        willScrollOnBottom = true;
        dataToView ();
        setClickListeners ();
        setAccessibility ();
       msgTxtBox.setText ("");
        // Captured so each callback acts on its own message, even after later sends change
        // localMsg.
        final EOChatMsg sentMsg = localMsg;
        startHttpWorker (new IHttpCallback () {
            @Override
            public void onHttpSuccess(IHTTPReq request, FNHttpResponse result) {
                // On success, onMessageSent swaps in the server's conversation, the adapter is
                // reset on the new rows, and the list scrolls to the end.
                eoAttachment = null;
                if(currentUser ().censorshipType == 1)  // censorship type 1: sent message no longer stays pending
                    tempList.remove (sentMsg);
                onMessageSent (result.resultObject ());
                setListViewAdapter (R.layout.row_comment, msgArray ());
                setListItemPosition (msgArray ().size ());
                replyTextView.setVisibility (View.GONE);
                willReloadBackScreen = true;
            }

            @Override
            public void onHttpFailure(IHTTPReq request, FNHttpResponse result) {
                eoAttachment = null;
                // On failure the local copy is marked NOT_DELIVERED. It stays in tempList and
                // chatsData, so it remains on screen.
                sentMsg.status = StatusEnum.NOT_DELIVERED.toString();
                replyTextView.setVisibility (View.GONE);
                setListViewAdapter (R.layout.row_comment, msgArray ());
                setListItemPosition (msgArray ().size ());
                willReloadBackScreen = true;
            }

            @Override
            public void onHttpMsgDlgDismiss(IHTTPReq request, FNHttpResponse result) {
                if(currentUser ().censorshipType == 2) // censorship type 2: drop the pending msg once the dialog is dismissed
                {
                    tempList.remove (sentMsg);
                    reloadPage ();
                }
            }

            @Override
            public WeakReference <Fragment> currentFragmentRef() {
                return new WeakReference <>(ChitChatMsgFragment.this);
            }
        }, msgRequest (v, localMsg.msgText (), attachment), false);
        // msgRequest has already read the first selected message as the reply target, so the reply
        // UI can be closed only after the request is built.
        if (selectedChatMessages.size () == 1) {
            onCloseReply ();
        }
    }

    @Override
    public void replayMsg() {
        // Replying needs exactly one selected message. It shows that message's plain text as a
        // preview, hides the header's selection bar, turns on reply mode, and focuses the box with
        // the keyboard open.
        if (selectedChatMessages.size () == 1) {
            replyTextView.setVisibility (View.VISIBLE);
            replyComment.setText (selectedChatMessages.get (0).getPlainTxtFrmHTML ());
            replyComment.setFocusable (true);
            zChatHeaderFragment.hideMsgContainer ();
            zChatHeaderFragment.showTitle();
            isReplyMsg = true;
            notifyListItemDateSetChanged ();
            msgTxtBox.setHint (R.string.writeareplay);
            msgTxtBox.requestFocus ();
            FNUIUtil.showKeyBoard (getHostActivity (), msgTxtBox);
        }
    }

    @Override
    public void onDeleteMsg() {}

    @Override
    public void openForwardMsgPage() {
        // Passes the selection and the home-screen bean to the forward page under the key
        // "eoChatsGroup", then starts a new selection.
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList ("eoChatMsgArray", selectedChatMessages);
        bundle.putParcelable ("eoChatsGroup", bneChatHomeScreen);
        bundle.putString ("headerTxt", FNStringUtil.getStringForID (R.string.forwardto));
        getHostActivity ().updateFragment (new ForwardFragment (), bundle);
        selectedChatMessages = new ArrayList <> ();

    }

    @Override
    public void copyMsg() {
        // Joins the plain text of the selected messages with newlines. A separator is added only
        // once the builder has text, so "hi" and "ok" give "hi\nok" with no leading newline. The
        // toast shows the count copied, and the selection is reset afterward.
        ClipboardManager clipboardManager = (ClipboardManager) getContext ().getSystemService (Context.CLIPBOARD_SERVICE);
        StringBuilder stringBuilder = new StringBuilder ();
        for(EOChatMsg msg : selectedChatMessages)
        {
            if(isNonEmptyStr (stringBuilder.toString ()))
                stringBuilder.append ("\n");
            stringBuilder.append (msg.getPlainTxtFrmHTML ());
        }
        String msgText = stringBuilder.toString ();
        ClipData clipData = ClipData.newPlainText ("MsgText", msgText);
        Toast.makeText (getContext (), selectedChatMessages.size () + " " + FNStringUtil.getStringForID (R.string.message_copy), Toast.LENGTH_SHORT).show ();
        clipboardManager.setPrimaryClip (clipData);
        zChatHeaderFragment.hideMsgContainer ();
        zChatHeaderFragment.showTitle();
        selectedChatMessages = new ArrayList <> ();
        notifyListItemDateSetChanged();
    }

    private ArrayList<MsgGrpByBusiDate>       commentArray() {
        // With no data this returns a new empty list, so callers can iterate without a null check.
        return this.chatsData != null ? this.chatsData.msgesByBusiDate : new ArrayList <> ();
    }

    /**
     * Each date group becomes a header row titled with its timeString, followed by its messages,
     * in the order of msgesByBusiDate. For example, groups [d1: a, b] and [d2: c] become [header
     * d1, a, b, header d2, c].
     */
    private ArrayList<Object> msgArray() {
        bneChatMsgesArray.clear ();
        Iterator<MsgGrpByBusiDate> iterator = commentArray ().iterator ();
        while (iterator.hasNext ()) {
            MsgGrpByBusiDate msgInfoData   = iterator.next ();
            FNUIEntityHeader msgInfoHeader = new FNUIEntityHeader ();
            msgInfoHeader.setTitle(msgInfoData.timeString());
            bneChatMsgesArray.add (msgInfoHeader);
            bneChatMsgesArray.addAll (msgInfoData.bneChatMsgs);
        }
        return bneChatMsgesArray;
    }


    /**
     * Reacts only to notifications for the selected site and this chat. With no messages loaded it
     * fetches the whole conversation again. Otherwise it pages in the 20 after the newest message,
     * so a last indexNum of 40 requests 41..60, which margeData merges and dataToView scrolls to
     * the bottom.
     */
    private final BroadcastReceiver notificationBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            EONotification eoNotification = intent.getParcelableExtra("eoNotification");
            if (isEmpty (eoNotification)) {
                return;
            }

            if (eoNotification.eoSiteMainPk == selectedSite ().primaryKey) {
                if(eoNotification.chatPk == eoChatGroup.primaryKey) {
                    if(isEmpty (chatsData) || isEmpty (chatsData.msgesByBusiDate) || isEmpty (chatsData.msgesByBusiDate.get (0).bneChatMsgs)){
                        makeServerCommunication(false);
                        return;
                    }
                    willScrollOnBottom = true;
                    willReloadBackScreen = true;
                    MsgGrpByBusiDate msgGrpByBusiDate = chatsData.msgesByBusiDate.get (chatsData.msgesByBusiDate.size () - 1);
                    int topIndex = msgGrpByBusiDate.bneChatMsgs.get (msgGrpByBusiDate.bneChatMsgs.size () - 1).indexNum;
                    loadMoreData(topIndex+1, topIndex + 20);

                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume ();
        // The receiver is registered only while the fragment is resumed and is removed in onPause,
        // so notifications are handled only while the chat is on screen.
        getHostActivity ().registerReceiver (notificationBroadcast, new IntentFilter ("FNNotification.Broadcast"));
        if(willReloadPageOnResume){
            reloadPage ();
        }
    }

    @Override
    public void onPause() {
        super.onPause ();
        getHostActivity ().unregisterReceiver(notificationBroadcast);
    }

    /**
     * Resends a pending message and keeps the given position in numberChats. Success goes through
     * onMessageSent, as a new send does, and redraws. Failure shows the retry icon again.
     */
    private void retryData(EOChatMsg chatMsg, ListItemViewHolder listItemViewHolder, View view, int value) {
        numberChats = value;
        startHttpWorker (new IHttpCallback () {
            @Override
            public void onHttpSuccess(IHTTPReq request, FNHttpResponse result) {
                onMessageSent (result.resultObject ());
                listItemViewHolder.retryProgressBar.setVisibility (View.GONE);
                listItemViewHolder.iconRetry.setVisibility (View.GONE);
                dataToView ();
                setAccessibility ();
            }

            @Override
            public void onHttpFailure(IHTTPReq request, FNHttpResponse result) {
                listItemViewHolder.iconRetry.setVisibility (View.VISIBLE);
                dataToView ();
                setAccessibility ();
            }

            @Override
            public WeakReference <Fragment> currentFragmentRef() {
                return new WeakReference <>(ChitChatMsgFragment.this);
            }
        }, msgRequest (view, chatMsg.msgText (), chatMsg.attachment), false);
    }

    /**
     * Takes the server's conversation as the new chatsData and copies isActive and primaryKey back
     * into eoChatGroup, so later requests use the server's key. It expects at least one date group
     * with at least one message. Each pending copy is compared only with that last message, by
     * equal non-empty text or by equal attachment file name. A match is removed, and i-- keeps the
     * next entry from being skipped. Unmatched copies are appended and sorted by messageTime. For
     * example, pending "hi" and "ok" with a last server message "ok" leaves "hi" appended.
     */
    private void onMessageSent(EOChatGroup resultObject) {
        chatsData = resultObject;
        eoChatGroup.isActive = chatsData.isActive;
        zChatHeaderFragment.hideMsgContainer ();
        zChatHeaderFragment.showTitle();
        eoChatGroup.primaryKey = chatsData.primaryKey;
        selectedChatMessages = new ArrayList <> ();

        ArrayList<EOChatMsg> bneChatMsgsArrayList = chatsData.msgesByBusiDate.get (chatsData.msgesByBusiDate.size () - 1).bneChatMsgs;
        EOChatMsg serverChatMsg = bneChatMsgsArrayList.get (bneChatMsgsArrayList.size () - 1);
        for(int i = 0; i < tempList.size (); i++) {
            EOChatMsg localMsg = tempList.get (i);
            if ((isNonEmptyStr (localMsg.msgText ()) && isNonEmptyStr (serverChatMsg.msgText ()) && localMsg.msgText ().equals (serverChatMsg.msgText ()) ||
                    (localMsg.attachment != null && serverChatMsg.attachment != null && localMsg.attachment.fileName.equals(serverChatMsg.attachment.fileName)))) {
                this.tempList.remove (i--);
                numberChats--;
            }
        }

        if (!isEmpty (this.tempList)) {
            bneChatMsgsArrayList.addAll (this.tempList);
        }
        FNListSort.sort (bneChatMsgsArrayList, "messageTime");
        notifyListItemDateSetChanged();
        isReplyMsg = false;
    }
    /**
     * Builds the send request for the group. The reply target is added only in reply mode, and an
     * attachment is sent as its data, fileName, fileSize and fileType keys.
     */
    private FNHttpRequest msgRequest(View v, String msgTxt, EOAttachment attachment) {
        FNHttpRequest httpRequest = ersApplication ().initRequest ("sendMessage", v);
        httpRequest.setAllowResetDevice (false);
        httpRequest.addToObjectHash ("emailID", ersApplication ().emailID ());
        httpRequest.addToObjectHash ("mobileNumber", ersApplication ().mobileNumber ());
        httpRequest.addToObjectHash ("isdCode", currentUser ().isdCode);
        httpRequest.addToObjectHash("typeID", eoChatGroup.typeID);
        httpRequest.addToQueryParamHash ("headerID", selectedObject().scuPK);
        if (isReplyMsg) {
            httpRequest.addToObjectHash ("eoChatMsg", selectedChatMessages.get (0).primaryKey);
        }

        httpRequest.addToObjectHash ("msgText", msgTxt);
        httpRequest.addToObjectHash("toCustUser", eoChatGroup.toCustUser);
        httpRequest.addToObjectHash("primaryKey", eoChatGroup.primaryKey);
        if(!isEmpty(attachment)) {
            httpRequest.addToObjectHash("attachmentDetail", attachment.objectMapForKeys("data~fileName~fileSize~fileType"));
        }

        httpRequest.setResultEntityType (EOChatGroup.class);
        return httpRequest;
    }

    @Override
    public void updateOnResult(int requestCode, int resultCode, Intent data) {
        // Only the first picked file is used. Its encoded content, name, size and MIME type become
        // the attachment, which is sent straight away. A cancelled pick sets the page to reload on
        // resume.
        if(requestCode == FNFilePicker.REQUEST_CODE)
        {
            if (resultCode == Activity.RESULT_OK) {
                FNFilePicker.getPickedFiles (getContext (), data, new FilePickerCallback () {
                    @Override
                    public void onSuccess(ArrayList<MediaFile> mediaFileArrayList) {
                        EOAttachment payload = new EOAttachment();
                        payload.data = mediaFileArrayList.get (0).getEncodedStringWithoutFileInfo ();
                        payload.fileName = mediaFileArrayList.get (0).getFileNameWithExtension ();
                        payload.fileSize = mediaFileArrayList.get (0).getSize ();
                        payload.fileType = mediaFileArrayList.get (0).getMimeType ();

                        eoAttachment = payload;
                        sendMessage (mView , payload);
                        willReloadPageOnResume = true;
                    }

                    @Override
                    public void onError() {
                        eoAttachment = null;
                    }
                });
            } else {
                willReloadPageOnResume = true;
            }
        }
    }

    @Override
    public void onHttpSuccess(IHTTPReq fnHttpRequest, FNHttpResponse fnHttpResponse) {
        // Handles only the fetch action. A response without startIndex replaces chatsData and
        // sorts its groups. A paged response is merged. In both cases dataToView runs before
        // willScrollOnBottom is set false, so the first draw and notification pages go to the
        // bottom while older pages keep their place. Stored notifications for this chat are
        // cleared afterward.
        if("chatMsgesForGrp".equals(fnHttpRequest.actionId())) {
            if (isEmpty (fnHttpRequest.requestForKey ("objectHash~startIndex"))) {
                this.chatsData = fnHttpResponse.resultObject ();
                if (!isEmpty (this.chatsData)) {
                    FNListSort.sort (this.chatsData.msgesByBusiDate, "fnCommentedAt");
                }
                setClickListeners ();
                dataToView ();
                setAccessibility();
                willScrollOnBottom = false;
                willLoadPreviousData = false;
                willReloadBackScreen = true;
                willReloadPageOnResume = true;
            } else {
                super.onHttpSuccess (fnHttpRequest, fnHttpResponse);
                EOChatGroup chatsData = fnHttpResponse.resultObject ();
                this.margeData (chatsData.msgesByBusiDate);
                dataToView ();
                willScrollOnBottom = false;
                willLoadPreviousData = false;
                setAccessibility ();
            }
            clearNotificationList();
        }
    }

    @Override
    public void onHttpFailure(IHTTPReq fnHttpRequest, FNHttpResponse fnHttpResponse) {
        // Failures are handled by the base class first.
        super.onHttpFailure (fnHttpRequest, fnHttpResponse);
        // A page that failed may be asked for again.
        willLoadPreviousData = false;
    }

    /**
     * Reads the stored notification list from the "notifications" JSON, with "[]" as the default,
     * and removes the entries for this chat's primaryKey. The trimmed list is written back with
     * apply, which saves it asynchronously.
     */
    private void clearNotificationList(){
        SharedPreferences sharedPreferences = getHostActivity ().getSharedPreferences ("NotificationListPref", Context.MODE_PRIVATE);
        String notificationListJson = sharedPreferences.getString ("notifications", "[]");

        ArrayList<EONotification> mNotifcationList = FNGson.store ().fromJson (new TypeToken <ArrayList <EONotification>> () {
        }.getType (), notificationListJson);
        Iterator<EONotification> iterator = mNotifcationList.iterator ();
        while (iterator.hasNext ())
        {
            EONotification notification = iterator.next ();
            if(notification.chatPk == chatsData.primaryKey){
                iterator.remove ();
            }
        }
        sharedPreferences.edit ().putString ("notifications", FNGson.store().toJson(mNotifcationList)).apply ();
    }
    @Override
    public boolean isSearchEnable() {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        // With a selection, back only clears it, leaves reply mode and updates the header,
        // returning false without delegating.
        if(!isEmpty (selectedChatMessages)){
            selectedChatMessages.clear ();
            onCloseReply ();
            // The header is given a selection count of 0 so it can switch back from its selection
            // controls.
            zChatHeaderFragment.setViewVisibility (selectedChatMessages.size (), isReplyVisible (), !eoChatGroup.isSystem);
            notifyListItemDateSetChanged ();
            return false;
        }
        return super.onBackPressed();
    }

    @Override
    public void onEditDelAction() {}

    /**
     * When the returned intent carries an EOChatGroup, it replaces eoChatGroup, and a toast
     * reports whether the group is now blocked or unblocked.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Parcelable eoObject = null;
        if(data != null) {
            eoObject = data.getParcelableExtra ("eoChatGroup");
        }
        if (eoObject instanceof EOChatGroup) {
            eoChatGroup = (EOChatGroup) eoObject;
            FNUIUtil.showToast (eoChatGroup.isBlocked ? FNStringUtil.getStringForID (R.string.block_toast, eoChatGroup.name) : FNStringUtil.getStringForID (R.string.unblock_toast, eoChatGroup.name));
        }
    }

    /**
     * Maps the tapped sheet entry's detail1 through StatusEnum.fromID to one of the actions. Any
     * other value does nothing.
     */
    private void onMessageAction(String stringId){
        StatusEnum statusType = StatusEnum.fromID(stringId);
        switch (statusType){
            case REPLY:
                replayMsg();
                break;
            case COPY:
                copyMsg();
                break;
            case FORWARD:
                openForwardMsgPage();
                break;
            case PROFANE:
                openProfaneFragment();
                break;
            case INFO:
                openProfaneInfoFragment ();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the action sheet. Copy is always listed. Reply is listed when isReplyVisible is
     * false, and because the long-press handler has just removed the single selection, that holds
     * on that path. Forward is omitted for system chats, Info follows isProfaneInfoVisible, and
     * Mark Profane appears when censorshipType is not 0.
     */
    private ArrayList<FNUIEntity> getFNUIEntityDetail(EOChatMsg eoChatMsg) {
        ArrayList<FNUIEntity> entityArrayList = new ArrayList <>();

        FNUIEntity copyMsg = new FNUIEntity();
        copyMsg.setDetail1("Copy");
        copyMsg.setDetail2("icon_logs");
        entityArrayList.add(copyMsg);

        if(!isReplyVisible ())
        {
            FNUIEntity replyMsg = new FNUIEntity();
            replyMsg.setDetail1("Reply");
            replyMsg.setDetail2("icon_reply");
            entityArrayList.add(replyMsg);
        }

        if(!eoChatGroup.isSystem) {
            FNUIEntity forwardMsg = new FNUIEntity();
            forwardMsg.setDetail1("Forward");
            forwardMsg.setDetail2("icon_mail_forward");
            entityArrayList.add(forwardMsg);
        }

        if(isProfaneInfoVisible (eoChatMsg))
        {
            FNUIEntity mProfaneInfoMsg = new FNUIEntity();
            mProfaneInfoMsg.setDetail1("Info");
            mProfaneInfoMsg.setDetail2("icon_exclamation_circle");
            entityArrayList.add(mProfaneInfoMsg);
        }

        if(currentUser ().censorshipType != 0)
        {
            FNUIEntity mProfaneMsg = new FNUIEntity();
            mProfaneMsg.setDetail1("Mark Profane");
            mProfaneMsg.setDetail2("icon_eye");
            entityArrayList.add(mProfaneMsg);
        }
        return entityArrayList;
    }
    /**
     * Opens the profane-word page with the selection, then starts a new selection.
     */
    private void openProfaneFragment() {
        Bundle bundle = new Bundle();
        bundle.putString("headerTxt", "Profane Words");
        bundle.putParcelableArrayList ("eoChatMsgArray", selectedChatMessages);
        getHostActivity ().updateFragment(new ChitChatProfaneWordFragment(), bundle);
        selectedChatMessages = new ArrayList <> ();
    }

    /**
     * True only for a non-system, active group with exactly one message selected.
     */
    private boolean isReplyVisible(){
       return !eoChatGroup.isSystem && eoChatGroup.isActive && selectedChatMessages.size () == 1;
    }

    /**
     * True for a manager in a group chat, on another user's message whose shown msgText differs
     * from rawMessage, ignoring case.
     */
    private boolean isProfaneInfoVisible(EOChatMsg eoChatMsg){
        return currentUser ().isManager() && eoChatGroup.isGroup && !eoChatMsg.isSentByMe && !eoChatMsg.msgText.equalsIgnoreCase(eoChatMsg.rawMessage);
    }

    /**
     * Opens the info page with the group and the selection, then starts a new selection.
     */
    private void openProfaneInfoFragment() {
        Bundle bundle = new Bundle();
        bundle.putParcelable ("eoChatGroup", eoChatGroup);
        bundle.putParcelableArrayList ("eoChatMsgArray", selectedChatMessages);
        bundle.putString ("headerTxt", "Info");
        bundle.putBoolean ("willProfileImgVisible", true);
        updateFragment(new ChitChatProfaneInfoFragment(), bundle);
        selectedChatMessages = new ArrayList <> ();
    }

    /**
     * Requests a presigned URL for the attachment's primaryKey with the user's secure key header
     * and reads data~fileURL as a String. It then downloads the file under the attachment's name
     * and opens it by MIME type, or shows noData when no file results. tempAttachment must still
     * be set when the URL response arrives, because its fileName is read there.
     */
    private void downloadAttachmentFile(){
        String url = "/getPresignedURL/" + tempAttachment.primaryKey;
        FNHttpRequest httpRequest = FNHttpUtil.initGetRequest ("getPresignedURL", currentUser ().tomcatRestUrlsForImageDownload (url));
        httpRequest.addHeader ("STR_SECURE_API_KEY", currentUser ().darSecureKey ());
        httpRequest.setResultKey ("data~fileURL");
        httpRequest.setResultEntityType (String.class);

        startHttpWorker (new IHttpCallback () {
            @Override
            public void onHttpSuccess(IHTTPReq fnHttpRequest, FNHttpResponse fnHttpResponse) {
                String fileURL = (String)fnHttpResponse.resultObject ();
                String fileName = tempAttachment.fileName ;
                List<String> fileUrls = new ArrayList <> ();
                fileUrls.add (fileURL);
                FileDownloadTask.start (fileUrls, "", fileName, file -> {
                    tempAttachment = null;
                    if(file != null && file.exists ()){
                        notifyListItemDateSetChanged ();
                        FNFileUtil.openFile (file, FNFileUtil.mimeType (file.getName ()));
                    }else{
                        FNUIUtil.showToast (R.string.noData);
                    }
                });
            }

            @Override
            public WeakReference <Fragment> currentFragmentRef() {
                return new WeakReference <>(ChitChatMsgFragment.this);
            }
        }, httpRequest);
    }
}
