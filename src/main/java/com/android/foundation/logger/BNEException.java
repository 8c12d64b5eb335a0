package com.android.foundation.logger;

import com.android.foundation.FNObject;

/**
 * One exception report: the session context that FNApplication.initExceptionMap fills, plus the
 * exception itself.
 */
public class BNEException extends FNObject {

	public String customerEmailID;

	public Long customerPk;

	public String schema;

	public String custUserEmailID;

	public String siteMainID;

	public Long custUserPK;

	public Long sitePk;

	public String osType;

	public String appVersion;

	public String message;

	public String stackTrace;

	public String tag;

	public String url;

	public String actionId;

	public String code;

	public long time;
}
