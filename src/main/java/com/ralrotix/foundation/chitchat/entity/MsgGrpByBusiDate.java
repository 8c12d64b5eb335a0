package com.ralrotix.foundation.chitchat.entity;

import com.android.foundation.FNApplicationHelper;
import com.android.foundation.FNDate;
import com.android.foundation.FNObject;
import com.android.foundation.util.FNDateUtil;
import com.android.foundation.util.FNStringUtil;
import com.ralrotix.foundation.R;

import org.joda.time.LocalDate;
import java.util.ArrayList;

/**
 * A chat's messages of one day (busiDate, yyyy-MM-dd, in the application's time zone), in order;
 * fnCommentedAt (epoch millis of the day's first message) orders the days.
 */
public class MsgGrpByBusiDate extends FNObject {
    public String busiDate;
    public long fnCommentedAt;
    public ArrayList<EOChatMsg> bneChatMsgs = new ArrayList<>();

    public MsgGrpByBusiDate(EOChatMsg msg) {
        busiDate = msg.messageTime().withZone(FNApplicationHelper.application().timezone()).toFnDate().toLocalDate().toString();
        fnCommentedAt = msg.msgTime;
        bneChatMsgs.add(msg);
    }

    public FNDate msgDate() {
        return new FNDate(LocalDate.parse(busiDate));
    }

    /** The day's header: Today, Yesterday or the date. */
    public String timeString() {
        FNDate date = msgDate(), today = FNDateUtil.currentDate();
        if (date.equals(today))
            return FNStringUtil.getStringForID(R.string.today);
        if (date.equals(today.offSetDay(-1)))
            return FNStringUtil.getStringForID(R.string.yesterday);
        return FNDateUtil.headerDateFormatter().format(date.toDate());
    }
}
