/*
 * Lists the day-by-day punch details of one payroll, taken from the BNEPayroll that
 * PayrollAcceptanceFragment passes under "bnePayroll"; this screen sends no request of its own.
 * getArgs reads the bean, loadView builds the list from payrollPunchDetailArray and adds a
 * total-pay footer, and dataToView sets the header's date range to the payroll's start and end
 * dates. Tapping a row flips isPunchDetailVisible on that row's bean and redraws the list, so the
 * expanded state lives in the beans, not in the reused row views. An expanded row shows its hours,
 * puts the first punch in the row itself and adds one inflated line for each later punch.
 */
package com.ralrotix.zipclockers.fragment;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ralrotix.R;
import com.ralrotix.foundation.ui.base.ERSFragment;
import com.ralrotix.zipclockers.bean.BNEPayroll;
import com.ralrotix.zipclockers.bean.BNEPayrollPunchDetail;
import com.ralrotix.zipclockers.entity.EOPunchDetail;
import com.android.foundation.ui.component.FNCardView;
import com.android.foundation.ui.component.FNFontViewField;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.util.FNFontUtil;
import com.android.foundation.util.FNObjectUtil;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNUIUtil;

import java.util.ArrayList;

public class PayrollDetailFragment extends ERSFragment
{
    private BNEPayroll bnePayroll;
    private LinearLayout footerLayout;

    @Override
    protected void getArgs()
    {
        bnePayroll = (BNEPayroll) getParcelable("bnePayroll");
    }

    @Override
    protected void loadView()
    {
        LinearLayout dateCompView = findViewById(R.id.dateCompContainer);
        addDateRangeComp(dateCompView, "Calender", false, true, null, false);
        // Rows bind through createRow from payrollPunchDetailArray, with the bean read in getArgs.
        loadAltaListView(R.layout.payroll_detail_row, bnePayroll.payrollPunchDetailArray, false, false);
        setListViewDivider(android.R.color.transparent, 0);
        footerLayout = findViewById(R.id.footerLayout);
        // Clearing first means running loadView again cannot add a second total line.
        footerLayout.removeAllViews();
        // The total line is added only when there are punch rows; with none, the footer stays
        // empty.
        if (isNonEmpty(bnePayroll.payrollPunchDetailArray)) {
            totalPayOnFooter();
        }
    }

    @Override
    protected int fragmentLayout()
    {
        return R.layout.fnlistview_layout;
    }

    @Override
    protected void setClickListeners() {}

