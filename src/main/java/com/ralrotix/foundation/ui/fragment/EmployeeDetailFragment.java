/*
 * Shows one employee's details from the eoEmpMain argument in the add/edit layout, in read-only
 * form. When an employee is present, setAccessibility disables every input and hides the pay rate
 * if either of the current user's hide flags is set, and dataToView fills the fields from the
 * entity. When there is no employee, setAccessibility returns early and leaves the inputs enabled,
 * and dataToView only sets the pay rate to zero. The click and save hooks do nothing.
 */
package com.ralrotix.foundation.ui.fragment;

import android.view.View;

import com.ralrotix.foundation.R;
import com.ralrotix.foundation.entity.EOEmpMain;
import com.ralrotix.foundation.ui.base.ERSFragment;
import com.android.foundation.ui.component.FNCellNumberField;
import com.android.foundation.ui.component.FNCurrencyField;
import com.android.foundation.ui.component.FNEditText;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.component.FNUserImage;

public class EmployeeDetailFragment extends ERSFragment {
    private EOEmpMain eoEmpMain;

    private FNUserImage profileImg;
    private FNEditText empFirstName;
    private FNEditText empLastName;
    private FNEditText emailAddressEditText;
    private FNCellNumberField cellNoEditText;
    private FNCurrencyField empPayRateEditText;
    private FNTextView empTypeDropDown;
    private FNTextView isMinorSwitch;

    @Override
    protected void getArgs() {
        this.eoEmpMain = (EOEmpMain) getParcelable("eoEmpMain");
    }

    @Override
    protected int fragmentLayout() {
        return R.layout.add_edit_emp;
    }

    @Override
    protected void loadView() {
        this.cellNoEditText = (FNCellNumberField) findViewById(R.id.empPhoneNo);
        this.empFirstName = (FNEditText) findViewById(R.id.firstName_edittext);
        this.empLastName = (FNEditText) findViewById(R.id.lastName_edittext);
        this.emailAddressEditText = (FNEditText) findViewById(R.id.empEmailAddress);
        this.empPayRateEditText = (FNCurrencyField) findViewById(R.id.empPayRate);

        this.empTypeDropDown = (FNTextView) findViewById(R.id.employeeType);

        profileImg = (FNUserImage) findViewById(R.id.profileImg);

        this.isMinorSwitch = (FNTextView) findViewById(R.id.isMinorSwitch);

    }

    @Override
    protected void setClickListeners() {

    }

    @Override
    protected void setAccessibility() {

        // With no employee, the inputs stay enabled and the pay rate stays visible.
        if (isEmpty(eoEmpMain)) {
            return;
        }

        cellNoEditText.setEnabled(false);
        empFirstName.setEnabled(false);
        empLastName.setEnabled(false);
        empPayRateEditText.setEnabled(false);
        empTypeDropDown.setEnabled(false);
        this.profileImg.setEnabled(false);
        this.emailAddressEditText.setEnabled(false);

        // If either flag is set, the label and the value are hidden; INVISIBLE still reserves
        // their space, so the rows around them do not shift.
        if (currentUser().isHidePayRateFromZipSchedule() || currentUser().isHidePayRateForZipClok()) {
            findViewById(R.id.payRateLbl).setVisibility(View.INVISIBLE);
            empPayRateEditText.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    protected void dataToView() {

        if (isEmpty(eoEmpMain)) {
            // Without an employee, the pay rate shows zero and every other field is left as laid
            // out.
            this.empPayRateEditText.setValue(0);
            return;
        }

        // Passes the employee's image URL and title, with the avatar drawable as the third
        // argument.
        profileImg.setURL(eoEmpMain.objUrl, eoEmpMain.getTitle(), R.drawable.avatar);

        empFirstName.setText(eoEmpMain.getFirstName());
        empLastName.setText(eoEmpMain.getLastName());
        emailAddressEditText.setText(eoEmpMain.emailID);
        cellNoEditText.setValue(eoEmpMain.getCellNumber());

        empPayRateEditText.setValue(eoEmpMain.getPayRate());
        empTypeDropDown.setText(eoEmpMain.jobCodeDescription);
        // The minor flag is shown as the text yes or no, taken from string resources.
        isMinorSwitch.setText(eoEmpMain.isMinor ? R.string.yes : R.string.no);

    }

    @Override
    public void execute(View v) {

    }

    @Override
    public void saveChanges() {

    }

    @Override
    public boolean showSiteName() {
        // Returns true, asking the host to show the site name on this screen.
        return true;
    }
}
