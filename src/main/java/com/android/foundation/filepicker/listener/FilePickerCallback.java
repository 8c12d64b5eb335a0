package com.android.foundation.filepicker.listener;

import com.android.foundation.filepicker.model.MediaFile;

import java.util.ArrayList;

/**
 * Gets the files picked in a file or image picker.
 */
public interface FilePickerCallback {

	void onSuccess(ArrayList<MediaFile> mediaFiles);

	void onError();
}
