/*
 * Shows the details of shifts in one of three modes, picked by the "fragmentName" argument: one
 * employee's shifts for a day index, a single unassigned shift, or a single shift from the user's
 * own schedule. getArgs sets the mode flag and shift data, then dataToView calls buildPage, which
 * draws the employee header, sets the footer buttons and adds one inflated card per shift. On
 * editable cards outside the user's own schedule, a posted shift that has not ended gets an action
 * button whose dialog deletes, assigns or offers the shift. In own-schedule mode the footer
 * instead offers swap and offer buttons, and every onward navigation writes back a fragmentName
 * matching the current mode.
 */
package com.ralrotix.zipschedulesers.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralrotix.R;
import com.ralrotix.foundation.ui.base.ERSFragment;
import com.ralrotix.zipschedulesers.bean.BNEMySchedule;
import com.ralrotix.zipschedulesers.entity.EOEmpShift;
import com.ralrotix.zipschedulesers.entity.EOTdyEmpBrkDetail;
import com.ralrotix.zipschedulesers.entity.ZSEmpMain;
import com.ralrotix.zipschedulesers.ui.dialog.ShiftActionDialog;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.httpworker.IHttpCallback;
import com.android.foundation.sorting.FNListSort;
import com.android.foundation.ui.component.FNAlertDialog;
import com.android.foundation.ui.component.FNButton;
import com.android.foundation.ui.component.FNDateTimePicker;
import com.android.foundation.ui.component.FNFontViewField;
import com.android.foundation.ui.component.FNImageView;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.component.FNUserImage;
import com.android.foundation.ui.listener.FNOnClickListener;
import com.android.foundation.util.FNEnum;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNUIUtil;

import java.util.ArrayList;
import java.util.Locale;

public class ShiftDetailsFragment extends ERSFragment {

	FNButton swapBtn;
    FNButton offerBtn;
	/**
	 * getArgs sets at most one of these three mode flags, and none when fragmentName matches no
	 * case.
	 */
	private boolean isScheduleShift;
	private boolean isMySchedule;
	private boolean isUnAssignedShift;
	/**
	 * Set only in the unassigned and own-schedule modes; in schedule mode it stays null, so the
	 * footer never allows offering and execute ignores clicks.
	 */
	EOEmpShift eoEmpShift;
	ZSEmpMain eoEmpMain;
	LinearLayout empNameLayout;
	FNTextView empNameTextView;
	/**
	 * Read from the arguments only in schedule and unassigned modes; the action button that uses
	 * it is never shown in own-schedule mode.
	 */
	public boolean isPosted;
	public boolean isReadOnly;

	BNEMySchedule bneMySchedule;
	/**
	 * These constants are both the accepted values of "fragmentName" and the values passed on to
	 * the next fragment.
	 */
	private final String MYSCH = "MySchedule";
	private final String UNASSIGN = "UnAssignShift";
	private final String SCH = "Schedule";

	/**
	 * Starts empty and is replaced only in schedule mode.
	 */
	private ArrayList<EOEmpShift> allEmpShifts = new ArrayList<EOEmpShift>();

	@Override
	protected void getArgs() {
		final String fragmentName = getArgsString("fragmentName");
		this.eoEmpMain = (ZSEmpMain) getParcelable("eoEmpMain");

		// A switch on a String throws NullPointerException if fragmentName is null.
		switch (fragmentName) {
			case SCH: {
				this.isScheduleShift = true;
				int dayIndex = getArgsInt("dayIndex");
				this.isPosted = getArgsBoolean("isPosted");

				// eoEmpMain is dereferenced here, so schedule mode needs the "eoEmpMain" argument;
				// showEmployeeInfo also reads it only in this mode.
				allEmpShifts = eoEmpMain.shiftArrayForDayIndex(dayIndex);
				break;
			}
			case UNASSIGN: {
				this.isUnAssignedShift = true;
				this.eoEmpShift = (EOEmpShift) getParcelable("eoEmpShift");
				this.isPosted = getArgsBoolean("isPosted");
				break;
			}
			case MYSCH:
				this.isMySchedule = true;
				this.eoEmpShift = (EOEmpShift) getParcelable("eoEmpShift");
				this.bneMySchedule = (BNEMySchedule) getParcelable("bneMySchedule");
				break;
			default:
				break;
		}
	}

