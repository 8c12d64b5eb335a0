/*
 * Shows a circular avatar. setURL first draws the placeholder, or a grey circle with the title's
 * initials. For a non-blank URL it then downloads the image on a shared two-thread pool and posts
 * it back to the main thread. The bitmap is applied only if currentUrl still equals the URL it was
 * loaded for, so a slow earlier download cannot replace a newer request. A failed download leaves
 * the first image in place.
 */
package com.android.foundation.ui.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Round avatar. It shows the image at a URL; until the image arrives, and when there is none, it
 * shows the initials of the title, or the placeholder when there is no title.
 */
public class FNUserImage extends FNImageView {

	/**
	 * Shared by all instances: at most two downloads run at once, and others wait in the pool's
	 * queue.
	 */
	private static final ExecutorService LOADER = Executors.newFixedThreadPool(2);
	private static final int INITIALS_SIZE_PX = 192;

	/**
	 * Bound to the main looper, so the downloaded drawable is set on the UI thread.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * The URL asked for last; a load that finishes for an older URL is dropped.
	 */
	private String currentUrl;

	public FNUserImage(Context context) {
		super(context);
	}

	public FNUserImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FNUserImage(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setURL(String url, int placeholderRes) {
		// Without a title the placeholder is always shown first.
		setURL(url, null, placeholderRes);
	}

	public void setURL(String url, String title, int placeholderRes) {
		currentUrl = url;
		String initials = initialsOf(title);
		if (initials.isEmpty()) {
			setImageResource(placeholderRes);
		} else {
			setImageDrawable(roundDrawable(initialsBitmap(initials)));
		}
		// A blank URL starts no download, but currentUrl has already changed, so any earlier load
		// still running for another URL is dropped when it finishes.
		if (url == null || url.trim().isEmpty()) return;
		LOADER.execute(() -> {
			Bitmap bitmap = download(url);
			if (bitmap == null) return;
			mainHandler.post(() -> {
				if (url.equals(currentUrl)) setImageDrawable(roundDrawable(bitmap));
			});
		});
	}

	private RoundedBitmapDrawable roundDrawable(Bitmap bitmap) {
		RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
		drawable.setCircular(true);
		return drawable;
	}

	private static Bitmap download(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			// Any status other than 200 gives null, so the first image stays.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
			try (InputStream in = connection.getInputStream()) {
				// decodeStream returns null for data it cannot decode, and then nothing is posted.
				return BitmapFactory.decodeStream(in);
			}
		} catch (Exception e) {
			// No image: the initials or placeholder stay.
			return null;
		} finally {
			// Runs on every path, including the early return and exceptions.
			if (connection != null) connection.disconnect();
		}
	}

	/**
	 * The first letters of the first and last words, e.g. "Jane M Doe" gives "JD".
	 */
	public static String initialsOf(String title) {
		if (title == null) return "";
		// Splits on runs of whitespace after trimming. A blank title trims to "", which splits to
		// a single empty word and is caught by the next check.
		String[] words = title.trim().split("\\s+");
		if (words.length == 0 || words[0].isEmpty()) return "";
		String initials = words[0].substring(0, 1);
		// A single word gives one letter, e.g. "Jane" gives "J".
		if (words.length > 1) initials += words[words.length - 1].substring(0, 1);
		return initials.toUpperCase(Locale.getDefault());
	}

	private Bitmap initialsBitmap(String initials) {
		// A fixed 192 px square; the view scales it to its own size.
		Bitmap bitmap = Bitmap.createBitmap(INITIALS_SIZE_PX, INITIALS_SIZE_PX, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.rgb(0x9E, 0x9E, 0x9E));
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setTextSize(INITIALS_SIZE_PX * 0.4f);
		paint.setTextAlign(Paint.Align.CENTER);
		Rect bounds = new Rect();
		paint.getTextBounds(initials, 0, initials.length(), bounds);
		// The baseline is moved down by half the text height to centre it, e.g. a bounds height of
		// 56 puts it at 124.
		canvas.drawText(initials, INITIALS_SIZE_PX / 2f, INITIALS_SIZE_PX / 2f + bounds.height() / 2f, paint);
		return bitmap;
	}

	public void setURL(String url, String title) {
		// Placeholder 0 is used when the title yields no initials.
		setURL(url, title, 0);
	}
}
