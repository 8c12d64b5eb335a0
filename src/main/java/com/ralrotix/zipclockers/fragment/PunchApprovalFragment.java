/*
 * Shows a date-filtered list of punch change records with a checkbox on each row and a select-all
 * box, and sends the checked records to the server as an accept or reject action. getRequest
 * builds the load request, and onHttpSuccess stores the result, clears the old selection, applies
 * the returned dates, then calls dataToView and setAccessibility. The row listeners and the
 * select-all listener keep three things in step: selectedTimePunchArray, each entity's selected
 * flag and whether the buttons are enabled. When the message dialog for a successful accept or
 * reject is dismissed, the selection is cleared and the page reloads.
 */
package com.ralrotix.zipclockers.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.ralrotix.R;
import com.ralrotix.foundation.ui.base.ERSFragment;
import com.ralrotix.zipclockers.bean.BNEPunchApproval;
import com.ralrotix.zipclockers.entity.EOMyPunch;
import com.android.foundation.FNDate;
import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.ui.component.FNAlertDialog;
import com.android.foundation.ui.component.FNButton;
import com.android.foundation.ui.component.FNCheckBox;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.util.FNObjectUtil;
import com.android.foundation.util.FNUIUtil;

import java.util.ArrayList;

public class PunchApprovalFragment extends ERSFragment {

	private BNEPunchApproval bnePunchApproval;
	private LinearLayout extraComp;
	private FNButton acceptBtn;
	private FNButton rejectBtn;
	private FNCheckBox selectAllChkBox;
	
	/**
	 * Holds the checked entities in the order they were checked, matching their isSelected flags.
	 * It is cleared on each list load and after a successful action. Accept and reject are enabled
	 * only while it is non-empty.
	 */
	private ArrayList<EOMyPunch> selectedTimePunchArray = new ArrayList<EOMyPunch>();

	@Override
	protected int fragmentLayout() {
		return R.layout.fnlistview_layout;
	}

	@Override
	protected void loadView() {
		extraComp = (LinearLayout) findViewById(R.id.extraComp);
		acceptBtn = (FNButton) findViewById(R.id.submitButton);
		rejectBtn = (FNButton) findViewById(R.id.cancelButton);

		final LinearLayout layout = (LinearLayout) findViewById(R.id.dateCompContainer);
		addDateRangeComp(layout, "Calender", false, true);
	}

	@Override
	public FNHttpRequest getRequest() {
		FNHttpRequest fnHttpRequest = ersApplication().initRequest("getPunchApprovalData", new FNView("PAGE_LOAD", "PAGE_LOAD"));

		// Dates are added only when an end date is selected. Otherwise the request carries no
		// range, and the dates in the result are applied later in onHttpSuccess.
		if (isNonEmpty(getSelectedEndDate())) {
			fnHttpRequest.addToObjectHash("startDate", getSelectedDate().toServerFormat());
			fnHttpRequest.addToObjectHash("endDate", getSelectedEndDate().toServerFormat());
		}
		fnHttpRequest.addToObjectHash("isClockRequest", ersApplication().isClockRequest());
		fnHttpRequest.setResultEntityType(BNEPunchApproval.class);
		return fnHttpRequest;
	}

	@Override
	protected void dataToView() {
		if(bnePunchApproval == null) {
			return;
		}
		acceptBtn.setText(R.string.accept);
		rejectBtn.setText(R.string.reject);
		// Right after a load the selection has just been cleared, so both buttons start disabled.
		rejectBtn.setEnabled(isButtonEnabled());
		acceptBtn.setEnabled(isButtonEnabled());
		loadAltaListView(R.layout.punch_approval_row, bnePunchApproval.eoJSONTimePunchArray, true, false);
		setListViewDivider(android.R.color.transparent, 0);
		selectAllCheckBoxView();
	}

	private boolean isButtonEnabled() {
		return !isEmpty(selectedTimePunchArray);
	}