	@Override
	protected int fragmentLayout() {
		return R.layout.site_sch_edit;
	}

	@Override
	protected void loadView() {
		empNameLayout = (LinearLayout) findViewById(R.id.editShiftEmpNameLayout);
		empNameTextView = (FNTextView) findViewById(R.id.editShiftEmpName);

        // The layout's submit and cancel buttons are reused as swap and offer; execute routes
        // clicks by these same ids.
        swapBtn = (FNButton) findViewById(R.id.submitButton);
        offerBtn = (FNButton) findViewById(R.id.cancelButton);
	}

	@Override
	protected void dataToView() {
		buildPage();
	}

	private void showEmployeeInfo() {
		if (!isScheduleShift) {
			// INVISIBLE rather than GONE keeps the header's space in the layout.
			empNameLayout.setVisibility(View.INVISIBLE);
			return;
		}
		empNameLayout.setVisibility(View.VISIBLE);
		empNameTextView.setText(eoEmpMain.getTitle());

		FNUserImage userImg = (FNUserImage) findViewById(R.id.employeeImg);
		userImg.setURL(eoEmpMain.objUrl, eoEmpMain.getTitle(), R.drawable.avatar);
		FNImageView imgView = (FNImageView) findViewById(R.id.minorEmpImage);
		// The badge shows for minors or youths, and showYouthIcon decides which of the two
		// drawables is used.
		if (eoEmpMain.isMinor || eoEmpMain.isYouth) {
			imgView.setVisibility(View.VISIBLE);
			imgView.setImageDrawable(FNUIUtil.getDrawable((eoEmpMain.showYouthIcon()) ? R.drawable.youth : R.drawable.minor));
		} else {
			imgView.setVisibility(View.GONE);
		}

		findViewById(R.id.sharedEmpImage).setVisibility(eoEmpMain.isShared ? View.VISIBLE : View.GONE);
	}

	private void buildPage() {
		showEmployeeInfo();
		// Footer setup runs before the cards are built, so it still takes effect when schedule
		// mode returns early with no shifts.
		setFooterLayout();
		LinearLayout container = (LinearLayout) findViewById(R.id.info_detail_container);
		if (isScheduleShift) {
			if (isEmpty(allEmpShifts)) {
				return;
			}
			// Sorting by the startIndex field puts the cards in start order.
			FNListSort.sort(allEmpShifts, "startIndex");
			for (EOEmpShift shift : allEmpShifts) {
				addShiftToContainer(shift, container);
			}
		} else {
			// Adds exactly one card; addShiftToContainer dereferences the shift, so it must be
			// non-null here.
			addShiftToContainer(eoEmpShift, container);
		}
	}

	private void setFooterLayout() {
		findViewById(R.id.bottonSaveLayout).setVisibility((isMySchedule) ? View.VISIBLE : View.GONE);
		// Both buttons are hidden first and shown again only when every condition below holds.
		swapBtn.setVisibility(View.GONE);
		offerBtn.setVisibility(View.GONE);

        // In schedule mode eoEmpShift is null, so canOffer is false there.
        boolean canOffer = !isEmpty(eoEmpShift) && eoEmpShift.canOffer();
		// Short-circuiting checks isMySchedule before bneMySchedule is used, because bneMySchedule
		// is set only in own-schedule mode.
		if (isMySchedule && !bneMySchedule.isReadOnly(eoEmpShift) && canOffer) {
			// Swapping also needs the user's enableSwapShift flag, but offering does not.
			if(currentUser().enableSwapShift) {
                swapBtn.setVisibility(View.VISIBLE);
                swapBtn.setText(R.string.swap_shift_btn);
                FNUIUtil.setBackgroundRect(swapBtn, R.color.blue_color_new, getDimension(R.dimen._50dp));
            }
            offerBtn.setVisibility(View.VISIBLE);
            offerBtn.setText(R.string.Offer_this_shift);
            FNUIUtil.setBackgroundRect(offerBtn, R.color.new_green_color, getDimension(R.dimen._50dp));
        }
	}

