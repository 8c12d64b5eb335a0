package com.android.foundation.filepicker.model;

import com.android.foundation.entity.AndroidDeviceFile;

import java.io.File;

/**
 * A picked image or document. Files the app made itself (a camera shot, a cropped or compressed
 * copy) are marked so that the file task deletes them once encoded.
 */
public class MediaFile extends AndroidDeviceFile {

	private String compressFilePath;
	private boolean fromCamera, cropped, deleteAfterUpload;

	public MediaFile(File file, String mimeType) {
		this.filePath = file.getAbsolutePath();
		this.mimeType = mimeType;
		this.size = file.length();
	}

	public String getCompressFilePath() {
		return compressFilePath;
	}

	public boolean isfromCamera() {
		return fromCamera;
	}

	public boolean isCropped() {
		return cropped;
	}

	/**
	 * True when a cloud upload sends the file itself and deletes it afterwards.
	 */
	public boolean willDeleteAfterUpload() {
		return deleteAfterUpload;
	}

	public String getFileNameWithExtension() {
		return filePath == null ? null : new File(filePath).getName();
	}

	public long getSize() {
		return size;
	}

	/**
	 * The content in plain Base64 (the file task encodes it so).
	 */
	public String getEncodedStringWithoutFileInfo() {
		return encodedString;
	}
}
