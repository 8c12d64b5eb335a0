/*
 * Holds static helpers that fill a LinearLayout with one inflated shift line per shift, each with
 * a label and a timing and with its break icon hidden. showJobCode labels lines with position
 * titles and can add to what the layout already holds. showShift always rebuilds from an
 * acceptance's swap shifts and hides the layout when there are none.
 */
package com.ralrotix.zipschedulesers.ui.helper;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrotix.R;
import com.ralrotix.zipschedulesers.entity.EOAcceptedShift;
import com.ralrotix.zipschedulesers.entity.EOEmpShift;

import java.util.ArrayList;

/**
 * Rows the schedule module's request screens share.
 */
public final class ZSUiUtil {

    private ZSUiUtil() {
    }

    /** One line per job code of the shift (title and time); clearFirst empties the layout. */
    public static void showJobCode(Activity activity, ArrayList<EOEmpShift> shifts, LinearLayout layout, boolean clearFirst) {
        // Without clearFirst, the lines are added after whatever the layout already holds, so
        // repeated calls pile up lines.
        if (clearFirst) {
            layout.removeAllViews();
        }
        for (EOEmpShift shift : shifts) {
            addLine(activity, layout, shift.getPositionTitle(), shift.shiftTiming());
        }
    }

    /** The shifts the coworker gives, one line each. */
    public static void showShift(Activity activity, EOAcceptedShift accepted, LinearLayout layout) {
        // This always starts from an empty layout, so calling it again replaces the lines instead
        // of adding more.
        layout.removeAllViews();
        for (EOEmpShift shift : accepted.swapSchDetail) {
            addLine(activity, layout, shift.headerTitle(), shift.shiftTiming());
        }
        // An empty swapSchDetail leaves no children, so the layout is hidden rather than shown
        // blank.
        layout.setVisibility(layout.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    private static void addLine(Activity activity, LinearLayout layout, String label, String time) {
        // Inflating without attaching takes the parent's layout params, and addView below then
        // adds the line once.
        View line = LayoutInflater.from(activity).inflate(R.layout.shift_part_detail, layout, false);
        ((TextView) line.findViewById(R.id.detailLbl)).setText(label);
        ((TextView) line.findViewById(R.id.detailTime)).setText(time);
        // Shift lines reuse a layout that has a break icon, and these rows never show it.
        line.findViewById(R.id.breakIcon).setVisibility(View.GONE);
        layout.addView(line);
    }
}
