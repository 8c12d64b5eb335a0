package com.android.foundation.util;

import android.graphics.Typeface;

/**
 * The app's font weights.
 */
public final class FNFontUtil {

    public enum FontType {
        FONT_REGULAR, FONT_SEMIBOLD
    }

    private FNFontUtil() {
    }

    public static Typeface typeface(FontType type) {
        return type == FontType.FONT_SEMIBOLD ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT;
    }
}
