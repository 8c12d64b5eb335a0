package com.android.foundation.util;

/**
 * Date periods for date navigation, and drawable shapes.
 */
public enum FNEnum {
	DAILY,
	WEEKLY,
	TWO_WEEK,
	MONTHLY,
	ROUND_CORNER
}
