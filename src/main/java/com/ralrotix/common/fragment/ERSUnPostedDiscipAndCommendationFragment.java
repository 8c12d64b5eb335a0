/*
 * Shows the fields of one notification detail and lets the user act on it through
 * ERSEmployeeNotificationsDialog. getArgs reads the label, the group or id, and the
 * BNEEmpNotificationDetail. loadView must run after getArgs, because hideCommentSection uses the
 * id to decide whether the comment box is shown. showNotificationDetail adds one read-only row per
 * entry and moves a "Comments" entry into the edit box when that box is visible. On "take action",
 * getUpdateArray writes the edited values back into the editable entries and passes them to the
 * dialog.
 */
package com.ralrotix.common.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ralrotix.R;
import com.ralrotix.common.bean.BNEEmpNotificationDetail;
import com.ralrotix.common.bean.BNEEmpNotificationType;
import com.ralrotix.common.dialog.ERSEmployeeNotificationsDialog;
import com.ralrotix.common.util.ERSEmployeNotificationEnum;
import com.ralrotix.foundation.ui.base.ERSFragment;
import com.android.foundation.ui.component.FNButton;
import com.android.foundation.ui.component.FNDropDown;
import com.android.foundation.ui.component.FNEditText;
import com.android.foundation.ui.component.FNFontViewField;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNUIUtil;

import java.util.ArrayList;

public class ERSUnPostedDiscipAndCommendationFragment extends ERSFragment
{

    private String notificationLabel;
    /**
     * Both the group key that hideCommentSection maps through ERSEmployeNotificationEnum.fromID
     * and the id handed to the dialog.
     */
    private String notifGroupOrID;
    private BNEEmpNotificationDetail bneEmpNotificationDetail;

    @Override
    protected void getArgs()
    {
        notificationLabel = getArgsString("notificationType");
        notifGroupOrID = getArgsString("notifGroupOrID");
        bneEmpNotificationDetail = (BNEEmpNotificationDetail) getParcelable("bneEmpNotificationDetail");
    }

    @Override
    protected int fragmentLayout()
    {
        return R.layout.fragment_unposted_discplinary_layout;
    }

    //Widget
    private FNTextView notificationType;
    private LinearLayout container;
    private FNEditText commentDesc;
    private FNButton takeAction;

    @Override
    protected void loadView()
    {
        notificationType = findViewById(R.id.notification_type);
        container = findViewById(R.id.container);
        commentDesc = findViewById(R.id.comment_desc);
        takeAction = findViewById(R.id.take_action_btn);

        // Needs commentDesc and notifGroupOrID to be set already; showNotificationDetail and
        // getUpdateArray both read the visibility chosen here.
        hideCommentSection();
    }

    @Override
    protected void setClickListeners()
    {
        takeAction.setOnClickListener(this);
    }

