package com.android.foundation.util;

import android.graphics.Color;

/**
 * Fixed values of the framework.
 */
public final class FNConstants {

    /** The text colour of secondary rows. */
    public static final int lightBlackColor = Color.parseColor("#303030");

    private FNConstants() {
    }
}
