package com.ralrotix;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * View look-ups for the notification tests: the visible view showing a text, after laying the
 * screen out so that list rows exist.
 */
public final class NotifViews {

	private NotifViews() {
	}

	public static View root(Activity activity) {
		View root = activity.getWindow().getDecorView();
		AppDriver.idle();
		root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1080, 4000);
		return root;
	}

	/** The visible text view that shows exactly this text, or null. */
	public static TextView withText(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) return null;
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = withText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** Clicks the view showing the text (or its clickable row) and lets the requests finish. */
	public static void click(Activity activity, String text) {
		View view = withText(root(activity), text);
		if (view == null) throw new AssertionError("No \"" + text + "\" on screen:\n" + AppDriver.describe(root(activity)));
		while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
		view.performClick();
		AppDriver.awaitHttp();
	}
}
