/*
 * Lets the user pick shifts to swap with a chosen coworker, or cancel an existing swap request.
 * getArgs reads the shift header key and the target employee key, and loadView sends the schedule
 * request. The success handler sorts the groups by business date, seeds the selection from shifts
 * already marked as swap-requested, and fills a list that interleaves one header per group with
 * that group's shifts. Each shift row's check box keeps empShiftPkArray and the shift's
 * isSwapRequested flag in step. Both footer buttons route through execute into swapCancelShift,
 * which posts the selection and reloads the previous screen when the server reports no error.
 */
package com.ralrotix.zipschedulesers.ui.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.ralrotix.R;
import com.ralrotix.foundation.ui.base.ERSFragment;
import com.ralrotix.zipschedulesers.entity.EOEmpShift;
import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.httpworker.IHttpCallback;
import com.android.foundation.sorting.FNListSort;
import com.android.foundation.ui.component.FNButton;
import com.android.foundation.ui.component.FNCheckBox;
import com.android.foundation.ui.component.FNFontViewField;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.model.FNUIEntityHeader;
import com.android.foundation.util.FNEnum;
import com.android.foundation.util.FNFontUtil;
import com.android.foundation.util.FNUIUtil;

import java.util.ArrayList;

public class SwapShiftScheduleFragment extends ERSFragment {

	private EOEmpShift eoEmpShift;
	/**
	 * Primary keys of the shifts selected for swapping, kept free of duplicates. It is sent as the
	 * requested swap id list on submit and must be non-empty before either button sends anything.
	 */
	private ArrayList<Long> empShiftPkArray = new ArrayList<Long>();
	/**
	 * Both keys come from the bundle built in SwapShiftFragment; swapShiftPK is the headerID for
	 * every request in this fragment.
	 */
	private Long swapShiftPK;
	private Long swapShiftToEmpPK;
	private FNButton swapShiftBtn;
	private FNButton cancelSwapBtn;
	
	@Override
	protected void getArgs() {
		swapShiftPK = getArgsLong("swapShiftPK");	
		swapShiftToEmpPK = getArgsLong("swapShiftToEmpPK");
	}

	@Override
	protected int fragmentLayout() {
		return R.layout.fnlistview_layout;
	}

	@Override
	protected void loadView() {
		// setClickListeners and setAccessibility use the button fields assigned here, so these
		// lookups must come before those calls.
		makeServerCommunication(true);
		findViewById(R.id.footerLayout).setVisibility(View.VISIBLE);
		swapShiftBtn = (FNButton)findViewById(R.id.submitButton);
		cancelSwapBtn = (FNButton)findViewById(R.id.cancelButton);
	}
	
	@Override
	protected void setClickListeners() {
		swapShiftBtn.setOnClickListener(this);
		cancelSwapBtn.setOnClickListener(this);		
	}
	
