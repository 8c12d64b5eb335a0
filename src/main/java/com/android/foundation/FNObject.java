package com.android.foundation;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.foundation.json.FNGson;
import com.android.foundation.logger.FNExceptionUtil;
import com.android.foundation.util.FNObjectUtil;

/**
 * Base of every entity and bean. Parcels as the class name followed by the object's JSON, so a
 * Bundle can carry any subclass without each one writing its own Parcelable code.
 */
public class FNObject implements Parcelable {

	public boolean isNonEmptyStr(String str) {
		return FNObjectUtil.isNonEmptyStr(str);
	}

	public boolean isEmptyStr(String str) {
		return FNObjectUtil.isEmptyStr(str);
	}

	public boolean isNonEmpty(Object object) {
		return FNObjectUtil.isNonEmpty(object);
	}

	public boolean isEmpty(Object object) {
		return FNObjectUtil.isEmpty(object);
	}

	/**
	 * The boolean value of this object's field (or no-argument method) named key; false when
	 * there is none. Feature flags are read this way, e.g. from the logged-in user.
	 */
	public boolean boolValueForKey(String key) {
		return FNObjectUtil.boolValue(FNObjectUtil.valueForKey(this, key));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(getClass().getName());
		dest.writeString(FNGson.store().toJson(this));
	}

	public static final Creator<FNObject> CREATOR = new Creator<FNObject>() {
		@Override
		public FNObject createFromParcel(Parcel source) {
			String className = source.readString();
			String json = source.readString();
			try {
				Class<?> type = Class.forName(className, true, FNObject.class.getClassLoader());
				return FNGson.store().fromJson(type, json);
			} catch (ClassNotFoundException e) {
				FNExceptionUtil.logException(e);
				return null;
			}
		}

		@Override
		public FNObject[] newArray(int size) {
			return new FNObject[size];
		}
	};
}
