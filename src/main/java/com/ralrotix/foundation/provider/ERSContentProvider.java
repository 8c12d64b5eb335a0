/*
 * Serves one SQLite key/value table to other apps through the standard content-provider calls.
 * onCreate builds the URI matcher for this package's authority and the database helper. Each
 * query, insert, delete and update first passes checkUri and then goes straight to the "ers"
 * table, so callers address the whole table and pick rows by selection. The database file is
 * opened lazily on first use.
 */
package com.ralrotix.foundation.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The app's ers provider, content://&lt;package&gt;/ers: a key/value table ("key", "value") that the
 * apps of the suite share, e.g. the "shared_device" row. Selections come with their arguments
 * bound as parameters.
 */
public class ERSContentProvider extends ContentProvider {

	private static final String TABLE = "ers";
	private static final int ERS = 1;

	private UriMatcher matcher;
	private Helper helper;

	@Override
	public boolean onCreate() {
		Context context = getContext();
		matcher = new UriMatcher(UriMatcher.NO_MATCH);
		// Only the bare path "ers" matches, so a URI with a row id appended (such as the one
		// insert returns) fails checkUri.
		matcher.addURI(context.getPackageName(), TABLE, ERS);
		helper = new Helper(context);
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		checkUri(uri);
		// A null projection returns every column, including the "value" column that
		// ERSAsynQueryTask reads by name.
		return helper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		checkUri(uri);
		return "vnd.android.cursor.dir/vnd." + getContext().getPackageName() + "." + TABLE;
	}

	/**
	 * A row with the same key is replaced.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		checkUri(uri);
		// CONFLICT_REPLACE removes the row holding the same key and inserts a new one, so the row
		// id changes; -1 on failure becomes a null Uri, which ERSAsynQueryTask counts as not
		// taken.
		long rowId = helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		return rowId < 0 ? null : Uri.withAppendedPath(uri, String.valueOf(rowId));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		checkUri(uri);
		// A null selection deletes every row; the returned count is what callers test for success
		// (> 0).
		return helper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		checkUri(uri);
		return helper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
	}

	private void checkUri(Uri uri) {
		// The exception is a RuntimeException; ERSAsynQueryTask catches it, logs it and treats the
		// provider as not answering.
		if (matcher.match(uri) != ERS)
			throw new IllegalArgumentException("Unknown URI " + uri);
	}

	private static class Helper extends SQLiteOpenHelper {

		Helper(Context context) {
			// onUpgrade is empty, so raising this version leaves the existing table as it is.
			super(context, "ers_provider.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The primary key on "key" is what makes an insert with an existing key replace that
			// row.
			db.execSQL("CREATE TABLE " + TABLE + " (key TEXT PRIMARY KEY NOT NULL, value TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
