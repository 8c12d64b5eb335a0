package com.ralrotix.foundation.chitchat.entity;

import com.android.foundation.FNApplicationHelper;
import com.android.foundation.FNDate;
import com.android.foundation.FNEntityObject;
import com.android.foundation.FNTimestamp;
import com.android.foundation.util.FNDateUtil;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNUIUtil;
import com.ralrotix.foundation.R;

import java.util.ArrayList;

/**
 * A chat: a group, a direct chat with one coworker (toCustUser) or a system chat. A new direct
 * chat has primaryKey 0 until its first message creates it.
 */
public class EOChatGroup extends FNEntityObject {
    public long primaryKey;
    public String name, typeID, objUrl, lastMsg, disabledMsg;
    public Long toCustUser;
    /** Time of the last message, epoch millis; 0 when there is none. */
    public long lastMsgTime;
    public boolean isActive, isBlocked, canUnblock, isChatDisabled, isGroup, isSystem, isManager, isAboveStoreUser, isVerified;
    public int numUnReadMsgs;
    public ArrayList<MsgGrpByBusiDate> msgesByBusiDate = new ArrayList<>();
    private transient boolean selected;

    @Override
    public Object primaryKey() {
        return primaryKey;
    }

    public String imageUrl() {
        return objUrl;
    }

    /** Initials come from a person's name; groups show their icon. */
    public String imageText() {
        return isGroup || isSystem ? null : name;
    }

    public int getDefaultIcon() {
        return isGroup || isSystem ? R.drawable.group_icon : R.drawable.avatar;
    }

    public String getPlainTxtFrmHTML() {
        return isEmptyStr(lastMsg) ? "" : FNUIUtil.fromHtml(lastMsg).toString().trim();
    }

    public String getUnReadMsgCount() {
        return numUnReadMsgs > 99 ? "99+" : String.valueOf(numUnReadMsgs);
    }

    /** The last message's time today, else its date; its day is read in the application's zone, as today is. */
    public String lastModifiedTime() {
        if (lastMsgTime == 0)
            return "";
        FNTimestamp time = new FNTimestamp(lastMsgTime);
        FNDate day = time.withZone(FNApplicationHelper.application().timezone()).toFnDate();
        return day.equals(FNDateUtil.currentDate()) ? time.timeString() : FNDateUtil.defaultRowFormatter().format(day.toDate());
    }

    /** Shown in the message box of a chat that can't take messages. */
    public String msgTxtBoxString() {
        return isNonEmptyStr(disabledMsg) ? disabledMsg : FNStringUtil.getStringForID(R.string.chat_disabled_msg);
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EOChatGroup && ((EOChatGroup) o).primaryKey == primaryKey && (primaryKey != 0 || o == this);
    }

    @Override
    public int hashCode() {
        return Long.hashCode(primaryKey);
    }

    /** The title the row shows, which the list's search matches. */
    @Override
    public String toString() {
        return name != null ? name : "";
    }
}
