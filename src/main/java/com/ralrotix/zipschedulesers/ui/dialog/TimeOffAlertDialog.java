package com.ralrotix.zipschedulesers.ui.dialog;

import com.ralrotix.R;
import com.android.foundation.ui.component.FNAlertDialog;
import com.android.foundation.ui.model.FNUIEntityHeader;
import com.android.foundation.util.FNStringUtil;

/**
 * The counts of one date header of the time-off list: total (detail2), approved (detail3),
 * pending (detail4) and disapproved (detail5).
 */
public class TimeOffAlertDialog extends FNAlertDialog {

    public TimeOffAlertDialog(FNUIEntityHeader header) {
        setMessage(header.getDetail1() + "\n" + FNStringUtil.getStringForID(R.string.timeOffCounts,
                header.getDetail2(), header.getDetail3(), header.getDetail4(), header.getDetail5()));
    }
}
