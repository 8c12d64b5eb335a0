package com.android.foundation.filepicker.model;

/**
 * A picked file: its name, type, size and content in Base64.
 */
public class MediaFile {

	private final String fileName;
	private final String mimeType;
	private final long size;
	private final String encodedString;

	public MediaFile(String fileName, String mimeType, long size, String encodedString) {
		this.fileName = fileName;
		this.mimeType = mimeType;
		this.size = size;
		this.encodedString = encodedString;
	}

	public String getFileNameWithExtension() {
		return fileName;
	}

	public String getMimeType() {
		return mimeType;
	}

	public long getSize() {
		return size;
	}

	/**
	 * The content in plain Base64, without a "data:<type>;base64," prefix.
	 */
	public String getEncodedStringWithoutFileInfo() {
		return encodedString;
	}
}
