/*
 * Shows one of several employee alert lists, with a fixed missing-employee card above it and a
 * clock summary footer below. The list shown is picked by the string passed to setExtraParam.
 * getRequest sends an action id derived from that alert type, and onHttpSuccess stores the
 * returned BNEClockAlert, rebinds the list through getAlertObjectsList, then fills the header card
 * and footer. createRow binds each recycled row from a BNEAlertObject, and execute routes clicks
 * to the alert detail, missing-employee or filter pages. Choices returned by FilterPageFragment
 * are kept in an approaching list and a violated list, which getAlertObjectsList uses to narrow
 * the rows.
 */
package com.ralrotix.zipclockers.ui.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralrotix.R;
import com.ralrotix.common.util.ZCPunchStatus;
import com.ralrotix.foundation.ui.base.ERSFragment;
import com.ralrotix.zipclockers.bean.BNEAlertObject;
import com.ralrotix.zipclockers.bean.BNEClockAlert;
import com.ralrotix.zipclockers.entity.EOEmpShift;
import com.ralrotix.zipclockers.helper.ClockSummaryActionListener;
import com.ralrotix.zipclockers.helper.ViolationObj;
import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.ui.component.FNCardView;
import com.android.foundation.ui.component.FNFontViewField;
import com.android.foundation.ui.component.FNImageView;
import com.android.foundation.ui.component.FNTag;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.component.FNUserImage;
import com.android.foundation.ui.fragment.FilterPageFragment;
import com.android.foundation.ui.model.FNUIEntity;
import com.android.foundation.ui.model.FNUIEntityHeader;
import com.android.foundation.util.FNFontUtil;
import com.android.foundation.util.FNObjectUtil;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNTimeUtil;
import com.android.foundation.util.FNUIUtil;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

public class AlertsFragment extends ERSFragment {
	private RelativeLayout userImageViewLayout;
	private FNTextView empNameView;
	private FNImageView userIcon;
  	/**
  	 * Header-card tags naming the first two missing employees; createRow declares locals with the
  	 * same names for the row views, so inside createRow these fields are shadowed.
  	 */
  	private FNTag alertView1, alertView2;
  	private FNTextView alertView3;
  	private FNTextView onClockCount, onBreakCount, lbrPercent, lbrPercentString, onClockString, onBreakString;
  	private FNImageView onClockIcon, onBreakIcon;
  	private FNCardView empRow;
   	private LinearLayout missingEmpLayout, clockSummaryLayout;
 	private FNCardView onClockCard, onBreakCard;
   	/**
   	 * Alert type from setExtraParam; left null when no usable string was passed, in which case
   	 * alertType falls back to APPROACHING_ALERTS.
   	 */
   	private ZCPunchStatus extraParam;
  	/**
  	 * Latest server result, null until the first successful response; dataToView and
  	 * getAlertObjectsList return early while it is null, and execute opens the filter page only
  	 * once it is set.
  	 */
  	private BNEClockAlert bneClockAlert;
  	private View rowContainerView;
  	private FloatingActionButton filterIcon;
	/**
	 * Rebuilt on every filtered call of getAlertObjectsList and handed to the adapter as the row
	 * list.
	 */
	ArrayList<BNEAlertObject> filteredArray;


	@Override
	protected int fragmentLayout() {
		return R.layout.alert_list;
	}

	@Override
	protected void loadView() {
		filterIcon = findViewById(R.id.alertFilterIcon);
		empRow = (FNCardView) findViewById(R.id.empRow);
		empNameView = (FNTextView) findViewById(R.id.empNameView);
		userImageViewLayout = (RelativeLayout) findViewById(R.id.userImageViewLayout);
		alertView1 = (FNTag) findViewById(R.id.alertView1);
		alertView2 = (FNTag) findViewById(R.id.alertView2);
		alertView3 = (FNTextView) findViewById(R.id.alertView3);
		missingEmpLayout = (LinearLayout) findViewById(R.id.missingEmpLayout);
		userIcon = (FNImageView) findViewById(R.id.mising_employee_icon);
		clockSummaryLayout = (LinearLayout) findViewById(R.id.clockSummaryLayout);
		onClockCount = (FNTextView) findViewById(R.id.onClockCount);
		onBreakCount = (FNTextView) findViewById(R.id.onBreakCount);
		lbrPercent = (FNTextView) findViewById(R.id.lbrPercent);
		lbrPercentString = findViewById(R.id.lbrPercentString);
		onClockString = findViewById(R.id.onClockString);
		onBreakString = findViewById(R.id.OnBreakString);
		onClockIcon = (FNImageView) findViewById(R.id.onClockIcon);
		onBreakIcon = (FNImageView) findViewById(R.id.onBreakIcon);
		onClockCard = (FNCardView) findViewById(R.id.onClockLayout);
		onBreakCard = (FNCardView) findViewById(R.id.onBreakLayout);
		rowContainerView = findViewById(R.id.rowContainerView);

		// The list is bound at once; before any response getAlertObjectsList returns an empty
		// list, and onHttpSuccess later installs a new adapter with the real rows.
		loadAltaListView(R.layout.alert_row, getAlertObjectsList()); 
		initBackgroundTask();
	}
	
