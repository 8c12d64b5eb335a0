/*
 * Lists the employees eligible for a shift in a single-choice list and sends the chosen employee's
 * key to the server to assign them to that shift. getArgs reads the offer and the shift from the
 * fragment arguments, and loadView sorts and lists the offer's employees. loadView adds an Assign
 * footer only when that list has entries. A row click records selectedEmp, enables the button and
 * rebinds every row so that only the match shows as checked. execute posts "updateShiftObject",
 * and on a reply without error it either hands a result to the home fragment and pops back to it,
 * or reloads the previous screen.
 */
package com.ralrotix.zipclockers.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.ralrotix.R;
import com.ralrotix.foundation.ui.base.ERSFragment;
import com.ralrotix.zipclockers.entity.EOEligibleEmpOffer;
import com.ralrotix.zipclockers.entity.EOEmpShift;
import com.ralrotix.zipclockers.entity.EOEmpShiftOffer;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.httpworker.IHttpCallback;
import com.android.foundation.sorting.FNListSort;
import com.android.foundation.ui.component.FNButton;
import com.android.foundation.ui.component.FNCircularImageLayout;
import com.android.foundation.ui.component.FNRadioButton;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.listener.FNOnClickListener;
import com.android.foundation.util.FNStringUtil;

import java.util.ArrayList;

public class ZCEmployeePickerFragment extends ERSFragment {
    /**
     * Null until a row is clicked; rows are matched to it by empPk, so every row sharing that key
     * shows as checked.
     */
    private EOEmpShiftOffer selectedEmp = null;
    private EOEligibleEmpOffer eoEligibleEmpOffer;
    private EOEmpShift eoEmpShift;
    /**
     * Assigned only in addFooter, so it stays null when the list is empty, which is why
     * setClickListeners checks it.
     */
    private FNButton assignButton;

    @Override
    protected void getArgs() {
        super.getArgs();
        eoEligibleEmpOffer = (EOEligibleEmpOffer) getParcelable("eoEligibleEmpOffer");
        eoEmpShift = (EOEmpShift) getParcelable("eoEmpShift");
    }

    protected int fragmentLayout() {
        return R.layout.fnlistview_layout;
    }

    protected void loadView() {
        // The sort runs on the list held by eoEligibleEmpOffer, and that ordering is then copied
        // into a new ArrayList for the adapter.
        FNListSort.sort( eoEligibleEmpOffer.getAvailableEmployees(), "title" );
        ArrayList<EOEmpShiftOffer> items = new ArrayList<>(eoEligibleEmpOffer.getAvailableEmployees());
        loadAltaListView(R.layout.employee_picker_row, items);
        if (!isEmpty(items)) addFooter();
    }

    @Override
    protected void setClickListeners() {
        if (assignButton != null)
            assignButton.setOnClickListener(this);
    }

    @Override
    public <T> void loadAltaListView(int listItemLayout, ArrayList<T> listItems) {
        super.loadAltaListView(listItemLayout, listItems, false, false);
        // Single choice is set on the ListView, but each row's checked state is still drawn from
        // selectedEmp in createRow.
        setListViewChoiceMode( ListView.CHOICE_MODE_SINGLE );
    }

    private void addFooter() {
        LinearLayout linlayout = (LinearLayout) findViewById(R.id.footerLayout);
        linlayout.setVisibility(View.VISIBLE);
        assignButton = (FNButton) findViewById(R.id.submitButton);
        findViewById(R.id.cancelButton).setVisibility(View.GONE);
        assignButton.setVisibility(View.VISIBLE);
        assignButton.setText(FNStringUtil.getStringForID(R.string.assign));
        // Starts disabled; checkChangedListener enables it once any row is picked.
        assignButton.setEnabled(false);
        linlayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void dataToView() {
    }

    @Override
    protected void setAccessibility() {
    }

    @Override
    public void createRow(View view, Object object, int position) {
        EOEmpShiftOffer emp = (EOEmpShiftOffer)object;
        emp.position = position;
        FNCircularImageLayout imageView = view.findViewById(R.id.imageView);
        FNTextView titleTv = view.findViewById(R.id.titlename);
        FNTextView subtitleTv = view.findViewById(R.id.titleEmail);
        // Projected hours are shown only for a positive empPk; a zero or negative key hides the
        // subtitle line.
        if(emp.empPk > 0){
            subtitleTv.setVisibility(View.VISIBLE);
            subtitleTv.setText(emp.projHours(eoEmpShift));
        }
        else
            subtitleTv.setVisibility(View.GONE);
        FNRadioButton radio = view.findViewById(R.id.employeeRadioBttn);
        radio.setTag(emp);
        imageView.setImageUrl(emp.imageUrl());
        titleTv.setText(emp.title);

        // Set on every bind, both true and false, so a recycled row view never keeps a check from
        // an earlier employee.
        if(selectedEmp != null && selectedEmp.empPk == emp.empPk)
            radio.setChecked(true);
        else
            radio.setChecked(false);
        radio.setTag(emp);
        view.setTag(emp);

        // The radio and the whole row share one listener, and both carry the entity as their tag,
        // so a click on either yields the same employee.
        radio.setOnClickListener(checkChangedListener);
        view.setOnClickListener(checkChangedListener);
    }

    private FNOnClickListener checkChangedListener = new FNOnClickListener() {
        @Override
        public void execute(View view) {
            EOEmpShiftOffer emp = (EOEmpShiftOffer)view.getTag();
            // Rows exist only when the list is non-empty, and in that case addFooter has already
            // assigned the button.
            assignButton.setEnabled( true );
            selectedEmp = emp;
            // Rebinding all rows is what unchecks the previously chosen radio.
            notifyListItemDateSetChanged();
        }
    };

    @Override
    public void execute(View v) {
        // Nothing is sent until an employee is picked and a shift was passed in.
        if ( selectedEmp != null && eoEmpShift != null) {
            FNHttpRequest request = ersApplication().initRequest("updateShiftObject", v);
            // The shift key travels as a query parameter and the employee key in the object body
            // under "eoEmpMain".
            request.addToQueryParamHash("headerID", eoEmpShift.primaryKey);
            request.addToObjectHash("eoEmpMain", selectedEmp.empPk);
            startHttpWorker(new IHttpCallback() {
                @Override
                public void onHttpMsgDlgDismiss(IHTTPReq ihttpReq, FNHttpResponse response) {
                    // All follow-up runs when the message dialog is dismissed; onHttpSuccess is
                    // left empty.
                    if(!response.isError()){
                        String tag = FNStringUtil.getStringForID(R.string.RES_MENU_HOME);
                        Fragment frag = getHostActivity().findFragmentByTag( tag );
                        if ( frag != null ) {
                            // The home fragment is found by the tag from R.string.RES_MENU_HOME.
                            // With flag 0, popBackStack removes the entries above that tag but
                            // keeps the home entry itself.
                            frag.onActivityResult(TARGET_REQUEST_CODE, 102, null);
                            getHostActivity().getSupportFragmentManager().popBackStack( tag, 0 );
                        } else reloadBackScreen();
                    }
                }

                @Override
                public void onHttpSuccess(IHTTPReq ihttpReq, FNHttpResponse response) {

                }
            }, request);
        }
    }

    @Override
    public boolean isSearchEnable() {
        return true;
    }

}
