package com.ralrotix.foundation.bean;

import com.ralrotix.foundation.ERSObject;
import com.ralrotix.foundation.entity.EORegistrationHelp;

/**
 * One question of an FAQ file, with its solution (a title and numbered steps).
 */
public class BNEFAQDetail extends ERSObject {

	public String queryTitle;
	public EORegistrationHelp solution;
	/**
	 * Whether the answer is open on screen; kept here so a redrawn row stays as the user left it.
	 */
	public transient boolean isExpanded;

	/** The title the row shows, which the list's search matches. */
	@Override
	public String toString() {
		return queryTitle != null ? queryTitle : "";
	}
}
