package com.android.foundation.entity;

import com.android.foundation.FNObject;

import java.io.File;

/**
 * A file on the device that the app sends: where it lies, its type and size, and its content in
 * Base64 once a file task has encoded it.
 */
public class AndroidDeviceFile extends FNObject {

	protected String filePath;
	protected String mimeType;
	protected long size;
	protected String encodedString;

	public File getFilePath() {
		return filePath == null ? null : new File(filePath);
	}

	public String getMimeType() {
		return mimeType;
	}

	/**
	 * Size in bytes.
	 */
	public Long getActualSize() {
		return size;
	}

	public String getEncodedString() {
		return encodedString;
	}

	public void setEncodedString(String encodedString) {
		this.encodedString = encodedString;
	}
}
