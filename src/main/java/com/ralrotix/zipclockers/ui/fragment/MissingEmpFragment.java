/*
 * Shows a list of shifts passed in as the "missingEmpPunches" argument, sorted and drawn one row
 * each with photo, minor or youth badge, shared badge, name and schedule, under a header that
 * counts them. While no call list is held it also starts a "callEmployeeList" server request, and
 * onHttpSuccess keeps that result in empListToCall. Tapping a row opens CallEmpFragment with that
 * list and the row's employee key. Tapping the call icon requests the call permission, and
 * permissionGranted dials the stored number. The header hides while a search runs and returns when
 * the text is cleared.
 */
package com.ralrotix.zipclockers.ui.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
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

@SuppressWarnings({"Recycle", "ConstantConditions"})
public class MissingEmpFragment extends ERSFragment {

	// getArgs replaces this with the fragment argument; its size gives the header count in
	// setPageTitle.
	private ArrayList<EOEmpShift> missingEmpPunches = new ArrayList<>();
	// Set only by onHttpSuccess for "callEmployeeList"; a row tap refuses to navigate while it is
	// empty.
	private ArrayList<BNEEmpListToCall> empListToCall;
	// Written by callPhone and read by permissionGranted, so it holds the last number tapped while
	// the permission request is pending.
	private String selectedPhoneNumber;
	private LinearLayout extraComp;

	@Override
	protected void getArgs() {
		missingEmpPunches = getParcelableArrayList("missingEmpPunches");
	}

	@Override
	protected int fragmentLayout() {
		return R.layout.fnlistview_layout;
	}

	// The server call starts only while empListToCall is empty, so a later loadView after a
	// non-empty load does not fetch it again.
	public void init() {
		if(isEmpty(empListToCall))
			makeServerCommunication(true);
	}

	@Override
	protected void loadView() {
		init();
		// The argument list is sorted in place and handed straight to the list view.
		loadAltaListView(R.layout.contact_row, getSortedEmployee(missingEmpPunches), false, true);
		setListViewDivider(android.R.color.transparent, 0);
		setPageTitle();

	}

	@Override
	protected void setClickListeners() {
	}

	@Override
	public FNHttpRequest getRequest() {
		FNHttpRequest request = ersApplication().initRequest("callEmployeeList", new FNView("PAGE_LOAD","PAGE_LOAD"));
		request.addToObjectHash("isClockRequest", ersApplication().isClockRequest());
		// onHttpSuccess casts resultObject back to this list type.
		request.setResultEntityType(new TypeToken<ArrayList<BNEEmpListToCall>>() {}.getType());
		return request;
	}

	@Override
	public void createRow(View convertView, Object listObject) {
		convertView.findViewById(R.id.headerContainer).setVisibility(View.GONE);
		LinearLayout convertContainer = convertView.findViewById(R.id.rowContainer);
		convertContainer.setVisibility(View.VISIBLE);
		EOEmpShift eoEmpShift = (EOEmpShift) listObject;
		// Row and call icon both use this fragment as click listener; execute tells them apart by
		// view id and reads the row's key back from this tag.
		convertContainer.setTag(eoEmpShift.eoEmpMain_primaryKey);
		FNImageView callImage = convertView.findViewById(R.id.callLayout);
		callImage.setOnClickListener(this);
		// The tag is cleared when there is no number. execute shows contactNotExist when the tag
		// is null or blank.
		callImage.setTag(isNonEmptyStr(eoEmpShift.eoEmpMain_cellNumber) ? eoEmpShift.eoEmpMain_cellNumber : null);

		((FNUserImage)convertView.findViewById(R.id.employeeImg)).setURL(eoEmpShift.eoEmpMain_objUrl, eoEmpShift.eoEmpMain_title);
		FNImageView minorImage = convertView.findViewById(R.id.minorEmpImage);

		// Either flag shows the badge; showYouthIcon decides between the youth and the minor
		// drawable.
		if (eoEmpShift.isMinor || eoEmpShift.isYouth) {
			minorImage.setVisibility(View.VISIBLE);
			int iconRes = eoEmpShift.showYouthIcon() ? R.drawable.youth : R.drawable.minor;
			Drawable icon = FNUIUtil.getDrawable(iconRes);
			minorImage.setImageDrawable(icon);
		} else {
			minorImage.setVisibility(View.GONE);
		}

		int isSharedEmpShow = eoEmpShift.isShared ? View.VISIBLE : View.GONE;
		((View)convertView.findViewById(R.id.sharedEmployee)).setVisibility(isSharedEmpShow);

		FNTextView nameTxt =  convertView.findViewById(R.id.ContactPersonName);
		convertView.findViewById(R.id.ContactPerson).setVisibility(View.GONE);
		FNTextView scheduleTxt = convertView.findViewById(R.id.infoView1);
		scheduleTxt.setVisibility(View.VISIBLE);

		// Name and schedule are only written when non-empty; otherwise the text views are left as
		// they are.
		if(isNonEmptyStr(eoEmpShift.eoEmpMain_title)) {
			nameTxt.setText(eoEmpShift.eoEmpMain_title);
			nameTxt.setTypeFace(FNFontUtil.FontType.FONT_SEMIBOLD);
		}

		// The schedule label, a space, then the timing text, so a timing string T shows as the
		// schedule label followed by " T".
		if(isNonEmptyStr(eoEmpShift.shiftTiming()))
			scheduleTxt.setText(FNStringUtil.getStringForID(R.string.schedule).concat(" ").concat(eoEmpShift.shiftTiming()));
		convertContainer.setOnClickListener(this);
	}

