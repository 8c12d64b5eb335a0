package com.android.foundation.factory;

import java.util.HashMap;
import java.util.Map;

/**
 * Per-action success messages (string resources) that screens register for their requests.
 */
public final class FNResponseUtilFactory {

	private static final FNResponseUtilFactory UTIL = new FNResponseUtilFactory();
	private final Map<String, Integer> messages = new HashMap<>();

	private FNResponseUtilFactory() {
	}

	public static FNResponseUtilFactory util() {
		return UTIL;
	}

	public void addToMap(String actionId, int messageRes) {
		messages.put(actionId, messageRes);
	}
}
