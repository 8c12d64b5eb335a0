/*
 * Lists the notifications counted in one employee notification row that the caller passes in, one
 * row for each notification with its due date. getArgs reads the arguments before dataToView fills
 * the list. Tapping a row hands the notification, its kind and its employee to the unposted
 * discipline and commendation screen.
 */
package com.ralrotix.common.fragment;

import android.os.Bundle;
import android.view.View;

import com.ralrotix.R;
import com.ralrotix.common.bean.BNEEmpNotification;
import com.ralrotix.common.bean.BNEEmpNotificationDetail;
import com.ralrotix.foundation.ui.base.ERSFragment;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.listener.FNOnClickListener;
import com.android.foundation.util.FNUIUtil;

import java.util.ArrayList;

/**
 * The notifications counted in one row of the employee notifications (an employee's, or a
 * category's). A notification opens its fields and the take-action button.
 */
public class ERSEmpNotificationDetailFragment extends ERSFragment {

    /**
     * True when the row came from the by-employee list; it decides which name each row shows.
     */
    private boolean isEmployee;
    private BNEEmpNotification selectedNotification;

    @Override
    protected void getArgs() {
        isEmployee = getArgsBoolean("isEmployee");
        selectedNotification = getParcelable("selectedNotification");
    }

    @Override
    protected int fragmentLayout() {
        return R.layout.fnlistview_layout;
    }

    @Override
    protected void loadView() {
    }

    @Override
    protected void setClickListeners() {
    }

    @Override
    protected void dataToView() {
        // A missing row, or one without notifications, shows an empty list.
        loadAltaListView(R.layout.emp_notification_detail_row, selectedNotification == null || selectedNotification.notifDetailArray == null
                ? new ArrayList<BNEEmpNotificationDetail>() : selectedNotification.notifDetailArray);
    }

    @Override
    public void createRow(View row, Object object) {
        BNEEmpNotificationDetail detail = (BNEEmpNotificationDetail) object;
        // By employee the row names the kind of notification; by category, the employee.
        ((FNTextView) row.findViewById(R.id.detail_title)).setText(isEmployee ? detail.notifDesc : detail.empDesc);
        FNTextView due = row.findViewById(R.id.detail_due);
        due.setText(detail.dueDate);
        // A past-due notification shows its due date in red; others use the normal text color.
        due.setTextColor(FNUIUtil.getColor(detail.isPastDue ? R.color.red_color : R.color.text_color));
        row.setOnClickListener((FNOnClickListener) view -> {
            Bundle bundle = new Bundle();
            // headerTxt titles the next screen with the employee's name, and notifGroupOrID tells
            // that screen which kind of notification it handles.
            bundle.putString("headerTxt", detail.empDesc);
            bundle.putString("notificationType", detail.notifDesc);
            bundle.putString("notifGroupOrID", detail.notifGroupOrID);
            bundle.putParcelable("bneEmpNotificationDetail", detail);
            updateFragment(new ERSUnPostedDiscipAndCommendationFragment(), bundle);
        });
    }

    @Override
    public void execute(View view) {
    }

    @Override
    public boolean showSiteName() {
        // The site name stays visible on this screen.
        return true;
    }
}
