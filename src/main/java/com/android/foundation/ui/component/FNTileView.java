/*
 * Builds a dashboard card in code. init, called from every constructor, creates a vertical,
 * centred column holding a 48 dp image, a 16 sp title with 8 dp above it and a 20 sp count. The
 * setters change those views afterwards. setExplanation adds a fourth line under the count the
 * first time it is called and reuses that line on later calls. Colour setters take colour resource
 * ids and resolve them through ContextCompat.
 */
package com.android.foundation.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

/**
 * Dashboard tile: a card with an image, a title and a count.
 */
public class FNTileView extends CardView {

	/**
	 * These three views are created in init, so every setter relies on a constructor having run
	 * it.
	 */
	private FNImageView imageView;
	private FNTextView titleView;
	private FNTextView countView;

	public FNTileView(Context context) {
		super(context);
		init();
	}

	public FNTileView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FNTileView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		int padding = dp(8);
		LinearLayout content = new LinearLayout(getContext());
		content.setOrientation(LinearLayout.VERTICAL);
		content.setGravity(Gravity.CENTER);
		content.setPadding(padding, padding, padding, padding);

		imageView = new FNImageView(getContext());
		content.addView(imageView, new LinearLayout.LayoutParams(dp(48), dp(48)));

		titleView = new FNTextView(getContext());
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		titleParams.topMargin = padding;
		content.addView(titleView, titleParams);

		countView = new FNTextView(getContext());
		countView.setGravity(Gravity.CENTER);
		countView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		content.addView(countView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		// The column fills the whole card, so its centre gravity centres the content in the tile.
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	/**
	 * Sets the tile's image and shows it; with showImage false the image is hidden.
	 */
	public void setImageResource(int resId, boolean showImage) {
		imageView.setImageResource(resId);
		// GONE frees the image's 48 dp of space, so the title moves up to the top padding.
		imageView.setVisibility(showImage ? View.VISIBLE : View.GONE);
	}

	public void hideCountField() {
		// setCount does not make the count visible again once it is hidden.
		countView.setVisibility(View.GONE);
	}

	public void setCardViewBg(int colorRes) {
		setCardBackgroundColor(ContextCompat.getColor(getContext(), colorRes));
	}

	public void setTitleColor(int colorRes) {
		titleView.setTextColor(ContextCompat.getColor(getContext(), colorRes));
	}

	/**
	 * Converts dp to whole pixels, e.g. dp(8) at density 2.625 gives 21.
	 */
	private int dp(int value) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()));
	}

	public void setTitle(int resId) {
		titleView.setText(resId);
	}

	public void setImageResource(int resId) {
		// The image is always shown by this overload.
		setImageResource(resId, true);
	}

	/** A line under the count telling what it counts. */
	public void setExplanation(int resId) {
		// Created lazily and added to the count's parent, the content column, so it sits last,
		// under the count.
		if (explanationView == null) {
			explanationView = new FNTextView(getContext());
			explanationView.setGravity(Gravity.CENTER);
			((LinearLayout) countView.getParent()).addView(explanationView);
		}
		explanationView.setText(resId);
	}

	/**
	 * Null until the first setExplanation call.
	 */
	private FNTextView explanationView;

	public void setCount(int count) {
		// String.valueOf is needed because setText(int) would treat the number as a string
		// resource id.
		countView.setText(String.valueOf(count));
	}

	public void setTitleBgColor(int colorRes) {
		titleView.setBackgroundColor(ContextCompat.getColor(getContext(), colorRes));
	}
}