	@Override
	protected void setClickListeners(){
		filterIcon.setOnClickListener(this);
	}

	@Override
	protected void setAccessibility(){
		// Green while either filter list holds items, grey when no filter is active; onHttpSuccess
		// reruns this because a fresh response clears the filters.
		filterIcon.setImageResource(isEmpty(violatedFilterList) && isEmpty(approachingFilterList) ? R.drawable.filter_grey :  R.drawable.filter_green);
	}

	@Override
	protected void dataToView() {
		// Both helpers read bneClockAlert, so nothing is drawn until onHttpSuccess has stored a
		// result.
		if (bneClockAlert == null) return;
		fillMissingEmpView();
		addFooter();
	}

	public int getListViewResId() {
		return R.id.alertList;
	}

	@Override
	public <T> void loadAltaListView(int resId, ArrayList<T> list) {
		// Every caller gets the same fixed flags, and dividers are made transparent with zero
		// height so rows sit only on their card spacing.
		super.loadAltaListView(resId, list, true, false);
		setListViewDivider(android.R.color.transparent, 0);
	}

	@Override
	public String emptyPageText() {
		return noRecordString();
	}

	@Override
	public FNHttpRequest getRequest() {
		// The action id chooses which alert set the server returns, and the result type lets
		// onHttpSuccess cast resultObject to BNEClockAlert.
		FNHttpRequest httpReq = ersApplication().initRequest(actionId(), new FNView("PAGE_LOAD", "PAGE_LOAD"));
		httpReq.addToObjectHash("isClockRequest",ersApplication().isClockRequest());
		httpReq.setResultEntityType(BNEClockAlert.class);
		return httpReq;	
	}
	
	private String actionId() {
		// APPROACHING_ALERTS and CLOCK_IN_ALERTS both reach the default, so they share the
		// clockInSosAlerts request; onHttpSuccess handles exactly these three ids.
		switch (alertType()) {
			case ON_BREAK_ALERTS:
				return "empOnBreakAlerts";
			case ALL_EMP_ALERTS:
				return "allEmployeeAlerts";
			default:
				return "clockInSosAlerts";
		}
	}

	private ZCPunchStatus alertType() {
		// Never returns null, so the enum switches that call it always get a value.
		return extraParam == null ? ZCPunchStatus.APPROACHING_ALERTS : extraParam;
	}

	private String noRecordString() {
		switch (alertType()) {
			case ON_BREAK_ALERTS:
			return FNStringUtil.getStringForID(R.string.noEmpOnBreak);
			case ALL_EMP_ALERTS:
			return FNStringUtil.getStringForID(R.string.noEmployee);
			case CLOCK_IN_ALERTS:
			return FNStringUtil.getStringForID(R.string.noEmpClockOn);
		}
		// Reached for APPROACHING_ALERTS and any other type without its own case.
		return FNStringUtil.getStringForID(R.string.noCurrDayAlrt);
	}

	public void doBackgroundTask() {
		// Only re-notifies the list; each rebind reruns createRow, which recomputes the open-break
		// duration shown in the row.
		notifyListItemDateSetChanged();
	}
	
	/**
	 * Rows carry no section headers, so nothing is drawn here.
	 */
	public  void createHeader(View headerView, Object listObject) {}

