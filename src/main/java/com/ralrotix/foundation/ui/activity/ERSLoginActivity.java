/*
 * Drives the sign-in screens: a non-swipeable view pager holds authentication pages described by
 * an asset JSON file, and the activity asks whichever page is current for the bottom link text,
 * support-login state and whether the URL dialog may open. loadView clears the cache and session,
 * wires click handlers and attaches the adapter, building it only once. openPageForId switches
 * pages, resets the target page and refreshes the bottom text. Repeated logo taps on a page that
 * allows it start SAML login.
 */
package com.ralrotix.foundation.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.ralrotix.foundation.R;
import com.ralrotix.foundation.ui.fragment.ERSAuthFragment;
import com.android.foundation.factory.FNLoginServiceFactory;
import com.android.foundation.ui.activities.FNLoginActivity;
import com.android.foundation.ui.adapter.FNViewPagerAdapter;
import com.android.foundation.ui.base.FNFragment;
import com.android.foundation.ui.component.FNImageView;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.component.FNViewPager;
import com.android.foundation.ui.model.FNMenuComp;
import com.android.foundation.util.FNFileUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ERSLoginActivity extends FNLoginActivity {

    /**
     * Read from the isSupportLogin intent extra and handed to the LOGIN_PAGE entry's bundle.
     */
    public boolean isSupportLogin;
    private ArrayList<FNMenuComp> pageList;
    private FNViewPager viewPager;
    private FNViewPagerAdapter viewPagerAdapter;
    private LinearLayout bottomLayout;
    private FNTextView pageBottomTextView;
    /**
     * Counts logo taps toward starting SAML login; set back to 0 when it fires.
     */
    private int ttlTapToOpenAppUrlDlg = 0;

    @Override
    protected void getArgs() {
        super.getArgs();
        isSupportLogin = getIntent().getBooleanExtra("isSupportLogin", false);
    }

    @Override
    public void loadView() {
        // Each load starts from an empty cache directory and fresh session data.
        FNFileUtil.deleteDirectoryTree(getCacheDir());
        application().resetSessionData();
        pageBottomTextView = findViewById(R.id.pageBottomTextView);
        bottomLayout = findViewById(R.id.bottomLayout);
        LinearLayout contactUsContainer = findViewById(R.id.contact_us_container);
        LinearLayout appLogoLayout = findViewById(R.id.appLogoLayout);
        FNImageView logoheaderIcon = findViewById(R.id.logoheaderIcon);
        logoheaderIcon.setVisibility(getResources().getBoolean(R.bool.isLoginHdrLogoVisible) ? View.VISIBLE : View.GONE);
        appLogoLayout.setOnClickListener(this);
        bottomLayout.setOnClickListener(this);
        contactUsContainer.setOnClickListener(this);
        LinearLayout helpLinkContainer = findViewById(R.id.slider_container);
        helpLinkContainer.setOnClickListener(this);
        viewPager = findViewById(R.id.viewPager);
        FNTextView appVerTextview = findViewById(R.id.appVerTextView);
        appVerTextview.setText(application().versionNameString());
        // Swiping is turned off, so pages move through openPageForId rather than by gesture.
        viewPager.setPagingEnabled(false);
        // The adapter is built once and reused; it is attached if the pager has none, otherwise
        // told to refresh.
        if (isEmpty(viewPagerAdapter)) {
            viewPagerAdapter = new FNViewPagerAdapter(getSupportFragmentManager(), getPageList());
        }
        if (isEmpty(viewPager.getAdapter())) {
            viewPager.setAdapter(viewPagerAdapter);
        } else {
            viewPagerAdapter.notifyDataSetChanged();
        }
        setBottomViewText();
    }

    private void setBottomViewText() {
        ERSAuthFragment authFragment = getCurrentPage();
        // Falls back to the samllogin text when no auth page can be resolved.
        setBottomViewText(authFragment != null ? authFragment.bottomText() : R.string.samllogin);
    }

    public void setBottomViewText(int textId) {
        // A non-positive id hides the bottom bar; any other id is shown as its text.
        if (textId <= 0) {
            bottomLayout.setVisibility(View.GONE);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
            pageBottomTextView.setText(textId);
        }
    }

    private ArrayList<FNMenuComp> getPageList() {
        // The asset is parsed only on first use, but the LOGIN_PAGE bundle is rebuilt on every
        // call so it carries the current isSupportLogin value.
        if (pageList == null) {
            Type listType = new TypeToken<ArrayList<FNMenuComp>>() {
            }.getType();
            pageList = (ArrayList<FNMenuComp>) FNFileUtil.assetFileToObject("auth_page_config.json", listType);
        }
        for (FNMenuComp comp : pageList) {
            if (comp.getId().equals("LOGIN_PAGE")) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("isSupportLogin", isSupportLogin);
                comp.bundle = bundle;
            }
        }
        return pageList;
    }

    @Override
    protected int layoutResID() {
        return R.layout.activity_appstart;
    }

    @Override
    protected void setMainLayout() {
        mainView = findViewById(R.id.main);
    }

    @Override
    public void execute(View v) {
        if (v.getId() == R.id.appLogoLayout) {
            openAppUrlSelection();
        } else if (v.getId() == R.id.bottomLayout) {
            // The bottom bar moves to the page that the current page names as its previous one.
            openPageForId(getCurrentPage().previousPageId());
        } else if (v.getId() == R.id.slider_container) {
            startActivity(new Intent(this, ERSHelpActivity.class));
        } else if (v.getId() == R.id.contact_us_container) {
            Intent intent = new Intent(this, ERSHelpActivity.class);
            intent.putExtra("isFromHelpFragment", true);
            intent.putExtra("isContactUs", true);
            startActivity(intent);
        }
    }

    protected void openAppUrlSelection() {

        if (!isOpenAppUrlSelectionDlg()) {
            return;
        }
        // Eleven taps are needed: taps one to ten only count, the eleventh resets the counter to 0
        // and starts SAML login; taps on a page that disallows the dialog return early and are not
        // counted.
        ttlTapToOpenAppUrlDlg++;
        if (ttlTapToOpenAppUrlDlg >= 11) {
            ttlTapToOpenAppUrlDlg = 0;
            FNLoginServiceFactory.factory().startSAMLLogin();
        }
    }

    @Override
    public boolean isEnableSupportLogin() {
        return getCurrentPage().isEnableSupportLogin();
    }

    @Override
    public void setEnableSupportLogin(boolean isEnableSupportLogin) {
        getCurrentPage().setEnableSupportLogin(isEnableSupportLogin);
    }

    @Override
    public boolean isOpenAppUrlSelectionDlg() {
        return getCurrentPage().isOpenAppUrlSelectionDialog();
    }

    private ERSAuthFragment getCurrentPage() {
        return pageForIndex(viewPager.getCurrentItem());
    }

    private ERSAuthFragment pageForIndex(int index) {
        // Prefers the fragment the adapter already holds for the index, otherwise asks it to
        // instantiate one; null when there is no adapter or the page is not an ERSAuthFragment.
        FNFragment fragment = viewPagerAdapter != null ? (ERSAuthFragment) viewPagerAdapter.getFragment(index) : null;
        if (fragment == null) {
            fragment = viewPagerAdapter != null ? (FNFragment) viewPagerAdapter.instantiateItem(viewPager, index) : null;
        }
        return (fragment instanceof ERSAuthFragment) ? (ERSAuthFragment) fragment : null;
    }

    public void openPageForId(String pageId) {
        // Empty ids are ignored; otherwise the pager scrolls with animation to the id's index,
        // that page is reset, and the bottom text follows the new page.
        if (isEmptyStr(pageId)) {
            return;
        }
        int pageIndex = viewPagerAdapter.pageIndexForId(pageId);
        viewPager.setCurrentItem(pageIndex, true);
        ERSAuthFragment authFragment = pageForIndex(pageIndex);
        if (authFragment != null) {
            authFragment.reset();
        }
        setBottomViewText();
    }
}
