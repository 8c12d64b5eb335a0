/*
 * Shows the user's contacts as a searchable, sectioned list where each row opens a detail screen
 * and, when a cell number exists, offers a call button. getRequest defines the "contacts" request
 * whose JSON result is parsed into BNEEmpContact objects; onHttpSuccess stores that list and
 * rebuilds the adapter, while loadView rebuilds it from the cached list sorted by title.
 * createHeader and createRow bind section titles and contact rows. Calls go through a runtime
 * permission: doCall saves the number and asks the host activity, and permissionGranted dials the
 * saved number.
 */
package com.ralrotix.foundation.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;

import com.ralrotix.foundation.R;
import com.ralrotix.foundation.bean.BNEEmpContact;
import com.ralrotix.foundation.ui.base.ERSFragment;
import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.sorting.FNListSort;
import com.android.foundation.ui.base.FNActivity;
import com.android.foundation.ui.component.FNImageView;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.component.FNUserImage;
import com.android.foundation.ui.listener.FNOnClickListener;
import com.android.foundation.ui.model.FNUIEntityHeader;
import com.android.foundation.util.FNFontUtil;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNUIUtil;
import com.android.foundation.util.FNUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class ContactsFragment extends ERSFragment {
	
	/**
	 * Cached result of the last "contacts" response, replaced as a whole on each reply; empty
	 * until the first response arrives.
	 */
	ArrayList<BNEEmpContact>  contactList = new ArrayList<BNEEmpContact>();
	private String selectedPhoneNumber;
	
	@Override
	protected void setAccessibility(){
		
	}
	
	@Override
	protected int fragmentLayout() {
		return R.layout.fnlistview_layout;
	}
	
	@Override
	protected void loadView() {
		this.resetListViewSearch();
		// Sorting by the title field happens before the list is grouped into sections.
		FNListSort.sort(this.contactList, "title");
		// The cached list is reused here, so returning to this fragment rebuilds the list without
		// a new request.
		loadAltaListView(R.layout.person_summary_row, FNUtil.getSortedObjectArray(contactList), true, false, true);
		this.setListViewDivider(android.R.color.transparent, 0);
	}

	/**
	 * This two-argument overload forwards with all three flags set to true, whereas loadView calls
	 * the five-argument form directly with the second flag false.
	 */
	@Override
	public <T> void loadAltaListView(int fragmentResId, ArrayList<T> hourList) {

		super.loadAltaListView(fragmentResId, hourList, true, true, true);
	}

	
	@Override
	protected void dataToView() {
	
	}
	
	@Override
	protected void setClickListeners() {
	
	}


	@Override
	public void execute(View view) {
	
	}

	@Override
	public FNHttpRequest getRequest() {

		// The action id "contacts" must match the check in onHttpSuccess, or the response is
		// ignored.
		FNHttpRequest request = this.ersApplication().initRequest("contacts",new FNView("PAGE_LOAD", "PAGE_LOAD"));
		// The TypeToken keeps the generic element type so the result is deserialized into
		// BNEEmpContact objects rather than generic maps.
		request.setResultEntityType(new TypeToken<ArrayList<BNEEmpContact>>(){}.getType());
		return request;
	}
	
	@Override
	public boolean showSiteName() {

		return true;
	}
	
	@Override
	public boolean isSearchEnable(){
		
		return true;
	}
	
	/**
	 * The number is stored first because the call is only placed from permissionGranted. Both
	 * methods use PERMISSION_CALL.
	 */
	private void doCall(String strPhoneNumber) {
		
		this.selectedPhoneNumber = strPhoneNumber;
		this.getHostActivity().requestPermission(FNActivity.PERMISSION_CALL);
	}
	
	@Override
    public void permissionGranted(int requestResult) {
        
        // Results for any other permission are ignored; selectedPhoneNumber was set by doCall just
        // before the request.
        if (requestResult == FNActivity.PERMISSION_CALL) {
        	FNUtil.doCall(this.selectedPhoneNumber);
        }
    }
	
	
	
	@Override
	public void createHeader(View rowView, Object rowObject) {
		
		super.createHeader(rowView, rowObject);
		// Header rows carry an FNUIEntityHeader whose title becomes the section label; the divider
		// is hidden under section titles.
		FNUIEntityHeader sectionHolder 	= (FNUIEntityHeader) rowObject;
		FNTextView rowHeader   	   		= (FNTextView) rowView.findViewById(R.id.rowHeader);
		
		rowHeader.setText(sectionHolder.getTitle());
		rowView.findViewById(R.id.rowDivider).setVisibility(View.GONE);

	}
	
	@Override
	public void createRow(View rowView, Object rowObject, int position) {
	
		// Headers and contacts share one row layout and views are recycled, so every contact bind
		// must reset all three containers.
		rowView.findViewById(R.id.headerContainer).setVisibility(View.GONE);
		rowView.findViewById(R.id.rowContainer).setVisibility(View.VISIBLE);
		rowView.findViewById(R.id.rowDivider).setVisibility(View.VISIBLE);

		if(rowObject instanceof BNEEmpContact){
			
			BNEEmpContact empContact = (BNEEmpContact) rowObject;
			// The contact is stored on the row so the click listener below can read it back from
			// the tapped view.
			rowView.setTag(empContact);
			
			FNUserImage img = rowView.findViewById(R.id.person_image);
			img.setURL(empContact.objUrl, empContact.title, R.drawable.avatar);
			FNTextView personName   = rowView.findViewById(R.id.person_name);
			FNTextView personDetail = rowView.findViewById(R.id.person_detail);
			personName.setTypeFace(FNFontUtil.FontType.FONT_SEMIBOLD);
			personDetail.setTypeFace(FNFontUtil.FontType.FONT_SEMIBOLD);
			personName.setText(empContact.title);
			
			FNImageView minorImage = rowView.findViewById(R.id.minorEmpImage);
			// The badge shows for minors and youths alike; showYouthIcon chooses between the youth
			// and minor drawables.
			if (empContact.isMinor || empContact.isYouth) {
				minorImage.setVisibility(View.VISIBLE);
				minorImage.setImageResource((empContact.showYouthIcon() ? R.drawable.youth:R.drawable.minor), false);
			} else {
				minorImage.setVisibility(View.GONE);
			}
			
			rowView.findViewById(R.id.sharedEmpImage).setVisibility(empContact.isShared ? View.VISIBLE : View.GONE);
			
			personDetail.setText(FNUtil.formatPhoneNumber(empContact.getCellNumber()));
			FNImageView callIcon = rowView.findViewById(R.id.callIcon);
			
			if (isNonEmptyStr(empContact.cellNumber)) {
				callIcon.setVisibility(View.VISIBLE);
				// The number is kept on the icon's tag and read when tapped, so a recycled icon
				// dials the contact it was last bound to.
				callIcon.setTag(empContact.cellNumber);
				
				callIcon.setOnClickListener(
					new FNOnClickListener() {
						@Override
						public void execute(View view) {
							
							TelephonyManager telManager = (TelephonyManager) ContactsFragment.this.getContext().getSystemService(Context.TELEPHONY_SERVICE);
							int phoneType = telManager.getPhoneType();
							// Devices with no telephony radio get a message instead of a call
							// attempt.
							if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
								FNUIUtil.showDialog(R.string.callNotAvailable);
							} else {
								ContactsFragment.this.doCall(view.getTag().toString());
							}
						}
					}
				);
			} else {
				callIcon.setVisibility(View.GONE);
			}
			
			rowView.setOnClickListener(
				new FNOnClickListener() {
					@Override
					public void execute(View view) {
						
						// The same bundle goes to the detail fragment's arguments and to
						// updateFragment.
						Bundle contactData = new Bundle();
						contactData.putParcelable("contact", (BNEEmpContact) view.getTag());
						contactData.putString("headerTxt", FNStringUtil.getStringForID(R.string.contactDetails));
						
						ContactDetailFragment contactDetailFrag = new ContactDetailFragment();
						contactDetailFrag.setArguments(contactData);
						
						ContactsFragment.this.updateFragment(contactDetailFrag, contactData);
					}
				}
			);
		}
	}
	
	@Override
	public void onHttpSuccess(IHTTPReq httpRequest, FNHttpResponse httpResponse) {
		
		String actionId  = httpRequest.actionId();
		// Responses for other action ids are ignored, including the super handling.
		if("contacts".equals(actionId)){
			super.onHttpSuccess(httpRequest, httpResponse);
			this.contactList = (ArrayList<BNEEmpContact>) httpResponse.resultObject();
			// Search is reset after the new adapter is set so filtering starts from the fresh
			// data.
			this.setListViewAdapter(R.layout.person_summary_row, FNUtil.getSortedObjectArray(contactList), true);
			this.setListViewDivider(android.R.color.transparent, 0);
			this.resetListViewSearch();
		}
	}
}
