package com.ralrotix.foundation.bean;

import com.android.foundation.FNObject;
import com.android.foundation.util.FNStringUtil;

import java.util.ArrayList;

/**
 * One group of notification preferences, read from a preference asset such as
 * schedule_notification.json: {"headerTxt": "<string name>", "isActive": true, "prefRows": [...]}.
 */
public class BNENotifPref extends FNObject {

    public String headerTxt;
    public boolean isActive;
    public ArrayList<BNENotifPrefItem> prefRows;

    public boolean isActive() {
        return isActive;
    }

    public ArrayList<BNENotifPrefItem> activePrefRows() {
        ArrayList<BNENotifPrefItem> rows = new ArrayList<>();
        if (prefRows != null) {
            for (BNENotifPrefItem row : prefRows) {
                if (row.isActive) rows.add(row);
            }
        }
        return rows;
    }

    public String getHeaderTxt() {
        return FNStringUtil.getStringForName(headerTxt);
    }
}
