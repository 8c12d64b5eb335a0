/*
 * Shows one alerted employee's details and lets a manager act on them. The header shows photo,
 * clock-in time, minor or youth icon, shared marker, call button and current shift times. The list
 * shows kept violations, a weekly hours summary and this week's shifts, and the footer offers
 * break and clock-out suggestion buttons. Every click goes through execute: calling waits for a
 * permission callback, while suggestions and shift deletion send a request and reload the previous
 * screen once its message is closed. The shift menu fetches eligible employees before opening the
 * offer or assign page. alertObject, selectedPhoneNumber and eoEmpShift carry state between these
 * steps.
 */
package com.ralrotix.zipclockers.fragment;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import com.ralrotix.R;
import com.ralrotix.foundation.ui.base.ERSFragment;
import com.ralrotix.zipclockers.bean.BNEAlertObject;
import com.ralrotix.zipclockers.entity.EOEligibleEmpOffer;
import com.ralrotix.zipclockers.entity.EOEmpShift;
import com.ralrotix.zipclockers.helper.ViolationObj;
import com.ralrotix.zipclockers.util.ZCPunchStatus;
import com.android.foundation.FNTimestamp;
import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.httpworker.IHttpCallback;
import com.android.foundation.resource.FNResources;
import com.android.foundation.ui.base.FNActivity;
import com.android.foundation.ui.component.FNButton;
import com.android.foundation.ui.component.FNFontViewField;
import com.android.foundation.ui.component.FNImageView;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.component.FNUserImage;
import com.android.foundation.ui.model.FNUIEntity;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNTimeUtil;
import com.android.foundation.util.FNUIUtil;
import com.android.foundation.util.FNUtil;

import java.util.ArrayList;

/**
 * A single row layout serves four kinds of list entry; createRow chooses which of its sections to
 * show.
 */
public class AlertDetailFragment extends ERSFragment {
	/**
	 * Read once from the arguments. Most methods dereference it without a check, so it must be set
	 * before loadView runs.
	 */
	private BNEAlertObject alertObject;
	/**
	 * Written by callPhone and read in permissionGranted; it holds the number tapped last.
	 */
	private String selectedPhoneNumber;
	@Override
	protected void getArgs() {
		// The null check keeps an object that is already set from being replaced when getArgs runs
		// again.
		if (alertObject == null) {
			alertObject = (BNEAlertObject) this.getParcelable("alertObject");
		}
	}

	@Override
	protected int fragmentLayout() {
		return R.layout.alert_detail_list;
	}

	@Override
	protected void loadView() {
		// Starts the background task, fills the fixed header, then sets up the footer; list rows
		// are bound later through dataToView and createRow.
		initBackgroundTask();
		populateEmpDetail();
		addFooter();
	}

	@Override
	protected void setAccessibility() {
	}

	@Override
	protected void setClickListeners() {
	}

	protected void dataToView() {
		// Each entry of listObjectArray is bound through createRow using the alert_detail row
		// layout.
		loadAltaListView(R.layout.alert_detail, listObjectArray(), false, false);
		setListViewDivider(android.R.color.transparent, 0);
	}

	@Override
	public int getListViewResId() {
		return R.id.alertList;
	}

	public void doBackgroundTask() {

		try {
			// Asks the list to rebind its rows so they show current values; any exception stops
			// the background task, passing true.
			notifyListItemDateSetChanged();

		} catch (Exception e) {
			stopBackgroundTask(true);
		}

	}

