package com.android.foundation.ui.component;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A picker field: it shows the text of the selected object and keeps the object. A click listener
 * set by the caller opens the choices.
 */
public class FNDropDown extends FNTextView {

	private Object selectedObject;

	private CharSequence hiddenHint;

	public FNDropDown(Context context) {
		super(context);
	}

	public FNDropDown(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FNDropDown(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public Object getSelectedObject() {
		return selectedObject;
	}

	public void setSelectedObject(Object selectedObject, String displayText) {
		this.selectedObject = selectedObject;
		setText(displayText);
	}

	/** Clears the selection and its text. */
	public void resetDropDown() {
		setSelectedObject(null, "");
	}

	/** Shows or hides the hint that titles the drop-down. */
	public void setVisibleTitle(boolean visible) {
		if (!visible) {
			if (getHint() != null) hiddenHint = getHint();
			setHint(null);
		} else if (hiddenHint != null) {
			setHint(hiddenHint);
		}
	}
}
