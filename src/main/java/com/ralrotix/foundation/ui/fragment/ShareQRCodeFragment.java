package com.ralrotix.foundation.ui.fragment;

import android.view.View;

import com.ralrotix.foundation.R;

/**
 * The invite page's QR block alone: the app link as a QR code, with share and download. The
 * email invitation card and the skip link are hidden.
 */
public class ShareQRCodeFragment extends InviteCoworkersFragment {

    @Override
    protected void setAccessibility() {
        findViewById(R.id.invite_coworker_container).setVisibility(View.GONE);
        findViewById(R.id.skip_view).setVisibility(View.GONE);
        findViewById(R.id.qr_code_container).setVisibility(View.VISIBLE);
    }
}
