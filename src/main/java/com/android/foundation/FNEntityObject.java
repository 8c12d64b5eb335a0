package com.android.foundation;

/**
 * An object that the server stores and that is known by its primary key.
 */
public abstract class FNEntityObject extends FNObject {

	public abstract Object primaryKey();
}
