/*
 * Shows the customers from the login response as tiles in a list, ordered by their "org" names,
 * with a logout button in the header. initView builds the list through FNListView with this
 * activity as the row creator, so createRow dresses each tile and tags it with its customer. The
 * shared click listener reads that tag back, stores the customer's primary key in the application
 * and asks the login service to verify the user. Logout goes through the base class's
 * confirmation: isConfirmationAction and confirmationMessage mark it, and execute then resets the
 * device data.
 */
package com.ralrotix.foundation.ui.activity;

import android.view.View;
import android.view.Window;

import com.ralrotix.foundation.R;
import com.ralrotix.foundation.entity.EOCustomer;
import com.ralrotix.foundation.service.ERSLoginService;
import com.android.foundation.factory.FNLoginServiceFactory;
import com.android.foundation.sorting.FNListSort;
import com.android.foundation.ui.adapter.FNListAdapter;
import com.android.foundation.ui.component.FNListView;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.component.FNTileView;
import com.android.foundation.ui.listener.FNOnClickListener;
import com.android.foundation.util.FNUtil;

import java.util.ArrayList;

/**
 * Organisation picker built from the login response's customers. Tapping a tile makes that
 * customer the selected one and lets the login service go on with its users.
 */
public class ERSCustomerActivity extends ERSActivity implements FNListAdapter.FNListRowCreator {

    /**
     * One listener serves every row and tells rows apart by the EOCustomer that createRow put in
     * the row's tag.
     */
    private final FNOnClickListener customerClickListener = new FNOnClickListener() {
        @Override
        public void execute(View row) {
            EOCustomer customer = (EOCustomer) row.getTag();
            // The key is stored before verifyUser runs, so the application already holds the
            // chosen customer when the login service continues.
            ersApplication().putScPk(customer.primaryKey);
            FNLoginServiceFactory.factory(ERSLoginService.class).verifyUser(true);
        }
    };

    /**
     * Nothing is read from the intent; the customers come from the login response.
     */
    @Override
    protected void getArgs() {
    }

    @Override
    protected int layoutResID() {
        return R.layout.module_list_item;
    }

    @Override
    protected void setMainLayout() {
        mainView = findViewById(R.id.customerLayout);
    }

    @Override
    protected void initView() {
        // Window features must be requested before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.initView();
        FNListView listView = findViewById(R.id.list_view);
        ((FNTextView) findViewById(R.id.headerName)).setText(R.string.ersb_select_organisation);
        // customer_page_item is inflated for each row and passed to createRow together with its
        // customer.
        listView.setAdapter(R.layout.customer_page_item, customerList(), this);
        findViewById(R.id.logout).setOnClickListener(this);
    }

    private ArrayList<EOCustomer> customerList() {
        // The customers are copied into a new list, so the sort below reorders only this list and
        // not the collection that buildCustomers returned.
        ArrayList<EOCustomer> customers = new ArrayList<>(loginResponse().buildCustomers());
        // The list is sorted on "org", the same field each tile shows as its title.
        FNListSort.sort(customers, "org");
        return customers;
    }

    @Override
    public <T> void createRow(View row, T obj) {
        EOCustomer customer = (EOCustomer) obj;
        FNTileView tile = row.findViewById(R.id.customerTile);
        tile.setTitle(customer.org);
        tile.setImageResource(R.drawable.customer, true);
        tile.hideCountField();
        tile.setCardViewBg(android.R.color.white);
        tile.setTitleColor(R.color.blue2);
        row.setOnClickListener(customerClickListener);
        row.setTag(customer);
    }

    @Override
    public void onBackPressed() {
        // As on the company picker, back leaves the app in the background: an organisation must be
        // picked or the user logs out.
        moveTaskToBack(true);
    }

    @Override
    public boolean isConfirmationAction(View view) {
        return view.getId() == R.id.logout;
    }

    @Override
    public String confirmationMessage(View view) {
        // Any other view gets null, which matches isConfirmationAction asking only about logout.
        return view.getId() == R.id.logout ? getString(R.string.sureTologout) : null;
    }

    @Override
    public void execute(View v) {
        // Only logout is handled here; the tiles have their own listener.
        if (v.getId() == R.id.logout) {
            FNUtil.resetDeviceData();
        }
    }
}