	public void createRow(View convertView, Object listObject) {
 		BNEAlertObject bneAlertObject =(BNEAlertObject)listObject;
 		// execute reads this tag back to get the clicked alert for the detail page.
 		convertView.setTag(bneAlertObject);
		
 		FNUserImage fnUserImage =(FNUserImage)convertView.findViewById(R.id.imageView);
 		FNTextView empText = (FNTextView)convertView.findViewById(R.id.empNameView); 
 		fnUserImage.setURL(bneAlertObject.objUrl, bneAlertObject.title);
 		FNImageView alertViaMobileImageView = convertView.findViewById(R.id.alertViaMoblileImage);
		
		empText.setText(bneAlertObject.title);
		empText.setTypeFace(FNFontUtil.FontType.FONT_SEMIBOLD);

		FNTextView clockInLabelView =convertView.findViewById(R.id.clockedInTime);
		Integer startTime = bneAlertObject.getStartTime();
		// Rows without a start time hide the clock-in label entirely instead of showing an empty
		// one.
		clockInLabelView.setVisibility(startTime != null ? View.VISIBLE : View.GONE) ;
		if (startTime != null) {
			String clockInStr = FNStringUtil.getStringForID(R.string.clockedInTime, FNTimeUtil.getTimeStrFromMnts(startTime));
			clockInLabelView.setText(clockInStr);
		}

		FNImageView minorEmpImageView = (FNImageView)convertView.findViewById(R.id.minorEmpImage);
		if (bneAlertObject.isMinor || bneAlertObject.isYouth) {
			minorEmpImageView.setVisibility(View.VISIBLE);
			// Either flag shows the badge, and showYouthIcon decides between the youth and minor
			// drawables.
			minorEmpImageView.setImageDrawable(FNUIUtil.getDrawable(bneAlertObject.showYouthIcon() ? R.drawable.youth : R.drawable.minor));
		} else {
			minorEmpImageView.setVisibility(View.GONE);
		}

		convertView.findViewById(R.id.sharedEmpImage).setVisibility( (bneAlertObject.isShared ? View.VISIBLE : View.GONE));

 		FNTag alertView1 = (FNTag)convertView.findViewById(R.id.alertView1);
 		FNTag alertView2 = (FNTag)convertView.findViewById(R.id.alertView2);
 		FNTextView alertView3 = (FNTextView)convertView.findViewById(R.id.alertView3);
		// Rows are recycled, so every optional view is hidden first and only the branches below
		// turn the needed ones back on.
		alertView1.setVisibility(View.GONE); 
		alertView2.setVisibility(View.GONE); 
		alertView3.setVisibility(View.GONE); 

 		FNImageView alertIconView = (FNImageView)convertView.findViewById(R.id.alertIcon);
		alertIconView.setVisibility(View.GONE);
		
		alertViaMobileImageView.setVisibility((bneAlertObject.isClockInViaMob ? View.VISIBLE : View.GONE));

		LinearLayout alertStatusLayout = (LinearLayout)convertView.findViewById(R.id.alertStatusLayout);
		FNTextView alertStatus = (FNTextView)convertView.findViewById(R.id.alertStatus);
		FNFontViewField alertStatusFrame = convertView.findViewById(R.id.alertStatusFrame);
		int alertViolCount = bneAlertObject.alertsCount();
		// The first bind stores the layout's text size as a Float tag and later binds restore it,
		// so a recycled row that was shrunk for a long break returns to normal size. For example,
		// a row showing a 1200-minute break is reused for a 30-minute break and gets its original
		// size back.
		Object baseTextSize = alertStatus.getTag(R.id.alertStatus);
		if (!(baseTextSize instanceof Float)) {
			baseTextSize = alertStatus.getTextSize();
			alertStatus.setTag(R.id.alertStatus, baseTextSize);
		}
		alertStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, (Float) baseTextSize);
		// Stops any pulse left from a previous open-break row before this bind decides whether to
		// start one.
		alertStatus.clearAnimation();
		
