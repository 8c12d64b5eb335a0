package com.ralrotix.foundation.entity;

import com.ralrotix.foundation.ERSEntityObject;

/**
 * A chat the user has blocked (primaryKey is the chat's).
 */
public class EOBlockedUsers extends ERSEntityObject {
    public String name, objUrl;

    /** The title the row shows, which the list's search matches. */
    @Override
    public String toString() {
        return name != null ? name : "";
    }
}
