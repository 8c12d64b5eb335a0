/*
 * Shows the same contact editor for the users list, swapping the list that is loaded, counted for
 * the no-record label, validated on submit and posted under the "users" key. Only the list
 * changes; validation and sending follow the parent's path.
 */
package com.ralrotix.foundation.ui.fragment;

import android.view.View;

import com.ralrotix.foundation.R;
import com.ralrotix.foundation.bean.BNEEmpContact;
import com.ralrotix.foundation.bean.BNEUserEmpContact;
import com.android.foundation.util.FNUtil;

public class AddUserDetailFragment extends AddMobileEmailFragmentHelper {

    @Override
    protected void dataToView() {
        if(isEmpty(bneUserEmpContact)) {
            return;
        }
        loadData(bneUserEmpContact.users);
    }


    @Override
    protected void setAccessibility() {
        super.setAccessibility();
        // Overrides the label after super has set it from the employees list.
        findViewById(R.id.no_record).setVisibility((bneUserEmpContact!=null && (!isEmptyList(bneUserEmpContact.users)))?View.GONE:View.VISIBLE);
    }

    @Override
    public void execute(View v) {
        if(v.getId() == R.id.submitButton && bneUserEmpContact != null){
            if(scrollToInvalidObject(bneUserEmpContact)){
                recyclerView.scrollToPosition(currentInvalidPosition);
                recyclerView.setAdapter(fnRecyclerAdapter);
                return;
            }
            updateEmployeeAndUserDetails("users",bneUserEmpContact.users);
        }
    }

    @Override
    protected boolean scrollToInvalidObject(BNEUserEmpContact contactArrayList) {
        // Same rules as the parent, applied to users, so currentInvalidPosition indexes the users
        // list shown here.
        for(BNEEmpContact contact : contactArrayList.users){
            if (contact != null && isNonEmpty(contact.emailID) && !FNUtil.isValidEmail(contact.emailID)) {
                currentInvalidPosition = contactArrayList.users.indexOf(contact);
                return true;
            } else if(contact != null && isNonEmpty(contact.phoneNumber) && (contact.phoneNumber.length() < 10)) {
                currentInvalidPosition = contactArrayList.users.indexOf(contact);
                return true;
            }
        }
        return false;
    }
}
