/*
 * An abstract dialog base that subclasses build from a framework activity or any context. Its
 * instance methods only forward to the application helper and the object utility, so subclass code
 * reaches the running application and the emptiness checks directly.
 */
package com.android.foundation.ui.base;

import android.app.Dialog;
import android.content.Context;

import com.android.foundation.FNApplication;
import com.android.foundation.FNApplicationHelper;
import com.android.foundation.ui.listener.FNOnClickListener;
import com.android.foundation.util.FNObjectUtil;

/**
 * Base of the framework's dialogs. Views given the dialog as click listener end in
 * execute(View).
 */
public abstract class FNDialog extends Dialog implements FNOnClickListener {

    /**
     * FNActivity is passed on as the Context to the same Dialog constructor that the other
     * constructor uses.
     */
    public FNDialog(FNActivity activity) {
        super(activity);
    }

    public FNDialog(Context context) {
        super(context);
    }

    public FNApplication application() {
        return FNApplicationHelper.application();
    }

    public boolean isEmpty(Object object) {
        return FNObjectUtil.isEmpty(object);
    }

    public boolean isNonEmpty(Object object) {
        return FNObjectUtil.isNonEmpty(object);
    }

    public boolean isEmptyStr(String str) {
        return FNObjectUtil.isEmptyStr(str);
    }

    public boolean isNonEmptyStr(String str) {
        return FNObjectUtil.isNonEmptyStr(str);
    }
}
