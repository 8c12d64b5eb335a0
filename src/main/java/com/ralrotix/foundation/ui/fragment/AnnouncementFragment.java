/*
 * Shows one business day's manager notes and lets the user switch to another day. dataToView fills
 * the date and the text from the arguments. When "dateArray" holds days, setClickListeners turns
 * the date label into a picker; execute then lists those days and requests "notesForDate" for the
 * one chosen. onHttpSuccess shows the returned notes through the same showNotes.
 */
package com.ralrotix.foundation.ui.fragment;

import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ralrotix.R;
import com.ralrotix.foundation.bean.BNENotesData;
import com.ralrotix.foundation.ui.base.ERSFragment;
import com.android.foundation.FNDate;
import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.IHTTPReq;

import java.util.ArrayList;

/**
 * A business day's notes from the managers ("bneNotesData" for "busiDate"). The date offers the
 * days handed in "dateArray"; the day chosen loads its notes.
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
        // With no days to choose from, the date stays a plain label, so execute never runs with a
        // null or empty list.
        if (isEmptyList(getParcelableArrayList("dateArray"))) return;
        TextView date = findViewById(R.id.notesDate);
        date.setOnClickListener(this);
        date.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.arrow_down_float, 0);
    }

    @Override
    protected void dataToView() {
        showNotes(getParcelable("bneNotesData"), getParcelable("busiDate"));
    }

    private void showNotes(BNENotesData notes, FNDate busiDate) {
        // After a server reply no date is passed in, so the date is taken from the notes' own
        // busiDate.
        if (busiDate == null && notes != null) busiDate = com.android.foundation.util.FNDateUtil.getDate(notes.busiDate);
        ((TextView) findViewById(R.id.notesDate)).setText(busiDate == null ? "" : busiDate.toRowFormat());
        // Missing notes and notes without text both show no_day_notes.
        String text = notes == null ? null : notes.getMangerNotes();
        ((TextView) findViewById(R.id.notesText)).setText(text != null ? text : getString(R.string.no_day_notes));
    }

    @Override
    public void execute(android.view.View view) {
        final ArrayList<FNDate> days = getParcelableArrayList("dateArray");
        String[] labels = new String[days.size()];
        for (int i = 0; i < labels.length; i++) labels[i] = days.get(i).toRowFormat();
        new AlertDialog.Builder(getHostActivity()).setItems(labels, (dialog, which) -> {
            FNHttpRequest request = ersApplication().initRequest("notesForDate", new FNView("PAGE_LOAD", "PAGE_LOAD"));
            // The request carries the chosen day in server format, and its reply is read as
            // BNENotesData.
            request.addToObjectHash("busiDate", days.get(which).toServerFormat());
            request.setResultEntityType(BNENotesData.class);
            startHttpWorker(this, request);
        }).show();
    }

    @Override
    public void onHttpSuccess(IHTTPReq request, FNHttpResponse response) {
        // Passing a null date makes showNotes use the date inside the reply.
        showNotes((BNENotesData) response.resultObject(), null);
    }
}
