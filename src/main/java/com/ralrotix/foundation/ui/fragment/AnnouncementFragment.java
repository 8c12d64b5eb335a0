package com.ralrotix.foundation.ui.fragment;

import android.widget.TextView;

import com.ralrotix.R;
import com.ralrotix.foundation.bean.BNENotesData;
import com.ralrotix.foundation.ui.base.ERSFragment;
import com.android.foundation.FNDate;

/**
 * A business day's notes from the managers ("bneNotesData" for "busiDate").
 */
public class AnnouncementFragment extends ERSFragment {

    @Override
    protected int fragmentLayout() {
        return R.layout.announcement_fragment;
    }

    @Override
    protected void loadView() {
    }

    @Override
    protected void setClickListeners() {
    }

    @Override
    protected void dataToView() {
        BNENotesData notes = getParcelable("bneNotesData");
        FNDate busiDate = getParcelable("busiDate");
        if (busiDate == null && notes != null) busiDate = com.android.foundation.util.FNDateUtil.getDate(notes.busiDate);
        ((TextView) findViewById(R.id.notesDate)).setText(busiDate == null ? "" : busiDate.toRowFormat());
        String text = notes == null ? null : notes.getMangerNotes();
        ((TextView) findViewById(R.id.notesText)).setText(text != null ? text : getString(R.string.no_day_notes));
    }

    @Override
    public void execute(android.view.View view) {
    }
}
