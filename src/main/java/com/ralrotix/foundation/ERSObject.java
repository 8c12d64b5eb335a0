package com.ralrotix.foundation;

import com.android.foundation.FNObject;

/**
 * Base of the app's beans and row models. Parcelable and Gson support come from FNObject.
 */
public class ERSObject extends FNObject {
}