	private void addShiftToContainer(final EOEmpShift eoEmpShift, LinearLayout container) {
		RelativeLayout childView;

		// Inflating against the container with attachToRoot false gives the card the container's
		// layout params, and the card is added only at the end of this method.
		childView = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.site_sch_info, container, false);
		LinearLayout layout = (LinearLayout) childView.findViewById(R.id.outerBorder);
		View shiftActionLayout = childView.findViewById(R.id.shiftActionLayout);

		// A shift with sub-shifts gets one label-and-time row per part. Otherwise the card's
		// single label and timing fields show the shift itself.
		if (!(isEmpty(eoEmpShift.getEoEmpShiftArray()))) {
			LinearLayout positionContainer = (LinearLayout) childView.findViewById(R.id.positionContainer);
			positionContainer.setOrientation(LinearLayout.VERTICAL);
			positionContainer.removeAllViews();

			for (EOEmpShift shift : eoEmpShift.getEoEmpShiftArray()) {
				View positionPartView = LayoutInflater.from(getActivity()).inflate(R.layout.shift_part_detail, null, false);
				FNTextView positionLabel = (FNTextView) positionPartView.findViewById(R.id.detailLbl);
				FNTextView positionTime = (FNTextView) positionPartView.findViewById(R.id.detailTime);

				positionLabel.setText(shift.getPositionTitle(isScheduleShift));
				positionTime.setText(shift.shiftTiming());
				positionContainer.addView(positionPartView);
			}
		} else {
			FNTextView selectPositionLbl = (FNTextView) childView.findViewById(R.id.selectPositionLbl);
			FNTextView positionTiming = (FNTextView) childView.findViewById(R.id.positionTiming);
			selectPositionLbl.setText(eoEmpShift.getPositionTitle(isScheduleShift));
			positionTiming.setText(eoEmpShift.shiftTiming());
		}

		LinearLayout breakContainer = (LinearLayout) childView.findViewById(R.id.breakContainer);
		// Breaks are listed only when the shift has some and the user's time-out setting is not
		// hidden. Otherwise the whole break section is removed.
		if (!isEmpty(eoEmpShift.breakArray) && !currentUser().isTimeOutHideForZipSchedule()) {
			// The break list is sorted by start time before its rows are built.
			FNListSort.sort(eoEmpShift.breakArray, "startIndex");
			breakContainer.setOrientation(LinearLayout.VERTICAL);
			breakContainer.removeAllViews();

			for (EOTdyEmpBrkDetail brk : eoEmpShift.breakArray) {
				View breakPartView = LayoutInflater.from(getActivity()).inflate(R.layout.shift_part_detail, breakContainer, false);
				FNTextView breakLabel = (FNTextView) breakPartView.findViewById(R.id.detailLbl);
				FNTextView breakTime = (FNTextView) breakPartView.findViewById(R.id.detailTime);
				breakLabel.setText(brk.breakString());
				FNFontViewField breakIcon = (FNFontViewField) breakPartView.findViewById(R.id.breakIcon);
				// Meal breaks get a cyan cup font icon, while other breaks get the rest-break
				// drawable as the icon's background.
				if (brk.isMealBreak()) {
					breakIcon.setText(R.string.icon_cup);
					breakIcon.setTextColor(FNUIUtil.getColor(R.color.cyan));
					breakIcon.setTextDimen(R.dimen._20dp);
				} else {
					breakIcon.setBackground(FNUIUtil.getDrawable(R.drawable.rest_break));
				}

				breakTime.setText(brk.breakDuration());
				breakContainer.addView(breakPartView);
			}
		} else {
			breakContainer.setVisibility(View.GONE);
		}

		// The array repeats the same value eight times, an x and y radius for each of the four
		// corners, so every corner gets a 10dp rounding.
		int shiftPadding = getDimensionInt(R.dimen._10dp);
		FNUIUtil.setBackground(layout, R.color.bg_color, R.color.darkGray2, 2,
				new float[]{shiftPadding, shiftPadding, shiftPadding, shiftPadding, shiftPadding, shiftPadding,
						shiftPadding, shiftPadding}, FNEnum.ROUND_CORNER);

