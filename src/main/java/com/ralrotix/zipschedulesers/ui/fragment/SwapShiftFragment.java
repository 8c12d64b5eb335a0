/*
 * Shows one shift's timing read-only and, when the detail flag is set, lists the coworkers the
 * server reports as eligible to swap it. The shift comes from the fragment arguments. loadView
 * sets up the date-time picker from it and, in detail mode, sends the request built by getRequest.
 * The success handler stores the eligible-employee result and fills the list through dataToView.
 * Tapping a coworker row opens SwapShiftScheduleFragment with this shift's key and that coworker's
 * key, and pressing back asks the page fragment's target to reload before popping the stack.
 */
package com.ralrotix.zipschedulesers.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralrotix.R;
import com.ralrotix.foundation.ui.base.ERSFragment;
import com.ralrotix.zipschedulesers.entity.EOEligibleEmpOffer;
import com.ralrotix.zipschedulesers.entity.EOEmpShift;
import com.ralrotix.zipschedulesers.entity.EOEmpShiftOffer;
import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.ui.component.FNDateTimePicker;
import com.android.foundation.ui.component.FNImageView;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.component.FNUserImage;
import com.android.foundation.ui.listener.FNOnClickListener;
import com.android.foundation.util.FNStringUtil;

public class SwapShiftFragment extends ERSFragment {
	
	/**
	 * Shift read from the arguments in getArgs; loadView, getRequest and the row click listener
	 * all dereference it, so it must be present.
	 */
	private EOEmpShift eoEmpShift;
	private EOEligibleEmpOffer eoEligibleEmployee;
	/**
	 * True only when the "isShiftSwapFragment" argument is set; it decides whether loadView sends
	 * the eligible-employee request.
	 */
	private boolean isDetailPage;
	
	@Override
	protected void getArgs() {
		eoEmpShift = (EOEmpShift) getParcelable("eoEmpShift");
		isDetailPage = getArgsBoolean("isShiftSwapFragment");		
	}

	@Override
	protected int fragmentLayout() {
		return R.layout.shift_offer_info_detail;
	}

	@Override
	protected void loadView() {
		// Without the detail flag no request is sent, so eoEligibleEmployee stays empty,
		// dataToView returns early and only the picker is shown.
		if(isDetailPage)
		{
			// get the eligible emp list from the server 		
			makeServerCommunication(true);
		}
    	FNDateTimePicker dateTimePicker = (FNDateTimePicker) findViewById(R.id.shiftDetailDateTimePicker);    	
		dateTimePicker.setFragment(this);
		// Duration display is turned off when the user's time-out hide setting is on; the same
		// setting picks the setTime overload below.
		dateTimePicker.setIsShowDuration(!currentUser().isTimeOutHideForZipSchedule());
		dateTimePicker.setIsTimePickerReadOnly(true);
    	dateTimePicker.setIsDatePickerReadOnly(true);
    	dateTimePicker.setIsReadOnly(true);    	    	
    	dateTimePicker.setStartDate(eoEmpShift.schDayFnBusiDate());
    	// Break minutes are set before showDuration so the picker can deduct them from the
    	// duration it shows.
    	dateTimePicker.setMntsToDeductFrmDuration(eoEmpShift.getBreakMnts());
    	dateTimePicker.showDuration(eoEmpShift.shiftDuration());  
    	// With time-out hidden only the start minutes are given; otherwise the start and end
    	// indexes set a full range.
    	if(currentUser().isTimeOutHideForZipSchedule())
    	 dateTimePicker.setTime(eoEmpShift.startMinutes()); 
    	else 
    		dateTimePicker.setTime(eoEmpShift.startIndexForFoundation(), eoEmpShift.endIndexForFoundation()); 		
	}

	@Override
	protected void setClickListeners() {
		
	}

	@Override
	protected void setAccessibility() {	
		findViewById(R.id.empShiftOfferDetailLayout).setVisibility(View.GONE);
		findViewById(R.id.jobCodeScrollerLayout).setVisibility(View.GONE);
		findViewById(R.id.list_section_headerLayout).setVisibility(View.GONE);		
	}

	@Override
	protected void dataToView() {
		// Covers both the time before the response arrives and the case where the detail flag is
		// off.
		if(isEmpty(eoEligibleEmployee))
			return;
		
		loadAltaListView(R.layout.shift_swap_row, eoEligibleEmployee.availableEmployees);
		
		// Set List view divider
		setListViewDivider(android.R.color.transparent, 0);
		}
	
