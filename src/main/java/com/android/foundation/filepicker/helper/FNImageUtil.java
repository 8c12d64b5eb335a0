package com.android.foundation.filepicker.helper;

import android.graphics.Color;

/**
 * Initials and a colour per name, for senders and users without a picture.
 */
public final class FNImageUtil {

	private static final int[] COLORS = {Color.rgb(0xC6, 0x28, 0x28), Color.rgb(0x2E, 0x7D, 0x32), Color.rgb(0x15, 0x65, 0xC0),
			Color.rgb(0x6A, 0x1B, 0x9A), Color.rgb(0xEF, 0x6C, 0x00), Color.rgb(0x00, 0x83, 0x8F)};

	private FNImageUtil() {
	}

	/** The first letters of the first and last words, e.g. "Jane M Doe" gives "JD". */
	public static String imageInitials(String name) {
		return com.android.foundation.ui.component.FNUserImage.initialsOf(name);
	}

	/** The same initials always give the same colour. */
	public static int imageColor(String initials) {
		return COLORS[Math.floorMod(initials == null ? 0 : initials.hashCode(), COLORS.length)];
	}
}
