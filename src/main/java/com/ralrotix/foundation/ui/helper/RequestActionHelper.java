package com.ralrotix.foundation.ui.helper;

import android.widget.LinearLayout;

import com.ralrotix.R;
import com.ralrotix.foundation.ui.base.ERSFragment;
import com.android.foundation.ui.component.FNButton;
import com.android.foundation.ui.component.FNDateTimePicker;

/**
 * Base of the screens that show one request ("requestObject" of type "requestTypeIID") and act
 * on it: a subclass adds its detail views to the info container and sets up the two buttons.
 */
public abstract class RequestActionHelper extends ERSFragment {
    protected Object requestObject;
    protected String requestTypeIID, pageID;
    protected FNButton submitButton, cancelButton;
    protected FNDateTimePicker fnDateTimePicker;

    @Override
    protected void getArgs() {
        requestObject = getParcelable("requestObject");
        requestTypeIID = getArgsString("requestTypeIID");
    }

    @Override
    protected int fragmentLayout() {
        return R.layout.request_action_helper;
    }

    protected abstract void addToInfoDetailContainer(LinearLayout infoDetailContainer);

    protected abstract void setSubmitButton();

    protected abstract void setCancelButton();

    @Override
    public void loadView() {
        addToInfoDetailContainer((LinearLayout) findViewById(R.id.info_detail_container));
        submitButton = findViewById(R.id.submitButton);
        cancelButton = findViewById(R.id.cancelButton);
        setSubmitButton();
        setCancelButton();
    }

    @Override
    protected void setClickListeners() {
    }

    @Override
    protected void dataToView() {
    }
}
