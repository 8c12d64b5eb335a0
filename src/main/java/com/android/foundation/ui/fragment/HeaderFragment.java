package com.android.foundation.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.foundation.ui.base.FNFragment;
import com.android.foundation.ui.component.FNImageView;
import com.android.foundation.ui.component.FNSearchBar;
import com.android.foundation.ui.component.FNTextView;

/**
 * Header above the pages of an activity: title, subtitle, search bar, filter button and
 * notification badge. Subclasses find these views in loadView. Search text goes to the host
 * activity, which hands it to the page in front.
 */
public abstract class HeaderFragment extends FNFragment implements FNSearchBar.OnSearchActionListener {

    protected String headerTxt;
    protected FNImageView searchIcon;
    protected FNImageView sliderBtn;
    protected FNTextView cancelSearch;
    protected FNTextView title;
    protected FNTextView subTitle;
    protected FNTextView notificationCountView;
    protected LinearLayout searchBar;
    protected FNSearchBar fnSearchBar;
    protected View filterButton;
    protected FrameLayout notificationView;

    @Override
    protected void getArgs() {
        headerTxt = getArgsString("headerTxt");
    }

    @Override
    protected void dataToView() {
        if (notificationView != null) {
            notificationView.setVisibility(showNotificationBadge() ? View.VISIBLE : View.GONE);
        }
        updateSubTitle();
    }

    /**
     * Takes the arguments of the page now in front and builds the header again.
     */
    public void refreshHeader(Bundle pageArgs) {
        if (pageArgs != null) {
            if (getArguments() != null) {
                getArguments().putAll(pageArgs);
            } else if (!isStateSaved()) {
                setArguments(new Bundle(pageArgs));
            }
        }
        if (mView == null) {
            return;
        }
        getArgs();
        loadView();
        setClickListeners();
        setAccessibility();
        dataToView();
    }

    public void enableSearch(boolean enable) {
        if (searchIcon != null) {
            searchIcon.setVisibility(enable ? View.VISIBLE : View.GONE);
        }
        if (!enable) {
            hideSearchBar();
        }
    }

    public void showSearchBar(View view) {
        if (searchBar != null) {
            searchBar.setVisibility(View.VISIBLE);
        }
        if (searchIcon != null) {
            searchIcon.setVisibility(View.GONE);
        }
        if (title != null) {
            title.setVisibility(View.GONE);
        }
    }

    public void hideSearchBar() {
        if (searchBar == null || searchBar.getVisibility() != View.VISIBLE) {
            return;
        }
        resetSearch();
        onClearText();
    }

    /**
     * Closes and empties the search bar without telling the page.
     */
    public void resetSearch() {
        if (searchBar != null) {
            searchBar.setVisibility(View.GONE);
        }
        if (fnSearchBar != null) {
            fnSearchBar.emptyField();
        }
        if (title != null) {
            title.setVisibility(View.VISIBLE);
        }
        refreshSearchIcon();
        hideSoftKeyboard();
    }

    @Override
    public void startSearch(String searchStr, boolean isSubmit) {
        if (getHostActivity() != null) {
            getHostActivity().startSearch(searchStr, isSubmit);
        }
    }

    /**
     * Every row comes back (the empty search) before the page hears of the clear.
     */
    @Override
    public void onClearText() {
        FNFragment page = getHostActivity() != null ? getHostActivity().getPageFragment() : null;
        if (page != null) {
            page.startSearch("", false);
            page.onClearText();
        }
    }

    /**
     * Asks the page in front again whether it offers search, as a page may offer it only once its
     * data is shown; an open search bar stays as it is.
     */
    public void refreshSearchIcon() {
        if (searchIcon != null && (searchBar == null || searchBar.getVisibility() != View.VISIBLE)) {
            searchIcon.setVisibility(getHostActivity() != null && getHostActivity().isSearchVisible() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean isFragmentBasedSearch() {
        FNFragment page = getHostActivity() != null ? getHostActivity().getPageFragment() : null;
        return page != null && page.isFragmentBasedSearch();
    }

    /**
     * Headers with a filter (site or store choice) override this.
     */
    public void filterButtonAction(View view) {
    }

    public boolean showNotificationBadge() {
        return false;
    }

    /**
     * The subtitle shows only for pages that ask for it; headers that know the value fill it.
     */
    public void updateSubTitle() {
        if (subTitle == null) {
            return;
        }
        FNFragment page = getHostActivity() != null ? getHostActivity().getPageFragment() : null;
        subTitle.setVisibility(page != null && page.showSiteName() ? View.VISIBLE : View.GONE);
    }
}
