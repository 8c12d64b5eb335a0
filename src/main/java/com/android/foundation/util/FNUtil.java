package com.android.foundation.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.android.foundation.FNApplication;
import com.android.foundation.FNApplicationHelper;
import com.android.foundation.R;
import com.android.foundation.factory.FNLoginActivityFactory;
import com.android.foundation.factory.FNSplashScreenFactory;
import com.android.foundation.logger.FNExceptionUtil;
import com.android.foundation.ui.component.FNFontViewField;
import com.android.foundation.ui.model.FNUIEntityHeader;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Assorted helpers: URLs, validation, encoding, and the device reset that ends a session.
 */
public final class FNUtil {

	private static final Pattern UNICODE_ESCAPE = Pattern.compile("\\\\u([0-9a-fA-F]{4})");

	private FNUtil() {
	}

	/**
	 * Joins a base URL and a path with exactly one "/" between them; an empty part leaves the other.
	 */
	public static String combineUrl(String base, String path) {
		if (FNObjectUtil.isEmptyStr(path)) {
			return base;
		}
		if (FNObjectUtil.isEmptyStr(base)) {
			return path;
		}
		String left = base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
		String right = path.startsWith("/") ? path.substring(1) : path;
		return left + "/" + right;
	}

	/**
	 * Drops spaces, dashes, brackets and dots from a phone number, keeping digits and + * # , ;.
	 */
	public static String stripSeparators(String phoneNumber) {
		return phoneNumber == null ? null : PhoneNumberUtils.stripSeparators(phoneNumber);
	}

	public static boolean isNumeric(String str) {
		return str != null && str.trim().matches("\\d+");
	}

	public static boolean isValidEmail(String email) {
		return FNObjectUtil.isNonEmptyStr(email) && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
	}

