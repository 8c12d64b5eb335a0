/*
 * Shows an app-upgrade prompt as a dialog over the given activity. onCreate builds a transparent,
 * title-less window, styles the panels and buttons, and wires both buttons to onClick; when the
 * constructor flag is set the skip button is hidden. Upgrade opens the app's store listing, skip
 * dismisses the dialog and then calls the onSkip hook, and pressing back resets device data before
 * the dialog closes.
 */
package com.ralrotix.foundation.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.ralrotix.foundation.R;
import com.android.foundation.util.FNUIUtil;
import com.android.foundation.util.FNUtil;

public class ERSAppUpgradeDlgActivity extends Dialog implements android.view.View.OnClickListener {


    private Activity activity;
    /**
     * When true, onCreate removes the skip button, leaving upgrade or back as the only ways out of
     * the dialog.
     */
    private boolean isStopPrevVersion;

    public ERSAppUpgradeDlgActivity(Activity a, boolean isStopPrevVersion) {
        super(a);
        this.activity = a;
        this.isStopPrevVersion = isStopPrevVersion;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        if (window != null) {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        setContentView(R.layout.app_upgrade);
        setBackgroundRound();
        findViewById(R.id.upgrade).setOnClickListener(this);
        findViewById(R.id.skip).setOnClickListener(this);

        if (isStopPrevVersion) {
            hideSkip();
        }
    }

    private void setBackgroundRound() {
        Resources res = getContext().getResources();
        // Panels use the _10dp radius and the two buttons the larger _50dp one; the header is
        // given r on the first four of its eight radii and zero on the rest.
        float r = res.getDimension(R.dimen._10dp);
        float r2 = res.getDimension(R.dimen._50dp);
        FNUIUtil.setBackgroundRound(findViewById(R.id.update_available), android.R.color.white, new float[]{r, r, r, r, 0, 0, 0, 0});
        FNUIUtil.setBackgroundRect(findViewById(R.id.dialogLayout), FNUIUtil.getColor(R.color.lightGray2), r);
        FNUIUtil.setBackgroundRect(findViewById(R.id.appLogoContainer), android.R.color.white, r);
        FNUIUtil.setBackgroundRect(findViewById(R.id.skip), FNUIUtil.getColor(R.color.cyan), r2);
        FNUIUtil.setBackgroundRect(findViewById(R.id.upgrade), FNUIUtil.getColor(R.color.green2), r2);
    }

    /**
     * Handles click events of the upgrade and skip buttons
     *
     * @param v - clicked view
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.skip) {
            dismiss();
            onSkip();
        } else {
            // Any view other than skip is treated as upgrade; the store URI is built from this
            // app's own package name.
            Intent playStoreIntent =
                    new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + getContext().getPackageName()));
            try {
                // If no app handles the market URI, the exception is swallowed and the dialog
                // stays open.
                activity.startActivity(playStoreIntent);
            } catch (ActivityNotFoundException ignored) {
                // No app can open the store listing on this device.
            }
        }
    }

    /**
     * Resets the device data
     */
    private void logOut() {
        FNUtil.resetDeviceData();
    }

    @Override
    public void onBackPressed() {
        // Device data is reset before the default back handling closes the dialog.
        logOut();
        super.onBackPressed();
    }

    /**
     * Hides the skip option so the upgrade can't be skipped
     */
    private void hideSkip() {
        findViewById(R.id.skip).setVisibility(View.GONE);
    }

    /*
     * Called after the dialog is skipped; subclasses can override it to add extra behaviour
     * */
    public void onSkip() {

    }
}