		// An open break takes precedence over violations: the row shows the running break duration
		// in cyan with a meal or rest icon, and no violation tags. Durations of 1000 minutes or
		// more switch to the smaller _13dp text so they still fit.
		if (bneAlertObject.openBreak!=null) {
			int textColor = FNUIUtil.getColor(getContext(), R.color.cyan);
			alertStatus.setText(FNTimeUtil.getDurationString(bneAlertObject.openBreak.breakMnts(true)));
			if (bneAlertObject.openBreak.breakMnts(true)>=1000) {
				alertStatus.setTextDimen(R.dimen._13dp);
			}
			alertStatus.setTextColor(textColor);
			alertStatusFrame.setVisibility(View.GONE);
			FNUIUtil.startAnimation(alertStatus);
			alertStatusLayout.setVisibility(View.VISIBLE);
			alertView1.setVisibility(View.GONE); 
			alertIconView.setVisibility(View.VISIBLE);

			int alertIconID = bneAlertObject.openBreak.isMealBreak() ? R.drawable.suggest_break : R.drawable.rest_break;
			alertIconView.setImageDrawable(FNUIUtil.getDrawable(alertIconID));
			
		}
		else {
			// Shows the first violation as a tag and in the status area, the second as another
			// tag, and the rest as a count. For example, 5 violations show tags for indexes 0 and
			// 1 and a red plus_icon_string built from 5 - 2 = 3.
			if (alertViolCount > 0 ) {
				alertStatusFrame.setVisibility(View.VISIBLE);
				
				ViolationObj violationObj = bneAlertObject.violationObjectForIndex(0);
				alertView1.setMessage(bneAlertObject.violTypeString(violationObj.violationType));
				alertView1.changeColor(bneAlertObject.violTypeViewBgColor(violationObj.violationType));
				
				// The counter text and status frame are both drawn from the first violation's type
				// only.
				bneAlertObject.setCounter(alertStatus, violationObj.violationType);
				bneAlertObject.setStatusFrameView(getActivity(), alertStatusFrame, violationObj.violationType);
				alertView1.setVisibility(View.VISIBLE); 
				alertIconView.setVisibility(View.GONE);
				alertStatusLayout.setVisibility(View.VISIBLE);
				
				if (alertViolCount > 1) {
					ViolationObj violationObj1 = bneAlertObject.violationObjectForIndex(1);
					alertView2.setVisibility(View.VISIBLE); 
					alertView2.setMessage(bneAlertObject.violTypeString(violationObj1.violationType));
					alertView2.changeColor(bneAlertObject.violTypeViewBgColor(violationObj1.violationType));

					if (alertViolCount > 2) {
						alertView3.setVisibility(View.VISIBLE); 
			    		alertView3.setText(FNStringUtil.getStringForID(R.string.plus_icon_string, alertViolCount - 2));
			    		alertView3.setTextColor(FNUIUtil.getColor(getContext(), R.color.red_color));
					} else {
						alertView3.setVisibility(View.GONE); 
					}

				} else {
					alertView2.setVisibility(View.GONE); 
					alertView3.setVisibility(View.GONE);
				}

			} else {
				// With no open break and no violations, the whole status area is hidden.
				alertView1.setVisibility(View.GONE); 
				alertStatusLayout.setVisibility(View.GONE);
			}
		}

		if(bneAlertObject.isPunchOutSuggested || bneAlertObject.isBrkOutSuggested) {
			convertView.findViewById(R.id.suggestionMark).setVisibility(View.VISIBLE);
		}
		else {
			// 4 is View.INVISIBLE, which keeps the mark's space reserved so row content does not
			// shift between rows.
			convertView.findViewById(R.id.suggestionMark).setVisibility(4);
		}
		