	// Violations (except break and start-time ones), then the work summary, then this week's shifts
	private ArrayList<Object> listObjectArray() {
		ArrayList<Object> listObjectArray = new ArrayList<Object>();
		if (alertObject == null) {
			return listObjectArray;
		}

		// violationType is compared with equals, so each violation must carry a non-null type. For
		// example, types [A, ON_BREAK, B] keep A and B, and the list becomes [A, B, alertObject,
		// header, shifts...].
		for (ViolationObj vObj : alertObject.alertViolList) {
			if (!vObj.violationType.equals(ZCPunchStatus.ON_BREAK.toString()) && !vObj.violationType.equals(ZCPunchStatus.START_TIME.toString())) {
				listObjectArray.add(vObj);
			}
		}
		// The alert object itself marks where the summary row goes; createRow recognises it by its
		// type.
		listObjectArray.add(alertObject);

		// The section header is added only when the week has shifts, so an empty week adds neither
		// a header nor any shift rows.
		if (alertObject.currentWeekShiftArray().size() > 0) {
			FNUIEntity uiOject = new FNUIEntity();
			uiOject.setTitle(FNStringUtil.getStringForID(R.string.swapDelShift));
			listObjectArray.add(uiOject);
		}
		listObjectArray.addAll(alertObject.currentWeekShiftArray());

		return listObjectArray;
	}

	private void populateEmpDetail() {
		// Hides the parts of the shared layout that this page doesn't use, leaving only the
		// employee block.
		findViewById(R.id.headerContainer).setVisibility(View.GONE);
		findViewById(R.id.rowContainerView).setVisibility(View.GONE);
		findViewById(R.id.nextIcon).setVisibility(View.GONE);
		FNUserImage userImage = (FNUserImage) findViewById(R.id.employeeImg);
		userImage.setURL(alertObject.objUrl, alertObject.title);
		FNTextView clockIntimeView = (FNTextView) findViewById(R.id.clockedInTime);
		// The start time is a count of minutes converted by getTimeStrFromMnts; without one the
		// clocked-in line is hidden and left unset.
		clockIntimeView.setVisibility(alertObject.getStartTime() != null ? View.VISIBLE : View.GONE);
		if (alertObject.getStartTime() != null) {
			clockIntimeView.setText(FNStringUtil.getStringForID(R.string.clockedInTime,
					FNTimeUtil.getTimeStrFromMnts(alertObject.getStartTime().intValue())));
		}
		FNImageView minorActiView = (FNImageView) mView.findViewById(R.id.minorEmpImage);
		// A minor or youth employee gets one icon; showYouthIcon chooses which drawable it shows.
		if (alertObject.isMinor || alertObject.isYouth) {
			minorActiView.setVisibility(View.VISIBLE);
			minorActiView.setImageResource(
					alertObject.showYouthIcon() ? R.drawable.youth : R.drawable.minor, false);
		} else {
			minorActiView.setVisibility(View.GONE);
		}
		mView.findViewById(R.id.sharedEmployee).setVisibility(alertObject.isShared ? View.VISIBLE : View.GONE);
		FNTextView empNameView = (FNTextView) findViewById(R.id.ContactPersonName);
		empNameView.setText(alertObject.title);
		findViewById(R.id.ContactPerson).setVisibility(View.GONE);
		FNImageView callImageView = (FNImageView) findViewById(R.id.callLayout);
		// The listener is attached even when there is no number; the tag then stays unset and
		// execute shows contactNotExist.
		callImageView.setOnClickListener(this);
		if (isNonEmptyStr(alertObject.cellNumber)) {
			callImageView.setTag(alertObject.cellNumber);
		}
		FNTextView scheduledHrsTxtView = (FNTextView) findViewById(R.id.infoView1);

		// Joins shift timings with ", ", skipping the separator before the first, so timings "X"
		// and "Y" read "X, Y" inside the sch string.
		if (alertObject.currentShiftArray.size() > 0) {
			String schText = "";

			for (EOEmpShift eoEmpShift : alertObject.currentShiftArray) {
				if (isNonEmptyStr(schText)) {
					schText = schText + ", ";
				}
				schText = schText + eoEmpShift.shiftTiming();
			}
			scheduledHrsTxtView.setText(FNStringUtil.getStringForID(R.string.sch, schText));
			scheduledHrsTxtView.setVisibility(View.VISIBLE);
		} else {
			scheduledHrsTxtView.setVisibility(View.GONE);
		}

	}

