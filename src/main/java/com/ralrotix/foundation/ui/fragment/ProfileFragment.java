/*
 * Shows the signed-in user's profile: photo, name, e-mail, and phone number with ISD code, each
 * with a verified or unverified marker. The page-load request built in getRequest returns an
 * EOCustUser. onHttpSuccess stores it in eoCustUser, then runs dataToView to fill and style the
 * fields and setAccessibility to apply the user's permissions and verification state; both read
 * that stored response. Tapping the photo opens the image picker, updateOnResult uploads the first
 * picked file through savePhotoOnServer, and the returned file URL replaces the shown photo. The
 * text watchers, the activation helper and the save helper share the isActivatedEmail and
 * isActivatedMobile flags, which block saving and choose the warning text.
 */
package com.ralrotix.foundation.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;

import com.ralrotix.foundation.R;
import com.ralrotix.foundation.entity.DeviceRegion;
import com.ralrotix.foundation.entity.EOAttachment;
import com.ralrotix.foundation.entity.EOCurrentUser;
import com.ralrotix.foundation.entity.EOCustUser;
import com.ralrotix.foundation.factory.DeviceRegionFactory;
import com.ralrotix.foundation.ui.base.ERSFragment;
import com.android.foundation.entity.FNView;
import com.android.foundation.factory.FNResponseUtilFactory;
import com.android.foundation.filepicker.FNFilePicker;
import com.android.foundation.filepicker.listener.FilePickerCallback;
import com.android.foundation.filepicker.model.MediaFile;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.httpworker.IHttpCallback;
import com.android.foundation.ui.component.FNButton;
import com.android.foundation.ui.component.FNCardView;
import com.android.foundation.ui.component.FNCellNumberField;
import com.android.foundation.ui.component.FNEditText;
import com.android.foundation.ui.component.FNFontViewField;
import com.android.foundation.ui.component.FNImageView;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.component.FNUserImage;
import com.android.foundation.ui.layout.FNLinearLayout;
import com.android.foundation.util.FNObjectUtil;
import com.android.foundation.util.FNUIUtil;
import com.android.foundation.util.FNUtil;

import java.util.ArrayList;

public class ProfileFragment extends ERSFragment {
	public static String isThresholdEnable = "isThresholdEnable";
	public static String thresholdValue = "thresholdValue";
	private FNTextView contactNoLbl, loginUserName, isdCode;
	private FNCellNumberField contactNo;
	private FNUserImage profileImage;
	private FNButton saveButton;
	private FNFontViewField closeToastMsg;
	private FNCardView emailViewLayout, wraningMsgLayout;
	private FNImageView verifiedEmailIcon, verifiedMobileIcon, verifyPhoneLinkImg;
	private FNTextView verifyEmailLink, wraningMsgBox, verifyPhoneLink;
	private LinearLayout verifyPhoneLinkLayout;
	private FNFontViewField mobileUnVerifiedIcon, emailUnVerifiedIcon;
	private FNLinearLayout contactLayout;
	private EOCustUser eoCustUser;
	private DeviceRegion phoneRegion;
	private FNTextView  alertMsg;
	/**
	 * True while the e-mail text matches the server's verified address. dataToView sets this and
	 * isActivatedMobile to true after a load, and the text watchers recompute them after each
	 * edit.
	 */
	private boolean isActivatedEmail;
	private boolean isActivatedMobile;
	private int time;
	public FNEditText userMailAdd;

	@Override
	protected int fragmentLayout() {
		return R.layout.profile;
	}

