/*
 * Shows server notification counts as a list that can be grouped either by employee or by
 * category, with a two-button toggle above the list choosing the grouping. loadView inflates the
 * toggle into the list layout's extra container, and each tap on a toggle button flips isEmployee,
 * restyles the two buttons and refetches. getRequest picks the endpoint from isEmployee, and
 * onHttpSuccess stores the parsed EOEmpNotifcation and reruns setAccessibility and dataToView.
 * dataToView then binds the matching array, createRow fills each row, and tapping a row opens
 * ERSEmpNotificationDetailFragment with the row, the grouping and the whole response.
 */
package com.ralrotix.common.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ralrotix.R;
import com.ralrotix.common.bean.BNEEmpNotification;
import com.ralrotix.common.entity.EOEmpNotifcation;
import com.ralrotix.foundation.ui.base.ERSFragment;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.httpworker.HttpResultType;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.ui.component.FNCardView;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.component.FNUserImage;
import com.android.foundation.ui.listener.FNOnClickListener;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNUIUtil;

import java.util.ArrayList;

public class ERSEmployeeNotificationFragment extends ERSFragment
{
    /**
     * Last parsed server response, holding both the employee-wise and the category-wise arrays; it
     * stays null until the first successful request.
     */
    private EOEmpNotifcation eoEmpNotifcation;

    private LinearLayout categoryContainer;

    @Override
    protected int fragmentLayout()
    {
        return R.layout.fnlistview_layout;
    }

    @Override
    protected void loadView()
    {
        // The toggle row is placed inside the list layout's extraComp container; it is cleared
        // first so that a second loadView does not stack two toggle rows.
        categoryContainer = findViewById(R.id.extraComp);
        categoryContainer.removeAllViews();
        View view = LayoutInflater.from(getContext()).inflate(R.layout.emp_notification_category_layout, categoryContainer, false);

        container = view.findViewById(R.id.toggle_container);
        employee = view.findViewById(R.id.employee);
        category = view.findViewById(R.id.category);

        categoryContainer.addView(view);

    }

    //Widget
    private FNCardView container;
    private FNTextView employee, category;

    @Override
    protected void setAccessibility()
    {
        // Hides the whole toggle row while there is no response data, so the buttons only appear
        // once the first response has arrived.
        categoryContainer.setVisibility(isEmpty(eoEmpNotifcation) ? View.GONE : View.VISIBLE);

    }

    @Override
    protected void setClickListeners()
    {
        // Both toggle buttons route to execute through this fragment's click handling.
        category.setOnClickListener(this);
        employee.setOnClickListener(this);
    }

    /**
     * Chooses both the endpoint in getRequest and the array bound in dataToView; it starts true,
     * so the first load is employee-wise.
     */
    private boolean isEmployee = true;

    @Override
    protected void dataToView()
    {
        FNUIUtil.setBackgroundRect(container, FNUIUtil.getColor(android.R.color.white), getDimensionInt(R.dimen._50dp));
        categoryContainer.setBackgroundColor(FNUIUtil.getColor(R.color.bg_color));

        // Only the selected button is painted here; the other button keeps whatever style execute
        // last gave it.
        if (isEmployee)
        {
            employee.setBackground(FNUIUtil.getDrawable(R.drawable.button_blue));
            employee.setTextColor(FNUIUtil.getColor(android.R.color.white));
        } else
        {
            category.setBackground(FNUIUtil.getDrawable(R.drawable.button_blue));
            category.setTextColor(FNUIUtil.getColor(android.R.color.white));
        }

        if (eoEmpNotifcation == null)
        {
            return;
        }

        // The array bound must match the grouping that was requested, because createRow reads
        // empDesc or notifDesc by the same flag.
        ArrayList<BNEEmpNotification> list = isEmployee ? eoEmpNotifcation.ersHHNotifHdrArray
                : eoEmpNotifcation.ersHHNotifCatHdrArray;
        loadAltaListView(R.layout.emp_notification_row_layout, list, true, true);

        setListViewDivider(android.R.color.transparent, 0);
    }

    @Override
    public void execute(View view)
    {
        // A tap on the button that is already selected returns before any request, so repeated
        // taps do not refetch.
        if (view.getId() == category.getId())
        {
            if (!isEmployee)
            {
                return;
            }

            isEmployee = false;
            category.setBackground(FNUIUtil.getDrawable(R.drawable.button_blue));
            category.setTextColor(FNUIUtil.getColor(android.R.color.white));

            employee.setBackgroundColor(FNUIUtil.getColor(android.R.color.white));
            employee.setTextColor(FNUIUtil.getColor(R.color.black_color));

        } else if (view.getId() == employee.getId())
        {
            if (isEmployee)
            {
                return;
            }

            isEmployee = true;
            employee.setBackground(FNUIUtil.getDrawable(R.drawable.button_blue));
            employee.setTextColor(FNUIUtil.getColor(android.R.color.white));

            category.setBackgroundColor(FNUIUtil.getColor(android.R.color.white));
            category.setTextColor(FNUIUtil.getColor(R.color.black_color));


        }

        // Both arrays arrive in one response, but the other grouping is still fetched fresh from
        // its own endpoint; the list updates in onHttpSuccess.
        makeServerCommunication(true);

    }

