package com.ralrotix.foundation.entity;

import com.ralrotix.foundation.ERSObject;

/**
 * The shared-device state, kept as JSON in the "shared_device" row of the ers providers.
 */
public class EOSharedDevice extends ERSObject {

	public boolean isSharedDevice;
}
