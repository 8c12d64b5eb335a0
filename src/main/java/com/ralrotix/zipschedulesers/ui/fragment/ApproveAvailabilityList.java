/*
 * Fetches the temporary availability requests awaiting approval for the date range of a passed
 * EOEmpTempAvail and shows them as a list. loadView hides the header and starts the server call,
 * and getRequest builds the "getApproveTimeOffAndTempAval" request. onHttpSuccess replaces the
 * list with the response's tempAvalApprovalArray and rebinds the adapter, after which createRow
 * fills each row from one EOEmpTempAvail.
 */
package com.ralrotix.zipschedulesers.ui.fragment;

import android.view.View;

import com.ralrotix.R;
import com.ralrotix.foundation.ui.base.ERSFragment;
import com.ralrotix.zipschedulesers.bean.BNEMyRequests;
import com.ralrotix.zipschedulesers.entity.EOEmpTempAvail;
import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.ui.component.FNImageView;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.component.FNUserImage;
import com.android.foundation.util.FNUIUtil;

import java.util.ArrayList;

public class ApproveAvailabilityList extends ERSFragment
{
    /**
     * Supplies only startDate and endDate for the request; rows come from the response instead.
     */
    EOEmpTempAvail eoEmpTempAvail;
    /**
     * Starts empty, so dataToView binds an empty list until the response replaces it.
     */
    public ArrayList<EOEmpTempAvail> tempAvalListArray = new ArrayList<EOEmpTempAvail>();

    @Override
    protected void getArgs()
    {
        eoEmpTempAvail = (EOEmpTempAvail) getParcelable("eoEmpTempAvail");

    }

    @Override
    protected int fragmentLayout()
    {
        return R.layout.request_detail_list;
    }

    @Override
    protected void loadView()
    {
        findViewById(R.id.header1).setVisibility(View.GONE);
        // The list is filled only through the HTTP response started here; the fragment has no
        // other data source.
        makeServerCommunication(true);
    }


    @Override
    public int getListViewResId()
    {
        return R.id.detailList;
    }

    @Override
    protected void setClickListeners()
    {

    }

    @Override
    protected void dataToView()
    {
        // Uses the same row layout as onHttpSuccess, so createRow serves both bindings.
        loadAltaListView(R.layout.request_manager_row, tempAvalListArray, false, false);
    }

    @Override
    public FNHttpRequest getRequest()
    {
        // Sends isTimeOffApprove as false together with the schedule-request flag and the
        // argument's dates, and parses the reply as BNEMyRequests.
        FNHttpRequest request =
                ersApplication().initRequest("getApproveTimeOffAndTempAval", new FNView("PAGE_LOAD", "PAGE_LOAD"));
        request.addToObjectHash("startDate", eoEmpTempAvail.startDate);
        request.addToObjectHash("endDate", eoEmpTempAvail.endDate);
        request.addToObjectHash("isScheduleRequest", ersApplication().isScheduleRequest());
        request.addToObjectHash("isTimeOffApprove", false);
        request.setResultEntityType(BNEMyRequests.class);
        return request;

    }


    @Override
    public void createRow(View view, Object listDataObject)
    {
        // Each list item is an EOEmpTempAvail, and this local hides the argument field of the same
        // name.
        EOEmpTempAvail eoEmpTempAvail = (EOEmpTempAvail) listDataObject;

        view.findViewById(R.id.headerContainer).setVisibility(View.GONE);
        view.findViewById(R.id.explore).setVisibility(View.GONE);

        FNTextView title = (FNTextView) view.findViewById(R.id.column1_textView1);
        FNTextView bookedDate = (FNTextView) view.findViewById(R.id.column1_textView3);
        FNTextView timeOffType = (FNTextView) view.findViewById(R.id.column1_textView2);

        // Every row is labelled as temporary availability, whatever the entry holds.
        timeOffType.setText(R.string.TEMP_AVAILABILITY);

        FNUserImage featuredImageView = (FNUserImage) view.findViewById(R.id.empImg);
        view.findViewById(R.id.sharedEmpImage).setVisibility(eoEmpTempAvail.isShared ? View.VISIBLE : View.GONE);

        FNImageView minorImage = (FNImageView) view.findViewById(R.id.minorEmpImage);
        // Shows one icon for minor or youth entries, and showYouthIcon picks which drawable to
        // use.
        if (eoEmpTempAvail.isMinor || eoEmpTempAvail.isYouth)
        {

            minorImage.setVisibility(View.VISIBLE);
            minorImage.setImageResource(eoEmpTempAvail.showYouthIcon() ? R.drawable.youth : R.drawable.minor, false);
        }
        else
            minorImage.setVisibility(View.GONE);

        featuredImageView.setURL(eoEmpTempAvail.objUrl, eoEmpTempAvail.eoEmpMain_title, R.drawable.avatar);

        // The subtitle joins the date range and the time range with a comma, in a fixed approval
        // colour.
        bookedDate.setText(eoEmpTempAvail.dateRangeString() + ", " + eoEmpTempAvail.timingRangeString());

        bookedDate.setTextColor(FNUIUtil.getColor(R.color.approveTimeOffAvailabilityColor));

        title.setText(eoEmpTempAvail.eoEmpMain_title);

    }

    @Override
    public void onHttpSuccess(IHTTPReq ihttpReq, FNHttpResponse response)
    {
        // Only this action is handled; responses to any other action are dropped without calling
        // super.
        if ("getApproveTimeOffAndTempAval".equals(ihttpReq.actionId()))
        {
            super.onHttpSuccess(ihttpReq, response);
            // Replaces the list with the response array and rebinds the adapter with the same row
            // layout.
            tempAvalListArray = ((BNEMyRequests) response.resultObject()).tempAvalApprovalArray;
            setListViewAdapter(R.layout.request_manager_row, tempAvalListArray);
        }
    }

    @Override
    public void execute(View view)
    {

    }

}