	@Override
	protected void setAccessibility() {
		if(bnePunchApproval == null) {
			return;
		}
		// The footer holding accept and reject is hidden when there are no records.
		findViewById(R.id.footerLayout).setVisibility(bnePunchApproval.eoJSONTimePunchArray.size() > 0 ? View.VISIBLE : View.GONE);

	}

	@Override
	protected void setClickListeners() {
		rejectBtn.setOnClickListener(this);
		acceptBtn.setOnClickListener(this);
	}

	@Override
	public void execute(View view) {
        // Any view other than the accept button is treated as reject.
        boolean isApproveAction = false;
		if(view.getId() == acceptBtn.getId()) {
			isApproveAction = true;
		}
		else {
			isApproveAction = false;
		}

		final FNHttpRequest fnHttpRequest = ersApplication().initRequest("modifiedPunchAction", view);
		// The list is sent with entities in the order they were checked, not in list order.
		fnHttpRequest.addToObjectHash("selectedTimePunchArray", selectedTimePunchArray);
		fnHttpRequest.addToObjectHash("isApproveAction", isApproveAction);
		fnHttpRequest.addToObjectHash("isClockRequest", ersApplication().isClockRequest());
		fnHttpRequest.setResultEntityType(BNEPunchApproval.class);
		// Rejecting asks for confirmation first; approving is sent right away
		if(!isApproveAction) {
		FNAlertDialog fnAlertDialog = new FNAlertDialog(FNAlertDialog.FNAlertDialogType.confirmation){
				@Override
				public void onConfirmation() {
					FNHttpUtil.doRequest(PunchApprovalFragment.this, fnHttpRequest);
				}
			};
			fnAlertDialog.show(R.string.reject_time_punch_warning_msg);
		}
		else {
			FNHttpUtil.doRequest(this, fnHttpRequest);
		}
	}

	@Override
	public void createRow(View row, Object obj) {

		final EOMyPunch eoEntity = (EOMyPunch) obj;

		FNTextView ftvShiftType = (FNTextView) row.findViewById(R.id.shift_type);
		FNTextView ftvPunchDate = (FNTextView) row.findViewById(R.id.punch_date);
		FNTextView ftvNewTime = (FNTextView) row.findViewById(R.id.new_time);
		FNTextView ftvOldTime = (FNTextView) row.findViewById(R.id.old_time);
		
		String hiphen = "-";
		ftvShiftType.setText(FNObjectUtil.join("   ", new Object[]{hiphen, eoEntity.shiftType}));
		ftvOldTime.setText(eoEntity.oldTime());
		ftvNewTime.setText(eoEntity.newTime());
		ftvPunchDate.setText(eoEntity.punchDate());

		FNCheckBox punchCheckBox = (FNCheckBox) row.findViewById(R.id.punch_check_box);
		// The listener is detached first so that restoring this entity's state with setChecked
		// does not run selection logic, whether this row's or one attached in an earlier createRow
		// call.
		punchCheckBox.setOnCheckedChangeListener(null);
		punchCheckBox.setChecked(eoEntity.isSelected());
		punchCheckBox.setOnCheckedChangeListener((compoundButton, b) -> {

            eoEntity.setSelected(b);

            if (b) {
                selectedTimePunchArray.add(eoEntity);
            } else {
                selectedTimePunchArray.remove(eoEntity);
            }
            // The select-all listener is detached while its state is synced, so the sync does not
            // call setRowsChecked and change every row. For example, with 3 rows all checked,
            // select-all is ticked; unchecking one leaves 2 of 3, so select-all is unticked and
            // the other two stay checked.
            selectAllChkBox.setOnCheckedChangeListener(null);
            selectAllChkBox.setChecked(selectedTimePunchArray.size() == bnePunchApproval.eoJSONTimePunchArray.size());
            selectAllChkBox.setOnCheckedChangeListener(checkedChangeListener);

            rejectBtn.setEnabled(isButtonEnabled());
            acceptBtn.setEnabled(isButtonEnabled());

            notifyListItemDateSetChanged();
        });
	}

