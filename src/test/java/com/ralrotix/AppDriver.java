package com.ralrotix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;

/**
 * Drives the app as a user would under Robolectric: starts the manifest's launcher and follows
 * the activities each screen starts.
 */
public final class AppDriver {

	private AppDriver() {
	}

	/**
	 * Starts the launcher activity and follows the activities it starts; returns the last one.
	 */
	public static Activity launch() {
		Context app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return follow(start(launcher));
	}

	/**
	 * The activity that the screens started last, created and resumed, or the given one when none
	 * was started.
	 */
	public static Activity follow(Activity current) {
		idle();
		Intent next;
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			current = start(next);
			idle();
		}
		return current;
	}

	private static Activity start(Intent intent) {
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The visible texts and controls of a view tree, one per line, indented by depth.
	 */
	public static String describe(View view) {
		StringBuilder out = new StringBuilder();
		describe(view, 0, out);
		return out.toString();
	}

	private static void describe(View view, int depth, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) return;
		String id = view.getId() != View.NO_ID && view.getId() > 0 ? safeName(view) : "";
		String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
		String hint = view instanceof TextView && ((TextView) view).getHint() != null ? ((TextView) view).getHint().toString() : "";
		if (!text.isEmpty() || !hint.isEmpty() || view.isClickable()) {
			out.append("  ".repeat(depth)).append(view.getClass().getSimpleName());
			if (!id.isEmpty()) out.append(" #").append(id);
			if (!text.isEmpty()) out.append(" \"").append(text).append('"');
			if (!hint.isEmpty()) out.append(" hint=\"").append(hint).append('"');
			if (!view.isEnabled()) out.append(" (disabled)");
			out.append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) describe(group.getChildAt(i), depth + 1, out);
		}
	}

	private static String safeName(View view) {
		try {
			return view.getResources().getResourceEntryName(view.getId());
		} catch (RuntimeException e) {
			return "";
		}
	}
}
