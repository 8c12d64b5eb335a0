package com.android.foundation.filepicker.helper;

import com.android.foundation.entity.AndroidDeviceFile;

import java.util.ArrayList;

/**
 * Told on the main thread when a FileTask has done its work on the files.
 */
public interface IFileTaskCallback {

	void onFileTaskComplete(ArrayList<? extends AndroidDeviceFile> files);
}
