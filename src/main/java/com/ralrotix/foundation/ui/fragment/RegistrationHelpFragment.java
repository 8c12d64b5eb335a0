package com.ralrotix.foundation.ui.fragment;

import android.view.View;

import com.ralrotix.foundation.R;
import com.ralrotix.foundation.ui.base.ERSFragment;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.util.FNObjectUtil;
import com.android.foundation.util.FNStringUtil;

/**
 * Help for a registration request: what happens next, addressed to the registering user by the
 * names in the arguments.
 */
public class RegistrationHelpFragment extends ERSFragment {

	private FNTextView helpText;

	@Override
	protected int fragmentLayout() {
		return R.layout.registration_help_layout;
	}

	@Override
	protected void loadView() {
		helpText = findViewById(R.id.registration_help_text);
	}

	@Override
	protected void setClickListeners() {
	}

	@Override
	protected void dataToView() {
		String name = FNObjectUtil.join(' ', getArgsString("firstName"), getArgsString("lastName"));
		// Opened from the help topics, no names come along.
		helpText.setText(name.isEmpty() ? FNStringUtil.getStringForID(R.string.registration_help_msg_no_name)
				: FNStringUtil.getStringForID(R.string.registration_help_msg, name));
	}

	@Override
	public void execute(View view) {
	}
}
