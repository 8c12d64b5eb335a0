package com.android.foundation.util;

import android.graphics.Color;

/**
 * Constants shared by the framework's screens.
 */
public final class FNConstants {
    /** Text colour of secondary icons. */
    public static final int lightBlackColor = Color.rgb(0x55, 0x55, 0x55);

    private FNConstants() {
    }
}
