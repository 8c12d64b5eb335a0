/*
 * Lists the user's temporary availability requests and opens the add-or-edit screen for new or
 * existing ones. loadView requests the data only when none is held yet. The success handler sorts
 * the entries by start date-time, and getTempAvailArray feeds the list every entry that is not
 * pending. The Add button and taps on enabled rows both go through openAddTempAvailability. It
 * checks that regular availability exists and that none is pending, then passes the data in a
 * bundle to AddTempAvailability. isPending and getTempAvailArray are protected, so a subclass can
 * change which entries show and whether the footer appears.
 */
package com.ralrotix.zipschedulesers.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.ralrotix.R;
import com.ralrotix.foundation.ui.base.ERSFragment;
import com.ralrotix.zipschedulesers.bean.BNETempAvailablity;
import com.ralrotix.zipschedulesers.entity.EOEmpTempAvail;
import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.sorting.FNListSort;
import com.android.foundation.ui.component.FNButton;
import com.android.foundation.ui.component.FNFontViewField;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.listener.FNOnClickListener;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNUIUtil;

import java.util.ArrayList;

public class TempAvailability extends ERSFragment {
	
	FNButton addTempAvailBtn;
	/**
	 * Holds the getTempAval result and is null until the first response. The Add button stays
	 * hidden while this is empty, so its click cannot reach canAddTemAvailability before data has
	 * loaded.
	 */
	protected BNETempAvailablity bneTempAvailablity;

    @Override
    protected int fragmentLayout() {
        return R.layout.fnlistview_layout;
    }

    @Override
    protected void loadView() {
    	// Skips the request when data is already held. addFooter still runs because
    	// setClickListeners needs addTempAvailBtn assigned.
    	if (bneTempAvailablity == null) makeServerCommunication(true);
    	addFooter();
    }
    
    @Override
    protected void setClickListeners() {
    	addTempAvailBtn.setOnClickListener(this);
    }

    @Override
    protected void dataToView() {
    	// Load List View
    	loadAltaListView(R.layout.request_manager_row, getTempAvailArray(), true, false);
    	
    	// Set List View divider
    	setListViewDivider(android.R.color.transparent, 2);
    }
    
    @Override
    protected void setAccessibility() {
    	addTempAvailBtn.setVisibility(isEmpty(bneTempAvailablity) ? View.GONE :  View.VISIBLE);
    }
    
    private void addFooter() {
    	// The footer is hidden only when isPending() returns true; this class always returns
    	// false, so only an overriding subclass hides it.
    	findViewById(R.id.footerLayout).setVisibility(isPending() ? View.GONE : View.VISIBLE);
    	addTempAvailBtn = (FNButton) findViewById(R.id.submitButton);
    	findViewById(R.id.cancelButton).setVisibility(View.GONE);	
    	addTempAvailBtn.setText(R.string.add);
    }

	@Override
    public FNHttpRequest getRequest() {
		FNHttpRequest request = ersApplication().initRequest("getTempAval", new FNView("PAGE_LOAD", "PAGE_LOAD"));
		request.addToObjectHash("isScheduleRequest", ersApplication().isScheduleRequest());
		request.setResultEntityType(BNETempAvailablity.class);
		return request;
	}
	
	@Override
    public void execute(View v) {
		// Only the Add button is wired to this fragment, so passing null opens the add screen with
		// no existing entry.
		openAddTempAvailability(null);
	}

	@Override
    public void createRow(View convertView, Object rowObject) {
		convertView.findViewById(R.id.headerContainer).setVisibility(View.GONE);
		convertView.findViewById(R.id.empImg).setVisibility(View.GONE);
		convertView.findViewById(R.id.column1_textView3).setVisibility(View.GONE);
		
		final EOEmpTempAvail eoEmpTempAvail = (EOEmpTempAvail) rowObject;
		final LinearLayout rowContainer = (LinearLayout) convertView.findViewById(R.id.rowContainer);
		final View rowColorView = convertView.findViewById(R.id.rowColor);
		rowColorView.setVisibility(View.VISIBLE);
		rowColorView.setBackgroundColor(eoEmpTempAvail.statusColor());
		// Disabled entries get a light grey background, and tapping one shows an error instead of
		// the edit screen.
		rowContainer.setBackgroundColor(FNUIUtil.getColor(eoEmpTempAvail.isDisabled() ? R.color.lighterGrey : android.R.color.white));
		convertView.findViewById(R.id.column2).setVisibility(View.VISIBLE);
		
		final FNTextView typeTextView = (FNTextView) convertView.findViewById(R.id.column1_textView1);
        typeTextView.setText(eoEmpTempAvail.availType());
		
        final FNTextView statusTextView = (FNTextView) convertView.findViewById(R.id.column2_textView2);
        statusTextView.setText(eoEmpTempAvail.getStatus());
        
        final FNTextView timeTextView = (FNTextView) convertView.findViewById(R.id.column2_textView1);
        timeTextView.setText(eoEmpTempAvail.timingRangeString());
        
        final FNTextView dateTextView = (FNTextView) convertView.findViewById(R.id.column1_textView2);
        dateTextView.setText(eoEmpTempAvail.dateRangeString());
        
        final FNFontViewField statusIcon = (FNFontViewField) convertView.findViewById(R.id.column2_icon2);
        convertView.findViewById(R.id.column1_icon2).setVisibility(View.VISIBLE);
        convertView.findViewById(R.id.column2_icon1).setVisibility(View.VISIBLE);
        statusIcon.setVisibility(View.VISIBLE);
        statusIcon.setText(eoEmpTempAvail.getStatusIcon());
        statusIcon.setTextColor(eoEmpTempAvail.statusColor());
        convertView.findViewById(R.id.empImg).setVisibility(View.GONE);
        
		convertView.setOnClickListener(new FNOnClickListener() {
			@Override
			public void execute(View v) {
				if(!eoEmpTempAvail.isDisabled()) {
					// Open AddTempAvailability Fragment
					openAddTempAvailability(eoEmpTempAvail);
				}
				else
					showErrorIndicator(eoEmpTempAvail.isRejected() ? R.string.No_changes_allowed_to_Disapproved_Temp_Aval : R.string.No_changes_allowed_back_date_Temp_Aval);
			}
		});	
	}
	
