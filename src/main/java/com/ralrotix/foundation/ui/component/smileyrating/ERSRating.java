/*
 * Builds one FNTextView per SmileType in the constructor, laid out side by side at equal widths in
 * the enum's order. A tap restyles the faces through setRating and then tells the registered
 * listener. setRating on its own only restyles, so callers can show a saved rating without firing
 * the listener.
 */
package com.ralrotix.foundation.ui.component.smileyrating;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.util.FNUIUtil;
import com.ralrotix.foundation.R;
import com.ralrotix.foundation.ui.component.smileyrating.base.SmileType;

/**
 * A row of the SmileType faces; tapping one selects it and tells the listener. setRating selects
 * without telling.
 */
public class ERSRating extends LinearLayout {

	public interface OnSmileySelectedListener {
		void onSmileySelected(SmileType smileType);
	}

	private OnSmileySelectedListener listener;

	public ERSRating(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		// Children are added in ordinal order, and setRating finds each face with
		// getChildAt(ordinal), so no other child may be added before them.
		for (SmileType type : SmileType.values()) {
			FNTextView face = new FNTextView(context);
			face.setText(type.labelRes());
			face.setGravity(Gravity.CENTER);
			face.setPadding(0, 24, 0, 24);
			face.setOnClickListener(v -> {
				setRating(type);
				if (listener != null) {
					listener.onSmileySelected(type);
				}
			});
			// Width 0 with weight 1 gives each of the five faces an equal share of the row.
			addView(face, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
	}

	public void setSmileySelectedListener(OnSmileySelectedListener listener) {
		this.listener = listener;
	}

	/**
	 * A null rating leaves every face unselected, in its normal style.
	 */
	public void setRating(SmileType rating) {
		for (SmileType type : SmileType.values()) {
			FNTextView face = (FNTextView) getChildAt(type.ordinal());
			boolean selected = type == rating;
			face.setSelected(selected);
			face.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
			face.setTextColor(FNUIUtil.getColor(selected ? R.color.text_light : R.color.text_dark));
			face.setBackgroundColor(FNUIUtil.getColor(selected ? R.color.colorPrimary : R.color.transparentWhite));
		}
	}
}
