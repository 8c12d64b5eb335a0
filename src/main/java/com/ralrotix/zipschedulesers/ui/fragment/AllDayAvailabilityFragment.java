/*
 * Lets the user pick one time range and apply it to any of seven week days, then sends a list
 * holding a new DayAvailbility for each checked day back to the previous screen. getArgs supplies
 * the day list and a preselected day, and loadView binds the seven labels and checkboxes.
 * dataToView then labels each day and tags its checkbox with the matching DayAvailbility.
 * Confirming the time picker runs disableInvalidCheckbox, which disables days whose existing parts
 * overlap the range and enables saving; saving reads the tags of the checked boxes. The all-day
 * box is kept in step with the seven day boxes, and its listener is detached while the code
 * changes it.
 */
package com.ralrotix.zipschedulesers.ui.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.ralrotix.R;
import com.ralrotix.foundation.ui.base.ERSFragment;
import com.ralrotix.zipschedulesers.util.AddAllDayEnum;
import com.android.foundation.FNApplicationHelper;
import com.android.foundation.ui.component.FNButton;
import com.android.foundation.ui.component.FNCheckBox;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.component.FNTimeRangePicker;
import com.android.foundation.util.FNTimeUtil;
import com.android.foundation.util.FNUIUtil;

import java.util.ArrayList;

public class AllDayAvailabilityFragment extends ERSFragment
{

    /**
     * The seven labels show the day initials in checkbox order; startTime and endTime show the
     * confirmed range as clock text.
     */
    FNTextView fnTextView_1, fnTextView_2, fnTextView_3, fnTextView_4, fnTextView_5, fnTextView_6, fnTextView_7, startTime,
            endTime;

    protected LinearLayout footerLayout;

    protected FNButton saveButton, cancelButton;

    FNCheckBox allDayCheck, checkbox_1, checkbox_2, checkbox_3, checkbox_4, checkbox_5, checkbox_6, checkbox_7;

    /**
     * startTimeIndex and endTimeIndex stay null until a range is confirmed in the picker; they are
     * offsets from the store's opening index, not absolute time indices.
     */
    Integer selectedDay, startTimeIndex, endTimeIndex;

    /**
     * Filled on save with a new entry for each checked day and put into the result intent.
     */
    public ArrayList<DayAvailbility> updatedAvailbilities = new ArrayList<>();

    /**
     * Position i-1 of this list belongs to checkbox i and label i, so its order decides which day
     * each box stands for.
     */
    protected ArrayList<DayAvailbility> availbilities = new ArrayList<>();
    /**
     * Holds checkbox_1 to checkbox_7 in that order, the same order dataToView uses to attach each
     * box's DayAvailbility tag.
     */
    ArrayList<FNCheckBox> allCheckBoxes = new ArrayList<>();

    /**
     * Copies the all-day state onto every day box. Each day box's own listener then calls
     * updateAllDayCheckBox, which detaches this listener first, so the toggle does not loop back
     * into itself.
     */
    private CompoundButton.OnCheckedChangeListener allDayCheckListener = (buttonView, isChecked) -> {

        for (FNCheckBox fnCheckBox:allCheckBoxes)
        {
            fnCheckBox.setChecked(isChecked);
        }
        updateAllDayCheckBox();

    };

    /**
     * Sets the all-day box to checked only when all seven day boxes are checked. The listener is
     * removed first so this setChecked does not rerun allDayCheckListener and push the state back
     * onto every box, and both exit paths attach it again.
     */
    private void updateAllDayCheckBox()
    {
        allDayCheck.setOnCheckedChangeListener(null);
        for (FNCheckBox fnCheckBox:allCheckBoxes)
        {
            if(!fnCheckBox.isChecked())
            {
                allDayCheck.setChecked(false);
                allDayCheck.setOnCheckedChangeListener(allDayCheckListener);
                return;
            }
        }

            allDayCheck.setChecked(true);
            allDayCheck.setOnCheckedChangeListener(allDayCheckListener);

    }

    /**
     * Any change to a single day box re-evaluates the all-day box.
     */
    private CompoundButton.OnCheckedChangeListener checkedBoxListener = (buttonView, isChecked) -> updateAllDayCheckBox();

    @Override
    protected void getArgs()
    {
        // "days" fills the day list and "selectedDay" picks the box to pre-check in dataToView.
        availbilities = getParcelableArrayList("days");
        selectedDay = getArgsInt("selectedDay");
    }