	private void addFooter() {
		FNButton suggestToBrkButton = (FNButton) findViewById(R.id.submitButton);
		FNButton suggestToClockOutButton = (FNButton) findViewById(R.id.cancelButton);
		// The cancel and submit buttons are reused as clock-out and break suggestions. Their tags
		// become the request keys in doSuggestion.
		suggestToClockOutButton.setBackgroundDrawable(FNUIUtil.getDrawable(R.drawable.button_blue));
		suggestToClockOutButton.setTag("suggestToClockOut");
		suggestToBrkButton.setTag("suggestToBreakOut");

		suggestToClockOutButton.setText(R.string.sugges_CLOCK_OUT);
		suggestToBrkButton.setText(R.string.sugges_BREAK);
		FNTimestamp startTime = alertObject.startDateTime();
		// With no start date-time, both buttons are hidden whatever the user settings; otherwise
		// each one follows its flag on the current user.
		if (startTime == null) {
			suggestToBrkButton.setVisibility(View.GONE);
			suggestToClockOutButton.setVisibility(View.GONE);
		} else {
			suggestToBrkButton.setVisibility(currentUser().enableSuggestedBrk ? View.VISIBLE : View.GONE);
			suggestToClockOutButton.setVisibility(currentUser().enableSuggestedClockOut ? View.VISIBLE : View.GONE);
		}
		// Once clock-out has been suggested, the button stays visible but disabled and gets no
		// listener.
		if (alertObject.isPunchOutSuggested) {
			suggestToClockOutButton.setEnabled(false);
		} else {
			suggestToClockOutButton.setEnabled(true);
			suggestToClockOutButton.setOnClickListener(this);
		}

		// Break can be suggested only when none has been suggested yet and no break is open.
		if (!alertObject.isBrkOutSuggested && alertObject.openBreak == null) {
			suggestToBrkButton.setEnabled(true);
			suggestToBrkButton.setOnClickListener(this);
		} else {
			suggestToBrkButton.setEnabled(false);
		}
	}

	/**
	 * Shared by every shift popup. Assign goes to openEmpPickerFragment and offer to
	 * openOfferFragment; returning true consumes any item.
	 */
	private PopupMenu.OnMenuItemClickListener actionMenuListener = new PopupMenu.OnMenuItemClickListener() {

		@Override
		public boolean onMenuItemClick(MenuItem item) {
			int id = item.getItemId();
			if (id == R.id.action_assign) {
				openEmpPickerFragment(item);
			} else if (id == R.id.action_offer) {
				openOfferFragment(item);
			}
			return true;
		}
	};
	/**
	 * Set from the chosen menu item before the eligibility request is sent, and read in its
	 * callback. The next menu choice overwrites it.
	 */
	private EOEmpShift eoEmpShift;

	@Override
	public void createRow(View view, Object listObject) {
		// Row views are reused, so all four sections are hidden first. Without this, a recycled
		// view would keep a section from its previous entry.
		view.findViewById(R.id.alertRowContainerLayout).setVisibility(View.GONE);
		view.findViewById(R.id.clockSummaryLayout).setVisibility(View.GONE);
		view.findViewById(R.id.shiftHeader).setVisibility(View.GONE);
		view.findViewById(R.id.shiftRowLayout).setVisibility(View.GONE);
		if (listObject instanceof FNUIEntity) {
			FNTextView rowHeaderTxtView = (FNTextView) view.findViewById(R.id.shiftHeader);
			rowHeaderTxtView.setVisibility(View.VISIBLE);
			String rowHeaderText = ((FNUIEntity) listObject).getTitle();
			rowHeaderTxtView.setText(rowHeaderText);

		} else if (listObject instanceof ViolationObj) {
			view.findViewById(R.id.alertRowContainerLayout).setVisibility(View.VISIBLE);
			ViolationObj violationObj = (ViolationObj) listObject;
			createViolationRow(view, violationObj);
		} else if (listObject instanceof EOEmpShift) {
			view.findViewById(R.id.shiftRowLayout).setVisibility(View.VISIBLE);
			EOEmpShift empShift = (EOEmpShift) listObject;
			createShiftRow(view, empShift);
		} else if (listObject instanceof BNEAlertObject) {
			view.findViewById(R.id.clockSummaryLayout).setVisibility(View.VISIBLE);
			populateWorkDetail(view);
		}

	}

