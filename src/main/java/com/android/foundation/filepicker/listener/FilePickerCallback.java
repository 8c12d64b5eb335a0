package com.android.foundation.filepicker.listener;

import com.android.foundation.filepicker.model.MediaFile;

import java.util.ArrayList;

/**
 * Receives the files picked through FNFilePicker, encoded; onError when the pick was refused.
 */
public interface FilePickerCallback {

	void onSuccess(ArrayList<MediaFile> mediaFiles);

	void onError();
}
