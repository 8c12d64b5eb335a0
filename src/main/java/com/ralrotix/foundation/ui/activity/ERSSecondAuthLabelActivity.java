/*
 * Lists the users of one customer as radio buttons and, when proceed is pressed, hands the chosen
 * user and password to the login service. The customer comes from the intent's scPk or, when that
 * is missing, from the scPK saved in the application, and customer() resolves it again in both
 * initView and proceed. Each radio button carries its user's primary key as its tag, and proceed
 * copies that key onto the customer together with the password before calling getAppInfo. The
 * password field is shown and required only while the login response has isSecAuthEnabled set.
 */
package com.ralrotix.foundation.ui.activity;

import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ralrotix.foundation.R;
import com.ralrotix.foundation.entity.EOCustUser;
import com.ralrotix.foundation.entity.EOCustomer;
import com.ralrotix.foundation.service.ERSLoginService;
import com.android.foundation.factory.FNLoginServiceFactory;
import com.android.foundation.ui.component.FNButton;
import com.android.foundation.ui.component.FNEditText;
import com.android.foundation.util.FNObjectUtil;
import com.android.foundation.util.FNUIUtil;
import com.android.foundation.util.FNUtil;

/**
 * Secondary authentication for one organisation (extra scPk): the user picks which of the
 * organisation's users to sign in as and, when the login response has secondary authentication
 * on, enters that user's password. The login service then loads the app user.
 */
public class ERSSecondAuthLabelActivity extends ERSActivity {

    /**
     * This is the intent extra key, and its value is cast to Long, so a caller must put a Long
     * under it.
     */
    public static final String EXTRA_SC_PK = "scPk";

    private Long scPk;
    private RadioGroup userGroup;
    private FNEditText passwordEditText;

    @Override
    protected void getArgs() {
        // The value may be null, in which case customer() falls back to the application's scPK.
        scPk = (Long) getIntent().getSerializableExtra(EXTRA_SC_PK);
    }

    @Override
    protected int layoutResID() {
        return R.layout.ers_second_auth_layout;
    }

    @Override
    protected void setMainLayout() {
        mainView = findViewById(R.id.secondAuthMain);
    }

    @Override
    protected void initView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.initView();
        userGroup = findViewById(R.id.secondAuthUserGroup);
        passwordEditText = findViewById(R.id.secondAuthPassword);
        FNButton proceed = findViewById(R.id.secondAuthProceed);
        proceed.setOnClickListener(this);
        findViewById(R.id.logout).setOnClickListener(this);
        // The field is hidden when secondary authentication is off, and proceed then neither
        // checks its text nor keeps it.
        passwordEditText.setVisibility(loginResponse().isSecAuthEnabled ? View.VISIBLE : View.GONE);

        EOCustomer customer = customer();
        Long savedUserPk = ersApplication().selectedUserPk();
        // With no users list the group stays empty, and proceed can only show the select-user
        // dialog.
        if (customer.users != null) {
            for (EOCustUser user : customer.users) {
                RadioButton button = new RadioButton(this);
                // RadioGroup.check works by view id, so each button made at runtime needs its own
                // unique id.
                button.setId(View.generateViewId());
                button.setText(userLabel(user));
                // proceed reads this tag back as the secondaryAuthUserPk.
                button.setTag(user.primaryKey);
                userGroup.addView(button);
                // The saved user, or the only one, starts selected.
                if ((savedUserPk != null && savedUserPk.equals(user.primaryKey)) || customer.users.size() == 1) {
                    userGroup.check(button.getId());
                }
            }
        }
    }

    /**
     * The user's name, or the email ID when no name is set.
     */
    private String userLabel(EOCustUser user) {
        String name = FNObjectUtil.join(" ", user.firstName, user.lastName);
        return isNonEmptyStr(name) ? name : user.emailID;
    }

    private EOCustomer customer() {
        // The customer key from the intent wins over the one saved in the application.
        return loginResponse().customerFor(scPk != null ? scPk : ersApplication().scPK());
    }

    @Override
    public void onBackPressed() {
        // Back cannot leave this step: the task goes to the background, and the user must proceed
        // or log out.
        moveTaskToBack(true);
    }

    @Override
    public boolean isConfirmationAction(View view) {
        return view.getId() == R.id.logout;
    }

    @Override
    public String confirmationMessage(View view) {
        return view.getId() == R.id.logout ? getString(R.string.sureTologout) : null;
    }

    @Override
    public void execute(View v) {
        if (v.getId() == R.id.logout) {
            FNUtil.resetDeviceData();
        } else if (v.getId() == R.id.secondAuthProceed) {
            proceed();
        }
    }

    private void proceed() {
        // When nothing is checked, getCheckedRadioButtonId returns -1, findViewById finds no view,
        // and the user is asked to pick one.
        View checked = userGroup.findViewById(userGroup.getCheckedRadioButtonId());
        if (checked == null) {
            FNUIUtil.showDialog(R.string.ersb_select_user);
            return;
        }
        String password = getTextFromView(passwordEditText);
        if (loginResponse().isSecAuthEnabled && isEmptyStr(password)) {
            FNUIUtil.showDialog(R.string.password_blank);
            return;
        }
        EOCustomer customer = customer();
        // The chosen customer becomes the saved one before the app info is loaded for it.
        ersApplication().putScPk(customer.primaryKey);
        customer.secondaryAuthUserPk = (Long) checked.getTag();
        // The password is set to null when secondary authentication is off, even if text was typed
        // into the hidden field.
        customer.secondaryAuthPassword = loginResponse().isSecAuthEnabled ? password : null;
        FNLoginServiceFactory.factory(ERSLoginService.class).getAppInfo(true, customer);
    }
}
