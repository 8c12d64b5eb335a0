package com.android.foundation.ui.component;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A round picture loaded from a URL (a placeholder while there is none).
 */
public class FNCircularImageLayout extends FNUserImage {

	public FNCircularImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageUrl(String url) {
		setURL(url, null);
	}
}
