package com.android.foundation.bean;

import com.android.foundation.FNObject;
import com.android.foundation.entity.AppConfigObj;

import java.util.ArrayList;

/**
 * One application as the configuration server lists it, with the environments (server
 * configurations) it can run against; the URL picker offers them.
 */
public class BNEAppInfo extends FNObject {

	public String appID;

	public String appName;

	public ArrayList<AppConfigObj> envList = new ArrayList<>();

	@Override
	public String toString() {
		return appName;
	}
}
