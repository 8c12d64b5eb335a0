package com.ralrotix.foundation.ui.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.ralrotix.foundation.R;
import com.ralrotix.foundation.entity.EOSiteMain;
import com.ralrotix.foundation.helper.IERSApplicationHelper;
import com.android.foundation.ui.activities.FNMainActivity;
import com.android.foundation.ui.base.FNFragment;
import com.android.foundation.ui.component.FNImageView;
import com.android.foundation.ui.component.FNSearchBar;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.fragment.HeaderFragment;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNUtil;

import java.util.List;

/**
 * Default header of the main screen: slider button, page title, the selected site as subtitle,
 * site selection, search and the notification bell with the unread count. Subclasses with their
 * own layout keep the same view ids so that this class can bind them.
 */
public class ERSHeaderFragment extends HeaderFragment implements IERSApplicationHelper {

    @Override
    protected int fragmentLayout() {
        return R.layout.ers_header_layout;
    }

    @Override
    protected void loadView() {
        sliderBtn = (FNImageView) findViewById(R.id.sliderBtn);
        title = (FNTextView) findViewById(R.id.title);
        subTitle = (FNTextView) findViewById(R.id.subTitle);
        searchIcon = (FNImageView) findViewById(R.id.searchButton);
        cancelSearch = (FNTextView) findViewById(R.id.cancelButton);
        searchBar = (LinearLayout) findViewById(R.id.searchContainer);
        fnSearchBar = (FNSearchBar) findViewById(R.id.altaSearchBar);
        filterButton = findViewById(R.id.storeSelection);
        notificationView = (FrameLayout) findViewById(R.id.notificationView);
        notificationCountView = (FNTextView) findViewById(R.id.notificationCountView);
    }

    @Override
    protected void setClickListeners() {
        sliderBtn.setOnClickListener(this);
        searchIcon.setOnClickListener(this);
        cancelSearch.setOnClickListener(this);
        filterButton.setOnClickListener(this);
        notificationView.setOnClickListener(this);
        fnSearchBar.setOnSearchActionListener(this);
        fnSearchBar.setContainerFragment(this);
    }

    /**
     * headerTxt (from the page's arguments) is a string resource name or plain text.
     */
    @Override
    protected void dataToView() {
        if (isNonEmptyStr(headerTxt)) {
            FNUtil.setTextFromResourceName(headerTxt, title);
        }
        super.dataToView();
    }

    @Override
    protected void setAccessibility() {
        enableSearch(getHostActivity().isSearchVisible());
        // Site selection is offered only when the user works at more than one active site.
        filterButton.setVisibility(currentUser() != null && currentUser().activeStores().size() > 1 ? View.VISIBLE : View.GONE);
        boolean hasUnread = showNotificationBadge() && currentUser() != null && currentUser().unreadMsg > 0;
        notificationCountView.setVisibility(hasUnread ? View.VISIBLE : View.GONE);
        if (hasUnread) {
            notificationCountView.setText(currentUser().unreadMsgCountString());
        }
    }

    /**
     * Shows the selected site's name under the title while the page asks for it.
     */
    @Override
    public void updateSubTitle() {
        if (subTitle == null) {
            return;
        }
        FNFragment page = getHostActivity() != null ? getHostActivity().getPageFragment() : null;
        EOSiteMain site = currentUser() != null ? currentUser().selectedSite() : null;
        boolean show = site != null && page != null && page.showSiteName();
        subTitle.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            subTitle.setText(site.textDescription);
        }
    }

    @Override
    public boolean showNotificationBadge() {
        return true;
    }

    /**
     * Lets the user pick one of the active sites; the host screen switches to it.
     */
    @Override
    public void filterButtonAction(View view) {
        if (currentUser() == null || !(getHostActivity() instanceof FNMainActivity)) {
            return;
        }
        final List<EOSiteMain> sites = currentUser().activeStores();
        String[] names = new String[sites.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = sites.get(i).textDescription;
        }
        new AlertDialog.Builder(getHostActivity())
                .setItems(names, (dialog, which) -> ((FNMainActivity) getHostActivity()).doFilter(sites.get(which)))
                .show();
    }

    @Override
    public void execute(View v) {
        int id = v.getId();
        if (id == R.id.sliderBtn) {
            // Only the main screen has a slider; elsewhere the button steps back.
            if (getHostActivity() instanceof FNMainActivity) {
                ((FNMainActivity) getHostActivity()).toggleSlider();
            } else {
                getHostActivity().onBackPressed();
            }
        } else if (id == R.id.storeSelection) {
            filterButtonAction(v);
        } else if (id == R.id.searchButton) {
            if (isFragmentBasedSearch()) {
                getHostActivity().fragmentBasedSearch();
            } else {
                showSearchBar(v);
            }
        } else if (id == R.id.notificationView) {
            getHostActivity().navigateToMenu(FNStringUtil.getStringForID(R.string.defNotificationMenuId), true);
        } else if (id == R.id.cancelButton) {
            hideSearchBar();
        }
    }
}
