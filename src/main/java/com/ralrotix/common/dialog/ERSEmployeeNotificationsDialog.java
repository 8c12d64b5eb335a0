/*
 * Builds a dialog for taking action on one employee notification. onCreate adds one input box for
 * each editable field, with the input type set by the field's dataType. On submit, execute parses
 * each box back into its field's value and posts the fields together with the notification's kind
 * and primary key. The dialog receives the HTTP result itself; on success it closes, pops back
 * below the detail screen and reloads the page there.
 */
package com.ralrotix.common.dialog;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;

import com.ralrotix.R;
import com.ralrotix.common.bean.BNEEmpNotificationDetail;
import com.ralrotix.common.bean.BNEEmpNotificationType;
import com.ralrotix.foundation.ERSApplication;
import com.android.foundation.FNApplicationHelper;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.httpworker.IHttpCallback;
import com.android.foundation.ui.base.FNActivity;
import com.android.foundation.ui.base.FNDialog;
import com.android.foundation.ui.component.FNEditText;

import java.util.ArrayList;

/**
 * Take action on an employee notification: one box per editable field; submit posts the fields
 * and, once done, goes back to the employee notifications, which load their new counts.
 */
public class ERSEmployeeNotificationsDialog extends FNDialog implements IHttpCallback {

    private final FNActivity hostActivity;
    private final String notifGroupOrID;
    private final BNEEmpNotificationDetail detail;
    /**
     * The fields the user may change; execute writes the parsed input back into these same objects
     * and posts them as dataArray.
     */
    private final ArrayList<BNEEmpNotificationType> editable;
    /**
     * Holds one box for each entry of editable, in the same order, so fields.get(i) edits
     * editable.get(i); execute reads by that index, so onCreate must have run first.
     */
    private final ArrayList<FNEditText> fields = new ArrayList<>();

    public ERSEmployeeNotificationsDialog(FNActivity hostActivity, String notifGroupOrID, BNEEmpNotificationDetail detail, ArrayList<BNEEmpNotificationType> editable) {
        super(hostActivity);
        this.hostActivity = hostActivity;
        this.notifGroupOrID = notifGroupOrID;
        this.detail = detail;
        this.editable = editable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emp_notification_action_dialog);
        LinearLayout container = findViewById(R.id.fieldContainer);
        for (BNEEmpNotificationType type : editable) {
            FNEditText field = new FNEditText(getContext());
            field.setHint(type.friendlyName);
            // INTEGER accepts digits only and DOUBLE accepts digits with a decimal point; every
            // other type, STRING and DATE included, gets plain text.
            field.setInputType("INTEGER".equalsIgnoreCase(type.dataType) ? InputType.TYPE_CLASS_NUMBER
                    : "DOUBLE".equalsIgnoreCase(type.dataType) ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                    : InputType.TYPE_CLASS_TEXT);
            // A null value starts the box empty; a number shows as String.valueOf prints it, e.g.
            // 3 or 2.5.
            field.setText(type.value == null ? "" : String.valueOf(type.value));
            container.addView(field);
            fields.add(field);
        }
        findViewById(R.id.submitButton).setOnClickListener(this);
        findViewById(R.id.cancelButton).setOnClickListener(this);
    }

    @Override
    public void execute(View view) {
        if (view.getId() == R.id.cancelButton) {
            dismiss();
            return;
        }
        for (int i = 0; i < editable.size(); i++) {
            BNEEmpNotificationType type = editable.get(i);
            String text = String.valueOf(fields.get(i).getText()).trim();
            if ("INTEGER".equalsIgnoreCase(type.dataType)) {
                try {
                    // An empty box posts 0 and "12" posts 12; "1x" puts an error on that box and
                    // returns before any request is built.
                    type.value = text.isEmpty() ? 0 : Integer.parseInt(text);
                } catch (NumberFormatException e) {
                    fields.get(i).setError("Invalid number");
                    return;
                }
            } else if ("DOUBLE".equalsIgnoreCase(type.dataType)) {
                // An empty box posts 0.0.
                type.value = text.isEmpty() ? 0d : Double.parseDouble(text);
            } else {
                type.value = text;
            }
        }
        FNHttpRequest request = FNHttpUtil.initPostRequest("takeEmpNotificationAction",
                FNApplicationHelper.application(ERSApplication.class).actionURLs("employeeNotifData"));
        request.addToObjectHash("apiKey", "123456");
        request.addToObjectHash("notifGroupOrID", notifGroupOrID);
        // primaryKey searches all of the notification's fields, not only the editable ones.
        request.addToObjectHash("primaryKey", primaryKey());
        request.addToObjectHash("dataArray", editable);
        FNHttpUtil.doRequest(this, request);
    }

    /**
     * Returns the value of the field whose friendlyName is "primary key", ignoring case; for
     * example, a field "Primary Key" with value 42 gives 42. Returns null when no field has that
     * name.
     */
    private Object primaryKey() {
        for (BNEEmpNotificationType type : detail.dataArray) {
            if ("primary key".equalsIgnoreCase(type.friendlyName)) return type.value;
        }
        return null;
    }

    @Override
    public void onHttpSuccess(IHTTPReq request, FNHttpResponse response) {
        dismiss();
        // Back on the list, which loads the counts again.
        hostActivity.getSupportFragmentManager().popBackStackImmediate("ERSEmpNotificationDetailFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // The inclusive pop above also removes the detail entry itself, so the page reloaded here
        // is the one beneath it; the reload is skipped when the host shows no page fragment.
        if (hostActivity.getPageFragment() != null) hostActivity.getPageFragment().reloadData();
    }
}
