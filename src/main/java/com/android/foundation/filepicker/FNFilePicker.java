package com.android.foundation.filepicker;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Base64;

import com.android.foundation.filepicker.listener.FilePickerCallback;
import com.android.foundation.filepicker.model.MediaFile;
import com.android.foundation.logger.FNExceptionUtil;
import com.android.foundation.util.FNFileUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Reads the files that a picker returned in its result intent.
 */
public final class FNFilePicker {

	private FNFilePicker() {
	}

	/**
	 * Reads every picked file (the intent's data, or its clip data for several) and hands them to
	 * the callback; onError when none can be read.
	 */
	public static void getPickedFiles(Context context, Intent data, FilePickerCallback callback) {
		ArrayList<Uri> uris = new ArrayList<>();
		if (data != null && data.getClipData() != null) {
			for (int i = 0; i < data.getClipData().getItemCount(); i++) {
				uris.add(data.getClipData().getItemAt(i).getUri());
			}
		} else if (data != null && data.getData() != null) {
			uris.add(data.getData());
		}
		ArrayList<MediaFile> files = new ArrayList<>();
		ContentResolver resolver = context.getContentResolver();
		for (Uri uri : uris) {
			try (InputStream in = resolver.openInputStream(uri)) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				FNFileUtil.writeToStream(in, bytes, false);
				String name = displayName(resolver, uri);
				String type = resolver.getType(uri) != null ? resolver.getType(uri) : FNFileUtil.mimeType(name);
				files.add(new MediaFile(name, type, bytes.size(), Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)));
			} catch (IOException | RuntimeException e) {
				FNExceptionUtil.logException(e);
			}
		}
		if (files.isEmpty()) {
			callback.onError();
		} else {
			callback.onSuccess(files);
		}
	}

	private static String displayName(ContentResolver resolver, Uri uri) {
		if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
			try (Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
				if (cursor != null && cursor.moveToFirst()) {
					return cursor.getString(0);
				}
			}
		}
		return uri.getLastPathSegment();
	}
}