		FNDateTimePicker dateTimePicker = (FNDateTimePicker) childView.findViewById(R.id.dateTimePicker);
		// The picker is only for display: both date and time are read-only.
		dateTimePicker.setIsDatePickerReadOnly(true);
		dateTimePicker.setIsTimePickerReadOnly(true);
		dateTimePicker.setFragment(getHostActivity().getPageFragment());
		dateTimePicker.setIsShowDuration(true);
		dateTimePicker.setStartDate(eoEmpShift.schDayFnBusiDate());

		// When time-out is hidden, only the start minutes are shown and the duration is turned
		// off. Otherwise both start and end indices are set.
		if (currentUser().isTimeOutHideForZipSchedule()) {
			dateTimePicker.setTime(eoEmpShift.startMinutes());
			dateTimePicker.setIsShowDuration(false);
		} else {
			dateTimePicker.setTime(Integer.valueOf(eoEmpShift.startIndexForFoundation()), Integer.valueOf(eoEmpShift.endIndexForFoundation()));
		}

		dateTimePicker.setObject(eoEmpShift);
		// The break minutes are subtracted from the duration the picker shows.
		dateTimePicker.setMntsToDeductFrmDuration(eoEmpShift.getBreakMnts());
		dateTimePicker.showDuration(eoEmpShift.shiftDuration());
		shiftActionLayout.setVisibility(View.GONE);
		FNTextView sharedShiftInfo = (FNTextView) childView.findViewById(R.id.sharedShiftInfo);
		// A shift counts as over once its end time is before the current time. This only decides
		// whether the action button appears.
		boolean isShiftOver = eoEmpShift.endTime().before(currentTime());

		// Outside own-schedule mode, a shared shift shows its site name in upper case.
		// Locale.ENGLISH keeps that case mapping the same whatever the device locale is.
		if (eoEmpShift.isSharedShift && !isMySchedule) {
			childView.findViewById(R.id.sharedEmpImage).setVisibility(View.VISIBLE);
			sharedShiftInfo.setVisibility(View.VISIBLE);
			sharedShiftInfo.setText(eoEmpShift.siteName.toUpperCase(Locale.ENGLISH));
		} else {
			childView.findViewById(R.id.sharedEmpImage).setVisibility(View.GONE);
			sharedShiftInfo.setVisibility(View.GONE);

			// Shift actions are offered only outside own-schedule mode and only for shifts not
			// marked read-only.
			if (!isMySchedule && !eoEmpShift.isReadOnly) {
				shiftActionLayout.setVisibility(View.VISIBLE);

				// The action button needs the schedule to be posted and the shift not yet ended.
				// If either fails, the layout shows but the button is hidden.
				if (!isShiftOver && isPosted) {
					childView.findViewById(R.id.shiftActionButton).setVisibility(View.VISIBLE);
					childView.findViewById(R.id.shiftActionButton).setOnClickListener(new FNOnClickListener() {
						@Override
						public void execute(View v) {
							new ShiftActionDialog(getActivity(), eoEmpShift, isScheduleShift) {

								@Override
								public void onClick(View v) {
									// Delete asks for confirmation first; assign opens the
									// employee picker and unassign opens the offer screen. The
									// action dialog then closes for any of these choices.
									if (v.getId() == R.id.deleteShift) {
										new FNAlertDialog(FNAlertDialog.FNAlertDialogType.confirmation) {

											@Override
											public void onConfirmation() {
												// The id check has already selected the delete
												// option, so that option's view is what initRequest
												// receives with the request.
												deleteShift(v, eoEmpShift.primaryKey);
												this.dismiss();
											}
										}.show(FNStringUtil.getStringForID(R.string.Do_you_want_to_delete_this_shift));

									} else if (v.getId() == R.id.assignToOView) {
										openEmpPickerFragment(eoEmpShift);
									} else if (v.getId() == R.id.unassignToOView) {
										openOfferFragment(eoEmpShift);
									}

									dismiss();
								}
							}.show();
						}
					});
				} else {
					childView.findViewById(R.id.shiftActionButton).setVisibility(View.GONE);
				}
			}
		}