	/**
	 * Kept in a field so it can be reattached after the temporary removal in the row listener.
	 */
	private CompoundButton.OnCheckedChangeListener checkedChangeListener = (compoundButton, b) -> setRowsChecked(b);

	private void selectAllCheckBoxView() {
		if(isEmpty(bnePunchApproval)){
			return;
		}

		extraComp.setBackgroundColor(FNUIUtil.getColor(R.color.bg_color));

		// The select-all box appears only when there are at least two records; with one record,
		// its own checkbox is enough.
		extraComp.setVisibility(bnePunchApproval.eoJSONTimePunchArray.size() > 1 ? View.VISIBLE : View.GONE);

		// Clearing first keeps repeated dataToView calls from stacking select-all views. Each call
		// also replaces selectAllChkBox with the newly inflated box.
		extraComp.removeAllViews();
		View view = LayoutInflater.from(getHostActivity()).inflate(R.layout.select_all_punches, extraComp, false);
		selectAllChkBox = view.findViewById(R.id.select_all_punches);
		selectAllChkBox.setOnCheckedChangeListener(checkedChangeListener);
		extraComp.addView(view);
	}

	private void setRowsChecked(boolean b) {

		for(EOMyPunch entity : bnePunchApproval.eoJSONTimePunchArray) {
			entity.setSelected(b);
			if(b) {
				// The contains check prevents duplicates when some rows were already checked
				// before select-all was ticked.
				if(!selectedTimePunchArray.contains(entity))
					selectedTimePunchArray.add(entity);
			}
			else {
				selectedTimePunchArray.remove(entity);
			}

		}
		rejectBtn.setEnabled(isButtonEnabled());
		acceptBtn.setEnabled(isButtonEnabled());
		notifyListItemDateSetChanged();
	}

	
	
	@Override
	public void onHttpSuccess(IHTTPReq fnHTTPReq, FNHttpResponse fnHTTPResponse) {
		if("getPunchApprovalData".equals(fnHTTPReq.actionId())) {
			super.onHttpSuccess(fnHTTPReq, fnHTTPResponse);
			bnePunchApproval = (BNEPunchApproval) fnHTTPResponse.resultObject();
			// The list is replaced, so the previous selection no longer applies.
			selectedTimePunchArray.clear();
			// The returned dates replace the selected ones, so the header and the next request use
			// the range in the result.
			setSelectedDate(bnePunchApproval.fnStartDate());
			setSelectedEndDate(bnePunchApproval.fnEndDate());
			setDateOnHdr();
			dataToView();
			setAccessibility();
		}	
	}

	@Override
	public void onHttpMsgDlgDismiss(IHTTPReq fnHttpRequest, FNHttpResponse result) {
		// Only a successful accept or reject clears the selection and reloads. Errors and other
		// actions leave the current list and selection as they are.
		if(!result.isError() && fnHttpRequest.actionId().equals("modifiedPunchAction")) {
			selectedTimePunchArray.clear();
			reloadPage();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (data != null) {
			FNDate startDate = data.getParcelableExtra("startDate");
			FNDate endDate = data.getParcelableExtra("endDate");

			// A range longer than the user's allowed number of days is refused with an error, and
			// no reload happens. For example, with a limit of 7, any end date after the start date
			// offset by 7 days is refused.
			if (endDate.after(startDate.offSetDay(currentUser().noOfDaysForTimePunchChangeApproval()))) {
				showErrorIndicator(R.string.days_diff_between_start_date_end_date, currentUser().noOfDaysForTimePunchChangeApproval());
				return;
			}
			// Only ranges within the limit reach the base class, and a result with no data is
			// ignored entirely.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean isGlobalDateSelection() {
		return false;
	}

	@Override
	protected boolean isDateRange() {
		return true;
	}
}
