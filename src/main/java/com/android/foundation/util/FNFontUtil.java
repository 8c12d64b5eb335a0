package com.android.foundation.util;

import android.graphics.Typeface;

/**
 * The app's font weights, as typefaces of the system font.
 */
public final class FNFontUtil {

	public enum FontType {
		FONT_REGULAR, FONT_SEMIBOLD
	}

	private FNFontUtil() {
	}

	public static Typeface typeface(FontType fontType) {
		return fontType == FontType.FONT_SEMIBOLD ? Typeface.create("sans-serif-medium", Typeface.NORMAL) : Typeface.DEFAULT;
	}
}
