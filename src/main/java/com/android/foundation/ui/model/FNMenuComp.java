package com.android.foundation.ui.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.android.foundation.ui.base.FNFragment;

/**
 * One page of a menu or of a pager, read from a JSON asset, e.g.
 * {"id": "LOGIN_PAGE", "title": "login", "compName": "com.example.LoginFragment", "hideUserKey": ""}.
 * compName names the page's FNFragment class; bundle, set by code, becomes the page's arguments.
 */
public class FNMenuComp implements Parcelable {

	public String id;
	/**
	 * The page title, as a string resource name.
	 */
	public String title;
	public String compName;
	/**
	 * An application setting key; when that setting is true the page is left out.
	 */
	public String hideUserKey;
	public transient Bundle bundle;
	/** Handed to the page (setExtraParam), e.g. which list an alerts page shows. */
	public String extraParam;

	public FNMenuComp() {
	}

	protected FNMenuComp(Parcel in) {
		id = in.readString();
		title = in.readString();
		compName = in.readString();
		hideUserKey = in.readString();
		bundle = in.readBundle(getClass().getClassLoader());
		extraParam = in.readString();
	}

	public String getId() {
		return id;
	}

	/**
	 * A new instance of the page's fragment, with the bundle as its arguments.
	 */
	public FNFragment fragmentInstance() {
		try {
			FNFragment fragment = (FNFragment) Class.forName(compName).getDeclaredConstructor().newInstance();
			if (bundle != null) fragment.setArguments(bundle);
			if (extraParam != null) fragment.setExtraParam(extraParam);
			return fragment;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("No fragment class " + compName + " for page " + id, e);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(title);
		dest.writeString(compName);
		dest.writeString(hideUserKey);
		dest.writeBundle(bundle);
		dest.writeString(extraParam);
	}

	public static final Creator<FNMenuComp> CREATOR = new Creator<FNMenuComp>() {
		@Override
		public FNMenuComp createFromParcel(Parcel in) {
			return new FNMenuComp(in);
		}

		@Override
		public FNMenuComp[] newArray(int size) {
			return new FNMenuComp[size];
		}
	};
}
