package com.ralrotix.foundation.chitchat.entity;

import com.android.foundation.FNEntityObject;
import com.android.foundation.FNTimestamp;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNUIUtil;
import com.ralrotix.foundation.R;
import com.ralrotix.foundation.chitchat.util.StatusEnum;
import com.ralrotix.foundation.entity.EOAttachment;

import java.util.Objects;

/**
 * One chat message. A message the user just sent is a local copy with no primaryKey: pending
 * until the server's reply holds it, or NOT_DELIVERED when the send failed.
 */
public class EOChatMsg extends FNEntityObject {
    public Long primaryKey;
    /** Position of the message in its chat, from 0; pages are asked for by these. */
    public int indexNum;
    public String msgText, rawMessage, sentBy, status;
    /** Original sender of a forwarded message. */
    public String initiatedBy;
    public EOAttachment attachment;
    public EOChatMsg replyOfMsg;
    public boolean isForwarded, isSentByMe, isSentBySystem;
    /** Epoch millis: when this message was sent, and when a forwarded one was first sent. */
    public long msgTime, initiatedTime;
    private transient boolean selected;

    public EOChatMsg(String msgTxt) {
        this.msgText = msgTxt;
        this.isSentByMe = true;
        this.msgTime = System.currentTimeMillis();
    }

    public EOChatMsg(String msgTxt, EOAttachment attachment) {
        this(msgTxt);
        this.attachment = attachment;
    }

    @Override
    public Object primaryKey() {
        return primaryKey;
    }

    public String msgText() {
        return msgText;
    }

    public FNTimestamp messageTime() {
        return new FNTimestamp(msgTime);
    }

    public String dateStr() {
        return messageTime().toRowFormat();
    }

    public String msgInitiatedTime() {
        return initiatedTime == 0 ? "" : new FNTimestamp(initiatedTime).toRowFormat();
    }

    /** Who first wrote what this message quotes: the forwarded message's sender, or the replied one's in a group. */
    public String getMsgInitiatedBy(boolean isGroup) {
        if (isForwarded)
            return FNStringUtil.getStringForID(R.string.forwarded_from, initiatedBy);
        return isGroup && replyOfMsg != null ? replyOfMsg.sentBy : "";
    }

    public String getReplayTextMsg() {
        return replyOfMsg != null ? replyOfMsg.getPlainTxtFrmHTML() : "";
    }

    public String getPlainTxtFrmHTML() {
        if (isEmptyStr(msgText))
            return attachment != null ? attachment.fileName : "";
        return FNUIUtil.fromHtml(msgText).toString().trim();
    }

    public boolean isSameUser() {
        return isSentByMe;
    }

    /** A local copy still on its way. */
    public boolean isShowProgressBar() {
        return primaryKey == null && !isRetryRequired();
    }

    public boolean isRetryRequired() {
        return StatusEnum.NOT_DELIVERED.toString().equals(status);
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean equals(Object o) {
        return o == this || (o instanceof EOChatMsg && primaryKey != null && primaryKey.equals(((EOChatMsg) o).primaryKey));
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(primaryKey);
    }
}
