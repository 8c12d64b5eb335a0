package com.ralrotix.foundation.chitchat.bean;

import com.android.foundation.FNObject;
import com.ralrotix.foundation.chitchat.entity.EOChatGroup;

import java.util.ArrayList;

/**
 * The chat home: my chats, the broadcast groups I may send to and my inbox's message count.
 */
public class BNEChatHomeScreen extends FNObject {
    public ArrayList<EOChatGroup> bneChatGroups = new ArrayList<>();
    public ArrayList<EOChatGroup> broadCastGroups = new ArrayList<>();
    public int inboxMsgCount;
    public boolean enableBroadcast;

    public boolean isBroadcastEnable() {
        return enableBroadcast && !isEmpty(broadCastGroups);
    }
}