	private void createShiftRow(View view, EOEmpShift eoEmpShift2) {
		FNTextView rowHeaderTxtView = (FNTextView) view.findViewById(R.id.shiftHours);
		FNTextView shiftTxtView1 = (FNTextView) view.findViewById(R.id.shiftDetail);
		// Reads duration, the hours word, and for a shared shift ", siteName". A duration "8" at
		// site S gives "8 <hours>, S".
		rowHeaderTxtView
				.setText(eoEmpShift2.shiftDuration().concat(" ").concat(FNStringUtil.getStringForID(R.string.hours))
						.concat(eoEmpShift2.isSharedShift ? ", " + eoEmpShift2.siteName : ""));
		shiftTxtView1.setText(eoEmpShift2.upcomingShiftString());
		View offerMenuLayout = view.findViewById(R.id.shiftOptionsLayout);

		FNFontViewField deleteShift = (FNFontViewField) view.findViewById(R.id.deleteShift);
		// The primary key tag is sent as headerID by deleteShift.
		deleteShift.setTag(eoEmpShift2.primaryKey);
		deleteShift.setOnClickListener(this);

		FNTextView shiftTxtView2 = (FNTextView) view.findViewById(R.id.offerAcceptDetail);
		// The row view itself is made unclickable, so shift actions come from the options layout
		// and the delete icon.
		view.setClickable(false);

		if (eoEmpShift2.ttlOffered > 0) {
			shiftTxtView2.setVisibility(View.VISIBLE);
			String acceptCountDetail = eoEmpShift2.offserStatus(false);
			shiftTxtView2.setText(acceptCountDetail);
		} else {
			shiftTxtView2.setVisibility(View.GONE);

		}
		// The whole shift is stored as the tag because shiftActionMenu reads it back from the
		// clicked view.
		offerMenuLayout.setTag(eoEmpShift2);
		offerMenuLayout.setOnClickListener(this);

		// Shared shifts hide the offer menu, delete icon and offer status. Non-shared ones show
		// both controls and repeat the ttlOffered check for the status.
		if (eoEmpShift2.isSharedShift) {
			offerMenuLayout.setVisibility(View.GONE);
			deleteShift.setVisibility(View.GONE);
			shiftTxtView2.setVisibility(View.GONE);
		} else {
			offerMenuLayout.setVisibility(View.VISIBLE);
			deleteShift.setVisibility(View.VISIBLE);
			shiftTxtView2.setVisibility(eoEmpShift2.ttlOffered > 0 ? View.VISIBLE : View.GONE);
		}

	}

	private void createViolationRow(View view, ViolationObj violationObj) {
		FNTextView violationTypeView = (FNTextView) view.findViewById(R.id.violationType);
		violationTypeView.setText(alertObject.violTypeString(violationObj.violationType));
		FNTextView desView = (FNTextView) view.findViewById(R.id.alertView1);
		LinearLayout statusLayout = (LinearLayout) view.findViewById(R.id.alertStatusLayout);
		statusLayout.setVisibility(View.VISIBLE);
		FNTextView counter = (FNTextView) view.findViewById(R.id.alertStatus);
		FNFontViewField statusFrame = (FNFontViewField) view.findViewById(R.id.alertStatusFrame);
		// A description is shown only when alertStatusForType returns a non-empty string, in the
		// colour alertDescViewColor picks for that type.
		if (isNonEmptyStr(alertObject.alertStatusForType(violationObj.violationType))) {
			desView.setTextColor(FNUIUtil.getColor(alertObject.alertDescViewColor(violationObj.violationType)));
			desView.setText(alertObject.alertStatusForType(violationObj.violationType));
			desView.setVisibility(View.VISIBLE);
		} else {
			desView.setVisibility(View.GONE);
		}
		// The counter text and status frame are filled by the alert object for this violation
		// type.
		alertObject.setCounter(counter, violationObj.violationType);
		alertObject.setStatusFrameView(getActivity(), statusFrame, violationObj.violationType);

	}

