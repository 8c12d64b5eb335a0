package com.ralrotix.foundation;

import com.android.foundation.FNEntityObject;

/**
 * Base of the app's server entities, each known by its numeric primary key.
 */
public abstract class ERSEntityObject extends FNEntityObject {

	public long primaryKey;

	@Override
	public Long primaryKey() {
		return primaryKey;
	}
}