		container.addView(childView);
		// Read-only time is set again after the card is attached.
		dateTimePicker.setIsTimePickerReadOnly(true);
	}

	private void openOfferFragment(EOEmpShift eoEmpShift) {
		if (isEmpty(eoEmpShift)) {
			return;
		}

		// Reaching this point requires a non-empty shift.
		offerShift(eoEmpShift);
	}

	private void offerShift(EOEmpShift eoEmpShift) {
		Bundle bundle = new Bundle();
		// putOfferDataToBundle is a protected hook that subclasses can override to add offer data;
		// by default "unassignShift" carries isScheduleShift.
		putOfferDataToBundle(bundle);
		bundle.putParcelable("eoEmpMain", eoEmpMain);
		// The nested ternary gives MySchedule first, then Schedule, and otherwise UnAssignShift.
		// In unassigned mode, or when no mode flag is set, both flags are false, so the result is
		// "UnAssignShift".
		bundle.putString("fragmentName", (isMySchedule) ? MYSCH : (isScheduleShift) ? SCH : UNASSIGN);
		bundle.putString("headerTxt", FNStringUtil.getStringForID(R.string.shiftOffer));
		bundle.putParcelable("eoEmpShift", eoEmpShift);
		bundle.putBoolean("isShiftOfferFragment", true);
		updateFragment(new ShiftOfferFragment(), bundle);
	}

	protected void putOfferDataToBundle(Bundle bundle) {
		bundle.putBoolean("unassignShift", isScheduleShift);
	}

	private void deleteShift(View view, long eoEmpShiftPK) {
		// No request is sent when isEmpty treats the primary key as empty.
		if (isEmpty(eoEmpShiftPK)) {
			return;
		}
		FNHttpRequest httpRequest = ersApplication().initRequest("deleteShiftObject", view);
		httpRequest.addToQueryParamHash("headerID", eoEmpShiftPK);
		httpRequest.addToObjectHash("isScheduleRequest", ersApplication().isScheduleRequest());

		startHttpWorker(new IHttpCallback() {

			// Success does nothing here. The screen behind is reloaded only when the response
			// message dialog is dismissed.
			@Override
			public void onHttpSuccess(IHTTPReq iReq, FNHttpResponse reponse) {
            }

			@Override
			public void onHttpMsgDlgDismiss(IHTTPReq iReq, FNHttpResponse reponse) {
				reloadBackScreen();
			}
		}, httpRequest);
	}

	private void openEmpPickerFragment(EOEmpShift eoEmpShiftObj) {
		if (isEmpty(eoEmpShiftObj)) {
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putString("headerTxt", FNStringUtil.getStringForID(R.string.assignShift));
		bundle.putParcelable("eoEmpShift", eoEmpShiftObj);
		bundle.putParcelable("eoEmpMain", eoEmpMain);
		// Passes the same mode value as offerShift, so the assign screen knows which mode it came
		// from.
		bundle.putString("fragmentName", (isMySchedule) ? MYSCH : (isScheduleShift) ? SCH : UNASSIGN);
		updateFragment(new AssignShiftFragment(), bundle);
	}

	@Override
	protected void setClickListeners() {
        // The fragment itself is the listener, and execute dispatches on the view id.
        swapBtn.setOnClickListener(this);
        offerBtn.setOnClickListener(this);
	}

	@Override
	public void execute(View v) {
		// In schedule mode eoEmpShift is null, so both footer buttons do nothing.
		if (isEmpty(eoEmpShift)) {
			return;
		}

		int id = v.getId();
		if (id == R.id.submitButton) {
			swapShift(eoEmpShift);
		} else if (id == R.id.cancelButton) {
			offerShift(eoEmpShift);
		}
	}

	private void swapShift(EOEmpShift eoEmpShift) {
		Bundle bundle = new Bundle();
		bundle.putParcelable("eoEmpMain", eoEmpMain);
		// The swap screen gets the shift, the employee and the current mode, plus a flag marking
		// it as a swap.
		bundle.putString("fragmentName", (isMySchedule) ? MYSCH : (isScheduleShift) ? SCH : UNASSIGN);
		bundle.putString("headerTxt", FNStringUtil.getStringForID(R.string.swap_shift));
		bundle.putParcelable("eoEmpShift", eoEmpShift);
		bundle.putBoolean("isShiftSwapFragment", true);
		updateFragment(new SwapShiftFragment(), bundle);
	}

	@Override
	public boolean showSiteName() {
		// The site name is shown in every mode.
		return true;
	}

}
