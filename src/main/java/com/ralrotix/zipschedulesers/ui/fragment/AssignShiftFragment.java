/*
 * Reuses the shift offer page's eligible coworker list to assign a shift to exactly one coworker.
 * Rows act as a single choice held in selected. The submit button turns on after the first pick
 * and sends "updateShiftObject". The inherited onHttpMsgDlgDismiss then returns to the schedule on
 * success, because this action is not the eligible list load.
 */
package com.ralrotix.zipschedulesers.ui.fragment;

import android.view.View;
import android.widget.CheckBox;

import com.ralrotix.R;
import com.ralrotix.zipschedulesers.entity.EOEmpShiftOffer;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.ui.component.FNButton;

/**
 * Gives a shift ("eoEmpShift") to one of the coworkers that the offer page lists, then returns to
 * the schedule.
 */
public class AssignShiftFragment extends ShiftOfferFragment {
    /**
     * This is the one chosen coworker, or null until a row is tapped. The parent's isChecked flags
     * are not used here.
     */
    private EOEmpShiftOffer selected;

    @Override
    protected void loadView() {
        super.loadView();
        ((FNButton) findViewById(R.id.submitButton)).setText(R.string.assign);
        // Submit stays off until a coworker is picked; execute checks null as well.
        findViewById(R.id.submitButton).setEnabled(false);
    }

    @Override
    public void createRow(View row, Object object) {
        final EOEmpShiftOffer emp = (EOEmpShiftOffer) object;
        CheckBox check = row.findViewById(R.id.offerCheck);
        check.setText(emp.getTitle());
        // Rows are checked by identity against selected, so at most one row shows as checked.
        check.setChecked(emp == selected);
        check.setOnClickListener(v -> {
            selected = emp;
            findViewById(R.id.submitButton).setEnabled(true);
            // Redrawing the list unchecks the row that was picked before, which makes the check
            // boxes behave like radio buttons.
            notifyListItemDateSetChanged();
        });
    }

    @Override
    public void execute(View v) {
        if (selected == null) {
            return;
        }
        // The request sends the shift's key as headerID and the chosen coworker's employee key as
        // eoEmpMain.
        FNHttpRequest req = ersApplication().initRequest("updateShiftObject", v);
        req.addToQueryParamHash("headerID", eoEmpShift.primaryKey);
        req.addToObjectHash("eoEmpMain", selected.empPk);
        req.addToObjectHash("isScheduleRequest", ersApplication().isScheduleRequest());
        startHttpWorker(this, req);
    }
}