    @Override
    protected void setAccessibility()
    {
        // An empty dataArray shows the no-record view; the row loop then adds nothing.
        findViewById(R.id.no_record).setVisibility(isEmptyList(bneEmpNotificationDetail.dataArray) ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void dataToView()
    {
        // Gives the comment box a white fill with a gray border of 1dp and 5dp corners.
        FNUIUtil.setBackgroundRect(commentDesc, android.R.color.white, R.color.gray, getDimensionInt(R.dimen._1dp), getDimensionInt(R.dimen._5dp));

        notificationType.setText(notificationLabel);
        showNotificationDetail();
    }

    @Override
    public void execute(View view)
    {
        if (view.getId() == takeAction.getId())
        {
            // getUpdateArray runs at tap time, so the dialog gets the comment text as it stands at
            // that moment.
            new ERSEmployeeNotificationsDialog(getHostActivity(), notifGroupOrID, bneEmpNotificationDetail, getUpdateArray()).show();
        }

    }

    private void showNotificationDetail()
    {
        // Cleared first so that a repeated dataToView does not duplicate rows.
        container.removeAllViews();
        for (BNEEmpNotificationType bneEmpNotificationType : bneEmpNotificationDetail.dataArray)
        {
            View rowView = LayoutInflater.from(getHostActivity()).inflate(R.layout.employee_notification_detail_row, container, false);
            // Each row is tagged with its entry object.
            rowView.setTag(bneEmpNotificationType);

            LinearLayout view = rowView.findViewById(R.id.non_editable_date_container);
            view.setVisibility(View.VISIBLE);

            FNTextView friendlyNameTxtview = rowView.findViewById(R.id.friendly_name);
            FNTextView dateView = rowView.findViewById(R.id.date_view);
            FNFontViewField dateIcon = rowView.findViewById(R.id.date_icon);
            FNDropDown dropDown = rowView.findViewById(R.id.dropdown);
            dropDown.setVisibility(View.GONE);
            dateIcon.setVisibility(View.GONE);

            // Read-only entries get a date view that cannot be clicked; the dropdown and date icon
            // above are hidden for every row.
            dateView.setClickable(!bneEmpNotificationType.isReadOnly);

            // The "Comments" entry goes into the edit box only while the box is VISIBLE; when it
            // is INVISIBLE, the entry is drawn as an ordinary row.
            if (commentDesc.getVisibility() == View.VISIBLE && bneEmpNotificationType.friendlyName.equalsIgnoreCase("Comments"))
            {
                commentDesc.setText((String) bneEmpNotificationType.value);
            } else
            {
                // DOUBLE values are converted with String.valueOf, and STRING and DATE values are
                // cast. Any other dataType, including INTEGER, leaves the date view's text as
                // inflated.
                if (bneEmpNotificationType.dataType.equalsIgnoreCase("DOUBLE"))
                {
                    dateView.setText(String.valueOf(bneEmpNotificationType.value));
                } else if (bneEmpNotificationType.dataType.equalsIgnoreCase("STRING") || bneEmpNotificationType.dataType.equalsIgnoreCase("DATE"))
                {
                    dateView.setText((String) bneEmpNotificationType.value);
                }
            }

            // A "primary key" entry (any case) still gets a row, but its label is not filled in.
            if (!bneEmpNotificationType.friendlyName.equalsIgnoreCase("primary key"))
            {
                friendlyNameTxtview.setText(FNStringUtil.getStringForID(R.string.friendly_name, bneEmpNotificationType.friendlyName));
            }

            container.addView(rowView);
        }
    }

    private void hideCommentSection()
    {
        // The two pending-approval groups hide the comment box with INVISIBLE rather than GONE, so
        // the box keeps its space in the layout.
        switch (ERSEmployeNotificationEnum.fromID(notifGroupOrID))
        {
            case PENDING_DISCIPLINARY_APPROVAL:
            case PENDING_COMMENDATION_APPROVAL:
                commentDesc.setVisibility(View.INVISIBLE);
                break;
            default:
                commentDesc.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Changes the entries inside bneEmpNotificationDetail.dataArray in place, and returns only the
     * editable ones, in their original order.
     */
    private ArrayList<BNEEmpNotificationType> getUpdateArray()
    {
        ArrayList<BNEEmpNotificationType> array = new ArrayList<>();
        for (BNEEmpNotificationType type : bneEmpNotificationDetail.dataArray)
        {
            if (!type.isReadOnly)
            {
                if (type.dataType.equalsIgnoreCase("INTEGER"))
                {
                    // The value is cast to Number and reduced to an int; a value of 3.0 becomes 3,
                    // and 3.7 becomes 3.
                    type.value = ((Number) type.value).intValue();
                } else if (commentDesc.getVisibility() == View.VISIBLE && type.friendlyName.equalsIgnoreCase("Comments"))
                {
                    // Takes the edit box text only while the box is VISIBLE. An INTEGER-typed
                    // Comments field takes the branch above instead.
                    type.value = getTextFromView(commentDesc);
                }


                // Every editable entry is added, whether its value was changed above or not.
                array.add(type);
            }
        }

        return array;
    }

    @Override
    public boolean showSiteName()
    {
        // Returns true to show the site name for this screen.
        return true;
    }
}
