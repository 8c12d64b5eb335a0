package com.ralrotix.foundation.entity;

import com.ralrotix.foundation.ERSEntityObject;

/**
 * A stored file, such as a profile picture.
 */
public class EOAttachment extends ERSEntityObject {

	public String fileName;
	public String fileType;
	public Long fileSize;
	/**
	 * The file's content in Base64, when it travels inline.
	 */
	public String data;
}