	@Override
	public boolean showSiteName() {
		return true;
	}
	
	@Override
    public String emptyPageText() {
		return FNStringUtil.getStringForID(R.string.No_Eligible_coworkers_are_available_for_shift);
	}

	@Override
	public void createRow(View convertView, Object rowObject) {		
		// Each row object is one offer from availableEmployees.
		final EOEmpShiftOffer eoEmpShiftOffer = (EOEmpShiftOffer) rowObject;

		FNTextView nameView = (FNTextView) convertView.findViewById(R.id.swapEmpTitle);
        FNUserImage empImage = (FNUserImage) convertView.findViewById(R.id.swapEmpImg);
        nameView.setText(eoEmpShiftOffer.title);

        FNImageView minorEmpImage = (FNImageView) convertView.findViewById(R.id.swapMinorEmpImage);
        
        // Minor or youth employees get a marker icon; showYouthIcon chooses between the youth and
        // minor drawables.
        if(eoEmpShiftOffer.isMinor || eoEmpShiftOffer.isYouth)
        {
        	minorEmpImage.setVisibility(View.VISIBLE);
        	minorEmpImage.setImageResource(eoEmpShiftOffer.showYouthIcon()? R.drawable.youth : R.drawable.minor, false);        	
        	
        }else
        	minorEmpImage.setVisibility(View.GONE);        

        View empImageView = convertView.findViewById(R.id.swapSharedEmpImage);
        empImageView.setVisibility( eoEmpShiftOffer.isShared ? View.VISIBLE : View.GONE);        
        empImage.setURL(eoEmpShiftOffer.imageUrl(), eoEmpShiftOffer.getTitle(), R.drawable.avatar);

        convertView.setOnClickListener(new FNOnClickListener() {
			
			@Override
			public void execute(View v) {
				// Open Fragment
				Bundle bundle = new Bundle();
				bundle.putString("headerTxt", FNStringUtil.getStringForID(R.string.swap_shift));
				// SwapShiftScheduleFragment reads these two keys in its getArgs to request the
				// schedule for this shift and the chosen coworker.
				bundle.putLong("swapShiftPK", eoEmpShift.primaryKey);
				bundle.putLong("swapShiftToEmpPK", eoEmpShiftOffer.empPk);
				updateFragment(new SwapShiftScheduleFragment(), bundle);
			}
		});
	}

	@Override
	public void execute(View v) {
		
	}

	@Override
	public FNHttpRequest getRequest() {
		// If the request is built before getArgs has run, the arguments are read here so
		// eoEmpShift is available for the headerID parameter.
		if (isEmpty(eoEmpShift))
			getArgs();
		
		FNHttpRequest request = ersApplication().initRequest("eligibleEmpForSwapShift", new FNView("PAGE_LOAD", "PAGE_LOAD"));
		request.addToQueryParamHash("headerID", eoEmpShift.primaryKey);		
		request.addToObjectHash("isScheduleRequest", ersApplication().isScheduleRequest());		
		request.setResultEntityType(EOEligibleEmpOffer.class);
		return request;
	}
	
	@Override
	public void onHttpSuccess(IHTTPReq request, FNHttpResponse result) {
		// Responses with any other action id are ignored here, and the base handler is not called
		// for them.
		if("eligibleEmpForSwapShift".equals(request.actionId())) {
			super.onHttpSuccess(request, result);			
			eoEligibleEmployee = (EOEligibleEmpOffer)result.resultObject();			
			dataToView();
		}
	}
	
	@Override
	public boolean onBackPressed() {
		// Asks the page fragment's target to reload, using TARGET_REQUEST_CODE and result code 102,
		// before popping the back stack. A target fragment must already be set.
		Intent intent = new Intent().putExtra("willReloadOnBack", true);
		getHostActivity().getPageFragment().getTargetFragment().onActivityResult(TARGET_REQUEST_CODE, 102, intent);
		getHostActivity().getPageFragment().getFragmentManager().popBackStack();
		return false;
	}

	@Override
	public boolean isSearchEnable() {
		// Search is enabled only once the response holds a non-empty list of available employees.
		return !isEmpty(eoEligibleEmployee) && !isEmpty(eoEligibleEmployee.availableEmployees);
	}
}
