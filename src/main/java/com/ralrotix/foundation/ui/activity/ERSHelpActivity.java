/*
 * Hosts the help screens: getArgs reads three boolean intent extras, each defaulting to false, and
 * initView shows either the contact-us page or the help menu, passing those flags and a header
 * title in the fragment's bundle. Search visibility and search queries are delegated to the
 * current page fragment, and back navigation closes the activity once only one back-stack entry
 * remains.
 */
package com.ralrotix.foundation.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.ralrotix.foundation.R;
import com.ralrotix.foundation.ui.base.ERSFragment;
import com.ralrotix.foundation.ui.fragment.ContactUsFragment;
import com.ralrotix.foundation.ui.fragment.HelpHeaderFragment;
import com.ralrotix.foundation.ui.fragment.HelpMenuFragment;
import com.android.foundation.ui.base.FNFragment;
import com.android.foundation.util.FNStringUtil;

public class ERSHelpActivity extends ERSActivity {

    private boolean isContactUs;
    private boolean isFromHelpFragment;
    private boolean isFromActivationCode;

    @Override
    protected void getArgs() {
        isContactUs = getIntent().getBooleanExtra("isContactUs", false);
        isFromHelpFragment = getIntent().getBooleanExtra("isFromHelpFragment", false);
        isFromActivationCode = getIntent().getBooleanExtra("isFromActivationCode", false);
    }

    @Override
    protected int layoutResID() {
        return R.layout.help_activity_layout;
    }

    @Override
    protected void setMainLayout() {
        mainView = findViewById(R.id.mainLayout);
    }

    @Override
    protected void initView() {
        super.initView();
        final ERSFragment fragment = isContactUs ? new ContactUsFragment() : new HelpMenuFragment();
        final Bundle bundle = new Bundle();
        bundle.putBoolean("isFromHelpFragment", isFromHelpFragment);
        bundle.putBoolean("isFromActivationCode", isFromActivationCode);
        // The contact-us header is a fixed English string, while the help menu's header comes from
        // the help string resource.
        bundle.putString("headerTxt", isContactUs ? "Contact Us" : FNStringUtil.getStringForID(R.string.help));
        updateFragment(fragment, bundle, true);
    }

    @Override
    protected FNFragment headerFragmentInstance() {
        return new HelpHeaderFragment();
    }

    @Override
    public boolean isSearchVisible() {
        // Search shows only when a page fragment exists, has search enabled, and does not run its
        // own fragment-based search.
        return getPageFragment() != null
                && !getPageFragment().isFragmentBasedSearch()
                && getPageFragment().isSearchEnable();
    }

    @Override
    public void onBackPressed() {
        // Back is acted on only when the page fragment returns true from its own onBackPressed;
        // with one back-stack entry left the activity finishes, otherwise the default handling
        // pops the stack.
        if (getPageFragment() != null
                && getPageFragment().onBackPressed()) {
            int count = getSupportFragmentManager().getBackStackEntryCount();
            if (count == 1) {
                finish();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void startSearch(String searchStr, boolean isSubmit) {
        if (getPageFragment() != null) {
            getPageFragment().startSearch(searchStr, isSubmit);
        }
    }

    @Override
    public void execute(View v) {
    }
}