    @Override
    protected int fragmentLayout()
    {
        return R.layout.fragment_all_day_availability;
    }

    @Override
    protected void loadView()
    {
        fnTextView_1 = (FNTextView) findViewById(R.id.textview_1);
        fnTextView_2 = (FNTextView) findViewById(R.id.textview_2);
        fnTextView_3 = (FNTextView) findViewById(R.id.textview_3);
        fnTextView_4 = (FNTextView) findViewById(R.id.textview_4);
        fnTextView_5 = (FNTextView) findViewById(R.id.textview_5);
        fnTextView_6 = (FNTextView) findViewById(R.id.textview_6);
        fnTextView_7 = (FNTextView) findViewById(R.id.textview_7);

        footerLayout = (LinearLayout) findViewById(R.id.availFooterLayout);
        saveButton = (FNButton) footerLayout.findViewById(R.id.submitButton);
        cancelButton = (FNButton) footerLayout.findViewById(R.id.cancelButton);

        startTime = (FNTextView) findViewById(R.id.start_time);
        endTime = (FNTextView) findViewById(R.id.end_time);

        //All Day Checkbox
        allDayCheck = (FNCheckBox) findViewById(R.id.all_day_checkbox);

        checkbox_1 = (FNCheckBox) findViewById(R.id.checkbox_1);
        checkbox_2 = (FNCheckBox) findViewById(R.id.checkbox_2);
        checkbox_3 = (FNCheckBox) findViewById(R.id.checkbox_3);
        checkbox_4 = (FNCheckBox) findViewById(R.id.checkbox_4);
        checkbox_5 = (FNCheckBox) findViewById(R.id.checkbox_5);
        checkbox_6 = (FNCheckBox) findViewById(R.id.checkbox_6);
        checkbox_7 = (FNCheckBox) findViewById(R.id.checkbox_7);

        allCheckBoxes.add(checkbox_1);
        allCheckBoxes.add(checkbox_2);
        allCheckBoxes.add(checkbox_3);
        allCheckBoxes.add(checkbox_4);
        allCheckBoxes.add(checkbox_5);
        allCheckBoxes.add(checkbox_6);
        allCheckBoxes.add(checkbox_7);

        // Saving stays off until a time range has been confirmed and at least one day has no
        // overlap with it.
        saveButton.setEnabled(false);
        saveButton.setText(R.string.add);

    }
    /**
     * Shifts the day index by the application's week-start offset and wraps once past 6. For
     * example, index 5 with offset 3 gives 8, wraps to 1 and returns "M". A result outside 0 to 6
     * returns an empty string.
     */
    private String getDayName(int availbilities)
    {
        int index = availbilities + ersApplication().weekStartOffset();
        if(index>=7)
            index = index - 7;
        switch (index)
        {
            case 0 :
                return "S";

            case 1 :
                return "M";

            case 2 :
                return "T";

            case 3 :
                return "W";

            case 4 :
                return "T";

            case 5 :
                return "F";

            case 6 :
                return "S";
            default:
                return "";
        }

    }

    /**
     * Values 0 to 6 check the matching box (0 is checkbox_1); any other value unchecks all seven.
     */
    private void setChecked(int selectedDay)
    {
        switch (selectedDay)
        {
            case 0 :
                checkbox_1.setChecked(true);
                break;

            case 1 :
                checkbox_2.setChecked(true);
                break;

            case 2 :
                checkbox_3.setChecked(true);
                break;

            case 3 :
                checkbox_4.setChecked(true);
                break;

            case 4 :
                checkbox_5.setChecked(true);
                break;

            case 5 :
                checkbox_6.setChecked(true);
                break;

            case 6 :
                checkbox_7.setChecked(true);
                break;

            default:
                checkbox_7.setChecked(false);
                checkbox_1.setChecked(false);
                checkbox_2.setChecked(false);
                checkbox_3.setChecked(false);
                checkbox_4.setChecked(false);
                checkbox_5.setChecked(false);
                checkbox_6.setChecked(false);
                break;
        }
    }

