package com.android.foundation.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.android.foundation.FNApplication;
import com.android.foundation.FNApplicationHelper;
import com.android.foundation.json.FNGson;
import com.android.foundation.logger.FNExceptionUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * File and asset helpers.
 */
public final class FNFileUtil {

	private FNFileUtil() {
	}

	/**
	 * Reads a JSON asset into the given type (a Class or a TypeToken's Type); null when the asset
	 * is missing or unreadable.
	 */
	public static <T> T assetFileToObject(String assetName, Type type) {
		try (Reader reader = new InputStreamReader(FNApplicationHelper.application().getAssets().open(assetName),
				StandardCharsets.UTF_8)) {
			return FNGson.store().gson().fromJson(reader, type);
		} catch (Exception e) {
			FNExceptionUtil.logException(e);
			return null;
		}
	}

	/**
	 * Deletes everything inside the directory, keeping the directory itself.
	 */
	public static void deleteDirectoryTree(File directory) {
		File[] children = directory != null ? directory.listFiles() : null;
		if (children == null) {
			return;
		}
		for (File child : children) {
			if (child.isDirectory()) {
				deleteDirectoryTree(child);
			}
			deleteFile(child);
		}
	}

	public static boolean deleteFile(File file) {
		return file != null && file.exists() && file.delete();
	}

	/**
	 * Copies the input to the output; closes both when close is set.
	 */
	public static void writeToStream(InputStream in, OutputStream out, boolean close) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			out.flush();
		} finally {
			if (close) {
				in.close();
				out.close();
			}
		}
	}

	/**
	 * Directory of the files the app saves for the user to open (a downloaded QR code, a
	 * document); app-specific external storage, or internal storage when that is not mounted.
	 */
	public static String mediaDir() {
		Context context = FNApplicationHelper.application();
		File base = context.getExternalFilesDir(null);
		File dir = new File(base != null ? base : context.getFilesDir(), "media");
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	/**
	 * The MIME type for the file name's extension, or any type when the extension is unknown.
	 */
	public static String mimeType(String fileName) {
		int dot = fileName != null ? fileName.lastIndexOf('.') : -1;
		String type = dot >= 0
				? MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileName.substring(dot + 1).toLowerCase(Locale.ROOT))
				: null;
		return type != null ? type : "*/*";
	}

	/**
	 * Opens the file in an app that views the type. The file is shared through the app's
	 * FileProvider (authority: package name + ".fileprovider").
	 */
	public static void openFile(File file, String mimeType) {
		FNApplication application = FNApplicationHelper.application();
		Context context = application.getActivity() != null ? application.getActivity() : application;
		Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, mimeType);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			FNExceptionUtil.logException(e);
		}
	}

	/**
	 * The icon for a file of the given MIME type: image, PDF or any other document.
	 */
	public static int fileTypeImageResource(String mimeType) {
		String type = mimeType != null ? mimeType : "";
		return type.startsWith("image/") ? com.android.foundation.R.drawable.file_image : type.endsWith("pdf") ? com.android.foundation.R.drawable.file_pdf : com.android.foundation.R.drawable.file_doc;
	}
}
