package com.ralrotix.zipclockers.helper;

import android.view.View;

import com.android.foundation.ui.base.FNFragment;

/**
 * The on-clock, on-break and labour figures of a dashboard footer: a tap opens the alerts page.
 */
public class ClockSummaryActionListener implements View.OnClickListener {
    private final FNFragment fragment;

    public ClockSummaryActionListener(FNFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.getHostActivity().navigateToMenu("MENU_ALERTS", true);
    }
}
