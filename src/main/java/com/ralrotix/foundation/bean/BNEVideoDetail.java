package com.ralrotix.foundation.bean;

import com.ralrotix.foundation.ERSObject;

/**
 * A help video: its title and URL.
 */
public class BNEVideoDetail extends ERSObject {

	public String title;
	public String url;

	public String videoUrl() {
		return url;
	}
}
