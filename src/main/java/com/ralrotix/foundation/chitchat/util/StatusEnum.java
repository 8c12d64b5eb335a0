package com.ralrotix.foundation.chitchat.util;

/**
 * A message's delivery state (NOT_DELIVERED) and the actions of the message menu, by their labels.
 */
public enum StatusEnum {
    NOT_DELIVERED(null), REPLY("Reply"), COPY("Copy"), FORWARD("Forward"), PROFANE("Mark Profane"), INFO("Info");

    private final String id;

    StatusEnum(String id) {
        this.id = id;
    }

    /** The action of a menu label; NOT_DELIVERED (no action) for any other. */
    public static StatusEnum fromID(String id) {
        for (StatusEnum status : values())
            if (status.id != null && status.id.equals(id))
                return status;
        return NOT_DELIVERED;
    }
}
