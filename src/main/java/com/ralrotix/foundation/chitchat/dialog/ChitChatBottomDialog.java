/*
 * Builds a bottom-anchored action menu from the entity list given at construction and reports the
 * tapped entity to the subclass. onCreate inflates one row per action, tags the row with its
 * entity and makes the dialog the row's click listener; execute then closes the dialog and passes
 * that tag to actionOnMsg.
 */
package com.ralrotix.foundation.chitchat.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.android.foundation.ui.base.FNDialog;
import com.android.foundation.ui.component.FNImageView;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.model.FNUIEntity;
import com.android.foundation.util.FNUIUtil;
import com.ralrotix.foundation.R;

import java.util.ArrayList;

/**
 * The long-press menu of a message, at the bottom of the screen: one row per action (detail1 is
 * its label, detail2 its icon's drawable name). A tap closes the menu and hands the action on.
 */
public abstract class ChitChatBottomDialog extends FNDialog {
    private final ArrayList<FNUIEntity> actions;

    public ChitChatBottomDialog(Context context, ArrayList<FNUIEntity> actions) {
        super(context);
        this.actions = actions;
    }

    /**
     * Receives the tapped action, called after the dialog has been dismissed.
     */
    public abstract void actionOnMsg(FNUIEntity fnuiEntity);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView adds the content, or
        // Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.chitchat_bottom_dialog);
        LinearLayout container = findViewById(R.id.actionContainer);
        for (FNUIEntity action : actions) {
            View row = LayoutInflater.from(getContext()).inflate(R.layout.chitchat_bottom_dialog_row, container, false);
            ((FNTextView) row.findViewById(R.id.actionName)).setText(action.getDetail1());
            ((FNImageView) row.findViewById(R.id.actionIcon)).setImageDrawable(FNUIUtil.getDrawable(action.getDetail2()));
            // The tag is how execute knows which action a tapped row stands for.
            row.setTag(action);
            row.setOnClickListener(this);
            container.addView(row);
        }
        Window window = getWindow();
        if (window != null) {
            // Pins the menu to the bottom edge at full screen width, with its height fitting the
            // rows.
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void execute(View view) {
        dismiss();
        actionOnMsg((FNUIEntity) view.getTag());
    }
}
