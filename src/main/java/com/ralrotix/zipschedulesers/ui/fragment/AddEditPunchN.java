/*
 * Shows one time-clock punch for an employee as a read-only detail screen, with its times, breaks,
 * tips, reason, notes and net hours. getArgs reads the arguments and takes its own copy of the
 * punch, loadView binds the widgets, setClickListeners and setAccessibility lock and hide
 * controls, and dataToView fills them from that copy. Break rows carry their break object as the
 * view tag, so invalidateBreakView and the hours total read state from the rows and from the
 * inserted and deleted maps. Times are minute-of-day integers, and next-day markers come from
 * comparing them with the store opening time.
 */
package com.ralrotix.zipschedulesers.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ralrotix.R;
import com.ralrotix.foundation.entity.EOEmpMain;
import com.ralrotix.foundation.entity.EOEmpPosition;
import com.ralrotix.foundation.ui.base.ERSFragment;
import com.ralrotix.zipschedulesers.entity.EOTdyAdjReason;
import com.ralrotix.zipschedulesers.entity.EOTdyEmpBrkDetail;
import com.ralrotix.zipschedulesers.entity.EOTdyEmpPunDetail;
import com.ralrotix.zipschedulesers.entity.EOTdyMain;
import com.android.foundation.sorting.FNListSort;
import com.android.foundation.ui.component.FNButton;
import com.android.foundation.ui.component.FNCurrencyField;
import com.android.foundation.ui.component.FNDropDown;
import com.android.foundation.ui.component.FNEditText;
import com.android.foundation.ui.component.FNFontViewField;
import com.android.foundation.ui.component.FNSelectionPopup;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.component.FNTimePicker;
import com.android.foundation.ui.component.FNUserImage;
import com.android.foundation.ui.model.FNUIEntity;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNTimeUtil;
import com.android.foundation.util.FNUIUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddEditPunchN extends ERSFragment {

	EOEmpMain eoEmpMain;
    private FNUserImage empImg;
    private FNTextView empName;
    private FNTextView jobCodeDesc;
    private List<FNUIEntity> empJobCodeList;
    
    ArrayList<EOTdyAdjReason> tdyAdjReasonArray;
    private List<FNUIEntity> tdyAdjReasonList;

    private FNCurrencyField cashTipView;
    private FNCurrencyField creditTipView;
    private FNDropDown empJobCodes;
    private FNFontViewField addRestBreak;
    private FNFontViewField addMealBreak;

    private FNEditText notesEditText;
    private LinearLayout restBreakLayout;
    private LinearLayout mealBreakLayout;
    private FNTextView punchHours;

    private FNTimePicker startTimeView;
    private FNTimePicker endTimeView;
    private FNTextView dateView;
    private FNDropDown reasonViewDropDown;
    /**
     * Working copy of the punch passed in the arguments; it stays null when no punch was passed or
     * the first clone fails, and dataToView then skips all punch fields.
     */
    private EOTdyEmpPunDetail punch;
	private FNButton deleteBtn;

	private FNTextView selectReason;
	private FNButton saveBtn;
    boolean isPunchMgmt;
	boolean isPunchApproval;
	boolean unbalancePunch;
    private LinearLayout tipLayout;
    /**
     * Breaks added on this screen, keyed by an integer; setTotalHrs subtracts their minutes from
     * the punch total and isOpenBreakViewExist checks them for a missing time.
     */
    private HashMap<Integer, EOTdyEmpBrkDetail> insertedObjectHash = new HashMap<Integer, EOTdyEmpBrkDetail>();
	/**
	 * Breaks marked for deletion, keyed by primary key; their minutes are added back to the total,
	 * and punch breaks whose key is present here are skipped when looking for incomplete breaks.
	 */
	private HashMap<Long, EOTdyEmpBrkDetail> deletedObjectHash = new HashMap<Long, EOTdyEmpBrkDetail>();
	private HashMap<Long, EOTdyEmpBrkDetail> updatedObjectHash = new HashMap<Long, EOTdyEmpBrkDetail>();
	private ArrayList<EOTdyMain> eoTdyMainArray;
	/**
	 * Most recently added break; isOpenBreakViewExist checks it first for a missing start or end.
	 */
	private EOTdyEmpBrkDetail lastInsertedBreak;

	@Override
    protected void getArgs() {
		
		// Unlike the two flags below, this read passes no default value.
		this.isPunchMgmt = getArgsBoolean("isPunchMgmt");
        this.eoEmpMain = (EOEmpMain) this.getParcelable("eoEmpMain");
        this.eoTdyMainArray = this.getParcelableArrayList("eoTdyMainArray");
        this.tdyAdjReasonArray = this.getParcelableArrayList("tdyAdjReasonArray");
        this.isPunchApproval = getArgsBoolean("punchApprove", false);
        // The argument key is read exactly as spelled, so the caller must use the same spelling.
        this.unbalancePunch = getArgsBoolean("unbalacePunch", false);

        // The punch is cloned, and its break list is replaced with clones of each break, so the
        // break objects this screen holds are separate from those in the passed detail.
        EOTdyEmpPunDetail eoTdyEmpPunDetail  = (EOTdyEmpPunDetail) this.getParcelable("eoTdyEmpPunDetail");
        if(eoTdyEmpPunDetail != null)
        {
            try
            {
                punch = (EOTdyEmpPunDetail) eoTdyEmpPunDetail.clone();

                punch.setEoTdyEmpBrkDetailArray(new ArrayList<EOTdyEmpBrkDetail>());
                for (EOTdyEmpBrkDetail	eoTdyEmpBrkDetail	: eoTdyEmpPunDetail.getEoTdyEmpBrkDetailArray())
                {
                    punch.getEoTdyEmpBrkDetailArray().add((EOTdyEmpBrkDetail)eoTdyEmpBrkDetail.clone());
                }
            }
            catch (CloneNotSupportedException e)
            {
                // If cloning fails on the punch itself, punch stays null; if it fails on a break,
                // punch keeps only the breaks copied before the failure.
                e.printStackTrace();
            }
        }
	}

	@Override
	protected int fragmentLayout() {
	
		return R.layout.sch_add_edit_punch;
	}

	@Override
	protected void loadView() {

		// The shared layout's header is hidden because the employee row and date view below
		// present the punch.
		findViewById(R.id.headerContainer).setVisibility(View.GONE);
		empImg  =  (FNUserImage) findViewById(R.id.employeeImg);
        empName  = (FNTextView) findViewById(R.id.ContactPersonName);
        jobCodeDesc =  (FNTextView) findViewById(R.id.infoView1);

        cashTipView  = (FNCurrencyField) findViewById(R.id.cashTipView);
        creditTipView =  (FNCurrencyField) findViewById(R.id.creditTipView);
        
        empJobCodes  = (FNDropDown) findViewById(R.id.empjobcodes);
        addRestBreak = (FNFontViewField) findViewById(R.id.restaddBreak);
        addMealBreak = (FNFontViewField) findViewById(R.id.addmealBreak);

        reasonViewDropDown = (FNDropDown) findViewById(R.id.reasonviewdropdown);
        View punchTimeView = findViewById(R.id.punchTime);

        notesEditText  = (FNEditText) findViewById(R.id.notesEditText);
        restBreakLayout = (LinearLayout) findViewById(R.id.restbreakList);
        mealBreakLayout = (LinearLayout) findViewById(R.id.mealbreakList);
        punchHours = (FNTextView) findViewById(R.id.totalHours);
        
        startTimeView = (FNTimePicker) punchTimeView.findViewById(R.id.startTimePicker);
        endTimeView  = (FNTimePicker) punchTimeView.findViewById(R.id.endTimePicker);

        addRestBreak  = (FNFontViewField) findViewById(R.id.restaddBreak);
        addMealBreak  = (FNFontViewField) findViewById(R.id.addmealBreak);

        tipLayout  = (LinearLayout) findViewById(R.id.tipLayout);
        cashTipView  = (FNCurrencyField) findViewById(R.id.cashTipView);
        creditTipView  = (FNCurrencyField) findViewById(R.id.creditTipView);

        empJobCodes  = (FNDropDown) findViewById(R.id.empjobcodes);

        reasonViewDropDown = (FNDropDown) findViewById(R.id.reasonviewdropdown);
        selectReason = (FNTextView) findViewById(R.id.selectreason);
        dateView = (FNTextView) findViewById(R.id.dateView);

        saveBtn = (FNButton) findViewById(R.id.submitButton);
        deleteBtn = (FNButton) findViewById(R.id.cancelButton);

        // In approval mode the primary button reads as authorize instead of save.
        saveBtn.setText(isPunchApproval ? R.string.authorize : R.string.save);
        deleteBtn.setText(R.string.delete);	


	}

	@Override
	protected void setClickListeners() {
		
		// Both punch time pickers and the notes field are locked, which leaves the screen
		// read-only.
		startTimeView.setClickEnable(false);
        endTimeView.setClickEnable(false);
        notesEditText.setEnabled(false);
	}

	@Override
	protected void setAccessibility() {

		findViewById(R.id.ContactPerson).setVisibility(View.GONE);
	    findViewById(R.id.callLayout).setVisibility(View.GONE);
	    jobCodeDesc.setVisibility(View.GONE);

        // The reason row shows only when getReason yields a non-empty list from the arguments or
        // the punch.
        findViewById(R.id.selctreasonlayout).setVisibility(isReasonVisible() ? View.VISIBLE : View.GONE);
        tipLayout.setVisibility(isTipApplicable() ? View.VISIBLE : View.GONE);
        findViewById(R.id.restaddBreak).setVisibility(View.GONE);
        findViewById(R.id.addmealBreak).setVisibility(View.GONE);
            

	    findViewById(R.id.imageButton1).setVisibility(View.GONE);
	    findViewById(R.id.dropDownIcon).setVisibility(View.GONE);
	    findViewById(R.id.prevDateIcon).setVisibility(View.INVISIBLE);
	    findViewById(R.id.nextDateIcon).setVisibility(View.INVISIBLE);

        // Deletion is offered only when the screen was not opened with the isAdd argument set.
        deleteBtn.setVisibility(isDeleteBtnVisible() ? View.VISIBLE : View.GONE);
        findViewById(R.id.footerLayout).setVisibility(View.GONE);

        // Reason and tip fields stay disabled, so their values can only come from the punch in
        // dataToView.
        reasonViewDropDown.setEnabled(false);
        creditTipView.setEnabled(false);
        cashTipView.setEnabled(false);
        findViewById(R.id.nextIcon).setVisibility(View.GONE);
	}

	@Override
	protected void dataToView() {
	
		if(eoEmpMain != null)
        {
			// The employee title is passed to the image as well, together with the image URL.
			empImg.setURL(eoEmpMain.objUrl, eoEmpMain.getTitle());
        	empName.setText(eoEmpMain.getTitle());
        	jobCodeDesc.setText(eoEmpMain.jobCodeDescription);
        }

		setHint(endTimeView);
        setHint(startTimeView);

        selectReason.setText(R.string.reason);
        empName.setTextColor(FNUIUtil.getColor(R.color.blue2));

        empJobCodes.setHint(R.string.selectEmployeejobPosition);
       
        // Break rows are cleared before populateBreaks adds new ones, so calling dataToView again
        // does not duplicate rows.
        restBreakLayout.removeAllViews();
        mealBreakLayout.removeAllViews();
  
        empJobCodes.setHint(R.string.selectEmployeejobPosition);

        if(punch != null)
        {
            cashTipView.setValue(punch.cashTips, false);
            // Credit tips are boxed to a Double before being passed to the currency field.
            creditTipView.setValue(Double.valueOf(punch.ccTips),  false);
            if (punch.getEOTdyAdjReason() != null)
                reasonViewDropDown.setSelectedObject(punch.getEOTdyAdjReason(), punch.getEOTdyAdjReason().textDescription);
            dateView.setText(punch.fnBusiDate().toHeaderFormat());
       	 	startTimeView.setTime(punch.getStartTime());
            endTimeView.setTime(punch.getEndTime(), true);
            
            // The next-day marker is shown only when there is an end time and it falls on the
            // following business day relative to the start.
            if(punch.getEndTime() != null && isOpenDayViewVisible(punch.getStartTime(), punch.getEndTime()))
    	        endTimeView.showOneDayView();

            notesEditText.setText(punch.punchNote);
            // The job position comes from the punch and is then locked, so the tip check below
            // relies on this selection.
            empJobCodes.setSelectedObject(punch.getPunchJobPosition(), punch.eoEmpMain_jobCodeDescription);
			empJobCodes.setEnabled(false);
           
			populateBreaks();
			setTotalHrs();
            
        }

        // Tip visibility is computed again here because it depends on the job position selected
        // just above.
        tipLayout.setVisibility(isTipApplicable() ? View.VISIBLE : View.GONE);
	
	}
	
	private void populateBreaks()
	{
		// Each break goes into the meal or rest list according to its type, in the order given by
		// sortedBreakArray.
		for(EOTdyEmpBrkDetail	eoTdyEmpBrkDetail	: punch.sortedBreakArray())
        {
			addBreakToView(eoTdyEmpBrkDetail.getStartTime(), eoTdyEmpBrkDetail.getEndTime(), eoTdyEmpBrkDetail, eoTdyEmpBrkDetail.isMealBreak() ? mealBreakLayout : restBreakLayout);
        }
	}


    private void setHint(FNTimePicker timePicker)
    {
    	timePicker.setHint("HH:MM a");	
    }

    /**
     * Applies a new start time, keeping the end time on the correct day before saving the start.
     * Example: end 1500 (60 on the next day) with new start 30 gives 60 > 30, so the end becomes
     * 60; then, if isOpenDayViewVisible flags 60 as next day and 60 <= start, 1440 is added back.
     */
    private void onPunchStartTimeChange(int value)
    {
        // end times of 1440 and above lie on the following day
        if(punch.getEndTime() != null && punch.getEndTime() >= 1440)
        {
            int endTime = punch.getEndTime() - 1440;
            if(endTime > value)
                punch.setEndTime(endTime);
        }

        // An end at or before the new start is pushed one day forward so the punch keeps a
        // positive length.
        if(punch.getEndTime() != null && isOpenDayViewVisible(value, punch.getEndTime()))
        {
            endTimeView.showOneDayView();
            if(punch.getEndTime() <= value)
                punch.setEndTime(punch.getEndTime() + 1440);
        }
        else
            endTimeView.hideOneDayView();

        // The start is stored only after the end has been adjusted, because the adjustments above
        // compare against the new value rather than the stored one.
        punch.setStartTime(value);
        setTotalHrs();

        invalidateBreakView(restBreakLayout);
        invalidateBreakView(mealBreakLayout);

        // The end picker is unlocked only after a start time is set.
        endTimeView.setClickEnable(true, null);
    }
        
    private void showEmpPosition()
    {
        // The popup lists the employee's positions. A dismissal with a selection stores the
        // popup's updated list as the cache, selects the first chosen position and refreshes tip
        // visibility; a dismissal with no selection changes nothing.
        FNSelectionPopup popup = new FNSelectionPopup(getActivity(), getJobCodeList(), true){
            @Override
            public void onDismiss(List<FNUIEntity> selectedList, List<FNUIEntity> deletedList, List<FNUIEntity> updatedList){
                if(!isEmpty(selectedList)) {
                    empJobCodeList = updatedList;
                    FNUIEntity uiEntity = selectedList.get(0);
                    EOEmpPosition eoEmpPosition =  (EOEmpPosition)uiEntity.tag;
                    empJobCodes.setSelectedObject(eoEmpPosition ,uiEntity.getDetail1());
                    showHideTipToEmployee();
                }
            }
        };
        popup.setHeaderTitle(FNStringUtil.getStringForID(R.string.selectEmployeejobPosition));
        popup.show();
    }

    /**
     * Walks the break rows of one list and shows or hides each row's next-day markers by comparing
     * its start and end with the punch start. Each row must carry its break as its tag, which
     * addBreakToView sets.
     */
    private void invalidateBreakView(LinearLayout brkListView)
    {
    	EOTdyEmpBrkDetail brk;
    	for(int j =0; j < brkListView.getChildCount(); j++)
        {
    		LinearLayout brkView  = (LinearLayout) brkListView.getChildAt(j);
            brk = (EOTdyEmpBrkDetail) brkView.getTag();
            	
            if(isOpenDayViewVisible(punch.getStartTime(), brk.getStartTime()))
            	((FNTimePicker)brkView.findViewById(R.id.startTimePicker)).showOneDayView();
            else 
            	((FNTimePicker)brkView.findViewById(R.id.startTimePicker)).hideOneDayView();
               
            if(isOpenDayViewVisible(punch.getStartTime(), brk.getEndTime()))
            	((FNTimePicker)brkView.findViewById(R.id.endTimePicker)).showOneDayView();
            else
            	((FNTimePicker)brkView.findViewById(R.id.endTimePicker)).hideOneDayView();
               
        }
    }

    /**
     * Net hours are the punch minutes less breaks added here plus breaks marked for deletion.
     * Example: a 480-minute punch with a 30-minute inserted break and a 15-minute deleted break
     * shows 480 - 30 + 15 = 465 minutes.
     */
    private void setTotalHrs()
    {
        long totalInsertedMnts = 0, totalDeletedMnts = 0;
        
        if(insertedObjectHash.size() >0)
        {
        	for(EOTdyEmpBrkDetail	value : insertedObjectHash.values())
        		totalInsertedMnts += value.ttlMnts();
        }
       
        if(deletedObjectHash.size() > 0)
        {
        	for(EOTdyEmpBrkDetail	value : deletedObjectHash.values())
        		totalDeletedMnts += value.ttlMnts();
        }

        // The variable is reused to hold the net minutes rather than the deleted total.
        totalDeletedMnts = punch.ttlMnts() - totalInsertedMnts + totalDeletedMnts;
        // Negative results, when inserted breaks exceed the punch minutes, are clamped to zero.
        totalDeletedMnts = totalDeletedMnts < 0 ? 0 : totalDeletedMnts;
        punchHours.setText(FNTimeUtil.getDurationString(totalDeletedMnts).concat(" ").concat(FNStringUtil.getStringForID(R.string.hours)));
    }
    
    /**
     * Decides whether toTime lies on the next business day after fromTime, where the business day
     * begins at store opening. Example with opening 360: from 480 and to 420 gives true; from 120
     * and to 240 gives false; from 120 and to 60 or 400 gives true.
     */
    private boolean isOpenDayViewVisible(int fromTime, int toTime)
    {
        // A value of -1 means no time and never shows the marker.
        if(toTime == -1)
              return false;

        // store open index counts 15-minute slots
        int minimizeFromTime = getStoreOpenIndex() * 15;

        // When the start is at or after opening, only a time from opening up to the start itself
        // counts as next day.
        if(fromTime >=  minimizeFromTime)
        {
              if(toTime >= minimizeFromTime && toTime <= fromTime)
                    return true;
        }
        else
        {
              // When the start is before opening, only a later time that is still before opening
              // stays on the same day.
              if(toTime < minimizeFromTime && toTime > fromTime)
                    return false;
              else
                    return true;
        }

        return false;
    }

    /**
     * The list is built once from the employee's positions, passing the punch's position or null
     * when there is no punch, and reused until the selection popup replaces it.
     */
    private List<FNUIEntity> getJobCodeList()
	{
		if(isEmpty(empJobCodeList))
			empJobCodeList = eoEmpMain.getEmployeeJobCodeList(punch != null ? punch.getPunchJobPosition() : null);
		return empJobCodeList;
	}

    private  List<FNUIEntity> getTdyAdjReasonList()
    {
        // The reason list is built lazily and cached; it is rebuilt only while empty.
        if(isEmpty(tdyAdjReasonList))
        {
        	tdyAdjReasonList = new ArrayList<FNUIEntity>();
        	FNUIEntity obj;
        	for(EOTdyAdjReason	reason : getReason()) {
        		obj = new FNUIEntity();
        		obj.tag = reason;
        		obj.setDetail1(reason.textDescription);
        		obj.setPrimaryKey(reason.primaryKey);
        		tdyAdjReasonList.add(obj);
        	}
        	// The entities are sorted by the keys -isChecked and then detail1.
        	FNListSort.sort(tdyAdjReasonList, "-isChecked", "detail1");
        }
        return tdyAdjReasonList;
    }

    /**
     * Returns true when any break known to the screen lacks a start or end time. It checks the
     * last added break, the updated and inserted maps, and the punch's breaks not marked for
     * deletion.
     */
    private boolean isOpenBreakViewExist()
    {
    	if(lastInsertedBreak != null && (lastInsertedBreak.getStartTime() == null || lastInsertedBreak.getEndTime() == null ))
    		return true;
    	
        for(EOTdyEmpBrkDetail eoTdyEmpBrkDetail : updatedObjectHash.values())
        {
        	if(eoTdyEmpBrkDetail.getStartTime() == null || eoTdyEmpBrkDetail.getEndTime() == null)
        		return true;
        }

        for(EOTdyEmpBrkDetail eoTdyEmpBrkDetail : insertedObjectHash.values())
        {
        	if(eoTdyEmpBrkDetail.getStartTime() == null || eoTdyEmpBrkDetail.getEndTime() == null)
        		return true;
        }

        // Punch breaks are matched against the deleted map by primary key, so removed breaks do
        // not count as incomplete.
        for(EOTdyEmpBrkDetail eoTdyEmpBrkDetail : punch.sortedBreakArray())
        {
            if(deletedObjectHash.containsKey(eoTdyEmpBrkDetail.primaryKey) == false)
            {
                if( eoTdyEmpBrkDetail.getStartTime() == null || eoTdyEmpBrkDetail.getEndTime() == null)
                	return true;
            }
        }

        return false;
    }
        
	/**
	 * Builds one break row for the given list, with both pickers locked. Either time may be null
	 * and is then left blank with only its hint.
	 */
	private void addBreakToView(Integer startTime, Integer endTime,  EOTdyEmpBrkDetail eoTdyEmpBrkDetail, LinearLayout brklayout)
    {
		if(eoTdyEmpBrkDetail == null )
			return;
    	
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.fn_time_row, brklayout, false);
		// The tag lets invalidateBreakView find the break behind each row.
		view.setTag(eoTdyEmpBrkDetail);

    	// A break with primary key 0 takes the punch's business date.
    	if(eoTdyEmpBrkDetail.primaryKey == 0)
    		eoTdyEmpBrkDetail.busiDate = punch.busiDate;
    	
    	FNTimePicker startTimePicker =  (FNTimePicker)view.findViewById(R.id.startTimePicker);
    	setHint(startTimePicker);
    	FNTimePicker  endTimePicker =  (FNTimePicker)view.findViewById(R.id.endTimePicker);
    	setHint(endTimePicker);

    	endTimePicker.setClickEnable(false);
    	
    	startTimePicker.setClickEnable(false);
    			
		if(startTime != null)
		    startTimePicker.setTime(startTime, true);
		if(endTime != null)
		    endTimePicker.setTime(endTime, true);

        ((FNFontViewField)view.findViewById(R.id.actionBttn1)).setVisibility(View.GONE);

        // The row is appended to the rest list only when that exact layout was passed; any other
        // layout sends it to the meal list.
        if(brklayout == restBreakLayout)
            restBreakLayout.addView(view);
        else
            mealBreakLayout.addView(view);
    }

    private boolean isReasonVisible()
    {
        return !(isEmpty(getReason()));
    }

    /**
     * Tips show only when the current user has tips enabled and the selected position is tipped.
     */
    private boolean isTipApplicable()
    {
        return currentUser().enableTips && isTippedJobCodeSelected();
    }

    private boolean isJobCodeSelected()
    {
        return empJobCodes.getSelectedObject() != null && empJobCodes.getSelectedObject() instanceof EOEmpPosition;
    }

    /**
     * The selected position is matched to the employee's positions by primary key, and the
     * isTipped flag of the matched position is used. Returns false when nothing is selected or no
     * key matches.
     */
    private boolean isTippedJobCodeSelected()
    {
        if(isJobCodeSelected())
        {
            EOEmpPosition selectedEmpPos = (EOEmpPosition)empJobCodes.getSelectedObject();
            for (EOEmpPosition eoEmpPosition : eoEmpMain.eoEmpPositionArray)
            {
                if (eoEmpPosition.primaryKey == selectedEmpPos.primaryKey)
                {
                    return eoEmpPosition.isTipped;
                }
            }
        }
        return false;
    }

    /**
     * Uses the reasons from the arguments first, then the punch's reasons, and otherwise an empty
     * list, so callers never receive null.
     */
    private ArrayList<EOTdyAdjReason> getReason()
    {
        return !isEmpty(tdyAdjReasonArray) ? tdyAdjReasonArray
                : !isEmpty(punch) ? punch.tdyAdjReasonArray : new ArrayList<>();
    }

    private boolean isDeleteBtnVisible()
    {
          return  !getArgsBoolean("isAdd");
    }

	@Override
	public void execute(View view) {

		
	}

	@Override
	public boolean isConfirmationAction(View view) {
		
		// Only the delete button asks for confirmation first.
		return view.getId() == deleteBtn.getId();
	}

	@Override
	public String confirmationMessage(View view) {
	
		// The delete button gets its own prompt, and every other view uses the base class message.
		return view.getId() == deleteBtn.getId() ? FNStringUtil.getStringForID(R.string.wantToDeletePunch) : super.confirmationMessage(view);
	}

	/**
	 * Returns the given punch to the previous screen in an Intent under the eoTdyEmpPunDetail key;
	 * the object must be an EOTdyEmpPunDetail or the cast fails.
	 */
	@Override
    public void updateFramentData(Object object)
    {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("eoTdyEmpPunDetail", (EOTdyEmpPunDetail)object);
        intent.putExtras(bundle);
        reloadBackScreen(intent);
    }

    /**
     * Called after a new job position is chosen, since tip eligibility depends on the position.
     */
    private void showHideTipToEmployee()
    {
        tipLayout.setVisibility(isTipApplicable() ? View.VISIBLE : View.GONE);
    }
}
