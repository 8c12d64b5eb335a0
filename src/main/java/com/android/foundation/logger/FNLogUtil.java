package com.android.foundation.logger;

import android.util.Log;

/**
 * Debug log of the framework.
 */
public final class FNLogUtil {

	private static final String TAG = "FNLog";

	/**
	 * Logcat cuts entries near 4000 characters, so longer messages go out in pieces.
	 */
	private static final int CHUNK = 4000;

	private FNLogUtil() {
	}

	public static void sendToLogger(String message) {
		sendToLogger(message, false);
	}

	/**
	 * isHttpContent marks request and response bodies, which go to the verbose level.
	 */
	public static void sendToLogger(String message, boolean isHttpContent) {
		if (message == null) {
			return;
		}
		for (int start = 0; start < message.length(); start += CHUNK) {
			String part = message.substring(start, Math.min(message.length(), start + CHUNK));
			if (isHttpContent) {
				Log.v(TAG, part);
			} else {
				Log.d(TAG, part);
			}
		}
	}
}
