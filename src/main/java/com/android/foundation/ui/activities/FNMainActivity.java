package com.android.foundation.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.android.foundation.R;
import com.android.foundation.factory.FNMenuFactory;
import com.android.foundation.ui.base.FNFragment;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.component.FNUserImage;
import com.android.foundation.ui.component.FNAlertDialog;
import com.android.foundation.ui.fragment.FNFragmentLoader;
import com.android.foundation.ui.model.FNMenuItem;
import com.android.foundation.util.FNStringUtil;

import java.util.ArrayList;

/**
 * Main screen after login: a slider (navigation drawer) lists the menu items and each item shows
 * its page. The intent extra "menuId" picks the item to open, else the first one is shown.
 * While timeouts are on, onScreenTimedOut() runs after timeOutSeconds() without user input.
 */
public abstract class FNMainActivity extends com.android.foundation.ui.base.FNActivity {

    private final Handler timeoutHandler = new Handler(Looper.getMainLooper());
    private final Runnable timeoutTask = this::onScreenTimedOut;
    protected DrawerLayout drawerLayout;
    protected ListView sliderList;
    private ArrayList<FNMenuItem> sliderItems = new ArrayList<>();

    @Override
    protected int layoutResID() {
        return R.layout.fn_main_activity;
    }

    @Override
    protected void setMainLayout() {
        mainView = findViewById(R.id.mainContainer);
    }

    @Override
    protected void initView() {
        super.initView();
        drawerLayout = findViewById(R.id.fn_drawer_layout);
        sliderList = findViewById(R.id.fn_slider_list);
        sliderList.setOnItemClickListener((parent, view, position, id) -> {
            drawerLayout.closeDrawer(Gravity.START);
            navigateToMenu(sliderItems.get(position).getId(), false);
        });
        notifySliderItemChange();
        openMenuFromIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        openMenuFromIntent(intent);
    }

    private void openMenuFromIntent(Intent intent) {
        String menuId = intent != null ? intent.getStringExtra(EXTRA_MENU_ID) : null;
        if (isNonEmptyStr(menuId)) {
            navigateToMenu(menuId, false);
        } else if (getPageFragment() == null) {
            redirectToHomeMenu();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        onMainActivityResume();
        restartTimeoutScheduler();
    }

    @Override
    protected void onPause() {
        shutdownTimeoutScheduler();
        super.onPause();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        restartTimeoutScheduler();
    }

    protected void onMainActivityResume() {
    }

    // ---- menus

    /**
     * Shows the menu item's page and header, and remembers it as the last clicked menu.
     */
    @Override
    public void navigateToMenu(String menuId, boolean isSubmenu) {
        FNMenuItem item = FNMenuFactory.factory().menuOrSettingForId(menuId);
        if (item == null) {
            return;
        }
        if (menuId.equals(FNStringUtil.getStringForID(R.string.RES_MENU_LOGOUT))) {
            new FNAlertDialog(FNAlertDialog.FNAlertDialogType.confirmation) {
                @Override
                public void onConfirmation() {
                    logoutRequest();
                }
            }.show(FNStringUtil.getStringForID(R.string.sureTologout));
            return;
        }
        Bundle bundle = item.getPageBundle(null);
        if (item.activeComponentArray == null || item.activeComponentArray.isEmpty()) {
            return;
        }
        application().lastClickedMenu = item;
        // A menu of several pages shows them as tabs.
        FNFragment page = item.activeComponentArray.size() > 1 ? new FNFragmentLoader() : item.activeComponentArray.get(0).fragmentInstance();
        // A submenu page goes on top of the current one; a menu from the slider starts afresh. The
        // menu page is "home": its back-stack entry bears that name, and the pages opened under it
        // go back to it.
        updateFragment(page, bundle, true, !isSubmenu, FNStringUtil.getStringForID(R.string.RES_MENU_HOME));
        replaceHeaderFragment(bundle);
    }

    /**
     * Opens the first menu that has a page for the login that is in (a user login has no clock).
     */
    public void redirectToHomeMenu() {
        ArrayList<FNMenuItem> items = FNMenuFactory.factory().menuItems();
        if (items == null) return;
        for (FNMenuItem item : items) {
            if (!item.activePages().isEmpty()) {
                navigateToMenu(item.getId(), false);
                return;
            }
        }
    }

    private void replaceHeaderFragment(Bundle pageBundle) {
        FNFragment header = headerFragmentInstance();
        if (header == null || findViewById(R.id.headerFragment) == null) {
            return;
        }
        header.setArguments(new Bundle(pageBundle));
        getSupportFragmentManager().beginTransaction().replace(R.id.headerFragment, header).commit();
    }

    /**
     * Fills the slider again: the menu items that show a page for the login that is in, and the
     * user's details.
     */
    public void notifySliderItemChange() {
        if (sliderList == null) {
            return;
        }
        sliderItems = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();
        ArrayList<FNMenuItem> items = FNMenuFactory.factory().menuItems();
        if (items != null) {
            for (FNMenuItem item : items) {
                // A menu whose pages are all hidden for this login has no row.
                if (item.isHidden()) continue;
                sliderItems.add(item);
                titles.add(menuTitle(item));
            }
        }
        final ArrayList<FNMenuItem> rows = sliderItems;
        // Each row's badge shows what the application counts for its item (e.g. unread messages).
        sliderList.setAdapter(new ArrayAdapter<String>(this, R.layout.fn_slider_row, R.id.fn_slider_row_title, titles) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                application().setBadgeCountForMenuItem(rows.get(position), (FNTextView) row.findViewById(R.id.fn_slider_row_badge));
                return row;
            }
        });
        application().setProfileDetailOnDrawer((FNUserImage) findViewById(R.id.fn_profile_img),
                (FNTextView) findViewById(R.id.fn_profile_name), (FNTextView) findViewById(R.id.fn_profile_email),
                (FNTextView) findViewById(R.id.fn_profile_other));
    }

    /**
     * The menu title is a string resource name; a name with no string is shown as it is.
     */
    private String menuTitle(FNMenuItem item) {
        if (isEmptyStr(item.title)) {
            return "";
        }
        int id = getResources().getIdentifier(item.title, "string", getPackageName());
        return id != 0 ? FNStringUtil.getStringForID(id) : item.title;
    }

    public void toggleSlider() {
        if (drawerLayout == null) {
            return;
        }
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            drawerLayout.openDrawer(Gravity.START);
        }
    }

    /**
     * A filter value (such as a site) picked in the header.
     */
    public void doFilter(Object object) {
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
            return;
        }
        FNFragment page = getPageFragment();
        if (page != null && !page.onBackPressed()) {
            return;
        }
        if (backStackDepth(getSupportFragmentManager()) > 0) {
            super.onBackPressed();
        } else {
            moveTaskToBack(true);
        }
    }

    // ---- logout and inactivity timeout

    protected void logoutRequest() {
        shutdownTimeoutScheduler();
    }

    protected boolean isTimeoutDisabled() {
        return true;
    }

    protected long timeOutSeconds() {
        return 0;
    }

    protected void onScreenTimedOut() {
        shutdownTimeoutScheduler();
    }

    public void shutdownTimeoutScheduler() {
        timeoutHandler.removeCallbacks(timeoutTask);
    }

    protected void restartTimeoutScheduler() {
        shutdownTimeoutScheduler();
        if (isTimeoutDisabled()) {
            return;
        }
        long seconds = timeOutSeconds();
        if (seconds > 0) {
            timeoutHandler.postDelayed(timeoutTask, seconds * 1000L);
        }
    }
}
