package com.android.foundation.ui.base;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.foundation.FNApplication;
import com.android.foundation.FNApplicationHelper;
import com.android.foundation.R;
import com.android.foundation.factory.FNMainActivityFactory;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.httpworker.IHttpCallback;
import com.android.foundation.ui.fragment.FNFragmentLoader;
import com.android.foundation.ui.fragment.HeaderFragment;
import com.android.foundation.ui.listener.FNOnClickListener;
import com.android.foundation.util.FNObjectUtil;
import com.android.foundation.util.FNStringUtil;

/**
 * Base of every screen. onCreate reads the arguments and builds the view; pages are fragments
 * placed in R.id.dataContainer, and the header fragment of headerFragmentInstance() goes in
 * R.id.headerFragment when the layout has one.
 */
public abstract class FNActivity extends AppCompatActivity implements FNOnClickListener, IHttpCallback {

    public static final String EXTRA_MENU_ID = "menuId";

    /**
     * The request codes pages use, each standing for one group of permissions.
     */
    public static final int PERMISSION_CALENDAR = 502;
    public static final int PERMISSION_CONTACTS = 503;
    public static final int PERMISSION_LOCATION = 504;
    public static final int PERMISSION_CALL = 508;

    protected View mainView;
    /**
     * Arguments of the page placed last; the header gets a copy so it can show the page title.
     */
    private Bundle pageArgs;
    private Handler bgTaskHandler;
    private Runnable bgTaskRunnable;
    private final java.util.Map<String, Fragment> placedPages = new java.util.HashMap<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArgs();
        initView();
        getSupportFragmentManager().addOnBackStackChangedListener(this::onPageChanged);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Added after the subclass placed its first page, so the header sees that page.
        if (savedInstanceState == null) {
            addHeaderFragment();
        }
    }

    @Override
    protected void onDestroy() {
        stopBackgroundTask();
        super.onDestroy();
    }

    protected abstract int layoutResID();

    /**
     * Assigns mainView from the inflated layout.
     */
    protected abstract void setMainLayout();

    protected void getArgs() {
    }

    /**
     * Window features must be requested before this runs, since it sets the content view.
     */
    protected void initView() {
        setContentView(layoutResID());
        setMainLayout();
    }

    /**
     * The header shown above the pages; null means no header.
     */
    protected FNFragment headerFragmentInstance() {
        return null;
    }

    private void addHeaderFragment() {
        if (findViewById(R.id.headerFragment) == null) {
            return;
        }
        FNFragment header = headerFragmentInstance();
        if (header == null) {
            return;
        }
        Bundle args = header.getArguments() != null ? header.getArguments() : new Bundle();
        if (pageArgs != null) {
            args.putAll(pageArgs);
        }
        header.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.headerFragment, header).commit();
    }

    /**
     * After a page change the header shows the arguments of the page now in front.
     */
    protected void onPageChanged() {
        FNFragment page = getPageFragment();
        HeaderFragment header = headerFragment();
        if (page != null && header != null) {
            header.refreshHeader(page.getArguments());
        }
    }

    public HeaderFragment headerFragment() {
        Fragment fragment = findFragmentById(R.id.headerFragment);
        return fragment instanceof HeaderFragment ? (HeaderFragment) fragment : null;
    }

    /** The page in front; a loader of a single page (no tab row) stands aside for the page it shows. */
    public FNFragment getPageFragment() {
        Fragment fragment = findFragmentById(R.id.dataContainer);
        FNFragment onlyPage = fragment instanceof FNFragmentLoader ? ((FNFragmentLoader) fragment).onlyPage() : null;
        return onlyPage != null ? onlyPage : fragment instanceof FNFragment ? (FNFragment) fragment : null;
    }

    public Fragment findFragmentById(int id) {
        return getSupportFragmentManager().findFragmentById(id);
    }

    /**
     * The page tagged so (by its class name), or placed under that back-stack entry name (the menu
     * page, "home"); of two, the one placed last while it is kept.
     */
    public Fragment findFragmentByTag(String tag) {
        Fragment placed = placedPages.get(tag);
        return placed != null && placed.getFragmentManager() != null ? placed : getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Back-stack entries above the first page: the main screen's menu page ("home",
     * R.string.RES_MENU_HOME) is itself the first entry, so that pages opened under it go back to it.
     */
    public static int backStackDepth(FragmentManager manager) {
        int count = manager.getBackStackEntryCount();
        return count > 0 && FNStringUtil.getStringForID(R.string.RES_MENU_HOME).equals(manager.getBackStackEntryAt(0).getName()) ? count - 1 : count;
    }

    public void updateFragment(FNFragment fragment, Bundle bundle) {
        updateFragment(fragment, bundle, true);
    }

    public void updateFragment(FNFragment fragment, Bundle bundle, boolean addToBackStack) {
        updateFragment(fragment, bundle, addToBackStack, false);
    }

    /**
     * Places the fragment as the page in R.id.dataContainer. With addToBackStack the page it
     * replaces stays below it and becomes its target, so results can go back to it;
     * clearBackStack drops every earlier page first.
     */
    public void updateFragment(FNFragment fragment, Bundle bundle, boolean addToBackStack, boolean clearBackStack) {
        updateFragment(fragment, bundle, addToBackStack, clearBackStack, fragment == null ? null : fragment.getClass().getSimpleName());
    }

    /** As above, with the name of the page's back-stack entry (by default its tag, the class name). */
    public void updateFragment(FNFragment fragment, Bundle bundle, boolean addToBackStack, boolean clearBackStack, String name) {
        if (fragment == null) {
            return;
        }
        FragmentManager manager = getSupportFragmentManager();
        if (clearBackStack && manager.getBackStackEntryCount() > 0) {
            manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        Bundle args = fragment.getArguments() != null ? fragment.getArguments() : new Bundle();
        if (bundle != null) {
            args.putAll(bundle);
        }
        fragment.setArguments(args);
        pageArgs = args;
        Fragment current = findFragmentById(R.id.dataContainer);
        Fragment target = fragment.getTargetFragment();
        // Only a page kept on the back stack stays in the fragment manager, so only it can be the
        // target; a target shown inside a loader is reached through the loader.
        if (addToBackStack && current instanceof FNFragment && (target == null || target.getFragmentManager() != manager)) {
            fragment.setTargetFragment(current, target == null ? FNFragment.TARGET_REQUEST_CODE : fragment.getTargetRequestCode());
        }
        String tag = fragment.getClass().getSimpleName();
        placedPages.put(tag, fragment);
        placedPages.put(name, fragment);
        FragmentTransaction transaction = manager.beginTransaction().replace(R.id.dataContainer, fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(name);
        } else {
            // No back stack change is reported for this one, so the header is told here.
            transaction.runOnCommit(this::onPageChanged);
        }
        transaction.commit();
    }

    public boolean isSearchVisible() {
        FNFragment page = getPageFragment();
        return page != null && page.isSearchEnable();
    }

    public void startSearch(String searchStr, boolean isSubmit) {
        FNFragment page = getPageFragment();
        if (page != null) {
            page.startSearch(searchStr, isSubmit);
        }
    }

    /**
     * The page runs its own search screen.
     */
    public void fragmentBasedSearch() {
        FNFragment page = getPageFragment();
        if (page != null) {
            page.startSearch(null, false);
        }
    }

    /**
     * Opens a menu item in the main screen; the main activity overrides this to show it in place.
     */
    public void navigateToMenu(String menuId, boolean isSubmenu) {
        Intent intent = new Intent(this, FNMainActivityFactory.factory().activityClass());
        intent.putExtra(EXTRA_MENU_ID, menuId);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    public FNApplication application() {
        return FNApplicationHelper.application();
    }

    public String getTextFromView(TextView view) {
        return view == null || view.getText() == null ? "" : view.getText().toString().trim();
    }

    public boolean isEmpty(Object object) {
        return FNObjectUtil.isEmpty(object);
    }

    public boolean isNonEmpty(Object object) {
        return FNObjectUtil.isNonEmpty(object);
    }

    public boolean isEmptyStr(String str) {
        return FNObjectUtil.isEmptyStr(str);
    }

    public boolean isNonEmptyStr(String str) {
        return FNObjectUtil.isNonEmptyStr(str);
    }

    /**
     * Starts calling doBackgroundTask() on the main thread every bgTaskIntervalSeconds() until the
     * screen is destroyed.
     */
    public void initBackgroundTask() {
        stopBackgroundTask();
        final long interval = bgTaskIntervalSeconds() * 1000L;
        bgTaskHandler = new Handler(Looper.getMainLooper());
        bgTaskRunnable = new Runnable() {
            @Override
            public void run() {
                doBackgroundTask();
                if (bgTaskHandler != null) {
                    bgTaskHandler.postDelayed(this, interval);
                }
            }
        };
        bgTaskHandler.postDelayed(bgTaskRunnable, interval);
    }

    public void stopBackgroundTask() {
        if (bgTaskHandler != null) {
            bgTaskHandler.removeCallbacks(bgTaskRunnable);
        }
        bgTaskHandler = null;
        bgTaskRunnable = null;
    }

    protected int bgTaskIntervalSeconds() {
        return 1;
    }

    public void doBackgroundTask() {
    }

    @Override
    public void onHttpSuccess(IHTTPReq request, FNHttpResponse response) {
    }

    // ---- run-time permissions

    private FNFragment permissionTarget;

    /**
     * Asks for the permissions of the request code; the page in front gets permissionGranted or
     * permissionDenied with the code.
     */
    public void requestPermission(int requestCode) {
        requestPermission(requestCode, null);
    }

    /**
     * As requestPermission(int), with the answer going to the given fragment.
     */
    public void requestPermission(int requestCode, FNFragment target) {
        permissionTarget = target;
        String[] permissions = permissionsFor(requestCode);
        boolean granted = true;
        for (String permission : permissions) {
            granted &= ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            deliverPermissionResult(requestCode, true);
        } else {
            ActivityCompat.requestPermissions(this, permissions, requestCode);
        }
    }

    protected String[] permissionsFor(int requestCode) {
        switch (requestCode) {
            case PERMISSION_CALENDAR:
                return new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};
            case PERMISSION_CONTACTS:
                return new String[]{Manifest.permission.READ_CONTACTS};
            case PERMISSION_LOCATION:
                return new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            case PERMISSION_CALL:
                return new String[]{Manifest.permission.CALL_PHONE};
            default:
                return new String[0];
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        deliverPermissionResult(requestCode, granted);
    }

    private void deliverPermissionResult(int requestCode, boolean granted) {
        FNFragment target = permissionTarget != null ? permissionTarget : getPageFragment();
        permissionTarget = null;
        if (target == null) {
            return;
        }
        if (granted) {
            target.permissionGranted(requestCode);
        } else {
            target.permissionDenied(requestCode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FNFragment page = getPageFragment();
        if (page != null) {
            page.updateOnResult(requestCode, resultCode, data);
        }
    }

    /**
     * Shows the main screen's first menu with a page; the main activity overrides this to show it
     * in place.
     */
    public void redirectToHomeMenu() {
        Intent intent = new Intent(this, FNMainActivityFactory.factory().activityClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /** Shows the current menu page again, with its data loaded afresh. */
    public void redirectToTab(int index, Bundle bundle) {
        FNFragment page = getPageFragment();
        if (page != null) {
            page.reloadPage();
        }
    }
}
