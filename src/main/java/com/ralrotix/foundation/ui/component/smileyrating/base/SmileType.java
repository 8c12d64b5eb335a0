package com.ralrotix.foundation.ui.component.smileyrating.base;

import com.ralrotix.foundation.R;

/**
 * The faces of the smiley rating, worst first; getRating() is the score sent, 1 to 5.
 */
public enum SmileType {

	TERRIBLE(R.string.smile_terrible),
	BAD(R.string.smile_bad),
	OKAY(R.string.smile_okay),
	GOOD(R.string.smile_good),
	EXCELLENT(R.string.smile_excellent);

	private final int labelRes;

	SmileType(int labelRes) {
		this.labelRes = labelRes;
	}

	public int getRating() {
		return ordinal() + 1;
	}

	public int labelRes() {
		return labelRes;
	}
}
