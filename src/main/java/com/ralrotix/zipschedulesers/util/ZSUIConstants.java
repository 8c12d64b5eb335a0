package com.ralrotix.zipschedulesers.util;

/**
 * Request types and statuses of the schedule module; toString() gives the server id.
 */
public enum ZSUIConstants {
    SCHEDULE("Schedule"), NEEDING_SWAP_SHIFT("NeedingSwapShift"), AWAIT_SWAPT_SHIFT("AwaitSwapShift"),
    NEEDING_AVAIL("NeedingAvail"), CREATED("Created"), REJECTED("Rejected"), APPROVED("Approved");

    private final String id;

    ZSUIConstants(String id) {
        this.id = id;
    }

    /** The constant whose server id matches, ignoring case; null for none. */
    public static ZSUIConstants fromID(String id) {
        for (ZSUIConstants c : values()) {
            if (c.id.equalsIgnoreCase(id)) {
                return c;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return id;
    }
}
