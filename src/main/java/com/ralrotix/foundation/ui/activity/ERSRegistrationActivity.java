/*
 * Hosts the registration flow in a single fragment container, with the first page chosen from the
 * registration record in the "storeDetails" extra and the isPendingStatus flag. initView hands
 * that page the record, the first and last names and a header title. Back presses are offered to
 * the current page first; the activity finishes when only one back-stack entry remains.
 */
package com.ralrotix.foundation.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.ralrotix.foundation.R;
import com.ralrotix.foundation.bean.BNEUserRegistration;
import com.ralrotix.foundation.ui.fragment.ERSRegBrandStoreWizardFragment;
import com.ralrotix.foundation.ui.fragment.ERSRegPendingStatusFragment;
import com.ralrotix.foundation.ui.fragment.ERSRegPersonalInfoWizardFragment;
import com.ralrotix.foundation.ui.fragment.ERSRegStatusFragment;
import com.ralrotix.foundation.ui.fragment.HelpHeaderFragment;
import com.android.foundation.ui.base.FNFragment;
import com.android.foundation.util.FNStringUtil;

public class ERSRegistrationActivity extends ERSActivity {

	private boolean isPendingStatus;

	@Override
	protected void getArgs() {
		bneUserRegistration = getIntent().getParcelableExtra("storeDetails");
		isPendingStatus = getIntent().getBooleanExtra("isPendingStatus", false);
	}

	@Override
	protected void setMainLayout() {
		mainView = findViewById(R.id.mainLayout);
	}

	@Override
	protected int layoutResID() {
		return R.layout.help_activity_layout;
	}

	private BNEUserRegistration bneUserRegistration;

	@Override
	protected void initView() {
		// Android requires window features to be requested before content is set, which is why
		// this comes ahead of super.initView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.initView();
		Bundle bundle = new Bundle();
		// openFragment can copy tempAddress into address, so it runs before the record goes into
		// the bundle, letting the page see the filled address.
		FNFragment fragment = openFragment();
		bundle.putParcelable("storeDetails", bneUserRegistration);
		// The record is dereferenced here and in openFragment, so the "storeDetails" extra must be
		// present.
		bundle.putString("firstName", bneUserRegistration.firstName);
		bundle.putString("lastName", bneUserRegistration.lastName);
		bundle.putString("headerTxt", FNStringUtil.getStringForID(R.string.registration_detail));
		updateFragment(fragment, bundle, true);

	}

	@Override
	protected FNFragment headerFragmentInstance() {
		return new HelpHeaderFragment();
	}

	@Override
	public void onBackPressed() {
		// A false result from the page, or no page at all, swallows the back press; only true lets
		// it finish or pop the stack.
		if (getPageFragment() == null || !getPageFragment().onBackPressed()) {
			return;
		}
		if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
			finish();
		} else {
			super.onBackPressed();
		}

	}

	@Override
	public void execute(View v) {

	}

	private FNFragment openFragment() {
		// Pending mode picks a page by status, compared case-insensitively with localized strings:
		// "pending" opens the pending page and "submitted" opens the status page. Otherwise a
		// missing address is seeded from tempAddress and the brand/store wizard opens, and a
		// present address opens the personal-info wizard.
		if (isPendingStatus && isNonEmpty(bneUserRegistration) && bneUserRegistration.status.equalsIgnoreCase(FNStringUtil.getStringForID(R.string.pending))) {
			return new ERSRegPendingStatusFragment();
		} else if(isPendingStatus && bneUserRegistration.status.equalsIgnoreCase(FNStringUtil.getStringForID(R.string.submitted))){
			return new ERSRegStatusFragment();
		}else if (isEmpty(bneUserRegistration.address)) {
			bneUserRegistration.address = bneUserRegistration.tempAddress;
			return new ERSRegBrandStoreWizardFragment();
		} else {
			return new ERSRegPersonalInfoWizardFragment();
		}

	}
}
