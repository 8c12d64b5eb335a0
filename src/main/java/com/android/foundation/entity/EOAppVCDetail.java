package com.android.foundation.entity;

import com.android.foundation.FNObject;

/**
 * The server's word on the installed app version: a newer one exists, and whether this one may
 * still be used.
 */
public class EOAppVCDetail extends FNObject {

	/**
	 * Set when this version may no longer be used and the app must be upgraded.
	 */
	public boolean isStopPrevVersion;
}
