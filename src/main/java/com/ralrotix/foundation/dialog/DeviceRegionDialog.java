package com.ralrotix.foundation.dialog;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.ralrotix.foundation.R;
import com.ralrotix.foundation.entity.DeviceRegion;
import com.ralrotix.foundation.factory.DeviceRegionFactory;
import com.android.foundation.FNApplicationHelper;

import java.util.List;

/**
 * Country picker for ISD codes. Each row shows the country and its dial code; the picked region
 * goes to dismissDialog. Without an activity the dialog opens on the current foreground screen.
 */
public abstract class DeviceRegionDialog {

    private final Activity activity;

    public DeviceRegionDialog() {
        this(null);
    }

    public DeviceRegionDialog(Activity activity) {
        this.activity = activity;
    }

    public abstract void dismissDialog(DeviceRegion deviceRegion);

    public void show() {
        Activity host = activity != null ? activity : FNApplicationHelper.application().getActivity();
        final List<DeviceRegion> regions = DeviceRegionFactory.factory().deviceRegions();
        String[] labels = new String[regions.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = regions.get(i).displayName();
        }
        new AlertDialog.Builder(host)
                .setTitle(R.string.ersb_select_country)
                .setItems(labels, (dialog, which) -> {
                    dialog.dismiss();
                    dismissDialog(regions.get(which));
                })
                .show();
    }
}
