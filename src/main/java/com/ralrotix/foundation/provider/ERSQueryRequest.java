package com.ralrotix.foundation.provider;

import android.content.ContentValues;
import android.net.Uri;

import java.util.ArrayList;

/**
 * One query, insert or delete to run on the key/value table of each given ers provider.
 */
public class ERSQueryRequest {

	public ERSQueryEnum transactionType;
	public ArrayList<Uri> uris;
	/**
	 * The row to insert, with its "key" and "value".
	 */
	public ContentValues values;
	public String selection;
	public String[] selectionArgs;

	public ERSQueryRequest(ArrayList<Uri> uris) {
		this.uris = uris != null ? uris : new ArrayList<>();
	}

	public ERSQueryRequest(ERSQueryEnum transactionType, ArrayList<Uri> uris, String selection, String[] selectionArgs) {
		this(uris);
		this.transactionType = transactionType;
		this.selection = selection;
		this.selectionArgs = selectionArgs;
	}
}
