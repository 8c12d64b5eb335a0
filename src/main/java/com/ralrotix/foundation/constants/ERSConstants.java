package com.ralrotix.foundation.constants;

public final class ERSConstants {

	/**
	 * Selection arguments for "key = ?" on the shared-device row of the ers providers.
	 */
	public static final String[] SELECTION_ARG_SHAREDDEVICE = {"shared_device"};

	private ERSConstants() {
	}
}
