package com.ralrotix.foundation.chitchat.entity;

import com.ralrotix.foundation.ERSEntityObject;

/**
 * A participant of a chat.
 */
public class EOChatUser extends ERSEntityObject {
    public String name, objUrl;
    public boolean isManager;
}
