package com.android.foundation.logger;

import com.android.foundation.FNObject;

/**
 * What the HTTP layer writes to the debug log.
 */
public class BNELoggerInfo extends FNObject {

	public boolean logHttpReqRes;

	public BNELoggerInfo() {
	}

	public BNELoggerInfo(boolean logHttpReqRes) {
		this.logHttpReqRes = logHttpReqRes;
	}

	public boolean isLogHttpReqResEnabled() {
		return logHttpReqRes;
	}
}
