package com.ralrotix.zipschedulesers.ui.fragment;

import com.ralrotix.R;
import com.ralrotix.foundation.ui.base.ERSFragment;

/**
 * Mass offer of the week's unassigned shifts ("isOfferToAvailableEmployee",
 * "isOfferOverTimeEmployee"). Only the unassigned schedule opens it, and no screen shows that
 * schedule yet, so it holds no content.
 */
public class SmartOfferFragment extends ERSFragment {

    @Override
    protected int fragmentLayout() {
        return R.layout.fnlistview_layout;
    }

    @Override
    protected void loadView() {
    }

    @Override
    protected void setClickListeners() {
    }

    @Override
    protected void dataToView() {
    }

    @Override
    public void execute(android.view.View view) {
    }
}
