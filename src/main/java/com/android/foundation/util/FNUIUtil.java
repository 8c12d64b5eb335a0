/*
 * View helpers resolve colours, drawables, dimensions and strings against the current activity
 * when one is set, else the application, through context(). The background helpers build
 * GradientDrawables, and every fill and stroke colour passes through resolveColor, so a caller may
 * pass a colour resource id or an ARGB value. Messages go to an FNAlertDialog, a long toast, or a
 * popup under the header fragment that removes itself after ERROR_INDICATOR_MILLIS. startAnimation
 * and cancelAnimation work as a pair, because the blink repeats until it is cleared.
 */
package com.android.foundation.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.android.foundation.FNApplicationHelper;
import com.android.foundation.R;
import com.android.foundation.ui.component.FNAlertDialog;

/**
 * View helpers: colours, drawables and dimensions from resources, shaped backgrounds, messages
 * and the soft keyboard.
 * <p>
 * The colour arguments of the background helpers take either a colour resource id or a colour
 * value, since callers pass both.
 */
public final class FNUIUtil {

    /**
     * How long the error popup stays, in milliseconds, before the delayed dismiss in
     * showErrorIndicator runs.
     */
    private static final long ERROR_INDICATOR_MILLIS = 3000;

    private FNUIUtil() {
    }

    /**
     * Every resource lookup, toast and string in this class goes through here, so they follow the
     * current activity while there is one.
     */
    private static Context context() {
        Context activity = FNApplicationHelper.application().getActivity();
        return activity != null ? activity : FNApplicationHelper.application();
    }

    // ---- resources

    public static int getColor(int colorRes) {
        return getColor(context(), colorRes);
    }

    public static int getColor(Context context, int colorRes) {
        // A null context falls back to context(), so callers may pass none.
        return ContextCompat.getColor(context != null ? context : context(), colorRes);
    }

    public static Drawable getDrawable(int drawableRes) {
        return ContextCompat.getDrawable(context(), drawableRes);
    }

    /**
     * The drawable with this resource name, or null when there is none.
     */
    public static Drawable getDrawable(String drawableName) {
        if (FNObjectUtil.isEmptyStr(drawableName)) {
            return null;
        }
        Context context = context();
        // getIdentifier gives 0 when no drawable has that name, which this maps to null.
        int id = context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
        return id != 0 ? getDrawable(id) : null;
    }

    public static float getDimension(int dimenRes) {
        return context().getResources().getDimension(dimenRes);
    }

    public static int getDimensionInt(int dimenRes) {
        return context().getResources().getDimensionPixelSize(dimenRes);
    }

    /**
     * A colour resource id resolves to its colour; anything else is taken as a colour value.
     */
    private static int resolveColor(int colorOrRes) {
        // A resource id carries its package in the top byte (0x01 for the platform, 0x7f for the
        // app) and a non-zero type in the next byte. Color.WHITE, 0xffffffff, has top byte 0xff
        // and is returned as is. A value such as 0x7fff0000 passes this check, but it is not a
        // colour resource, so the lookup below either throws NotFoundException or names another
        // type, and the value is returned unchanged.
        int packageId = colorOrRes >>> 24;
        if ((packageId == 0x01 || packageId == 0x7f) && ((colorOrRes >> 16) & 0xff) != 0) {
            try {
                Resources res = context().getResources();
                if ("color".equals(res.getResourceTypeName(colorOrRes))) {
                    return getColor(colorOrRes);
                }
            } catch (Resources.NotFoundException e) {
                // not a resource id: a colour value
            }
        }
        return colorOrRes;
    }

    // ---- backgrounds

