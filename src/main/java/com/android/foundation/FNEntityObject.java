package com.android.foundation;

/**
 * An object that the server stores and that is known by its primary key.
 */
public abstract class FNEntityObject extends FNObject {

	public abstract Object primaryKey();

	/**
	 * The named fields ("a~b~c") and their values, in that order, for sending part of the object.
	 */
	public java.util.Map<String, Object> objectMapForKeys(String keys) {
		java.util.Map<String, Object> map = new java.util.LinkedHashMap<>();
		for (String key : keys.split("~")) {
			map.put(key, com.android.foundation.util.FNObjectUtil.valueForKey(this, key));
		}
		return map;
	}
}
