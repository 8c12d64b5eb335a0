package com.ralrotix.foundation.ui.base;

import com.ralrotix.foundation.helper.IERSApplicationHelper;
import com.android.foundation.ui.base.FNFragment;

/**
 * Base of the app's pages, with the session accessors of IERSApplicationHelper.
 */
public abstract class ERSFragment extends FNFragment implements IERSApplicationHelper {

    /**
     * The selected site's opening slot (quarter hours from midnight), or 0 when no user is signed
     * in.
     */
    public int getStoreOpenIndex() {
        return currentUser() == null ? 0 : selectedSite().storeOpenIndex;
    }
}
