/*
 * Reads the notification preference assets into two parallel lists in getArgs. rows holds each
 * active item, and groups holds, at the same index, the header of the preference the item came
 * from. dataToView shows rows in a list built with notification_summary_row, and createRow labels
 * each row with its group and the channels its checkboxes offer. The page is read-only, with no
 * click handling.
 */
package com.ralrotix.foundation.ui.fragment;

import android.view.View;

import com.ralrotix.foundation.R;
import com.ralrotix.foundation.bean.BNENotifPref;
import com.ralrotix.foundation.bean.BNENotifPrefItem;
import com.ralrotix.foundation.ui.base.ERSFragment;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.util.FNFileUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * The "?" page of the notification preferences: every notification the app can send (the
 * preference assets), under its group, with the channels it can come by.
 */
public class NotificationSummaryFragment extends ERSFragment {

    private final ArrayList<BNENotifPrefItem> rows = new ArrayList<>();
    private final ArrayList<String> groups = new ArrayList<>();

    @Override
    protected int fragmentLayout() {
        return R.layout.fnlistview_layout;
    }

    @Override
    protected void getArgs() {
        // Both lists are cleared first, so running getArgs again does not add every item twice.
        rows.clear();
        groups.clear();
        for (String asset : new String[]{"schedule_notification.json", "clock_notification.json"}) {
            ArrayList<BNENotifPref> prefs = FNFileUtil.assetFileToObject(asset, new TypeToken<ArrayList<BNENotifPref>>() {}.getType());
            // An asset that yields null is skipped, and the other asset is still read.
            if (prefs == null) continue;
            for (BNENotifPref pref : prefs) {
                // Inactive preferences add no rows.
                if (!pref.isActive()) continue;
                for (BNENotifPrefItem item : pref.activePrefRows()) {
                    rows.add(item);
                    groups.add(pref.getHeaderTxt());
                }
            }
        }
    }

    @Override
    protected void loadView() {
    }

    @Override
    protected void setClickListeners() {
    }

    @Override
    protected void dataToView() {
        loadAltaListView(R.layout.notification_summary_row, rows);
    }

    @Override
    public void createRow(View row, Object object) {
        // The group header is found by the item's index in rows, which is the index of its entry
        // in groups.
        BNENotifPrefItem item = (BNENotifPrefItem) object;
        // With both flags set this gives the push label, a comma and the email label; with one
        // flag it gives that label alone; with neither it leaves empty parentheses after the
        // description.
        String channels = (item.isNotifCheckBoxVisible ? getString(R.string.notifChannelPush) : "")
                + (item.isNotifCheckBoxVisible && item.isEmailCheckBoxVisible ? ", " : "")
                + (item.isEmailCheckBoxVisible ? getString(R.string.notifChannelEmail) : "");
        ((FNTextView) row.findViewById(R.id.summaryHeader)).setText(groups.get(rows.indexOf(item)));
        ((FNTextView) row.findViewById(R.id.summaryText)).setText(item.textDescription() + " (" + channels + ")");
    }

    @Override
    public void execute(View view) {
    }
}