		// Clicks go to execute, which matches the row by the alertRowLayout id.
		convertView.setOnClickListener(this);
	}

	private void fillMissingEmpView() {
		// The fixed header card is restyled on every response as a red missing-employee row with a
		// generic icon instead of a user photo.
		empRow.setCardBackgroundColor(FNUIUtil.getColor(R.color.lighter_red));
		rowContainerView.setBackgroundColor(FNUIUtil.getColor(R.color.red_color));
		empNameView.setText(R.string.missingEmp);
		empNameView.setTypeface(null,Typeface.BOLD);
		empNameView.setTextColor(FNUIUtil.getColor(getContext(), R.color.blue2));
		userImageViewLayout.setVisibility(View.GONE);
		userIcon.setVisibility(View.VISIBLE);
		// Lists up to two missing employees by name and counts the rest; for example, 4 entries
		// give two gray tags and plus_icon_string with 4 - 2 = 2.
		if (FNObjectUtil.size(bneClockAlert.missingEmpPunches) > 0) {
			missingEmpLayout.setVisibility(View.VISIBLE);
			alertView1.setVisibility(View.VISIBLE);
			EOEmpShift eoEmpShift = bneClockAlert.missingEmpPunches.get(0);
			alertView1.setMessage(eoEmpShift.eoEmpMain_title);
			alertView1.changeColor(R.color.dark_gray);
			 	
			if (FNObjectUtil.size(bneClockAlert.missingEmpPunches) > 1) {
				alertView2.setVisibility(View.VISIBLE);
				EOEmpShift eoEmpObj1 = bneClockAlert.missingEmpPunches.get(1);
				alertView2.setMessage(eoEmpObj1.eoEmpMain_title);
				alertView2.changeColor(R.color.dark_gray);
			} else {
				alertView2.setVisibility(View.GONE);
			}
	
			if (FNObjectUtil.size(bneClockAlert.missingEmpPunches) > 2) {
				alertView3.setVisibility(View.VISIBLE);
				alertView3.setText(FNStringUtil.getStringForID(R.string.plus_icon_string, FNObjectUtil.size(bneClockAlert.missingEmpPunches) - 2));
				alertView3.setTextColor(FNUIUtil.getColor(getContext(), R.color.dark_gray));
			} else {
				alertView3.setVisibility(View.GONE);
			}
			// The card is clickable only while it has entries, opening MissingEmpFragment through
			// execute.
			missingEmpLayout.setOnClickListener(this);
		} else {
			// With no missing employees the card is hidden.
			missingEmpLayout.setVisibility(View.GONE);
		}
	}

	private void addFooter() {
		// Fills the summary footer with clocked-in and on-break counts and the labor value from
		// bneClockAlert.
		clockSummaryLayout.setVisibility(View.VISIBLE);
		onClockCount.setText(String.valueOf(bneClockAlert.getClockedInEmpCountDisplay()));
		onBreakCount.setText(String.valueOf(bneClockAlert.empOnBreakCount));
		lbrPercent.setText(bneClockAlert.actLaborAlert());
		// The label follows the current user's enableAPSHFunctionality setting.
		lbrPercentString.setText(currentUser().enableAPSHFunctionality ? "APSH" : "Labor");
		// One listener instance serves both summary cards.
		ClockSummaryActionListener clockSummaryActionListener = new ClockSummaryActionListener(AlertsFragment.this);
		onClockCard.setOnClickListener(clockSummaryActionListener);
		onBreakCard.setOnClickListener(clockSummaryActionListener);

		int whiteColor  	= FNUIUtil.getColor( android.R.color.white);
		int blackColor   	= FNUIUtil.getColor( R.color.appTheamColor );
		// Only the card matching the current list is highlighted, with a gray background and white
		// text. CLOCK_IN_ALERTS highlights the on-clock card and ON_BREAK_ALERTS the on-break
		// card, while APPROACHING_ALERTS and ALL_EMP_ALERTS leave both cards in header gray.
		boolean showClockIcon = (alertType() == ZCPunchStatus.CLOCK_IN_ALERTS);
		boolean showBreakIcon = (alertType() == ZCPunchStatus.ON_BREAK_ALERTS);

		onClockCount.setTextColor(	showClockIcon ? whiteColor : blackColor );
		onClockString.setTextColor(	showClockIcon ? whiteColor : blackColor );
		onClockIcon.setImageDrawable(   FNUIUtil.getDrawable( 	showClockIcon ? R.drawable.clockicon : R.drawable.suggest_clock_out ) );
		onClockCard.setCardBackgroundColor( FNUIUtil.getColor( 	showClockIcon ? R.color.gray : R.color.header_gray ) );
	 
		onBreakCount.setTextColor( 			showBreakIcon ? whiteColor : blackColor );
		onBreakString.setTextColor(			showBreakIcon ? whiteColor : blackColor );
		onBreakIcon.setImageDrawable(   FNUIUtil.getDrawable( showBreakIcon ? R.drawable.breakicon : R.drawable.suggest_break ) );
		onBreakCard.setCardBackgroundColor( FNUIUtil.getColor( 	showBreakIcon ? R.color.gray : R.color.header_gray ) );
	}

	public void execute(View v) {
		Bundle b = new Bundle();
		// Dispatches on the clicked view's id, passing a header title and the selected data in the
		// bundle to the next page.
		int viewId = v.getId();
		if (viewId == R.id.missingEmpLayout) {
				b.putString("headerTxt", FNStringUtil.getStringForID(R.string.missingEmp));
				b.putParcelableArrayList("missingEmpPunches", bneClockAlert.missingEmpPunches);

				getHostActivity().updateFragment(new MissingEmpFragment(), b);
		} else if (viewId == R.id.alertRowLayout) {
				b.putString("headerTxt", FNStringUtil.getStringForID(R.string.alert));
				BNEAlertObject alertObject =(BNEAlertObject)v.getTag();
				b.putParcelable("alertObject", alertObject);
				getHostActivity().updateFragment(new AlertDetailFragment(), b);
		} else if (viewId == R.id.alertFilterIcon && bneClockAlert != null) {
				openFilterFragment();
		}
	}
	
	public boolean onBackPressed() {
		moveTaskToBack();
		return false;
	}
	
	public void setExtraParam( Object param) {
		// Any non-String parameter is ignored and leaves the previous alert type in place.
		if (param instanceof String) {
			this.extraParam = ZCPunchStatus.fromID(param.toString());
		}
	}
	
	@Override
	public void onHttpSuccess(IHTTPReq httpReq, FNHttpResponse response) {
		// Responses for any other action id are ignored here, including the super call.
		switch (httpReq.actionId()) {
				case "clockInSosAlerts":
				case "empOnBreakAlerts":
				case "allEmployeeAlerts":
			// The base class processes the response first, before this fragment reads its result.
			super.onHttpSuccess(httpReq, response);

			this.bneClockAlert = (BNEClockAlert)response.resultObject();
			if (bneClockAlert == null) return;
			// init receives the same alert type that chose the request's action id.
			bneClockAlert.init(alertType());
			// extraParam is kept, so the footer highlight set by addFooter through dataToView and
			// the actionId of the next request keep using the same alert type.
			// A fresh response drops any active filters and the cached filter categories.
			// getFilterCategoryList then rebuilds the categories from the new clockSettings, and
			// getAlertObjectsList below returns the unfiltered list.
			if(isNonEmpty(approachingFilterList) || isNonEmpty(violatedFilterList)){
				approachingFilterList.clear();
				violatedFilterList.clear();
				list.clear();
			}
			// A new adapter is installed with the freshly built row list, which is unfiltered
			// after the clearing above.
			setListViewAdapter(R.layout.alert_row, getAlertObjectsList()); 

			// Header card and footer are drawn only after the list, and the filter icon colour is
			// refreshed last.
			dataToView();
			setAccessibility();
			break;
	}
}


	/**
	 * Cached filter categories, built on the first opening of the filter page and reused until a
	 * response clears them.
	 */
	private ArrayList<FilterPageFragment.FilterCategory> list ;

	private void openFilterFragment() {
		// The listener turns the checked items of each category back into the two filter lists.
		// getAlertObjectsList and setAccessibility read those lists.
		FilterPageFragment filterFragment = new FilterPageFragment();
		filterFragment.setFinishedListener(new FilterPageFragment.FilterListener() {
			@Override
			public void onFinished(ArrayList<FilterPageFragment.FilterCategory> filterCategories) {
				// Category 0 is Approaching, by the order getFilterCategoryList adds them. A
				// checked "All" header empties the list and stops the scan, meaning no filter for
				// that category. Since the header is the first item, an unchanged page yields an
				// empty list. With the header unchecked and only the meal break item checked, the
				// list holds just that item.
				approachingFilterList = new ArrayList<>();
				for (FNUIEntity obj : filterCategories.get(0).items) {
					if (obj.isChecked()) {
						if (obj instanceof FNUIEntityHeader) {
							approachingFilterList.clear();
							break;
						}
						approachingFilterList.add(obj);
					}
				}
				// Category 1 is Violated and follows the same rule: a checked header means no
				// violated filter.
				violatedFilterList = new ArrayList<>();
				for (FNUIEntity obj : filterCategories.get(1).items) {
					if (obj.isChecked()) {
						if (obj instanceof FNUIEntityHeader) {
							violatedFilterList.clear();
							break;
						}
						violatedFilterList.add(obj);
					}
				}
			}

			@Override
			public void onItemChanged(ArrayList<FilterPageFragment.FilterCategory> filterCategories, int itemPos) {

			}
		});
		Bundle bundle = new Bundle();
		bundle.putString("headerTxt", "Filters");
		bundle.putBoolean("isSingleSelection", false);
		bundle.putBoolean("isSearchEnable", true);
		// The page receives the cached categories, so checked states kept on those item objects
		// carry over to later openings.
		bundle.putParcelableArrayList("filterDataList", getFilterCategoryList());
		filterFragment.setArguments(bundle);
		getHostActivity().updateFragment(filterFragment, bundle);
	}

	private ArrayList<FilterPageFragment.FilterCategory> getFilterCategoryList() {

		// Returns the cache when it has entries; otherwise it builds both categories afresh.
		if (!isEmpty(list)) {
			return list;
		}

		list = new ArrayList<>();

		FilterPageFragment.FilterCategory filterCategory1 = new FilterPageFragment.FilterCategory();
		filterCategory1.categoryName = "Approaching";
		FNUIEntityHeader headerItem1 = new FNUIEntityHeader();
		headerItem1.setTitle("All");
		headerItem1.setParentPK(2L);
		headerItem1.setChecked(true);
		filterCategory1.items.add(headerItem1);
		// Each category starts with a checked "All" header followed by checked break-type items.
		filterCategory1.items.addAll(breakTypeList());
		list.add(filterCategory1);

		FilterPageFragment.FilterCategory filterCategory2 = new FilterPageFragment.FilterCategory();
		filterCategory2.categoryName = "Violated";
		FNUIEntityHeader headerItem2 = new FNUIEntityHeader();
		headerItem2.setTitle("All");
		headerItem2.setParentPK(2L);
		headerItem2.setChecked(true);
		filterCategory2.items.add(headerItem2);
		// breakTypeList is called again so each category holds its own item objects, and checking
		// an item in one category leaves the other unchanged.
		filterCategory2.items.addAll(breakTypeList());
		list.add(filterCategory2);
		return list;
	}

	/**
	 * Null until the filter page first finishes; an empty list means no filter in that category.
	 */
	private ArrayList<FNUIEntity> approachingFilterList;
	private ArrayList<FNUIEntity> violatedFilterList;

	private ArrayList<BNEAlertObject> getAlertObjectsList() {
		if (bneClockAlert==null) return new ArrayList<>();
		filteredArray = new ArrayList<>();
		// With no active filter, a copy of bneClockAlert.alertViolList is returned, while the
		// filtered path below scans alertObjectList instead.
		if (isEmpty(approachingFilterList) && isEmpty(violatedFilterList)) {
			return new ArrayList<>(bneClockAlert.alertViolList);
		}
		else {

			// An alert is kept if any one of its violations passes either filter. The contains
			// check keeps an alert with several matching violations from being added twice. For
			// example, with only the rest break item in the approaching list, an alert whose
			// rest-break violation has status APPROACHING_THRESHOLD is kept.
			for (BNEAlertObject bneAlertObject : bneClockAlert.alertObjectList) {
				for (ViolationObj violationObj : bneAlertObject.alertViolList) {
					if (!isApprochingBreak(approachingFilterList, violationObj.getFNUIEntity(), violationObj)
							&& !isVoilatedBreak(violatedFilterList, violationObj.getFNUIEntity(), violationObj)) {
						continue;
					} else {
						if (!filteredArray.contains(bneAlertObject)) {
							filteredArray.add(bneAlertObject);
						}
					}
				}
			}
			return filteredArray;
		}
	}

	private boolean isApprochingBreak(ArrayList<FNUIEntity> approachingList, FNUIEntity getFNUIEntity,
									  ViolationObj violationObj) {
		// True when the violation's type label matches a selected item and its status is
		// approaching, orange or dangerous-period; an empty list matches nothing.
		if (!isEmpty(approachingList)) {
			for (FNUIEntity obj : approachingList) {
				// The violation's type id is mapped by getBreakType to the same string resources
				// breakTypeList uses for item labels, then compared ignoring case.
				if (obj.getDetail1().equalsIgnoreCase(getBreakType(getFNUIEntity.getDetail1()))) {
					if (violationObj.violationStatus.equalsIgnoreCase(ZCPunchStatus.APPROACHING_THRESHOLD.toString())
							|| violationObj.violationStatus.equalsIgnoreCase(ZCPunchStatus.VIOLATED_RULE_ORANGE.toString())
							|| violationObj.violationStatus.equalsIgnoreCase(ZCPunchStatus.ENTERED_DANGEROUS_PERIOD.toString())) {
						return true;
					}

				}
			}
		}
		return false;
	}

	private boolean isVoilatedBreak(ArrayList<FNUIEntity> voilatedList, FNUIEntity fnuiEntity,
									ViolationObj violationObj) {
		// Same label match as isApprochingBreak, but only VIOLATED_RULE and VIOL_SCHEDULE statuses
		// count; an empty list matches nothing.
		if (!isEmpty(voilatedList)) {
			for (FNUIEntity obj : voilatedList) {
				if (obj.getDetail1().equalsIgnoreCase(getBreakType(fnuiEntity.getDetail1()))) {
					if (violationObj.violationStatus.equalsIgnoreCase(ZCPunchStatus.VIOLATED_RULE.toString())
							|| violationObj.violationStatus.equalsIgnoreCase(ZCPunchStatus.VIOL_SCHEDULE.toString())) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public ArrayList<FNUIEntity> breakTypeList() {
		// Adds one checked item per break type enabled in clockSettings, in a fixed order, and
		// reads bneClockAlert, so it needs a stored response. Each call creates new item objects.
		ArrayList<FNUIEntity> list = new ArrayList<>();
		if (bneClockAlert.clockSettings.enableRestBreakOnDashBoard) {
			FNUIEntity restBreak = new FNUIEntity();
			restBreak.setDetail1(FNStringUtil.getStringForID(R.string.restBreak));
			restBreak.setChecked(true);
			list.add(restBreak);
		}
		if (bneClockAlert.clockSettings.enableMealBreak) {
			FNUIEntity mealBreak = new FNUIEntity();
			mealBreak.setDetail1(FNStringUtil.getStringForID(R.string.mealBreak));
			mealBreak.setChecked(true);
			list.add(mealBreak);
		}
		if (bneClockAlert.clockSettings.showOtOnDashboard) {
			FNUIEntity dt = new FNUIEntity();
			dt.setDetail1(FNStringUtil.getStringForID(R.string.Ot_Dt));
			dt.setChecked(true);
			list.add(dt);
		}
		if (bneClockAlert.clockSettings.showMinorOnDashboard) {
			FNUIEntity minor = new FNUIEntity();
			minor.setDetail1(FNStringUtil.getStringForID(R.string.minor));
			minor.setChecked(true);
			list.add(minor);
		}
		if (bneClockAlert.clockSettings.showEosOnDashboard) {
			FNUIEntity eos = new FNUIEntity();
			eos.setDetail1(FNStringUtil.getStringForID(R.string.eos));
			eos.setChecked(true);
			list.add(eos);
		}
		if (bneClockAlert.clockSettings.showSOSOnDashboard) {
			FNUIEntity sos = new FNUIEntity();
			sos.setDetail1(FNStringUtil.getStringForID(R.string.SOS));
			sos.setChecked(true);
			list.add(sos);
		}
		if (bneClockAlert.clockSettings.showProjOtOnDashboard) {
			FNUIEntity projectedOt = new FNUIEntity();
			projectedOt.setDetail1(FNStringUtil.getStringForID(R.string.projectedOT));
			projectedOt.setChecked(true);
			list.add(projectedOt);
		}
		return list;
	}


	public String getBreakType(String type) {
		// Maps a status id to the label text used by breakTypeList, so filter items and violations
		// can be compared as strings; any other status yields the literal text "null".
		ZCPunchStatus zcPunchStatus = ZCPunchStatus.fromID(type);
		switch (zcPunchStatus) {
			case RESTBREAK:
				return FNStringUtil.getStringForID(R.string.restBreak);
			case MEALBREAK:
				return FNStringUtil.getStringForID(R.string.mealBreak);
			case OVERTIME:
				return FNStringUtil.getStringForID(R.string.Ot_Dt);
			case MINOR:
				return FNStringUtil.getStringForID(R.string.minor);
			case EOS:
				return FNStringUtil.getStringForID(R.string.eos);
			case SOS:
				return FNStringUtil.getStringForID(R.string.SOS);
			case PROJOT:
				return FNStringUtil.getStringForID(R.string.projectedOT);
			default:
				return "null";
		}
	}
}
