package com.ralrotix.foundation.provider;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.widget.ProgressBar;

import com.android.foundation.FNApplicationHelper;
import com.android.foundation.json.FNGson;
import com.android.foundation.logger.FNLogUtil;
import com.android.foundation.util.FNObjectUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs an ERSQueryRequest on the ers providers off the main thread and hands the outcome to the
 * callback on the main thread.
 * <ul>
 * <li>DB_QUERY: the providers are asked in turn; the first row found wins, and its "value" column
 * is read as JSON of the entity class.</li>
 * <li>DB_INSERT and DB_DELETE: run on every provider; success when at least one takes the change.</li>
 * </ul>
 * A provider that is missing or fails counts as not answering.
 */
public class ERSAsynQueryTask {

	public interface IQueryCallback<T> {
		void onQueryResult(ERSQueryResponse<T> response);
	}

	public static class ERSQueryResponse<T> {
		public boolean success;
		/**
		 * The row read by a DB_QUERY, or null.
		 */
		public T result;
	}

	private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private ERSAsynQueryTask() {
	}

	public static <T> void start(ERSQueryRequest request, Class<T> entity, IQueryCallback<T> callback) {
		start(request, entity, false, callback);
	}

	public static <T> void start(ERSQueryRequest request, Class<T> entity, boolean showBusy, IQueryCallback<T> callback) {
		Dialog busy = showBusy ? showBusy() : null;
		WORKER.execute(() -> {
			ERSQueryResponse<T> response = run(request, entity);
			MAIN.post(() -> {
				if (busy != null) {
					try {
						busy.dismiss();
					} catch (RuntimeException e) {
						// Its activity has already gone.
					}
				}
				if (callback != null)
					callback.onQueryResult(response);
			});
		});
	}

	private static <T> ERSQueryResponse<T> run(ERSQueryRequest request, Class<T> entity) {
		ERSQueryResponse<T> response = new ERSQueryResponse<>();
		ContentResolver resolver = FNApplicationHelper.application().getContentResolver();
		for (Uri uri : request.uris) {
			try {
				switch (request.transactionType) {
					case DB_QUERY:
						T row = queryRow(resolver, uri, request, entity);
						if (row != null) {
							response.result = row;
							response.success = true;
							return response;
						}
						break;
					case DB_INSERT:
						if (resolver.insert(uri, request.values) != null)
							response.success = true;
						break;
					case DB_DELETE:
						if (resolver.delete(uri, request.selection, request.selectionArgs) > 0)
							response.success = true;
						break;
				}
			} catch (RuntimeException e) {
				FNLogUtil.sendToLogger(uri + ": " + e.getMessage());
			}
		}
		return response;
	}

	private static <T> T queryRow(ContentResolver resolver, Uri uri, ERSQueryRequest request, Class<T> entity) {
		try (Cursor cursor = resolver.query(uri, null, request.selection, request.selectionArgs, null)) {
			if (cursor == null || !cursor.moveToFirst())
				return null;
			int column = cursor.getColumnIndex("value");
			String value = column >= 0 ? cursor.getString(column) : null;
			return FNObjectUtil.isNonEmptyStr(value) ? FNGson.store().fromJson(entity, value) : null;
		}
	}

	private static Dialog showBusy() {
		Activity activity = FNApplicationHelper.application().getActivity();
		if (activity == null || activity.isFinishing())
			return null;
		Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		dialog.setContentView(new ProgressBar(activity));
		Window window = dialog.getWindow();
		if (window != null)
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.show();
		return dialog;
	}
}
