package com.android.foundation.factory;

import com.android.foundation.FNApplication;
import com.android.foundation.FNApplicationHelper;
import com.android.foundation.util.FNObjectUtil;

import java.util.UUID;

/**
 * A random id made on first use and kept in the app's preferences, so the server sees one device
 * until the app's data is cleared.
 */
public final class DeviceUUIDFactory {

	private static final DeviceUUIDFactory FACTORY = new DeviceUUIDFactory();
	private static final String KEY = "deviceUniqueId";

	private String deviceUniqueId;

	private DeviceUUIDFactory() {
	}

	public static DeviceUUIDFactory factory() {
		return FACTORY;
	}

	public synchronized String getDeviceUniqueId() {
		if (deviceUniqueId == null) {
			FNApplication application = FNApplicationHelper.application();
			String stored = application.getPersistedString(KEY);
			if (FNObjectUtil.isEmptyStr(stored)) {
				stored = UUID.randomUUID().toString();
				application.persistString(KEY, stored);
			}
			deviceUniqueId = stored;
		}
		return deviceUniqueId;
	}
}