	/**
	 * The view ids don't match their content here: lbrPercent holds projected hours, onClockCount
	 * holds hours so far, and onBreakCount holds remaining scheduled hours.
	 */
	private void populateWorkDetail(View view) {
		FNTextView onClockCountTxtView = (FNTextView) view.findViewById(R.id.onClockCount);
		FNTextView onBreakCountTxtView = (FNTextView) view.findViewById(R.id.onBreakCount);
		FNTextView projHrsCountTxtView = (FNTextView) view.findViewById(R.id.lbrPercent);
		FNTextView onClockStringTxtView = (FNTextView) view.findViewById(R.id.onClockString);
		FNTextView onBreakStringTxtView = (FNTextView) view.findViewById(R.id.OnBreakString);
		FNTextView projHrsStringTxtView = (FNTextView) view.findViewById(R.id.lbrPercentString);
		projHrsCountTxtView.setText(alertObject.projHrs());
		projHrsStringTxtView.setText(R.string.projhours_thisweek);

		// Projected hours turn red when the overtime projection is violated, and go back to the
		// normal text colour otherwise.
		if (alertObject.isProjOtViolated()) {
			projHrsCountTxtView.setTextColor(FNUIUtil.getColor(R.color.red_color));
		} else {
			projHrsCountTxtView.setTextColor(FNUIUtil.getColor(R.color.text_color));
		}

		onClockCountTxtView.setText(alertObject.actWeeklyHrs());
		onClockStringTxtView.setText(R.string.hours_sofar);
		onBreakCountTxtView.setText(alertObject.remWkSchHrs());
		onBreakStringTxtView.setText(R.string.remain_sch);

	}

	@Override
	public boolean isConfirmationAction(View view) {
		return view.getId() == R.id.deleteShift;
	}

	@Override
	public String confirmationMessage(View viewTag) {
		if (viewTag.getId() == R.id.deleteShift) {
			return FNStringUtil.getStringForID(R.string.wantToDeleteShift);
		}
		// No message for any other view.
		return null;
	}

	private void doSuggestion(final View view) {
		// Both footer buttons get tags in addFooter, so an untagged view sends nothing.
		if (view.getTag() == null) {
			return;
		}
		// The tag text, suggestToClockOut or suggestToBreakOut, is the request key given to
		// initRequest.
		String requestKey = String.valueOf(view.getTag());
		FNHttpRequest httpRequest = ersApplication().initRequest(requestKey, view);
		// The punch key, not a shift key, identifies which punch the suggestion is for.
		httpRequest.addToObjectHash("primaryKey", alertObject.punchPk);
		httpRequest.addToObjectHash("isClockRequest", ersApplication().isClockRequest());
		startHttpWorker(new IHttpCallback() {

			@Override
			public void onHttpSuccess(IHTTPReq ihttpRequest, FNHttpResponse httpResponse) {
			}

			@Override
			public void onHttpMsgDlgDismiss(IHTTPReq httpRequest, FNHttpResponse httpResponse) {
				// Reloads only after the user closes the response message, and only when the
				// response is not an error.
				if (!httpResponse.isError())
					reloadBackScreen();
			}
		}, httpRequest);
	}

	@Override
	public void execute(View mView) {
		int id = mView.getId();
		if (id == R.id.callLayout) {
			// A null or empty tag means no cell number was set in populateEmpDetail.
			if (mView.getTag() == null || mView.getTag().toString().length() <= 0) {
				FNUIUtil.showDialog(FNStringUtil.getStringForID(R.string.contactNotExist));
				return;
			}
			TelephonyManager telManager = (TelephonyManager) getActivity()
					.getSystemService(Context.TELEPHONY_SERVICE);
			// getPhoneType returns PHONE_TYPE_NONE on a device without a telephony radio; the
			// value is a phone type even though the variable is named simState.
			int simState = telManager.getPhoneType();
			if (simState == TelephonyManager.PHONE_TYPE_NONE) {
				FNUIUtil.showDialog(R.string.callNotAvailable);
				return;
			} else {
				callPhone(mView.getTag().toString());
			}
		} else if (id == R.id.cancelButton || id == R.id.submitButton) {
			doSuggestion(mView);
		} else if (id == R.id.shiftRowLayout || id == R.id.shiftOptionsLayout) {
			shiftActionMenu(mView);
		} else if (id == R.id.deleteShift) {
			deleteShift(mView);
		}

	}

