package com.ralrotix.zipclockers.util;

/**
 * Violation types, violation statuses, alert lists and request ids, each sent by the server as its
 * name. ZCObject's status views switch on ordinal(): 2 and 12 draw the green face, 3 and 31 the
 * orange ones, 4 and 7 the red face, 6 and 8 the animated circle, 10 violet, 20 cyan, 52 the ban.
 * The R* constants are unused ids that keep those positions.
 */
public enum ZCPunchStatus {
    UNKNOWN, OVERTIME, NOT_IN_DANGER, MINOR, VIOLATED_RULE, BREAK, APPROACHING_THRESHOLD, VIOL_SCHEDULE,
    ENTERED_DANGEROUS_PERIOD, MEALBREAK, NOT_ELIGIBLE, RESTBREAK, EOS, ACA, SOS, PROJOT, PROJACA, START_TIME,
    MAX_HRS_WEEK, APPROACHING_ALERTS, ON_BREAK, CLOCK_IN_ALERTS, ON_BREAK_ALERTS, ALL_EMP_ALERTS,
    N_PUNCH_APPROVAL, N_UNBAL_PUNCHES, A_SUGGESTED_BREAK, A_SUGGESTED_CLOCKOUT, SCHEDULE, R29, R30,
    VIOLATED_RULE_ORANGE, R32, R33, R34, R35, R36, R37, R38, R39, R40, R41, R42, R43, R44, R45, R46, R47,
    R48, R49, R50, R51, ZIPSCH_NOT_SUBSCRIBED;

    /** Never null: an unknown, empty or "null" id gives UNKNOWN. */
    public static ZCPunchStatus fromID(String id) {
        for (ZCPunchStatus s : values()) {
            if (s.name().equals(id)) return s;
        }
        return UNKNOWN;
    }
}