    @Override
    protected void setAccessibility()
    {
        footerLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void dataToView()
    {
        if (bnePayroll == null) {
            return;
        }
        // Pins the header to the payroll's own period instead of any date the user picked earlier;
        // isDateRange returning true makes the header show both ends.
        setSelectedDate(bnePayroll.fnStartDate());
        setSelectedEndDate(bnePayroll.fnEndDate());
        setDateOnHdr();
    }

    @Override
    public void createRow(View view, Object object)
    {
        BNEPayrollPunchDetail punchDetail = (BNEPayrollPunchDetail) object;
        FNCardView expandLayout = view.findViewById(R.id.payrollChildView);
        // Visibility comes from the bean flag on every bind, because a row view can be reused for
        // another day with a different state.
        expandLayout.setVisibility(punchDetail.isPunchDetailVisible ? View.VISIBLE : View.GONE);
        FNTextView busiDate = view.findViewById(R.id.busi_date);
        FNTextView jobDesc = view.findViewById(R.id.job_desc);
        FNTextView totalPay = view.findViewById(R.id.total_pay);
        busiDate.setText(punchDetail.busiDate());
        jobDesc.setText(punchDetail.jobDescription);
        totalPay.setText(punchDetail.dollarTotalPay());
        FNFontViewField expandIcon = view.findViewById(R.id.icon_expand);
        // The arrow points up when expanded and down when collapsed, following the same flag.
        expandIcon.setText(punchDetail.isPunchDetailVisible?R.string.icon_angle_up:R.string.icon_angledown);
        // Flipping the flag changes only the bean; the list refresh then rebinds the rows so the
        // new state shows.
        view.setOnClickListener(view1 -> {
            punchDetail.isPunchDetailVisible = !punchDetail.isPunchDetailVisible;
            notifyListItemDateSetChanged();
        });
        if (punchDetail.isPunchDetailVisible) {
            FNTextView regularHours = view.findViewById(R.id.reg_hours);
            FNTextView overTimeHours = view.findViewById(R.id.ot_hours);
            FNTextView doubleTimeHours = view.findViewById(R.id.dt_hours);
            FNTextView totalHours = view.findViewById(R.id.total_hours);
            overTimeHours.setText(punchDetail.ttOtHrs);
            doubleTimeHours.setText(punchDetail.ttDtHrs);
            regularHours.setText(punchDetail.ttNorHrs);
            totalHours.setText(punchDetail.ttHrs);
            FNTextView clockInTime = view.findViewById(R.id.clock_in_time);
            FNTextView clockOutTime = view.findViewById(R.id.clock_out_time);
            // Times are cleared first so a reused view shows blanks, not another day's times, when
            // this day has no punches.
            clockInTime.setText("");
            clockOutTime.setText("");
            LinearLayout punchesRow = view.findViewById(R.id.punches_row);
            // Removes punch lines left from an earlier bind of this view before any are added
            // again.
            punchesRow.removeAllViews();
            if (isNonEmpty(punchDetail.punchDetailArray)) {
                // The first punch fills the row's own in/out fields; loadPunches adds the rest, so
                // with three punches index 0 is shown here and indexes 1 and 2 become inflated
                // lines.
                EOPunchDetail markPunchDetail = punchDetail.punchDetailArray.get(0);
                clockInTime.setText(markPunchDetail.clockInTimeStamp().timeString());
                clockOutTime.setText(markPunchDetail.clockOutTime());
                if (punchDetail.punchDetailArray.size() > 1) {
                    loadPunches(punchDetail.punchDetailArray, view);
                }
            }
        }
    }

    private void loadPunches(ArrayList<EOPunchDetail> punchDetailArray, View view) {
        LinearLayout punchesRow = view.findViewById(R.id.punches_row);
        punchesRow.removeAllViews();
        // Starts at 1 because createRow already showed index 0 in the row itself.
        for (int i = 1; i < punchDetailArray.size(); i++)
        {
            EOPunchDetail detail = punchDetailArray.get(i);
            // Inflated with attachToRoot false so the row layout's own parameters apply, then
            // added by addView below.
            View innerView = LayoutInflater.from(getContext()).inflate(R.layout.payroll_detail_punches_row, punchesRow, false);
            FNTextView itemInClock = innerView.findViewById(R.id.clock_in_time);
            FNTextView itemOutClock = innerView.findViewById(R.id.clock_out_time);
            itemInClock.setText(detail.clockInTimeStamp().timeString());
            itemOutClock.setText(detail.clockOutTime());
            punchesRow.addView(innerView);
        }
    }

    @Override
    public void execute(View view) {}

    private void totalPayOnFooter()
    {
        FNTextView totalTxt = new FNTextView(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Joins the total-pay label and the payroll's dollar total with four spaces between them.
        totalTxt.setText(FNObjectUtil.join("    ", FNStringUtil.getStringForID(R.string.total_pay), bnePayroll.dollarTotalPay()));
        totalTxt.setIncludeFontPadding(true);
        totalTxt.setGravity(Gravity.END | Gravity.TOP);
        totalTxt.setTypeFace(FNFontUtil.FontType.FONT_SEMIBOLD);
        totalTxt.setTextDimen(R.dimen._18dp);
        // The 70dp end padding keeps the right-aligned total away from the screen's right edge.
        totalTxt.setPadding(0, getDimensionInt(R.dimen._10dp), getDimensionInt(R.dimen._70dp), getDimensionInt(R.dimen._10dp));
        totalTxt.setLayoutParams(layoutParams);
        footerLayout.setBackgroundColor(FNUIUtil.getColor(R.color.header_gray));
        footerLayout.addView(totalTxt);
    }

    @Override
    protected boolean isDateRange() {
        return true;
    }

    @Override
    public boolean isGlobalDateSelection() {
        return false;
    }
}
