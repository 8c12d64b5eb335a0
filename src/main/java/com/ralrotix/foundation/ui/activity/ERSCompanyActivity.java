/*
 * Lists the companies from the SSO login response as tiles and continues login with whichever one
 * the user taps. initView builds the list with this class as row creator; createRow stores each
 * company as its row's tag so the shared click listener can read it back and pass it to the login
 * service. Logout is flagged for confirmation and then resets device data, and back sends the task
 * to the background instead of closing the screen.
 */
package com.ralrotix.foundation.ui.activity;

import android.view.View;
import android.view.Window;
import android.widget.GridView;

import com.ralrotix.foundation.R;
import com.ralrotix.foundation.entity.EOCompany;
import com.ralrotix.foundation.service.ERSLoginService;
import com.android.foundation.factory.FNLoginServiceFactory;
import com.android.foundation.factory.FNMenuFactory;
import com.android.foundation.sorting.FNListSort;
import com.android.foundation.ui.adapter.FNListAdapter;
import com.android.foundation.ui.component.FNListView;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.component.FNTileView;
import com.android.foundation.ui.listener.FNOnClickListener;
import com.android.foundation.util.FNUtil;

import java.util.ArrayList;

public class ERSCompanyActivity extends ERSActivity implements FNListAdapter.FNListRowCreator {

    protected FNListView listView;
    protected GridView gridView;

    /**
     * Shared by every row; it relies on createRow having tagged the clicked row with its
     * EOCompany.
     */
    private final FNOnClickListener customerClickListener = new FNOnClickListener() {
        @Override
        public void execute(View object) {
            final EOCompany eoCompany = (EOCompany) object.getTag();
            FNLoginServiceFactory.factory(ERSLoginService.class).proceedWithCompany(eoCompany, true);
        }
    };

    @Override
    protected void setMainLayout() {
        mainView = findViewById(R.id.customerLayout);
    }

    @Override
    protected void getArgs() {

    }

    @Override
    protected int layoutResID() {
        return R.layout.module_list_item;
    }

    @Override
    protected void initView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.initView();
        FNMenuFactory.factory().reset();
        listView = findViewById(R.id.list_view);
        ((FNTextView) findViewById(R.id.headerName)).setText(R.string.select_company);
        listView.setAdapter(R.layout.customer_page_item, getCompanyList(), this);
        findViewById(R.id.logout).setOnClickListener(this);
    }


    /**
     * Sorts the response's companyArray with the "name" key, then returns the list read from that
     * same response field.
     */
    protected ArrayList<EOCompany> getCompanyList() {
        ArrayList<EOCompany> customerList = ssoLoginResponse().companyArray;
        FNListSort.sort(ssoLoginResponse().companyArray, "name");
        return customerList;
    }

    @Override
    public void onBackPressed() {
        // Back leaves the company picker in place and moves the whole task to the background.
        moveTaskToBack(true);
    }


    @Override
    public <T> void createRow(View row, T obj) {
        final EOCompany customer = (EOCompany) obj;
        final FNTileView customerTileView = row.findViewById(R.id.customerTile);
        customerTileView.setTitle(customer.getCompanyName());
        customerTileView.setImageResource(R.drawable.customer, true);
        customerTileView.hideCountField();
        customerTileView.setCardViewBg(android.R.color.white);
        customerTileView.setTitleColor(R.color.blue2);
        row.setOnClickListener(customerClickListener);
        row.setTag(customer);
    }

    @Override
    public boolean isConfirmationAction(View view) {
        // Only the logout button counts as needing confirmation; confirmationMessage supplies its
        // sureTologout text and null for any other view.
        return view.getId() == R.id.logout;
    }

    @Override
    public String confirmationMessage(View view) {
        if (view.getId() == R.id.logout) {
            return getString(R.string.sureTologout);
        }
        return null;
    }

    @Override
    public void execute(View v) {
        if (v.getId() == R.id.logout) {
            // Logout wipes stored device data; clicks on other views are ignored.
            FNUtil.resetDeviceData();
        }
    }
}
