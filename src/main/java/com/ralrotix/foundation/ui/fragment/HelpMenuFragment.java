/*
 * Shows a list of help topics and opens the screen chosen for each one. loadView fills the list
 * from HelpJsonFactory's help menu options, and createRow binds each EORegistrationHelp to a row
 * whose click builds the target fragment from the entry's compName. The isFromActivationCode
 * argument read in getArgs is forwarded to every opened screen, and a back press with an empty
 * back stack finishes the host activity.
 */
package com.ralrotix.foundation.ui.fragment;

import android.os.Bundle;
import android.view.View;

import com.ralrotix.foundation.R;
import com.ralrotix.foundation.entity.EORegistrationHelp;
import com.ralrotix.foundation.factory.HelpJsonFactory;
import com.ralrotix.foundation.ui.base.ERSFragment;
import com.android.foundation.ui.base.FNFragment;
import com.android.foundation.ui.component.FNImageView;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.listener.FNOnClickListener;
import com.android.foundation.util.FNObjectUtil;
import com.android.foundation.util.FNUIUtil;

public class HelpMenuFragment extends ERSFragment {

    private boolean isFromActivationCode;

    @Override
    protected void getArgs() {
        isFromActivationCode = getArgsBoolean("isFromActivationCode", false);
    }

    @Override
    protected int fragmentLayout() {
        return R.layout.fnlistview_layout;
    }

    @Override
    protected void loadView() {
        loadAltaListView(R.layout.help_fragment_layout, HelpJsonFactory.factory().helpMenuOptionsList(), false, false);
        // The divider uses a transparent colour, so rows are separated by no visible line.
        setListViewDivider(R.color.transparentWhite, 0);
    }

    @Override
    public void execute(View v) {

    }

    @Override
    protected void setClickListeners() {

    }

    @Override
    protected void dataToView() {

    }

    @Override
    public void createRow(View rowLayout, Object listObject, int pos) {

        final EORegistrationHelp eoRegistrationHelp = (EORegistrationHelp) listObject;
        // The 5dp dimension is resolved once per row and used as the corner radius of the icon
        // container's background.
        float borderRadius = getDimension(R.dimen._5dp);
        FNUIUtil.setBackgroundRect(rowLayout.findViewById(R.id.img_container), R.color.bg_color, borderRadius);

        ((FNTextView) rowLayout.findViewById(R.id.label)).setText(eoRegistrationHelp.title);
        ((FNImageView) rowLayout.findViewById(R.id.icon_name)).setImageDrawable(FNUIUtil.getDrawable(eoRegistrationHelp.iconName));

        rowLayout.setOnClickListener(new FNOnClickListener() {
            @Override
            public void execute(View v) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("isFromHelpFragment", true);
                bundle.putString("headerTxt", eoRegistrationHelp.title);
                bundle.putBoolean("isFromActivationCode", isFromActivationCode);
                // The target screen is instantiated by class name from compName as an FNFragment.
                // Its bundle carries the row title as headerTxt plus both flags.
                getHostActivity().updateFragment(FNObjectUtil.objectForClass(eoRegistrationHelp.compName, FNFragment.class), bundle, true);
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // With nothing left on the back stack this is the last screen, so the host activity is
        // closed instead of popping. Otherwise the base class handles the press.
        if (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() == 0) {
            getHostActivity().finish();
            return false;
        }
        return super.onBackPressed();
    }
}
