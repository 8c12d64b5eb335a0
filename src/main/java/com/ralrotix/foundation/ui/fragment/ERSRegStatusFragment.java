/*
 * Confirmation screen for a sent registration request, built from the first and last names passed
 * as arguments. The help button opens `RegistrationHelpFragment` with those names, and the share
 * area sends a plain-text request message through the system chooser. `dataToView` is empty, so
 * the layout's content is shown as is.
 */
package com.ralrotix.foundation.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.ralrotix.foundation.R;
import com.ralrotix.foundation.ui.base.ERSFragment;
import com.android.foundation.httpworker.HttpContentType;
import com.android.foundation.ui.component.FNButton;
import com.android.foundation.util.FNStringUtil;

public class ERSRegStatusFragment extends ERSFragment {

    /**
     * Read from arguments in `getArgs`; they may be null if the caller omitted them, and they are
     * passed on as they are.
     */
    private String firstName,lastName;
    private FNButton helpBtn;
    private LinearLayout shareLayout;

    @Override
    protected int fragmentLayout() {
        return R.layout.reg_status_fragment;
    }

    @Override
    protected void getArgs() {
        firstName = getArgsString("firstName");
        lastName = getArgsString("lastName");
    }

    @Override
    protected void loadView() {
        helpBtn = findViewById(R.id.help_button);
        shareLayout = findViewById(R.id.share_layout);
    }

    @Override
    protected void setClickListeners() {
        helpBtn.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
    }

    @Override
    protected void dataToView() {
    }

    @Override
    public void execute(View v) {
        if(v.getId() == R.id.help_button) {
            Bundle bundle = new Bundle();
            // The header here is a fixed English literal, unlike the localized help header used on
            // the pending-status screen.
            bundle.putString("headerTxt","Registration Help");
            bundle.putString("firstName",firstName);
            bundle.putString("lastName",lastName);
            getHostActivity().updateFragment(new RegistrationHelpFragment(),bundle,true);
        }
        else if(v.getId() == R.id.share_layout)
            shareRegistrationRequest();
    }

    /**
     * Builds the same share text as the pending-status screen, from the names held in fields
     * rather than from a registration object.
     */
    private void shareRegistrationRequest(){
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, FNStringUtil.getStringForID(R.string.share_request_msg,firstName,lastName,FNStringUtil.getStringForID(R.string.app_name),FNStringUtil.getStringForID(R.string.app_name)));
        sendIntent.setType(HttpContentType.TEXT_PLAIN.toString());
        startActivity(Intent.createChooser(sendIntent,FNStringUtil.getStringForID(R.string.share_request)));
    }
}