	// ############## Open Add Temporary Availability Fragment ##############
	protected void openAddTempAvailability(EOEmpTempAvail eoEmpTempAvail) {
		// check for availExist and pendingAvailablity before opening Add Temp Availability Screen
		if(!canAddTemAvailability())
			return;
		
		// Only an existing entry is placed in the bundle, together with isForUpdate set to true;
		// for a new entry both keys are absent.
		Bundle bundle = new Bundle();
		if(eoEmpTempAvail != null) {
			bundle.putParcelable("eoEmpTempAvail", eoEmpTempAvail);
			bundle.putBoolean("isForUpdate", true);
		}
		bundle.putBoolean("isAvailExist", bneTempAvailablity.availExist);
		// restrictedNoOfDays travels under the tempAvalReqAdvanceDay key. The full array, pending
		// entries included, goes along as tempAvailablityArray.
		bundle.putInt("tempAvalReqAdvanceDay", bneTempAvailablity.restrictedNoOfDays);
		bundle.putParcelableArrayList("tempAvailablityArray", bneTempAvailablity.tempAvalArray);
		bundle.putString("headerTxt", FNStringUtil.getStringForID(R.string.temporary_availability));
		AddTempAvailability addTempAvailability = new AddTempAvailability();
		// The result goes back to the page fragment with TARGET_REQUEST_CODE.
		addTempAvailability.setTargetFragment(getHostActivity().getPageFragment(), TARGET_REQUEST_CODE);
		updateFragment(addTempAvailability, bundle);
	}
	
	/**
	 * Checks run in order: missing regular availability shows noAvailMsg, then an existing pending
	 * availability shows pendingAvailablityMsg. Either one returns false and stops the navigation.
	 */
	private boolean canAddTemAvailability() {
		if(!bneTempAvailablity.availExist) {
			showErrorIndicator(R.string.noAvailMsg);
			return false;
		}
		
		if(bneTempAvailablity.isPendingAvailExist) { 
			showErrorIndicator(R.string.pendingAvailablityMsg);
			return false;
		}
		return true;
	}
	
	/**
	 * Returns a new list, so the source array keeps its pending entries; before load the result is
	 * empty.
	 */
	protected ArrayList<EOEmpTempAvail> getTempAvailArray() {
		final ArrayList<EOEmpTempAvail> tempAvailArray = new ArrayList<EOEmpTempAvail>();
		if(isEmpty(bneTempAvailablity))
			return tempAvailArray;
		
		for(EOEmpTempAvail eoEmpTempAvail : bneTempAvailablity.tempAvalArray) {
			// Pending entries are left out of the shown list.
			if(eoEmpTempAvail.isPending())
				continue;
			
			tempAvailArray.add(eoEmpTempAvail);
		}
		
		return tempAvailArray;
	}
	
	protected boolean isPending() {
		return false;
	}
	
	@Override
	public void onHttpSuccess(IHTTPReq request, FNHttpResponse result) {
		if("getTempAval".equals(request.actionId())) {
			super.onHttpSuccess(request, result);
			bneTempAvailablity = (BNETempAvailablity) result.resultObject();
			// Sorting the backing array in place gives the same order to both the shown list and
			// the array passed to AddTempAvailability.
			FNListSort.sort(bneTempAvailablity.tempAvalArray,"-getStartDateTime");
			setListViewAdapter(R.layout.request_manager_row, getTempAvailArray());
			// Called again so the Add button appears now that data exists.
			setAccessibility();
		}
	}
}
