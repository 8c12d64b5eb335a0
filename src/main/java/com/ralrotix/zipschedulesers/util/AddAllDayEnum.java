package com.ralrotix.zipschedulesers.util;

/**
 * Keys of the seven week-day check boxes and labels of the availability forms ("CHECKBOX_n",
 * "TEXTVIEW_n").
 */
public enum AddAllDayEnum {
    CHECKBOX_1, CHECKBOX_2, CHECKBOX_3, CHECKBOX_4, CHECKBOX_5, CHECKBOX_6, CHECKBOX_7,
    TEXTVIEW_1, TEXTVIEW_2, TEXTVIEW_3, TEXTVIEW_4, TEXTVIEW_5, TEXTVIEW_6, TEXTVIEW_7;

    /** The constant of that key; null for none. */
    public static AddAllDayEnum fromID(String key) {
        for (AddAllDayEnum e : values()) {
            if (e.name().equalsIgnoreCase(key)) {
                return e;
            }
        }
        return null;
    }
}