    public static GradientDrawable getRectShape(int color, float radius) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        // The corner radius is in pixels and is applied to all four corners.
        shape.setColor(resolveColor(color));
        shape.setCornerRadius(radius);
        return shape;
    }

    public static GradientDrawable getRectShape(int fillColor, int strokeColor, int strokeWidth, float radius) {
        GradientDrawable shape = getRectShape(fillColor, radius);
        // The stroke is drawn over the fill; its width is in pixels.
        shape.setStroke(strokeWidth, resolveColor(strokeColor));
        return shape;
    }

    public static void setBackground(Drawable drawable, View view) {
        // A null view is ignored, so callers need not check for it.
        if (view != null) {
            view.setBackground(drawable);
        }
    }

    /**
     * ROUND_CORNER uses the eight radii (two per corner, clockwise from top left); any other
     * shape is an oval.
     */
    public static void setBackground(View view, int fillColor, int strokeColor, int strokeWidth, float[] radii, FNEnum shape) {
        GradientDrawable drawable = new GradientDrawable();
        // The radii are read only for ROUND_CORNER; an oval fills the view's bounds and ignores
        // them.
        if (shape == FNEnum.ROUND_CORNER) {
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setCornerRadii(radii);
        } else {
            drawable.setShape(GradientDrawable.OVAL);
        }
        drawable.setColor(resolveColor(fillColor));
        drawable.setStroke(strokeWidth, resolveColor(strokeColor));
        setBackground(drawable, view);
    }

    public static void setBackgroundRect(View view, int color, float radius) {
        setBackground(getRectShape(color, radius), view);
    }

    public static void setBackgroundRect(View view, int fillColor, int strokeColor, int strokeWidth, float radius) {
        setBackground(getRectShape(fillColor, strokeColor, strokeWidth, radius), view);
    }

    /**
     * radii: eight values, two per corner, clockwise from top left.
     */
    public static void setBackgroundRound(View view, int color, float... radii) {
        // The same shape as the stroked setBackgroundRound further down, without a stroke.
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setColor(resolveColor(color));
        shape.setCornerRadii(radii);
        setBackground(shape, view);
    }

    public static void tintWidget(Context context, View view, int colorRes) {
        if (view != null) {
            // Unlike the background helpers, colorRes goes to getColor without resolveColor, so it
            // must be a colour resource id and not a colour value.
            ViewCompat.setBackgroundTintList(view, ColorStateList.valueOf(getColor(context, colorRes)));
        }
    }

    // ---- messages

    public static void showDialog(String message) {
        // Each call creates a new FNAlertDialog.
        new FNAlertDialog().show(message);
    }

    public static void showDialog(int messageRes) {
        new FNAlertDialog().show(messageRes);
    }

    public static void showToast(int messageRes) {
        showToast(context().getString(messageRes));
    }

    public static void showToast(String message) {
        Toast.makeText(context(), message, Toast.LENGTH_LONG).show();
    }

    public static void showErrorIndicator(String message) {
        Activity activity = FNApplicationHelper.application().getActivity();
        // No activity, or an activity without a headerFragment view, gives a null anchor, and the
        // message is then shown as a toast.
        showErrorIndicator(message, activity != null ? activity.findViewById(R.id.headerFragment) : null);
    }

    public static void showErrorIndicator(int messageRes) {
        showErrorIndicator(context().getString(messageRes));
    }

    /**
     * Shows the message in a red bar just below the anchor for a few seconds; without an anchor
     * on screen it is a toast.
     */
    public static void showErrorIndicator(String message, View anchor) {
        // A view that is not attached to a window has no window token to show a popup against, so
        // the message falls back to a toast.
        if (anchor == null || anchor.getWindowToken() == null) {
            showToast(message);
            return;
        }
        TextView textView = new TextView(anchor.getContext());
        textView.setText(message);
        textView.setTextColor(getColor(android.R.color.white));
        textView.setBackgroundColor(getColor(R.color.fn_error_indicator));
        textView.setGravity(Gravity.CENTER);
        int padding = getDimensionInt(R.dimen.fn_error_indicator_padding);
        textView.setPadding(padding, padding, padding, padding);
        // Before layout the anchor's width is 0, so the popup spans its parent instead.
        final PopupWindow popup = new PopupWindow(textView, anchor.getWidth() > 0 ? anchor.getWidth()
                : ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A touch outside the popup can close it before the timer runs.
        popup.setOutsideTouchable(true);
        popup.showAsDropDown(anchor);
        // The dismiss runs on the main thread after 3000 ms; isShowing skips it when an outside
        // touch has already closed the popup.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (popup.isShowing()) {
                popup.dismiss();
            }
        }, ERROR_INDICATOR_MILLIS);
    }

    public static Spanned fromHtml(String html) {
        // Null becomes empty text; legacy mode separates block elements with blank lines.
        return Html.fromHtml(html != null ? html : "", Html.FROM_HTML_MODE_LEGACY);
    }

    // ---- keyboard

    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            // With nothing focused, the decor view supplies the same window's token, which is all
            // hideSoftInputFromWindow needs.
            focus = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static void hideSoftKeyboard(Activity activity) {
        hideKeyboard(activity);
    }

    public static void showKeyBoard(Context context, View view) {
        if (view == null) {
            return;
        }
        // Focus is requested first because the input method shows for the view that holds focus.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    // ---- animation

    /**
     * Makes the view blink until cancelAnimation.
     */
    public static void startAnimation(View view) {
        if (view == null) {
            return;
        }
        // Alpha goes from 1 to 0.2 in 600 ms and back again, so one pulse takes 1.2 s and repeats
        // until clearAnimation.
        Animation blink = new AlphaAnimation(1f, 0.2f);
        blink.setDuration(600);
        blink.setRepeatMode(Animation.REVERSE);
        blink.setRepeatCount(Animation.INFINITE);
        view.startAnimation(blink);
    }

    public static void cancelAnimation(View view) {
        if (view != null) {
            view.clearAnimation();
        }
    }

    /**
     * A rounded rectangle with a stroke; radii: eight values, two per corner, clockwise from top left.
     */
    public static void setBackgroundRound(View view, int fillColor, int strokeColor, int strokeWidth, float[] radii) {
        // Passing ROUND_CORNER makes the shared setBackground use the radii instead of drawing an
        // oval.
        setBackground(view, fillColor, strokeColor, strokeWidth, radii, FNEnum.ROUND_CORNER);
    }
}