	@Override
	protected void loadView() {
		contactNoLbl=(FNTextView)findViewById(R.id.phoneview);
		profileImage = (FNUserImage) findViewById(R.id.profileImg);
		loginUserName = (FNTextView) findViewById(R.id.loginUserName);
		contactNo = (FNCellNumberField) findViewById(R.id.contactNo);
		contactLayout = (FNLinearLayout) findViewById(R.id.contact_layout);
		isdCode = (FNTextView) findViewById(R.id.isd_code);
		userMailAdd = (FNEditText) findViewById(R.id.userMailAdd);
		saveButton = (FNButton) findViewById(R.id.submitButton);
		emailViewLayout = (FNCardView) findViewById(R.id.emailviewLayout);
		// Gives the e-mail field a rectangle shape background, which dataToView later replaces
		// with the rounded grey outline.
		FNUIUtil.setBackground(FNUIUtil.getRectShape(0,
				0.0f), userMailAdd);
		verifiedEmailIcon = (FNImageView) findViewById(R.id.email_id_verified_img);
		verifiedMobileIcon = (FNImageView) findViewById(R.id.mobile_number_verified_img);
		wraningMsgLayout = (FNCardView) findViewById(R.id.wraning_msg_layout);
		wraningMsgBox = (FNTextView) findViewById(R.id.wraning_msg_box);
		verifyEmailLink = (FNTextView) findViewById(R.id.verify_email_link);
		verifyPhoneLinkLayout = (LinearLayout) findViewById(R.id.verify_phone_link_layout);
		alertMsg = (FNTextView) findViewById(R.id.pop_up_msg);
		closeToastMsg = (FNFontViewField) findViewById(R.id.closeToastIndicator);
		verifyPhoneLinkImg = (FNImageView) findViewById(R.id.verify_phone_link_img);
		verifyPhoneLink = (FNTextView) findViewById(R.id.verify_phone_link);
		mobileUnVerifiedIcon = (FNFontViewField) findViewById(R.id.mobile_number_unverified_img);
		emailUnVerifiedIcon =  (FNFontViewField) findViewById(R.id.email_id_unverified_img);
		
	}