	@Override
	protected void dataToView() {
	}

	@Override
	protected void setAccessibility() {
	}

	// removeAllViews keeps a repeated loadView from stacking a second action_header. The title is
	// the count, a space and the missingEmp string, so five shifts show "5 " before that label.
	private void setPageTitle(){
		extraComp = findViewById(R.id.extraComp);
		extraComp.setVisibility(View.VISIBLE);
		extraComp.removeAllViews();
		View actionView = LayoutInflater.from(getContext()).inflate(R.layout.action_header, extraComp, false);
		extraComp.addView(actionView);
		FNTextView actionName = actionView.findViewById(R.id.actionName);
		actionName.setText(String.valueOf(missingEmpPunches.size()).concat(" ").concat(FNStringUtil.getStringForID(R.string.missingEmp)));
	}

	@Override
	public void startSearch(String filterText, boolean clickDoneBtn){
		super.startSearch(filterText, clickDoneBtn);
		// extraComp is only assigned in setPageTitle, so search depends on loadView having run.
		extraComp.setVisibility(View.GONE);
	}

	@Override
	public void onClearText(){
		extraComp.setVisibility(View.VISIBLE);
	}

	@Override
	public void execute(View v) {
		int btnId = v.getId();
		if (btnId == R.id.callLayout) {
			//call image pressed; the tag holds the cell number

			if ((v.getTag() != null && v.getTag().toString().length() > 0)) {
				TelephonyManager manager = (TelephonyManager) getHostActivity().getSystemService(Context.TELEPHONY_SERVICE);
				// Devices without telephony get a dialog instead of a permission request.
				if(manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
					FNUIUtil.showDialog(R.string.callNotAvailable);
					return;
				}
				callPhone(v.getTag().toString());

			} else {
				FNUIUtil.showDialog(R.string.contactNotExist);
			}
		}else if (btnId == R.id.rowContainer){
			// Until the server's call list arrives, or if it came back empty, there is nothing to
			// offer on the next screen.
			if(isEmpty(empListToCall)){
				FNUIUtil.showDialog(R.string.noEmpToFill);
				return;
			}

			Bundle bundle = new Bundle();
			if(v.getTag() !=null){
				bundle.putLong("eoEmpMainPk", (long)v.getTag());
			}
			bundle.putString("headerTxt", FNStringUtil.getStringForID(R.string.callEmp));
			bundle.putParcelableArrayList("callEmployeeList", empListToCall);
			updateFragment(new CallEmpFragment(), bundle);
		}
	}
	private void callPhone(String contactNumber){
		// The number is kept because dialing happens later, in permissionGranted. PERMISSION_CALL
		// is checked there.
		selectedPhoneNumber = contactNumber;
		getHostActivity().requestPermission(FNActivity.PERMISSION_CALL);
	}

	@Override
	public void permissionGranted(int requestCode){
		// Results for any other permission are ignored.
		if(requestCode == FNActivity.PERMISSION_CALL) {
			FNUtil.doCall(selectedPhoneNumber);
		}
	}

	private ArrayList<EOEmpShift> getSortedEmployee(ArrayList<EOEmpShift> empList) {
		// Ordered by startIndex, ties broken by eoEmpMain_title; the same list object is returned.
		FNListSort.sort(empList, "startIndex", "eoEmpMain_title");
		return empList;
	}

	@Override
	public boolean isSearchEnable(){
		return true;
	}

	@Override
    public void onHttpSuccess(IHTTPReq cxt, FNHttpResponse result) {
	    // super is called only for this action, so any other response skips the base handling
	    // here.
	    if("callEmployeeList".equals(cxt.actionId())) {
            super.onHttpSuccess(cxt, result);
            empListToCall = (ArrayList<BNEEmpListToCall>) result.resultObject();
        }
	}
}
