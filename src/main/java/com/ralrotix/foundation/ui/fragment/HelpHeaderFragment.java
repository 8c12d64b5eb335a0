/*
 * Header bar for the help and registration screens that binds its own home, slide and back buttons
 * together with search, filter, notification and title views held by the parent header class.
 * Which buttons are visible depends on the host activity type and on the fragment in the data
 * container. Clicks go through a single execute method that either goes back, opens the filter,
 * starts a search, opens the notification menu, launches the login or help activity, or hides the
 * search bar.
 */
package com.ralrotix.foundation.ui.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ralrotix.foundation.R;
import com.ralrotix.foundation.service.ERSLoginService;
import com.ralrotix.foundation.ui.activity.ERSHelpActivity;
import com.ralrotix.foundation.ui.activity.ERSLoginActivity;
import com.ralrotix.foundation.ui.activity.ERSRegistrationActivity;
import com.android.foundation.factory.FNLoginServiceFactory;
import com.android.foundation.ui.base.FNFragment;
import com.android.foundation.ui.component.FNFontViewField;
import com.android.foundation.ui.component.FNImageView;
import com.android.foundation.ui.component.FNSearchBar;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNUIUtil;
import com.android.foundation.util.FNUtil;

public class HelpHeaderFragment extends ERSHeaderFragment {

  private FNImageView slideIcon, homeIcon;
  private FNFontViewField backBtn;

  @Override protected int fragmentLayout() {
    return R.layout.help_header_layout;
  }

  @Override protected void loadView() {
    homeIcon = (FNImageView) findViewById(R.id.homeBtn);
    slideIcon = (FNImageView) findViewById(R.id.slider_btn);
    backBtn = (FNFontViewField) findViewById(R.id.backBtn);
    // The argument is treated as a resource name and resolved into the title text below.
    headerTxt = getArgsString("headerTxt");
    searchIcon = (FNImageView) findViewById(R.id.searchButton);
    cancelSearch = (FNTextView) findViewById(R.id.cancelButton);
    searchBar = (LinearLayout) findViewById(R.id.searchContainer);
    fnSearchBar = (FNSearchBar) findViewById(R.id.altaSearchBar);
    sliderBtn = (FNImageView) findViewById(R.id.sliderBtn);
    filterButton = findViewById(R.id.storeSelection);
    title = (FNTextView) findViewById(R.id.title);
    subTitle = (FNTextView) findViewById(R.id.subTitle);
    fnSearchBar.setSearchAreaBg(FNUIUtil.getDrawable(com.android.foundation.R.drawable.search_bar));
    notificationView = (FrameLayout) findViewById(R.id.notificationView);
    notificationCountView = (FNTextView) findViewById(R.id.notificationCountView);
    FNUtil.setTextFromResourceName(headerTxt, title);
  }

  @Override protected void setClickListeners() {
    homeIcon.setOnClickListener(this);
    slideIcon.setOnClickListener(this);
    sliderBtn.setOnClickListener(this);
    backBtn.setOnClickListener(this);
    filterButton.setOnClickListener(this);
    searchIcon.setOnClickListener(this);
    cancelSearch.setOnClickListener(this);
    fnSearchBar.setOnSearchActionListener(this);
    fnSearchBar.setContainerFragment(this);
    notificationView.setOnClickListener(this);
  }

  @Override protected void setAccessibility() {
    // Home shows only inside the help activity and the slide icon only inside registration, so
    // each one links to the other flow.
    homeIcon.setVisibility(getHostActivity() instanceof ERSHelpActivity ? View.VISIBLE : View.GONE);
    slideIcon.setVisibility(
        getHostActivity() instanceof ERSRegistrationActivity ? View.VISIBLE : View.GONE);
    slideIcon.setVisibility(
        getHostActivity() instanceof ERSRegistrationActivity ? View.VISIBLE : View.GONE);
    FNFragment fnFragment = (FNFragment) getFragmentManager().findFragmentById(R.id.dataContainer);
    // Back is hidden while a registration-status or pending-status page is shown.
    if (fnFragment instanceof ERSRegStatusFragment
        || fnFragment instanceof ERSRegPendingStatusFragment) {
      backBtn.setVisibility(View.GONE);
    } else {
      backBtn.setVisibility(View.VISIBLE);
    }
    enableSearch(getHostActivity().isSearchVisible());
    // Runs last, so the slider button stays hidden whatever the calls above set.
    findViewById(R.id.sliderBtn).setVisibility(View.GONE);
  }

  @Override public void execute(View v) {
    if (v.getId() == R.id.sliderBtn || v.getId() == R.id.backBtn) {
      // While the search bar is open, back and slider taps are ignored instead of leaving the
      // screen.
      if (searchBar != null && searchBar.getVisibility() == View.VISIBLE) {
        return;
      }
      if (getHostActivity() != null) {
        getHostActivity().onBackPressed();
      }
    } else if (v.getId() == R.id.storeSelection) {
      filterButtonAction(v);
    } else if (v.getId() == searchIcon.getId()) {
      // Lets the host activity run its own search when the current screen searches by fragment;
      // otherwise the inline bar is opened.
      if (isFragmentBasedSearch()) {
        getHostActivity().fragmentBasedSearch();
      } else {
        showSearchBar(v);
      }
    } else if (v.getId() == R.id.notificationView) {
      getHostActivity().navigateToMenu(
          FNStringUtil.getStringForID(R.string.defNotificationMenuId), true);
    }else if (v.getId() == homeIcon.getId()) {
      // Start the login Activity
      Intent intent = new Intent(getHostActivity(), ERSLoginActivity.class);
      startActivity(intent);
    } else if (v.getId() == slideIcon.getId()) {
      Intent intent = new Intent(getHostActivity(), ERSHelpActivity.class);
      // Passes the stored login credentials and the email held in
      // ERSRegPendingStatusFragment.tempEmailID to the help activity.
      intent.putExtra("loginCredentials", ersLoginService().loginCredentials);
      intent.putExtra("emailID", ERSRegPendingStatusFragment.tempEmailID);
      startActivity(intent);
    } else {
      // Any other registered view, such as the cancel button, closes the search bar.
      hideSearchBar();
    }
  }

  public ERSLoginService ersLoginService() {
    // Fetches the login service from the factory on each call rather than caching it.
    return FNLoginServiceFactory.factory(ERSLoginService.class);
  }

  @Override public boolean showNotificationBadge() {
    // Never shows a notification count in this header.
    return false;
  }
}
