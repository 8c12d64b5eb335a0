/*
 * Builds a dialog in code with a title above a single-choice list of item labels, and records
 * which index the user picks. Each row shows String.valueOf of its item. A tap stores the position
 * in value. If a listener is set, it receives the index, the item and this dialog, and the dialog
 * then dismisses; otherwise onConfirmation runs, which only dismisses unless overridden.
 * Afterwards getValue and getDisplayValue read the stored index.
 */
package com.android.foundation.ui.component;

import android.app.Dialog;
import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog listing options (their toString()) under a title, one of them chosen. Choosing one
 * calls the listener and closes, or, without a listener, calls onConfirmation().
 */
public class FNOptionChooser extends Dialog {

    public interface OnItemSelectionChangeListener {
        void onItemChange(int index, Object item, Dialog dialog);
    }

    private final List<?> items;
    private final ListView listView;
    private OnItemSelectionChangeListener listener;
    /**
     * The chosen index, or -1 when the preselected label was not found; in that case no row starts
     * checked and getDisplayValue returns null.
     */
    private int value;

    /** Options with the one whose label is selected chosen. */
    public FNOptionChooser(Context context, List<?> items, String selected, String title, boolean cancelable) {
        // The match is on exact String.valueOf text, and with duplicate labels the first one wins.
        // The listener is null, so a tap goes to onConfirmation.
        this(context, items, labels(items).indexOf(selected), title, null);
        setCancelable(cancelable);
    }

    public FNOptionChooser(Context context, List<?> items, int selectedIndex, String title, OnItemSelectionChangeListener listener) {
        super(context);
        this.items = items;
        this.listener = listener;
        value = selectedIndex;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new FNTextView(context);
        titleView.setText(title);
        titleView.setPadding(24, 24, 24, 24);
        layout.addView(titleView);
        listView = new ListView(context);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, labels(items)));
        if (selectedIndex >= 0) listView.setItemChecked(selectedIndex, true);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            value = position;
            // The field is read at tap time, so a listener must be set before the tap for it to be
            // used.
            if (this.listener != null) {
                this.listener.onItemChange(position, items.get(position), this);
                dismiss();
            } else {
                // value is already updated here, so an override can read getValue, e.g. 2 after
                // tapping the third row.
                onConfirmation();
            }
        });
        layout.addView(listView);
        setContentView(layout);
    }

    private static List<String> labels(List<?> items) {
        List<String> labels = new ArrayList<>();
        for (Object item : items) labels.add(String.valueOf(item));
        return labels;
    }

    /** An option was chosen (without a listener). */
    public void onConfirmation() {
        dismiss();
    }

    /** The chosen option's index. */
    public int getValue() {
        return value;
    }

    public String getDisplayValue() {
        return value < 0 ? null : String.valueOf(items.get(value));
    }

    public ListView getListView() {
        return listView;
    }

    /** Options given as an array, e.g. a radius picker's values. */
    public FNOptionChooser(Context context, String[] items, String selected, String title, boolean cancelable) {
        // Arrays.asList wraps the array as a fixed-size list, which the list-based constructors
        // only read.
        this(context, java.util.Arrays.asList(items), selected, title, cancelable);
    }
}