	@Override
	protected void setAccessibility() {
		// The swap button stays hidden until a schedule has loaded. Once any shift is
		// swap-requested, it is relabelled as save and the cancel-swap button appears.
		swapShiftBtn.setVisibility(isEmpty(eoEmpShift) ? View.GONE : View.VISIBLE);
		swapShiftBtn.setText(isSwapRequested() ? R.string.save : R.string.swap_shift);
		cancelSwapBtn.setText(R.string.cancel_swap);
		cancelSwapBtn.setVisibility(isSwapRequested() ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void dataToView() {
		if(isEmpty(eoEmpShift))
			return;
				
		// Load list adapter
		loadAltaListView(R.layout.swap_shift_schedule_row, displayMySchList(), true, false);
		
		// Set List view divider
		setListViewDivider(android.R.color.transparent, 0);		
	}

	@Override
    public boolean showSiteName() {
        return true;
    }
	
	@Override
	public FNHttpRequest getRequest() {
		FNHttpRequest request = ersApplication().initRequest("getScheduleForSwapShift", new FNView("PAGE_LOAD", "PAGE_LOAD"));
		request.addToQueryParamHash("headerID", swapShiftPK);
		// The target employee goes in the object hash, while the header key is a query parameter.
		request.addToObjectHash("swapShiftToEmpPK", swapShiftToEmpPK);
		request.addToObjectHash("isScheduleRequest", ersApplication().isScheduleRequest());
		request.setResultEntityType(EOEmpShift.class);
		return request;
	}
	
	@Override
	public void createHeader(View convertView, Object rowObject) {
		convertView.findViewById(R.id.dataContainer).setVisibility(View.GONE);
		convertView.findViewById(R.id.headerLayout).setVisibility(View.VISIBLE);
		
		FNTextView weekField = (FNTextView)convertView.findViewById(R.id.listSectionHeader);
		weekField.setTypeFace(FNFontUtil.FontType.FONT_SEMIBOLD);
		weekField.setText(((FNUIEntityHeader)rowObject).getDetail1());
        weekField.setTextColor(FNUIUtil.getColor(R.color.dark_gray_color));
        
        // The same radius is passed for all eight corner values, so the header gets evenly rounded
        // corners.
        final int rounding = getDimensionInt(R.dimen._5dp);
        FNUIUtil.setBackgroundRound(convertView.findViewById(R.id.headerLayout), R.color.header_gray, rounding, rounding, rounding, rounding,rounding, rounding, rounding, rounding);
    }
	
	@Override
	public FNEnum getDateTypeIID() {
		return FNEnum.WEEKLY;
	}
	
	/**
	 * The shift parameter shadows the field of the same name, so the listener below updates this
	 * row's shift, not the loaded schedule.
	 */
	private void showShiftRecord(View convertView, final EOEmpShift eoEmpShift) {
		FNTextView openShiftTiming = (FNTextView) convertView.findViewById(R.id.openShiftTiming);
		FNTextView openShiftPosition = (FNTextView) convertView.findViewById(R.id.openShiftPosition);
		FNTextView siteName = (FNTextView) convertView.findViewById(R.id.site);
		FNFontViewField jobcodeIcon = (FNFontViewField)convertView.findViewById(R.id.jobCodeIcon);
		FNCheckBox checkBox = (FNCheckBox) convertView.findViewById(R.id.swap_shift_checkbox);
		View rowColorView = convertView.findViewById(R.id.rowColor);
		jobcodeIcon.setTextColor(eoEmpShift.getPositionColor());
		rowColorView.setBackgroundColor(eoEmpShift.getPositionColor());
		openShiftTiming.setText(eoEmpShift.shiftTiming());
		openShiftPosition.setText(eoEmpShift.getPositionTitle());
		siteName.setText(eoEmpShift.siteID);
		// The listener is attached before setChecked, so setting the initial state also runs it.
		// For a preselected shift the contains check keeps its key from being added twice.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The flag and the key list change together so that isSwapRequested() and the
				// submitted ids agree. remove gets a boxed Long, so it removes by value rather
				// than by index.
				eoEmpShift.isSwapRequested = isChecked;
				if(isChecked) {
					if(!empShiftPkArray.contains(eoEmpShift.primaryKey))
						empShiftPkArray.add(eoEmpShift.primaryKey);
				}
				else
					empShiftPkArray.remove(eoEmpShift.primaryKey);
			}
		});
		checkBox.setChecked(eoEmpShift.isSwapRequested);
	}	
	
	@Override
	public void createRow(View convertView, Object rowObject) {
		convertView.findViewById(R.id.dataContainer).setVisibility(View.VISIBLE);
		convertView.findViewById(R.id.headerLayout).setVisibility(View.GONE);
		final EOEmpShift eoEmpShift = (EOEmpShift)rowObject;
		final LinearLayout rowContainer = (LinearLayout) convertView.findViewById(R.id.rowDataContainer);
		// Clearing first keeps exactly one item layout per row when the same row view is filled
		// again.
		rowContainer.removeAllViews();

		LayoutInflater inflater = LayoutInflater.from(getContext());
        LinearLayout dailyRowLayout = (LinearLayout) inflater.inflate(R.layout.swap_shift_schedule_item, rowContainer, false);
        showShiftRecord(dailyRowLayout, eoEmpShift);
        rowContainer.addView(dailyRowLayout);
	}
	
	/**
	 * Builds a flat list in which each group in eoEmpShiftSwapArray adds a header carrying its
	 * headerTitle, followed by all its shifts. For example, groups of three and two shifts give
	 * seven entries: header, three shifts, header, two shifts. The list is empty before load or
	 * when there are no groups.
	 */
	private ArrayList<Object> displayMySchList() {
		final ArrayList<Object> hybridArray = new ArrayList<Object>();
		
		if (isEmpty(eoEmpShift) || isEmpty(eoEmpShift.eoEmpShiftSwapArray))
			return hybridArray;
		
		// The loop variable shadows the field; each element is a group whose eoEmpShiftArray holds
		// the actual shifts.
		for(EOEmpShift eoEmpShift : eoEmpShift.eoEmpShiftSwapArray) {
			// Section header
			FNUIEntityHeader header = new FNUIEntityHeader();			
			header.setDetail1(eoEmpShift.headerTitle());
			hybridArray.add(header);
			
			//Actual data
			hybridArray.addAll(eoEmpShift.eoEmpShiftArray);			
		}		
		return hybridArray;
	}

	@Override
	public void onHttpSuccess(IHTTPReq request, FNHttpResponse result) {
		String actionId = request.actionId();
		switch (actionId) {
			case "getScheduleForSwapShift" :	
				super.onHttpSuccess(request, result);	
				eoEmpShift = (EOEmpShift) result.resultObject();
				// A null result skips sorting and list setup; dataToView then returns early and
				// setAccessibility hides the swap button.
				if(eoEmpShift != null) {
					// Groups are ordered by busiDate before the headers are built, so the sections
					// appear in date order.
					FNListSort.sort(eoEmpShift.eoEmpShiftSwapArray, "busiDate");
					// Shifts the server preselected enter the selection even if their rows are never shown.
					empShiftPkArray.clear();
					// Clearing before the scan means each load replaces the selection with just
					// the shifts the server marked.
					for(Object object : displayMySchList())
						if((object instanceof EOEmpShift) && ((EOEmpShift)object).isSwapRequested && !empShiftPkArray.contains(((EOEmpShift)object).primaryKey))
							empShiftPkArray.add(((EOEmpShift)object).primaryKey);
					// The list is rebuilt here and again in dataToView. Each build makes new
					// header objects but holds the same shift objects, so check-box changes stay
					// visible across both.
					setListViewAdapter(R.layout.swap_shift_schedule_row, displayMySchList());
				}
				dataToView();
				setAccessibility();
				break;		
		}
	}
	
	@Override
	public void execute(View v) {
		swapCancelShift(v);
	}
	
	private void swapCancelShift(View v) {
		// Both buttons need at least one selected shift, so cancelling is also blocked when
		// nothing is checked.
		if(isEmpty(empShiftPkArray)) {
			showErrorIndicator(R.string.selectEmpForSwap);
			return;
		}
		
		// Only the submit button sends swapShift with the selected ids. The cancel button sends
		// cancelSwapShift with isSwapShiftHeader set to false instead.
		final boolean isSwapShift = (v.getId() == R.id.submitButton);
		FNHttpRequest request = ersApplication().initRequest(isSwapShift ? "swapShift" : "cancelSwapShift",  v);
		request.addToObjectHash("isScheduleRequest", ersApplication().isScheduleRequest());
		if(isSwapShift)			
			request.addToObjectHash("requestedShiftSwapIDArray", empShiftPkArray);
		else
			request.addToObjectHash("isSwapShiftHeader", false);
		// Both buttons are visible only after a schedule has loaded, and this read of toEmpPK
		// depends on that.
		request.addToObjectHash("toEmpPK", eoEmpShift.toEmpPK);
		request.addToQueryParamHash("headerID", swapShiftPK);
		request.setResultEntityType(EOEmpShift.class);
		startHttpWorker(new IHttpCallback() {
			
			// The success callback does nothing here. The previous screen reloads only after the
			// message dialog is dismissed, and only when the response is not an error.
			@Override
			public void onHttpSuccess(IHTTPReq request, FNHttpResponse result) {
				
			}
			
			@Override
			public void onHttpMsgDlgDismiss(IHTTPReq request, FNHttpResponse result) {
				if (!result.isError())
					SwapShiftScheduleFragment.this.reloadBackScreen();
			}
		}, request);
	}
	
	/**
	 * True when any shift in the flattened list has isSwapRequested set; the instanceof check
	 * skips header objects.
	 */
	private boolean isSwapRequested() {
		boolean isSwapRequested = false;
		for(Object object : displayMySchList()) {
			if((object instanceof EOEmpShift) && ((EOEmpShift)object).isSwapRequested) {
				isSwapRequested = true;
				break;				
			}
		}
		return isSwapRequested;
	}
}