    @Override
    protected void setClickListeners()
    {
        findViewById(R.id.time_picker).setOnClickListener(this);
        saveButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    /**
     * Checks every day against the chosen range. An overlapping day is disabled and unchecked with
     * its listener briefly removed, so updateAllDayCheckBox does not run for it. A day with no
     * overlap is enabled and turns on saving, so one valid day is enough to save. Once any day
     * overlaps, isValid stays false, which disables the all-day box and shows the overlap
     * indicator.
     */
    private void disableInvalidCheckbox(Integer startTimeInted, Integer endTimeIndex)
    {
        boolean isValid = true;
        saveButton.setEnabled(false);
        for (FNCheckBox fnCheckBox : allCheckBoxes)
        {

            ArrayList<AvailDayPart> availDayParts = ((DayAvailbility) fnCheckBox.getTag()).getAvailDayParts();

            if (!isValidAvailibility(availDayParts, startTimeInted, endTimeIndex))
            {
                // This only ever moves isValid to false; it never returns to true within the loop.
                isValid = isValid && false;
                fnCheckBox.setEnabled(false);
                fnCheckBox.setOnCheckedChangeListener(null);
                fnCheckBox.setChecked(false);
                fnCheckBox.setOnCheckedChangeListener(checkedBoxListener);
                fnCheckBox.setButtonDrawable(FNUIUtil
                                                     .getDrawable(R.drawable.checkbox_availability_drawable));
            }
            else
            {

                fnCheckBox.setEnabled(true);
                fnCheckBox.setButtonDrawable(FNUIUtil.getDrawable(R.drawable.check_box_drawable));
                saveButton.setEnabled(true);
            }
            allDayCheck.setButtonDrawable(FNUIUtil.getDrawable(isValid ? R.drawable.check_box_drawable
                                                                      : R.drawable.checkbox_availability_drawable));
            allDayCheck.setOnCheckedChangeListener(allDayCheckListener);
            allDayCheck.setEnabled(isValid);

            findViewById(R.id.overlaping_error_indicator).setVisibility(isValid?View.GONE:View.VISIBLE);
        }

        this.endTimeIndex = endTimeIndex;
        this.startTimeIndex = startTimeInted;

        // Stored indices are relative to the store's opening index, so it is added back for
        // display. For example, with an open index of 10, a start of 2 is shown as the time for
        // index 12.
        Integer open = startTimeInted + FNApplicationHelper.application().storeOpenIndex();
        Integer close = endTimeIndex + FNApplicationHelper.application().storeOpenIndex();

        startTime.setText(FNTimeUtil.getTimeStrFromIndex(open));
        endTime.setText(FNTimeUtil.getTimeStrFromIndex(close));


    }

    /**
     * Returns false as soon as one existing part of the day overlaps the range; a day with no
     * parts is always valid.
     */
    private boolean isValidAvailibility(ArrayList<AvailDayPart> availDayParts, int
            startTimeIndex, int endTimeIndex)
    {
        for (AvailDayPart availDayPart : availDayParts)
        {
            if(isOverLapping(startTimeIndex,endTimeIndex,availDayPart.startIndex,availDayPart.endIndex))
               return  false;
        }
        return true;
    }

    // True when the part crosses either end of the selected range or lies entirely inside it
    protected boolean isOverLapping(int selStartIndex, int selEndIndex, int startIndex, int endIndex)
    {
        // Traced with a selection of 4 to 8: a part 2 to 5 hits this branch; 6 to 10 hits the
        // next; 5 to 7 falls through to the final true as lying inside. Parts 8 to 10 and 1 to 4
        // only touch an end and return false in the third branch.
        if (startIndex <= selStartIndex && endIndex > selStartIndex)
        {
            return true;
        }
        else if (startIndex < selEndIndex && endIndex >= selEndIndex)
        {
            return true;
        }
        else if (startIndex < selStartIndex || endIndex > selEndIndex)
        {
            return false;
        }
        return true;
    }

    @Override
    protected void dataToView()
    {
        // Runs before any checkbox listener is attached, so pre-checking this box does not update
        // the all-day box.
        setChecked(selectedDay);

        allDayCheck.setOnCheckedChangeListener(allDayCheckListener);

        // Labels take each entry's dayIndex through getDayName, and entry i-1 goes to label i.
        for (int i=1; i<=availbilities.size(); i++)
        {
            FNTextView fnTextView = textViewForKey("TEXTVIEW_" + i);
            if (fnTextView != null)
            {
                fnTextView.setText(getDayName(availbilities.get(i-1).dayIndex));
            }
        }
        // Tags each of the seven boxes with its day entry, which both the overlap check and the
        // save step read back. The day list must hold at least seven entries here, or get(i-1)
        // throws.
        for (int i=1; i<=allCheckBoxes.size(); i++)
        {
            FNCheckBox fnCheckBox = chekboxViewForKey("CHECKBOX_" + i);
            if (fnCheckBox != null)
            {
                fnCheckBox.setOnCheckedChangeListener(checkedBoxListener);
                fnCheckBox.setTag(availbilities.get(i-1));
            }
        }


    }

    @Override
    public void execute(View view)
    {

        if (view.getId() == R.id.time_picker)
        {
            onTimepickerAction();
        }
       else if (view.getId() == R.id.submitButton)
        {
            // Only checked boxes count, and each checked box contributes the dayIndex from its
            // tag.
            for (FNCheckBox fnCheckBox : allCheckBoxes)
            {
                if (fnCheckBox.isChecked())
                    addUpdatedAvailabilites(((DayAvailbility) fnCheckBox.getTag()).dayIndex);
            }

            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("tempDayAvailabilities", updatedAvailbilities);
            reloadBackScreen(intent);

        }
        else if (view.getId() == R.id.cancelButton)
        {
            // Cancel clears willReloadBackScreen and returns with no result intent, while save
            // passes the collected days back.
            willReloadBackScreen = false;
            reloadBackScreen();
        }
    }

    /**
     * Each day gets a single part with requestedType 1 that spans the confirmed range. If no range
     * was confirmed, the start and end indices keep AvailDayPart's defaults.
     */
    private void addUpdatedAvailabilites(int dayIndex)
    {
        ArrayList<AvailDayPart> availDayParts = new ArrayList<>();
        AvailDayPart availDayPart = new AvailDayPart();
        availDayPart.requestedType = 1;
        if (startTimeIndex != null && endTimeIndex != null)
        {
            availDayPart.startIndex = startTimeIndex;
            availDayPart.endIndex = endTimeIndex;
        }
        availDayParts.add(availDayPart);

        DayAvailbility availbility  = new DayAvailbility();
        availbility.dayIndex = dayIndex;
        availbility.addDayPart(availDayParts);
        updatedAvailbilities.add(availbility);

    }

    /**
     * Opens the range picker preset to the last confirmed range, or 0 to 1 on first use. Only
     * confirming it re-runs the overlap check and stores the new range.
     */
    public void onTimepickerAction()
    {

        FNTimeRangePicker fnTimeRangePicker = new FNTimeRangePicker(getActivity(), true, true)
        {
            @Override
            public void onConfirmation(Dialog inst)
            {


                disableInvalidCheckbox(getSelectedStartTimeIndex(), getSelectedEndTimeIndex());

                dismiss();
            }

            @Override
            public void onCancelConfirmation()
            {
                dismiss();
            }

        };
        fnTimeRangePicker.setSelectedIndex(startTimeIndex!=null?startTimeIndex:0, endTimeIndex!=null?endTimeIndex:1);
         fnTimeRangePicker.show();

    }

    /**
     * Looks up key through AddAllDayEnum and returns the matching checkbox field; constants that
     * are not checkbox keys fall out of the switch as null.
     */
    private FNCheckBox chekboxViewForKey(String key)
    {
        AddAllDayEnum addAvailabilityEnum = AddAllDayEnum.fromID(key);

        switch (addAvailabilityEnum)
        {
            case CHECKBOX_1:
                return checkbox_1;
            case CHECKBOX_2:
                return checkbox_2;
            case CHECKBOX_3:
                return checkbox_3;
            case CHECKBOX_4:
                return checkbox_4;
            case CHECKBOX_5:
                return checkbox_5;
            case CHECKBOX_6:
                return checkbox_6;
            case CHECKBOX_7:
                return checkbox_7;


        }
        return null;
    }

    /**
     * Same lookup as chekboxViewForKey, but for the seven day labels.
     */
    private FNTextView textViewForKey(String key)
    {

        AddAllDayEnum addAvailabilityEnum = AddAllDayEnum.fromID(key);

        switch (addAvailabilityEnum)
        {
            case TEXTVIEW_1:
                return fnTextView_1;
            case TEXTVIEW_2:
                return fnTextView_2;
            case TEXTVIEW_3:
                return fnTextView_3;
            case TEXTVIEW_4:
                return fnTextView_4;
            case TEXTVIEW_5:
                return fnTextView_5;
            case TEXTVIEW_6:
                return fnTextView_6;
            case TEXTVIEW_7:
                return fnTextView_7;


        }
        return null;
    }
}
