package com.ralrotix.foundation.entity;

import com.ralrotix.foundation.ERSEntityObject;

/**
 * A chat the user has blocked (primaryKey is the chat's).
 */
public class EOBlockedUsers extends ERSEntityObject {
    public String name, objUrl;
}
