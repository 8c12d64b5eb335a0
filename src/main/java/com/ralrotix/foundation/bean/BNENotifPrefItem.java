package com.ralrotix.foundation.bean;

import com.android.foundation.FNObject;
import com.android.foundation.util.FNStringUtil;

/**
 * One preference row: the keys of its push and email settings in the user's preference map,
 * which of the two boxes it shows, and its text (a string resource name).
 */
public class BNENotifPrefItem extends FNObject {

    public String notifPrefID, emailPrefID, description;
    public boolean isNotifCheckBoxVisible, isEmailCheckBoxVisible;
    public boolean isActive;

    public String textDescription() {
        return FNStringUtil.getStringForName(description);
    }
}