    @Override
    public void createRow(View convertView, Object rowObject)
    {
        if (rowObject instanceof BNEEmpNotification)
        {
            BNEEmpNotification notification = (BNEEmpNotification) rowObject;
            FNUserImage empImage = (FNUserImage) convertView.findViewById(R.id.empImg);
            FNTextView empTitle = (FNTextView) convertView.findViewById(R.id.emp_title);
            FNTextView pastCount = (FNTextView) convertView.findViewById(R.id.past_due_count);
            FNTextView reminderCount = (FNTextView) convertView.findViewById(R.id.reminder_count);
            FNTextView notificationCountView = (FNTextView) convertView.findViewById(R.id.notificationCountView);

            // Only the exact lowercase value "red" gives a red badge; null, empty or any other key
            // falls back to orange.
            if (isNonEmpty(notification.notifColorSortKey) && notification.notifColorSortKey.equals("red"))
            {
                notificationCountView.setBackground(FNUIUtil.getDrawable(R.drawable.badge_count_red));
            } else
            {
                notificationCountView.setBackground(FNUIUtil.getDrawable(R.drawable.badge_count_orange));

            }
            // A zero count hides its line; for example countPast 0 with countRem 2 shows only the
            // reminder line.
            pastCount.setVisibility(notification.countPast == 0 ? View.GONE : View.VISIBLE);
            reminderCount.setVisibility(notification.countRem == 0 ? View.GONE : View.VISIBLE);

            pastCount.setText(FNStringUtil.getStringForID(R.string.past_due_count, String.valueOf(notification.countPast)));
            reminderCount.setText(FNStringUtil.getStringForID(R.string.reminder_count, String.valueOf(notification.countRem)));

            notificationCountView.setText(String.valueOf(notification.notifCount));

            if (isEmployee)
            {
                empImage.setURL(notification.imageUrl, notification.empDesc);
                empTitle.setText(notification.empDesc);
            } else
            {
                // Category rows have no person, so the image is hidden and the category
                // description is used as the title.
                empImage.setVisibility(View.GONE);
                empTitle.setText(notification.notifDesc);
            }

            // The listener reads the isEmployee field when the row is tapped, not when the row was
            // built, and passes the full response so the detail screen has both arrays.
            convertView.setOnClickListener((FNOnClickListener) view ->
            {
                ERSEmpNotificationDetailFragment fragment = new ERSEmpNotificationDetailFragment();
                Bundle bundle = new Bundle();
                bundle.putString("headerTxt", isEmployee ?
                        notification.empDesc :
                        notification.notifDesc);
                bundle.putBoolean("isEmployee", isEmployee);
                bundle.putParcelable("selectedNotification", notification);
                bundle.putParcelable("eoEmpNotifcation", eoEmpNotifcation);
                updateFragment(fragment, bundle);
            });

        }
    }

    @Override
    public FNHttpRequest getRequest()
    {
        // The URL comes from the "employeeNotifData" action key; only the action name changes with
        // the toggle.
        FNHttpRequest request = FNHttpUtil.initPostRequest(isEmployee ? "getEmpWiseNotification" : "getCategoryWiseNotification",
                ersApplication().actionURLs("employeeNotifData"));
        request.addToObjectHash("apiKey", "123456");
        // The JSON body is parsed into EOEmpNotifcation, which onHttpSuccess reads back from
        // resultObject.
        request.setResultEntityType(EOEmpNotifcation.class);
        request.setResultType(HttpResultType.JSON_FND);
        return request;
    }

    @Override
    public void onHttpSuccess(IHTTPReq request, FNHttpResponse response)
    {
        super.onHttpSuccess(request, response);

        eoEmpNotifcation = (EOEmpNotifcation) response.resultObject();
        // A null result still overwrites the stored response, but the views are not refreshed, so
        // the previous list stays on screen.
        if (eoEmpNotifcation != null)
        {
            setAccessibility();
            dataToView();
        }

    }

    @Override
    public boolean isSearchEnable()
    {
        return true;
    }

    @Override
    public boolean showSiteName()
    {
        return true;
    }

}
