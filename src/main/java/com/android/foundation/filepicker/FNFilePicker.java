/*
 * Opens the system content picker with start, which records the file-count and byte limits in
 * static fields, and reads its result in getPickedFiles, so start must come first for those limits
 * to apply. Each returned URI becomes a MediaFile, either for a local file or for a copy of the
 * content in the media folder. The list is then checked against the limits and handed to
 * FileLoaderTask, whose completion calls onSuccess with the same list.
 */
package com.android.foundation.filepicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.android.foundation.R;
import com.android.foundation.filepicker.helper.FileLoaderTask;
import com.android.foundation.filepicker.listener.FilePickerCallback;
import com.android.foundation.filepicker.model.MediaFile;
import com.android.foundation.logger.FNExceptionUtil;
import com.android.foundation.util.FNFileUtil;
import com.android.foundation.util.FNUIUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Picks images and documents through the system picker and hands them back encoded. The limits
 * given when the picker opens (how many files, how many bytes in all) apply to what comes back:
 * a pick over either limit is refused with a message.
 */
public final class FNFilePicker {

	/** The request code the picker's result comes back with. */
	public static final int REQUEST_CODE = 510;
	public static final int PICK_IMAGE = 1;
	public static final int PICK_IMAGE_DOCUMENT = 2;

	/**
	 * These are unlimited until start sets them, and they keep their values from one pick to the
	 * next because only start changes them.
	 */
	private static int maxFiles = Integer.MAX_VALUE;
	private static long maxBytes = Long.MAX_VALUE;

	private FNFilePicker() {
	}

	public static void start(Activity activity, int maxFileCount, long maxTotalBytes, int pickType) {
		maxFiles = maxFileCount;
		maxBytes = maxTotalBytes;
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		// PICK_IMAGE asks for images only; any other type opens all types, and PICK_IMAGE_DOCUMENT
		// narrows that with EXTRA_MIME_TYPES to images, PDF, plain text and Word files.
		intent.setType(pickType == PICK_IMAGE ? "image/*" : "*/*");
		if (pickType == PICK_IMAGE_DOCUMENT) {
			intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "application/pdf", "text/plain",
					"application/msword", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"});
		}
		// Multiple selection is offered only when more than one file is allowed, e.g. maxFileCount
		// 1 gives a single pick that usually arrives through getData rather than ClipData.
		intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxFileCount > 1);
		activity.startActivityForResult(Intent.createChooser(intent, null), REQUEST_CODE);
	}

	public static void getPickedFiles(Context context, Intent data, FilePickerCallback callback) {
		getPickedFiles(context, data, callback, false, false);
	}

	/**
	 * Reads the picked files (a picked document is copied into the media folder), checks the
	 * limits and encodes them with FileLoaderTask; isRetainPhoto and isCloudUpload go to it.
	 */
	public static void getPickedFiles(Context context, Intent data, FilePickerCallback callback,
									  boolean isRetainPhoto, boolean isCloudUpload) {
		ArrayList<MediaFile> files = new ArrayList<>();
		ClipData clip = data != null ? data.getClipData() : null;
		try {
			// A multiple pick arrives as ClipData, while a single pick may come only through
			// getData, so both are read.
			if (clip != null) {
				for (int i = 0; i < clip.getItemCount(); i++) {
					files.add(mediaFile(context, clip.getItemAt(i).getUri()));
				}
			} else if (data != null && data.getData() != null) {
				files.add(mediaFile(context, data.getData()));
			}
		} catch (Exception e) {
			FNExceptionUtil.logException(e);
			// One unreadable item drops the whole pick, which then ends in onError as an empty
			// list.
			files.clear();
		}
		long total = 0;
		for (MediaFile file : files) {
			total += file.getActualSize();
		}
		if (files.isEmpty()) {
			callback.onError();
		} else if (files.size() > maxFiles) {
			FNUIUtil.showToast(context.getString(R.string.fn_picker_too_many_files, Math.max(maxFiles, 0)));
			callback.onError();
		} else if (total > maxBytes) {
			// The byte limit is shown in kilobytes by integer division, e.g. 5,000,000 bytes shows
			// as 4882.
			FNUIUtil.showToast(context.getString(R.string.fn_picker_too_large, Math.max(maxBytes, 0) / 1024));
			callback.onError();
		} else {
			FileLoaderTask.start(files, null, isRetainPhoto, isCloudUpload,
					encoded -> callback.onSuccess(files));
		}
	}

	private static MediaFile mediaFile(Context context, Uri uri) throws Exception {
		// A file URI is used in place; any other URI is content that is copied so the task gets a
		// real file.
		if ("file".equals(uri.getScheme())) {
			File file = new File(uri.getPath());
			return new MediaFile(file, FNFileUtil.mimeType(file.getName()));
		}
		// The last path segment is the fallback name when the provider gives no display name.
		String name = uri.getLastPathSegment();
		try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
			if (cursor != null && cursor.moveToFirst()) {
				name = cursor.getString(0);
			}
		}
		// new File(name).getName() keeps only the last path component of the display name, so the
		// copy lands directly in the media folder and overwrites an earlier copy with the same
		// name.
		File copy = new File(FNFileUtil.mediaDir(), new File(name).getName());
		FNFileUtil.writeToStream(context.getContentResolver().openInputStream(uri), new FileOutputStream(copy), true);
		// The provider's MIME type is preferred, with the name's extension as the fallback.
		String type = context.getContentResolver().getType(uri);
		return new MediaFile(copy, type != null ? type : FNFileUtil.mimeType(name));
	}
}
