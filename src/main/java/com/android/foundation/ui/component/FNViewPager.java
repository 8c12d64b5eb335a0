/*
 * Gates the pager's touch and key input behind one flag: with pagingEnabled false, every touch,
 * intercept and key event returns false before ViewPager sees it.
 */
package com.android.foundation.ui.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A view pager whose swiping can be turned off; setCurrentItem still changes pages.
 */
public class FNViewPager extends ViewPager {

	/**
	 * Starts true, so the pager acts as a plain ViewPager until setPagingEnabled(false).
	 */
	private boolean pagingEnabled = true;

	public FNViewPager(Context context) {
		super(context);
	}

	public FNViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPagingEnabled(boolean pagingEnabled) {
		this.pagingEnabled = pagingEnabled;
	}

	public boolean isPagingEnabled() {
		return pagingEnabled;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return pagingEnabled && super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false leaves touches to the child pages, so they keep their own scrolling and
		// clicks while swiping is off.
		return pagingEnabled && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean executeKeyEvent(android.view.KeyEvent event) {
		// Otherwise arrow and tab keys would still turn pages; && skips the super call when
		// disabled.
		return pagingEnabled && super.executeKeyEvent(event);
	}
}