	/**
	 * Returns a watcher that, after each edit, checks the e-mail text against the verified address
	 * in eoCustUser and then refreshes the verified icon and warning text. It needs eoCustUser to
	 * be set by the profile response before any text changes.
	 */
	public TextWatcher validEmailChecker() {
		return new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				isActivatedEmail = eoCustUser
						.isMatchingVerifiedEmail(s.toString());
				verifyEmailIDView(isActivatedEmail, s.toString().equals(""));
			}
		};
	}

	public TextWatcher validMobileChecker() {
		return new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The typed number goes through FNUtil.stripSeparators before matching, and the
				// ISD code currently shown is passed with it, so a number is matched together with
				// its country code.
				isActivatedMobile = eoCustUser.isMatchingVerifiedMobile(
						FNUtil.stripSeparators(s.toString()),
						getTextFromView(isdCode));
				verifyPhoneView(isActivatedMobile, s.toString().equals(""));
			}
		};
	}

	@Override
	protected void setAccessibility() {
		// The same upload permission controls both whether the photo can be tapped and whether the
		// shared-employee section is shown.
		profileImage.setEnabled(currentUser().allowUserToUploadProfilePicture());
		findViewById(R.id.sharedEmployeeLayout).setVisibility(
				currentUser().allowUserToUploadProfilePicture() ? View.VISIBLE
						: View.GONE);
		contactNo.setVisibility(currentUser().hidePhoneNoForUsers() ? View.GONE: View.VISIBLE);
		contactNoLbl.setVisibility(currentUser().hidePhoneNoForUsers() ? View.GONE: View.VISIBLE);
		isdCode.setVisibility(currentUser().hidePhoneNoForUsers() ? View.GONE: View.VISIBLE);
		findViewById(R.id.cancelButton).setVisibility(View.GONE);
		// The writes below go to the object returned by ersApplication().getCurrentUser(), not to
		// a copy made here.
		EOCurrentUser currentUser = ersApplication().getCurrentUser();
		// When the session e-mail counts as a match for the server's verified address, the
		// server's value is copied in so later comparisons see the same text. The null check skips
		// this while no profile has been loaded.
		if (eoCustUser != null && eoCustUser.isEmailVerified
				&& eoCustUser.isMatchingVerifiedEmail(currentUser.emailID)) {
			currentUser.emailID = eoCustUser.emailID;
		}

		// Number and ISD code are copied together, so the session keeps the pair that was
		// verified.
		if (eoCustUser != null && eoCustUser.isMobileVerified
				&& eoCustUser.isMatchingVerifiedMobile(currentUser.cellNumber, currentUser.isdCode)) {
			currentUser.cellNumber = eoCustUser.getPhoneNumber();
			currentUser.isdCode = eoCustUser.isdCode;
		}
		// The icons are set after the copies above, so they reflect the session flags as they
		// stand after this method's updates.
		verifiedEmailIcon.setVisibility(currentUser.isEmailVerified() ? View.VISIBLE : View.GONE);
		verifiedMobileIcon.setVisibility(currentUser.isMobileVerified() ? View.VISIBLE : View.GONE);
		
		emailUnVerifiedIcon.setVisibility(!currentUser.isEmailVerified() ? View.VISIBLE : View.GONE);
		mobileUnVerifiedIcon.setVisibility(!currentUser.isMobileVerified() ? View.VISIBLE : View.GONE);
		// Both contact fields stay read-only on this screen.
		userMailAdd.setEnabled(false);
		contactLayout.setEnabled(false);
		contactNo.setEnabled(false);
	}

	@Override
	public FNHttpRequest getRequest() {
		// The action id getProfileData is the key that onHttpSuccess switches on. The profile is
		// looked up by the selected object's scuPK.
		FNHttpRequest request = ersApplication().initRequest("getProfileData", new FNView("PAGE_LOAD", "PAGE_LOAD"));
		request.setResultEntityType(EOCustUser.class);
		request.addToQueryParamHash("headerID", selectedObject().scuPK);
		return request;
	}

	@Override
	protected void setClickListeners() {
		profileImage.setOnClickListener(this);
	}

	@Override
	protected void dataToView() {
		FNUIUtil.setBackgroundRect(emailViewLayout, android.R.color.white, getDimension(R.dimen._10dp));
		FNUIUtil.setBackgroundRect(contactNo, android.R.color.transparent, getDimension(R.dimen._10dp));
		userMailAdd.setSelected(true);
		float rad=getDimension(R.dimen._5dp);
        // Every entry is the same radius, so all corners of the outline are rounded equally.
        float[] outerRadiusl = { rad,rad, rad,rad, rad,rad, rad,rad };
		FNUIUtil.setBackgroundRound(contactLayout,
				R.color.lighterGrey, R.color.lighterGrey, 2, outerRadiusl);
		FNUIUtil.setBackgroundRound(userMailAdd,
				R.color.lighterGrey,
				R.color.lighterGrey,
				2,
				outerRadiusl);

		// Photo and name come from the session user and are set before the empty check, so they
		// show even when no profile came back.
		profileImage.setURL(currentUser().objUrl, currentUser().getTitle(), R.drawable.avatar);
		loginUserName.setText(currentUser().getTitle());
		if (isEmpty(eoCustUser)) {
			return;
		}
		contactNo.setValue(eoCustUser.getPhoneNumber());
		userMailAdd.setText(eoCustUser.emailID);
		// When the device has no enrolled Touch ID, the stored enableTouchID preference is reset
		// to false.
		if (!FNUtil.hasEnrolledTouchID(getContext())) {
			application().persistString("enableTouchID", "false");
		}
		isdCode.setText(eoCustUser.isdCode);
		EOCurrentUser currentUser = ersApplication().getCurrentUser();
		// A server flag replaces the session flag only where the session already holds a value; a
		// null session flag stays null.
		if (currentUser.isMobileVerified != null) {
			currentUser.isMobileVerified = eoCustUser.isMobileVerified;
		}
		if (currentUser.isEmailVerified != null) {
			currentUser.isEmailVerified = eoCustUser.isEmailVerified;
		}
		// Both flags start true because the loaded values are the verified ones. The watchers
		// clear a flag when an edit no longer matches.
		isActivatedEmail = true;
		isActivatedMobile = true;
		// The region for the loaded ISD code supplies the number field's format and maximum
		// length. It is also kept in phoneRegion for the mobile check in openActivationFragment.
		phoneRegion = DeviceRegionFactory.factory().deviceRegion(eoCustUser.isdCode);
		contactNo.setCellRegion(phoneRegion.phoneFormat, phoneRegion.contactMaxLength());
	}

	@Override
	public void execute(View view) {
		if (view.getId() == R.id.profileImg) {
			FNUtil.startImagePicker(getHostActivity());
		}
	}

	/**
	 * Requests a one-time code for the e-mail address or phone number in loginID, and on success
	 * opens ERSVerifyOtpFragment for it.
	 */
	private void openActivationFragment(View view, boolean isEmailActivation, String loginID) {
            
		// Zero means no error. The checks below are exclusive, so at most one message is picked
		// and a blank value wins over a bad format.
		int errorMsgRes=0;
		
		if (FNObjectUtil.isEmptyStr(loginID)) {
			                             errorMsgRes = isEmailActivation ? R.string.email_id_not_blank
			                   : R.string.phone_number_not_blank;
		} else if (isEmailActivation && !FNUtil.isValidEmail(loginID)) {
			        errorMsgRes = R.string.enterValidMail;
		} else if (!isEmailActivation && phoneRegion != null&& !phoneRegion.isRegionSpecificMobileNumber(loginID)) {
			        errorMsgRes = R.string.valid_mobile_number_msg;
		}

		if (errorMsgRes != 0) {
			FNUIUtil.showErrorIndicator(errorMsgRes);

			return;
				     }

		// For e-mail the ISD code comes from the session user; for a phone number it is the one
		// shown on screen. The variable is final so the callback can put it in the bundle.
		final String isdCode = isEmailActivation ? ersApplication().getCurrentUser().isdCode : String.valueOf(this.isdCode.getText());
		FNHttpRequest request = ersApplication().initRequest("ERS_getOTP", new FNView(view));
		request.addToQueryParamHash("deviceModel", application().deviceModel());
		request.addToQueryParamHash("deviceOS", application().deviceOS());
		request.addToObjectHash("isdCode", isdCode);
		request.addToObjectHash("isTesting", ersApplication().testingOTP());
		// The login id goes under emailID or mobileNumber depending on which kind of activation is
		// requested.
		request.addToObjectHash(
				isEmailActivation ? "emailID"
						: "mobileNumber", loginID);
		request.setShowInfo(false);
		request.addToObjectHash("isSharedDevice", ersApplication().isSharedDevice());

		FNHttpUtil.doRequest(new IHttpCallback() {

			@Override
			public void onHttpSuccess(IHTTPReq req,FNHttpResponse response) {

				// The next screen receives the ISD code, the login id, the activation kind, the
				// server's reply message as its toast text, and the header text.
				ERSVerifyOtpFragment verifyOtpFragment = new ERSVerifyOtpFragment();
				Bundle bundle = new Bundle();
				bundle.putString("isdCode", isdCode);
				bundle.putString("activationLoginID", loginID);
				bundle.putBoolean("isEmailActivation", isEmailActivation);
				bundle.putString("toastMsg", response.message());
				bundle.putString("headerTxt", getString(R.string.activation_code));
				getHostActivity().updateFragment(verifyOtpFragment, bundle, true);
			}

			@Override
			public void onHttpMsgDlgDismiss(IHTTPReq req,FNHttpResponse response) {

			}
								
		}, request);
												
			}

	@Override
	public void updateOnResult(final int requestCode, int resultCode,
			final Intent data) {
		// The image picker started from execute()
		if (requestCode == FNUtil.IMAGE_PICKER_REQUEST
				&& resultCode == Activity.RESULT_OK) {
			FNFilePicker.getPickedFiles(getContext(), data, new FilePickerCallback() {
				@Override
				public void onSuccess(ArrayList<MediaFile> mediaFiles) {
					// Only the first picked file is uploaded; a picker error leaves the shown
					// photo as it is.
					savePhotoOnServer(mediaFiles.get(0));
				}
				@Override
				public void onError() {

				}
			});

		}
	}

	/**
	 * Packs the picked file into an EOAttachment and sends it as updateProfileImage. Only the four
	 * keys joined by ~ are sent. The result is read as a String at key path data~fileURL, and the
	 * updateProfileImage case in onHttpSuccess shows it.
	 */
	private void savePhotoOnServer(MediaFile mediaFile) {
		EOAttachment eoAttachment = new EOAttachment();
		eoAttachment.data = mediaFile.getEncodedStringWithoutFileInfo();
		eoAttachment.fileName = mediaFile.getFileNameWithExtension();
		eoAttachment.fileSize = mediaFile.getSize();
		eoAttachment.fileType = mediaFile.getMimeType();

		FNHttpRequest request = ersApplication().initRequest("updateProfileImage", profileImage);
		request.addToObjectHash("attachmentDetail",eoAttachment.objectMapForKeys("data~fileName~fileSize~fileType"));
		// The same scuPK is sent as fkUsrMainID when isUserLogin is set on the selected object,
		// and as empNum otherwise.
		if (ersApplication().eoSelectedObject().isUserLogin) {
			request.addToObjectHash("fkUsrMainID", ersApplication().eoSelectedObject().scuPK);
		} else {
			request.addToObjectHash("empNum", ersApplication().eoSelectedObject().scuPK);
		}
		request.setResultEntityType(String.class);
		request.setResultKey("data~fileURL");
		startHttpWorker(ProfileFragment.this, request);

	}

	/**
	 * Saves the e-mail, phone and ISD code. The checks run in order and stop at the first failure:
	 * unverified e-mail, unverified phone, invalid number, then blank ISD code.
	 */
	private void updateCustUserInfo() {
		if (!isActivatedEmail) {
			showErrorIndicator(R.string.verify_email_id_msg);
			return;
		}

		if (!isActivatedMobile) {
			showErrorIndicator(R.string.verify_mobile_number_msg);
			return;
		}

		if(!contactNo.isValidPhoneNumber()){
			showErrorIndicator(R.string.phone_num_less_digit);
			return;
		}

		if(FNObjectUtil.isEmptyStr(getTextFromView(isdCode))){
			showErrorIndicator(R.string.blank_isd_code_msg);
			return;
		}
		FNHttpRequest request = ersApplication().initRequest("updateCustUser",
				new FNView(saveButton));

		// The phone number is added only when non-empty, while e-mail and ISD code are always
		// sent.
		if(isNonEmptyStr(contactNo.getValue())) {
			request.addToObjectHash("phoneNumber", contactNo.getValue());
		}

		request.addToObjectHash("emailID", getTextFromView(userMailAdd));
		request.addToObjectHash("isdCode", isdCode.getText());
		// Registers profileSaved as the message to show for this request's action id.
		FNResponseUtilFactory.util().addToMap(request.actionId(),R.string.profileSaved);
		request.setResultEntityType(EOCustUser.class);
		startHttpWorker(this, request);
	}

	@Override
	public void onHttpSuccess(IHTTPReq request, FNHttpResponse response) {
		// Dispatches on the action id of the finished request.
		switch (request.actionId()) {
		case "getProfileData":
			// A profile load runs the base handler first, then stores the result and re-runs
			// dataToView and setAccessibility, both of which read eoCustUser.
			super.onHttpSuccess(request, response);
			eoCustUser = response.resultObject();
			dataToView();
			setAccessibility();
			break;
		case "updateProfileImage":
			// The new URL goes to the slider as well as to the profile image.
			updateImageOnSlider((String) response.resultObject());
			profileImage.setURL((String) response.resultObject(),
					currentUser().getTitle(), R.drawable.avatar);
			break;
		}
	}

	private void verifyEmailIDView(boolean isValidEmailID, boolean isTextBoxBlank) {
		verifiedEmailIcon.setVisibility(isValidEmailID ? View.VISIBLE : View.GONE);
		// Picks the warning text from both flags. For example, with the e-mail activated and the
		// phone not, it shows verify_missing_phone_no; with neither activated, it shows the
		// combined message.
		wraningMsgBox.setText(!isActivatedEmail && !isActivatedMobile ? getString(R.string.verify_missing_email_id_phone_no) : (!isActivatedEmail ? getString(R.string.verify_missing_emial_id) : getString(R.string.verify_missing_phone_no)));
	}

	private void verifyPhoneView(boolean isValidPhoneNum,boolean isTextBoxBlank) {
		verifiedMobileIcon.setVisibility(isValidPhoneNum ? View.VISIBLE : View.GONE);
		// The verify link shows only for a non-blank number that does not match the verified one,
		// so an empty field hides it.
		verifyPhoneLinkLayout.setVisibility(!isTextBoxBlank && !isValidPhoneNum? View.VISIBLE : View.GONE);
		// The warning card hides only when the e-mail is activated and the number matches its
		// verified value.
		wraningMsgLayout.setVisibility(( isActivatedEmail && isValidPhoneNum )? View.GONE : View.VISIBLE);
		wraningMsgBox.setText(!isActivatedEmail && !isActivatedMobile ? getString(R.string.verify_missing_email_id_phone_no) : (!isActivatedEmail ? getString(R.string.verify_missing_emial_id) : getString(R.string.verify_missing_phone_no)));
	}
}