	/**
	 * Shows on the indicator, as the text changes, whether it is a valid email; empty text hides it.
	 */
	public static TextWatcher validEmailChecker(final FNFontViewField indicator) {
		return new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (FNObjectUtil.isEmptyStr(s.toString())) {
					indicator.setVisibility(View.INVISIBLE);
					return;
				}
				boolean isValid = isValidEmail(s.toString());
				indicator.setText(isValid ? R.string.icon_check_cricle : R.string.icon_delete_circle);
				indicator.setTextColor(FNUIUtil.getColor(isValid ? R.color.green1 : R.color.darkRed));
				indicator.setVisibility(View.VISIBLE);
			}
		};
	}

	/**
	 * 7 to 15 digits once separators are stripped.
	 */
	public static boolean isValidMobileNumber(String number) {
		String digits = stripSeparators(number);
		return isNumeric(digits) && digits.length() >= 7 && digits.length() <= 15;
	}

	/**
	 * True for the keyboard's Done action or a pressed Enter key.
	 */
	public static boolean isDoneOnEnter(KeyEvent event, int actionId) {
		return actionId == EditorInfo.IME_ACTION_DONE
				|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN);
	}

	/**
	 * Converts a size in dp to pixels.
	 */
	public static int getDipFromPixel(Context context, int dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	public static boolean hasEnrolledTouchID(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return false;
		}
		try {
			FingerprintManager manager = context.getSystemService(FingerprintManager.class);
			return manager != null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
		} catch (SecurityException e) {
			return false;
		}
	}

	public static String decodeStringFromBase64(String encoded) {
		if (FNObjectUtil.isEmptyStr(encoded)) {
			return null;
		}
		try {
			return new String(Base64.decode(encoded, Base64.DEFAULT), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			FNExceptionUtil.logException(e);
			return null;
		}
	}

	public static String encodeToBase64(File file) {
		try (InputStream in = new FileInputStream(file)) {
			byte[] bytes = new byte[(int) file.length()];
			int read = 0;
			while (read < bytes.length) {
				int count = in.read(bytes, read, bytes.length - read);
				if (count < 0) {
					break;
				}
				read += count;
			}
			return Base64.encodeToString(bytes, 0, read, Base64.NO_WRAP);
		} catch (Exception e) {
			FNExceptionUtil.logException(e);
			return null;
		}
	}

	/**
	 * Turns escapes such as "\u00e9" in server text into the characters they stand for.
	 */
	public static String unicodeToString(String str) {
		if (str == null || !str.contains("\\u")) {
			return str;
		}
		Matcher matcher = UNICODE_ESCAPE.matcher(str);
		StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			matcher.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(matcher.group(1), 16))));
		}
		matcher.appendTail(sb);
		return sb.toString();
	}

	/**
	 * Shows the string resource of that name, or the name itself when there is none.
	 */
	public static void setTextFromResourceName(String resName, TextView textView) {
		if (textView != null) {
			textView.setText(FNStringUtil.getStringForName(resName));
		}
	}

	/**
	 * Ends the session: clears the saved login data and session state, then opens the login
	 * screen (the splash screen when no login screen is registered) on a fresh task.
	 */
	public static void resetDeviceData() {
		FNApplication application = FNApplicationHelper.application();
		application.removeSharedPrefData();
		application.resetSessionData();
		application.cancelAllNotifications();
		Class<?> target = FNLoginActivityFactory.factory().activityClass();
		if (target == null) {
			target = FNSplashScreenFactory.factory().activityClass();
		}
		Context context = application.getActivity() != null ? application.getActivity() : application;
		Intent intent = new Intent(context, target);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(intent);
	}

	/**
	 * Converts a size in dp to pixels, unrounded.
	 */
	public static float convertDpToPixel(float dp, Context context) {
		return dp * context.getResources().getDisplayMetrics().density;
	}

	/**
	 * Opens the system picker for images (FNFilePicker.PICK_IMAGE) or images and documents
	 * (PICK_IMAGE_DOCUMENT); the pick may hold at most maxFiles files of maxBytes in all.
	 */
	public static void startImageDocumentPicker(android.app.Activity activity, int maxFiles, long maxBytes, int pickType) {
		com.android.foundation.filepicker.FNFilePicker.start(activity, maxFiles, maxBytes, pickType);
	}

	/**
	 * Request code of the image picker; the picked image comes back to the page's updateOnResult.
	 */
	public static final int IMAGE_PICKER_REQUEST = 510;

	public static void startImagePicker(android.app.Activity activity) {
		android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		intent.addCategory(android.content.Intent.CATEGORY_OPENABLE);
		activity.startActivityForResult(intent, IMAGE_PICKER_REQUEST);
	}

	/**
	 * Places a call; the caller has the call permission.
	 */
	public static void doCall(String phoneNumber) {
		startAction(FNApplicationHelper.application(), android.content.Intent.ACTION_CALL, "tel:" + stripSeparators(phoneNumber));
	}

	public static void sendSMSMessage(Context context, String phoneNumber) {
		startAction(context, android.content.Intent.ACTION_SENDTO, "smsto:" + stripSeparators(phoneNumber));
	}

	public static void sendEmail(Context context, String emailID) {
		startAction(context, android.content.Intent.ACTION_SENDTO, "mailto:" + emailID);
	}

	private static void startAction(Context context, String action, String uri) {
		android.content.Intent intent = new android.content.Intent(action, android.net.Uri.parse(uri));
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * Lays the digits of a number out in the app's phone format (each X a digit); a number with
	 * another count of digits is returned as it is.
	 */
	public static String formatPhoneNumber(String phoneNumber) {
		String format = FNApplicationHelper.application().phoneFormat();
		String digits = phoneNumber == null ? "" : phoneNumber.replaceAll("[^0-9]", "");
		if (format == null || digits.length() != format.replaceAll("[^Xx]", "").length()) {
			return phoneNumber;
		}
		StringBuilder out = new StringBuilder();
		int d = 0;
		for (char f : format.toCharArray()) {
			out.append(f == 'X' || f == 'x' ? digits.charAt(d++) : f);
		}
		return out.toString();
	}

	/**
	 * The rows sorted by their text (toString, ignoring case), with a section header
	 * (FNUIEntityHeader) before each new first letter, for a sectioned list.
	 */
	public static ArrayList<Object> getSortedObjectArray(List<?> rows) {
		ArrayList<Object> sorted = new ArrayList<>();
		if (rows == null) {
			return sorted;
		}
		ArrayList<Object> items = new ArrayList<>(rows);
		Collections.sort(items, (a, b) -> String.valueOf(a).compareToIgnoreCase(String.valueOf(b)));
		String section = null;
		for (Object item : items) {
			String text = String.valueOf(item).trim();
			String letter = text.isEmpty() ? "#" : text.substring(0, 1).toUpperCase(Locale.getDefault());
			if (!letter.equals(section)) {
				section = letter;
				sorted.add(new FNUIEntityHeader(letter));
			}
			sorted.add(item);
		}
		return sorted;
	}
    /** Opens the device calendar to add an event from begin to end (epoch ms). */
    public static void addCalendarEvent(Activity activity, long begin, long end, String title) {
        activity.startActivity(new Intent(Intent.ACTION_INSERT).setData(android.provider.CalendarContract.Events.CONTENT_URI)
                .putExtra(android.provider.CalendarContract.EXTRA_EVENT_BEGIN_TIME, begin)
                .putExtra(android.provider.CalendarContract.EXTRA_EVENT_END_TIME, end)
                .putExtra(android.provider.CalendarContract.Events.TITLE, title));
    }

	/** An amount ("1234.5") as money: "$1,234.50", or without the symbol / the cents. */
	public static String formatCurrency(String amount, boolean withSymbol, boolean withCents) {
		java.text.NumberFormat format = withSymbol ? java.text.NumberFormat.getCurrencyInstance(java.util.Locale.US) : java.text.NumberFormat.getNumberInstance(java.util.Locale.US);
		format.setMinimumFractionDigits(withCents ? 2 : 0);
		format.setMaximumFractionDigits(withCents ? 2 : 0);
		return format.format(amount == null || amount.isEmpty() ? 0 : Double.parseDouble(amount));
	}
}
