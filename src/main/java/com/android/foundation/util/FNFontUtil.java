package com.android.foundation.util;

import android.graphics.Typeface;

/**
 * The weights the framework's text views are drawn in.
 */
public final class FNFontUtil {

	public enum FontType {
		FONT_REGULAR(Typeface.NORMAL), FONT_SEMIBOLD(Typeface.BOLD), FONT_BOLD(Typeface.BOLD);

		public final int style;

		FontType(int style) {
			this.style = style;
		}
	}

	private FNFontUtil() {
	}
}
