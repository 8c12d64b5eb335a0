/*
 * Shows the employees passed in as "missingEmpPunches" as a sorted list in which each row has a
 * call button and a tap target that opens CallEmpFragment. On load it fetches "callEmployeeList"
 * from the server if no call list is held yet, and onHttpSuccess stores the result in
 * empListToCall; a row tap needs that list, otherwise a dialog is shown. Calling takes two steps:
 * callPhone keeps the number and asks the host activity for PERMISSION_CALL, and permissionGranted
 * dials it. The header in extraComp shows the employee count, is hidden while a search runs and is
 * shown again when the search text is cleared.
 */
package com.ralrotix.zipclockers.fragment;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ralrotix.R;
import com.ralrotix.foundation.ui.base.ERSFragment;
import com.ralrotix.zipclockers.bean.BNEEmpListToCall;
import com.ralrotix.zipclockers.entity.EOEmpShift;
import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.sorting.FNListSort;
import com.android.foundation.ui.base.FNActivity;
import com.android.foundation.ui.component.FNImageView;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.component.FNUserImage;
import com.android.foundation.util.FNFontUtil;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNUIUtil;
import com.android.foundation.util.FNUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class MissingEmpFragment extends ERSFragment {

    /**
     * Starts as an empty list and is replaced in getArgs; its size is the count shown in the page
     * title.
     */
    private ArrayList<EOEmpShift> missingEmpPunches = new ArrayList<>();
    /**
     * Null until a "callEmployeeList" response arrives. init reads it to decide whether to fetch,
     * and execute reads it to decide whether a row tap can navigate.
     */
    private ArrayList<BNEEmpListToCall> empListToCall;
    /**
     * Assigned only in setPageTitle, so startSearch and onClearText depend on loadView having run
     * first.
     */
    private LinearLayout extraComp;

    @Override
    protected void getArgs() {
        missingEmpPunches = getParcelableArrayList("missingEmpPunches");
    }

    @Override
    protected void loadView() {
        // init runs before the list is shown. If a call list is already held, for example when the
        // view is loaded again on the same instance, no new request is made.
        init();
        loadAltaListView(R.layout.contact_row, getSortedEmployee(missingEmpPunches), false, true);
        setListViewDivider(android.R.color.transparent, 0);
        setPageTitle();
    }

    @Override
    protected void setClickListeners() {
    }

    public void init() {
        if (isEmpty(empListToCall)) {
            // The response is matched by its action id in onHttpSuccess.
            makeServerCommunication(true);
        }
    }

    @Override
    protected void dataToView() {

    }

    @Override
    protected void setAccessibility() {
    }

    @Override
    protected int fragmentLayout() {
        return R.layout.fnlistview_layout;
    }

    @Override
    public FNHttpRequest getRequest() {
        // The action id must equal the string checked in onHttpSuccess. The TypeToken makes the
        // response parse into a list of BNEEmpListToCall, which the cast there depends on.
        FNHttpRequest fnHttpRequest = ersApplication().initRequest("callEmployeeList", new FNView("PAGE_LOAD", "PAGE_LOAD"));
        fnHttpRequest.addToObjectHash("isClockRequest", ersApplication().isClockRequest());
        fnHttpRequest.setResultEntityType(new TypeToken<ArrayList<BNEEmpListToCall>>() {
        }.getType());
        return fnHttpRequest;
    }


    @Override
    public void onHttpSuccess(IHTTPReq fnHttpRequest, FNHttpResponse fnHttpResponse) {

        // Responses with any other action id are ignored completely and are not passed to super.
        if ("callEmployeeList".equals(fnHttpRequest.actionId())) {
            super.onHttpSuccess(fnHttpRequest, fnHttpResponse);
            // The result may be null or empty; a row tap then shows the noEmpToFill dialog.
            empListToCall = (ArrayList<BNEEmpListToCall>) fnHttpResponse.resultObject();
        }
    }

    @Override
    public void createRow(View rowLayout, Object row) {
        View headerContainer = rowLayout.findViewById(R.id.headerContainer);
        // The row layout also contains a header part. Only rowContainer is used here, so the
        // header is hidden on every row.
        headerContainer.setVisibility(View.GONE);

        LinearLayout rowContainer = (LinearLayout) rowLayout.findViewById(R.id.rowContainer);
        rowContainer.setVisibility(View.VISIBLE);
        EOEmpShift eoEmpMain = (EOEmpShift) row;
        // execute casts this tag to Long for "eoEmpMainPk", so the key must be stored as a Long
        // value.
        rowContainer.setTag(eoEmpMain.eoEmpMain_primaryKey);
        FNImageView callLayout = (FNImageView) rowLayout.findViewById(R.id.callLayout);
        // Clicks go to this fragment's execute, which tells the call button and the row apart by
        // view id.
        callLayout.setOnClickListener(this);
        // With no cell number the tag is cleared. execute treats a null or empty tag as
        // "contact does not exist".
        callLayout.setTag(isNonEmptyStr(eoEmpMain.eoEmpMain_cellNumber) ? eoEmpMain.eoEmpMain_cellNumber : null);

        FNUserImage empImage = (FNUserImage) rowLayout.findViewById(R.id.employeeImg);
        empImage.setURL(eoEmpMain.eoEmpMain_objUrl, eoEmpMain.eoEmpMain_title);


        FNImageView minorEmpImage = (FNImageView) rowLayout.findViewById(R.id.minorEmpImage);
        // The badge is shown for minor or youth employees. showYouthIcon chooses the youth
        // drawable; otherwise the minor drawable is used.
        if (eoEmpMain.isMinor || eoEmpMain.isYouth) {
            minorEmpImage.setVisibility(View.VISIBLE);
            minorEmpImage.setImageDrawable(FNUIUtil.getDrawable(eoEmpMain.showYouthIcon() ? R.drawable.youth : R.drawable.minor));
        } else {
            minorEmpImage.setVisibility(View.GONE);
        }

        rowLayout.findViewById(R.id.sharedEmployee).setVisibility(eoEmpMain.isShared ? View.VISIBLE : View.GONE);

        FNTextView empName = (FNTextView) rowLayout.findViewById(R.id.ContactPersonName);
        rowLayout.findViewById(R.id.ContactPerson).setVisibility(View.GONE);
        FNTextView shiftLabel = (FNTextView) rowLayout.findViewById(R.id.infoView1);
        shiftLabel.setVisibility(View.VISIBLE);

        // When the title is empty, the name view is not updated and keeps the text it already had.
        if (isNonEmptyStr(eoEmpMain.eoEmpMain_title)) {
            empName.setText(eoEmpMain.eoEmpMain_title);
            empName.setTypeFace(FNFontUtil.FontType.FONT_SEMIBOLD);
        }

        if (isNonEmptyStr(eoEmpMain.shiftTiming())) {
            // The text is the schedule label, a space, and the shift timing exactly as shiftTiming
            // returns it.
            shiftLabel.setText(FNStringUtil.getStringForID(R.string.schedule).concat(" ").concat(eoEmpMain.shiftTiming()));
        }

        rowContainer.setOnClickListener(this);
    }

    private void setPageTitle() {
        extraComp = (LinearLayout) findViewById(R.id.extraComp);
        extraComp.setVisibility(View.VISIBLE);
        // Old children are removed first, so calling this again does not stack a second header.
        extraComp.removeAllViews();
        View compView = LayoutInflater.from(getContext()).inflate(R.layout.action_header, extraComp, false);
        extraComp.addView(compView);
        FNTextView actionName = (FNTextView) compView.findViewById(R.id.actionName);
        // For example, three employees give "3" followed by a space and the missingEmp string.
        actionName.setText(String.valueOf(missingEmpPunches.size()).concat(" ").concat(FNStringUtil.getStringForID(R.string.missingEmp)));
    }

    @Override
    public boolean isSearchEnable() {
        return true;
    }

    @Override
    public void startSearch(String filterStr, boolean isDoneClicked) {
        super.startSearch(filterStr, isDoneClicked);
        extraComp.setVisibility(View.GONE);
    }

    @Override
    public void onClearText() {
        extraComp.setVisibility(View.VISIBLE);
    }

    @Override
    public void execute(View view) {
        switch (view.getId()) {
            case R.id.rowContainer:
                // Without a call list there is nothing to fill the gap with, so a dialog is shown
                // instead of opening CallEmpFragment.
                if (isEmpty(empListToCall)) {
                    FNUIUtil.showDialog(R.string.noEmpToFill);
                } else {
                    Bundle bundle = new Bundle();
                    // The key is added only when the row carries a tag; "headerTxt" and the call
                    // list are always added.
                    if (view.getTag() != null) {
                        bundle.putLong("eoEmpMainPk", (Long) view.getTag());
                    }
                    bundle.putString("headerTxt", FNStringUtil.getStringForID(R.string.callEmp));
                    bundle.putParcelableArrayList("callEmployeeList", empListToCall);
                    updateFragment(new CallEmpFragment(), bundle);
                }
                break;

            case R.id.callLayout:
                if (view.getTag() == null || view.getTag().toString().length() <= 0) {
                    FNUIUtil.showDialog(R.string.contactNotExist);
                    break;
                }
                TelephonyManager manager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                // PHONE_TYPE_NONE means the device has no telephony radio, so a dialog is shown
                // instead of a call.
                if (manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                    FNUIUtil.showDialog(R.string.callNotAvailable);
                } else {
                    callPhone(view.getTag().toString());
                }
                break;
        }
    }

    /**
     * Each call tap overwrites this, so only the most recent number is dialed once permission is
     * granted.
     */
    private String selectedPhoneNumber;

    private void callPhone(String phoneNumber) {
        // Dialing happens later, in permissionGranted. The number is kept until then, and
        // PERMISSION_CALL links the two steps.
        selectedPhoneNumber = phoneNumber;
        getHostActivity().requestPermission(FNActivity.PERMISSION_CALL);
    }

    @Override
    public void permissionGranted(int requestCode) {
        // Grants for any other request code are ignored.
        if (requestCode == FNActivity.PERMISSION_CALL) {
            FNUtil.doCall(selectedPhoneNumber);
        }
    }

    private ArrayList<EOEmpShift> getSortedEmployee(ArrayList<EOEmpShift> arrayList) {
        // The same list object is returned, so missingEmpPunches ends up in this order: by
        // startIndex, then by eoEmpMain_title when startIndex is equal.
        FNListSort.sort(arrayList, "startIndex", "eoEmpMain_title");
        return arrayList;
    }
}