	private void callPhone(String cellNumber) {
		// The number is kept because the call is placed only in permissionGranted. Both use
		// PERMISSION_CALL.
		selectedPhoneNumber = cellNumber;
		getHostActivity().requestPermission(FNActivity.PERMISSION_CALL);
	}

	@Override
	public void permissionGranted(int code) {
		// Other permission codes are ignored.
		if (code == FNActivity.PERMISSION_CALL) {
			FNUtil.doCall(selectedPhoneNumber);
		}
	}

	private void shiftActionMenu(View mView) {
		if (mView.getTag() == null) {
			return;
		}

		// The tag is the EOEmpShift that createShiftRow set on the options layout.
		EOEmpShift eoEmpShift = (EOEmpShift) mView.getTag();
		PopupMenu popup = new PopupMenu(getActivity(), mView);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.shiftdetailmenu, popup.getMenu());
		// Placeholder views carry the shift as action views, so the menu listener can read it back
		// through item.getActionView().getTag().
		View offerActionView = new View(getActivity());
		offerActionView.setTag(eoEmpShift);
		View assignActionView = new View(getActivity());
		assignActionView.setTag(eoEmpShift);
		// Depends on shiftdetailmenu listing offer first and assign second; the shift is attached
		// to both items, so a swap would still hand over the same shift.
		popup.getMenu().getItem(1).setActionView(assignActionView);
		popup.getMenu().getItem(0).setActionView(offerActionView);
		popup.setOnMenuItemClickListener(actionMenuListener);
		popup.show();
	}

	private void deleteShift(View mView) {
		FNHttpRequest request = ersApplication().initRequest("deleteShiftObject", mView);
		// The tag is the shift's primary key, set in createShiftRow.
		request.addToQueryParamHash("headerID", mView.getTag());
		// As after a suggestion: once the message is closed, back to the alerts, loaded again.
		startHttpWorker(new IHttpCallback() {
			@Override
			public void onHttpSuccess(IHTTPReq httpRequest, FNHttpResponse httpResponse) {
			}

			@Override
			public void onHttpMsgDlgDismiss(IHTTPReq httpRequest, FNHttpResponse httpResponse) {
				if (!httpResponse.isError())
					reloadBackScreen();
			}
		}, request);

	}

	/** The offer page hands back the shift it changed, which its row shows once this page is back. */
	@Override
	public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When data is null or carries no shift, the loop condition stops at once. Otherwise every
		// entry whose primaryKey matches by == is replaced.
		EOEmpShift changed = data == null ? null : data.getParcelableExtra("eoEmpShift");
		ArrayList<EOEmpShift> shifts = alertObject.currentWeekShiftArray();
		for (int i = 0; changed != null && i < shifts.size(); i++) {
			if (shifts.get(i).primaryKey == changed.primaryKey) shifts.set(i, changed);
		}
	}

	private void openOfferFragment(MenuItem item) {

		// Kept in the field because the asynchronous callback below reads it.
		eoEmpShift = (EOEmpShift) item.getActionView().getTag();
		// Wrapping the menu item in FNView lets the callback read the item's id back through
		// componentId.
		FNHttpRequest httpRequest = ersApplication().initRequest("eligibleEmpForShiftOffer", new FNView(item));
		httpRequest.addToQueryParamHash("headerID", eoEmpShift.primaryKey);
		httpRequest.setResultEntityType(EOEligibleEmpOffer.class);
		startHttpWorker(new IHttpCallback() {

			@Override
			public void onHttpSuccess(IHTTPReq httpRequest, FNHttpResponse httpResponse) {

				EOEligibleEmpOffer eligibleEmp = (EOEligibleEmpOffer) httpResponse.resultObject();
				// A null result or zero eligible employees shows noEmpAvail and opens nothing.
				if (eligibleEmp == null || eligibleEmp.eligibleEmpCount() == 0) {
					FNUIUtil.showDialog(FNStringUtil.getStringForID(R.string.noEmpAvail));
					return;
				}
				Bundle data = new Bundle();
				data.putParcelable("eoEmpShift", eoEmpShift);
				data.putParcelable("eoEligibleEmpOffer", eligibleEmp);

				// The request's view wraps the menu item, so its id decides between offering and
				// assigning. Both targets report back to the page fragment with TARGET_REQUEST_CODE.
				if (FNResources.id.get(httpRequest.getView().componentId) == R.id.action_offer) {

					// Only the offer path sets unassignShift.
					data.putBoolean("unassignShift", true);
					data.putString("headerTxt", FNStringUtil.getStringForID(R.string.offerShift));
					ShiftOfferFragment shiftOfferFragment = new ShiftOfferFragment();
					shiftOfferFragment.setTargetFragment(getHostActivity().getPageFragment(), TARGET_REQUEST_CODE);
					getHostActivity().updateFragment(shiftOfferFragment, data);
				} else {
					data.putString("headerTxt", "Assign Shift");
					ZCEmployeePickerFragment employeePickerFragment = new ZCEmployeePickerFragment();
					employeePickerFragment.setTargetFragment(getHostActivity().getPageFragment(), TARGET_REQUEST_CODE);
					getHostActivity().updateFragment(employeePickerFragment, data);
				}

			}
		}, httpRequest);
	}

	private void openEmpPickerFragment(MenuItem item) {

		// Sends the same request as openOfferFragment. The page that opens still depends on the
		// item id checked in the callback, so the assign item reaches the employee picker.
		eoEmpShift = (EOEmpShift) item.getActionView().getTag();
		FNHttpRequest httpRequest = ersApplication().initRequest("eligibleEmpForShiftOffer", new FNView(item));
		httpRequest.addToQueryParamHash("headerID", eoEmpShift.primaryKey);
		httpRequest.setResultEntityType(EOEligibleEmpOffer.class);
		startHttpWorker(new IHttpCallback() {

			@Override
			public void onHttpSuccess(IHTTPReq httpRequest, FNHttpResponse httpResponse) {

				EOEligibleEmpOffer eligibleEmp = (EOEligibleEmpOffer) httpResponse.resultObject();
				// As in openOfferFragment, no eligible employees means a dialog and no navigation.
				if (eligibleEmp == null || eligibleEmp.eligibleEmpCount() == 0) {
					FNUIUtil.showDialog(FNStringUtil.getStringForID(R.string.noEmpAvail));
					return;
				}
				Bundle data = new Bundle();
				data.putParcelable("eoEmpShift", eoEmpShift);
				data.putParcelable("eoEligibleEmpOffer", eligibleEmp);

				// Assign items fall to the else branch and open ZCEmployeePickerFragment with a
				// fixed header text.
				if (FNResources.id.get(httpRequest.getView().componentId) == R.id.action_offer) {

					data.putBoolean("unassignShift", true);
					data.putString("headerTxt", FNStringUtil.getStringForID(R.string.offerShift));
					ShiftOfferFragment shiftOfferFragment = new ShiftOfferFragment();
					shiftOfferFragment.setTargetFragment(getHostActivity().getPageFragment(), TARGET_REQUEST_CODE);
					getHostActivity().updateFragment(shiftOfferFragment, data);
				} else {
					data.putString("headerTxt", "Assign Shift");
					ZCEmployeePickerFragment employeePickerFragment = new ZCEmployeePickerFragment();
					employeePickerFragment.setTargetFragment(getHostActivity().getPageFragment(), TARGET_REQUEST_CODE);
					getHostActivity().updateFragment(employeePickerFragment, data);
				}

			}
		}, httpRequest);
	}

	@Override
	public void createHeader(View view, Object listObject) {
	}
}
