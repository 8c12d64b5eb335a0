/*
 * Collects user feedback (type, smiley rating, description, contact details and file attachments)
 * and posts it as a feedback bean to a feedback endpoint. The views are bound and listeners
 * attached first; then dataToView pre-fills contact fields from the signed-in user or stored login
 * credentials and locks each field that came back non-empty. Radio, rating and country-dialog
 * callbacks write into the shared bneFeedback bean, while attachmentList holds the picked files
 * that drive both the attachment rows and the picker's remaining limits. Submitting validates the
 * form, copies the view values into the bean, sends the request and, after a non-error response,
 * shows a dialog whose default action resets the form.
 */
package com.ralrotix.foundation.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ralrotix.foundation.R;
import com.ralrotix.foundation.bean.BNEFeedback;
import com.ralrotix.foundation.dialog.DeviceRegionDialog;
import com.ralrotix.foundation.entity.DeviceRegion;
import com.ralrotix.foundation.entity.EOCustomer;
import com.ralrotix.foundation.factory.DeviceRegionFactory;
import com.ralrotix.foundation.service.ERSLoginService;
import com.ralrotix.foundation.ui.base.ERSFragment;
import com.ralrotix.foundation.ui.base.FeedbackDialog;
import com.ralrotix.foundation.ui.component.smileyrating.ERSRating;
import com.ralrotix.foundation.ui.component.smileyrating.base.SmileType;
import com.android.foundation.FNApplicationHelper;
import com.android.foundation.factory.FNLoginServiceFactory;
import com.android.foundation.filepicker.FNFilePicker;
import com.android.foundation.filepicker.listener.FilePickerCallback;
import com.android.foundation.filepicker.model.MediaFile;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.FNHttpUrl;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.httpworker.IHttpCallback;
import com.android.foundation.ui.component.FNButton;
import com.android.foundation.ui.component.FNCellNumberField;
import com.android.foundation.ui.component.FNEditText;
import com.android.foundation.ui.component.FNImageView;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.layout.FNLinearLayout;
import com.android.foundation.ui.listener.FNOnClickListener;
import com.android.foundation.util.FNFileUtil;
import com.android.foundation.util.FNObjectUtil;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNUIUtil;
import com.android.foundation.util.FNUtil;

import java.util.ArrayList;
import java.util.Collections;

public class FeedbackFragment extends ERSFragment {

  /**
   * Shared by the radio listener, the rating listener, the country dialog and submitFeedback, so
   * choices made before submit are already in the bean when the text fields are copied in.
   */
  private final BNEFeedback bneFeedback = new BNEFeedback();
  private LinearLayout attachmentsLayout;
  private FNLinearLayout addAttachmentBtn;
  private FNEditText feedbackDescription, emailField,firstNameField,lastNameField;
  /**
   * Source of truth for attachments: rows are rebuilt from it, the picker limits are derived from
   * it, and it is handed to the bean on submit.
   */
  private ArrayList<MediaFile> attachmentList = new ArrayList<>();
  private RadioGroup feedBackRadioGroup;
  private ERSRating ersRating;
  private FNCellNumberField cellNumberField;
  private FNButton submitFeedbackBtn;
  private FNLinearLayout cellNumberLayout;
  private FNTextView countryCode;
  private LinearLayout countryCodeContainer;
  /**
   * isFromHelpFragment changes three things: it skips bneFeedback.init(), selects the bundled API
   * key, and clears the contact fields on reset. isFromActivationCode skips pre-filling email and
   * phone.
   */
  private boolean isFromHelpFragment, isFromActivationCode;

  @Override protected void getArgs() {
    this.isFromHelpFragment = getArgsBoolean("isFromHelpFragment");
    this.isFromActivationCode = getArgsBoolean("isFromActivationCode");
  }

  @Override protected int fragmentLayout() {
    return R.layout.feedback_page_layout;
  }

  @Override protected void loadView() {
    attachmentsLayout = (LinearLayout) findViewById(R.id.attachmentRow);
    feedbackDescription = (FNEditText) findViewById(R.id.descriptionView);
    feedBackRadioGroup = (RadioGroup) findViewById(R.id.feedback_type);
    addAttachmentBtn = (FNLinearLayout) findViewById(R.id.attachmentBtn);
    ersRating = (ERSRating) findViewById(R.id.ratingView);
    cellNumberField = (FNCellNumberField) findViewById(R.id.contactNumber);
    submitFeedbackBtn = (FNButton) findViewById(R.id.submitButton);
    cellNumberLayout = (FNLinearLayout) findViewById(R.id.cell_number_layout);
    countryCode = (FNTextView) findViewById(R.id.country_code);
    countryCodeContainer = (LinearLayout) findViewById(R.id.country_code_container);
    // Also binds emailField, firstNameField and lastNameField, so it must run before anything
    // touches those three fields.
    getRoundedView();
  }

  @Override protected void setClickListeners() {
    feedbackDescription.addTextChangedListener(textChangeListener);
    addAttachmentBtn.setOnClickListener(this);
    submitFeedbackBtn.setOnClickListener(this);
    countryCodeContainer.setOnClickListener(this);
  }

  @Override protected void setAccessibility() {
    // The attachment area is shown only while at least one file is held, so deleting the last row
    // collapses it.
    attachmentsLayout.setVisibility(attachmentList.size() > 0 ? View.VISIBLE : View.GONE);
  }

  @Override public void hideSoftKeyboard() {
    super.hideSoftKeyboard();
    // The guard keeps the focus calls off when the fragment has no root view yet.
    if(mView != null){
      feedbackDescription.clearFocus();
      cellNumberField.clearFocus();
    }
  }

  @Override protected void dataToView() {
    submitFeedbackBtn.setText(getString(R.string.submit));
    // Each check change stores the chosen button's label text as the feedback type, so the bean
    // holds display text rather than a button id.
    feedBackRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
      RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
      bneFeedback.feedbackType = radioButton.getText().toString();
      hideSoftKeyboard();
    });
    ersRating.setSmileySelectedListener(smileType -> bneFeedback.rating = smileType.getRating());
    ersRating.setRating(SmileType.EXCELLENT);
    // Set directly as well because the rating listener is not relied on to fire for the
    // programmatic setRating above.
    bneFeedback.rating = SmileType.EXCELLENT.getRating();
    if (!isFromActivationCode) {
      emailField.setText(emailID());
      cellNumberField.setValue(getContactNumber());
    }
    // A code already picked in the country dialog survives a refresh; only when none is stored
    // does the user or device region supply the default.
    countryCode.setText(isEmpty(bneFeedback.isdCode) ? getRegionCode() : bneFeedback.isdCode);
    if (currentUser() != null) {
      EOCustomer eoCustomer = ersApplication().selectedCustUser();
      if (eoCustomer != null) {
        firstNameField.setText(eoCustomer.firstName);
        lastNameField.setText(eoCustomer.lastName);
      }
    }
    // A field is editable only when it is still empty after pre-filling. Example: a signed-in
    // user's email fills emailField, so it is disabled, while an empty phone leaves both the phone
    // field and country picker editable.
    emailField.setEnabled(isEmptyView(emailField));
    firstNameField.setEnabled(isEmptyView(firstNameField));
    lastNameField.setEnabled(isEmptyView(lastNameField));
    countryCodeContainer.setEnabled(isEmptyView(cellNumberField));
    cellNumberField.setEnabled(isEmptyView(cellNumberField));
  }

  @Override public void execute(View v) {
    if (submitFeedbackBtn.getId() == v.getId()) {
      if (!isValidRequest()) {
        return;
      }
      // Only a request that passed isValidRequest reaches the network; the button is passed so the
      // request can be tied to it.
      submitFeedback(submitFeedbackBtn);
    } else if (v.getId() == R.id.attachmentBtn) {
      // at most 10 files and 5 MB in total across all attachments
      FNUtil.startImageDocumentPicker(getHostActivity(), 10 - attachmentCount(),
          5242880L - attachmentSize(), FNFilePicker.PICK_IMAGE_DOCUMENT);
    } else if (v.getId() == R.id.country_code_container) {
      // The chosen region updates both the bean and the visible label; submitFeedback later reads
      // the label, so both must stay in step.
      new DeviceRegionDialog(getHostActivity()) {
        @Override public void dismissDialog(DeviceRegion deviceRegion) {
          bneFeedback.isdCode = deviceRegion.countryCode();
          FeedbackFragment.this.countryCode.setText(deviceRegion.countryCode());
          FeedbackFragment.this.notifyListItemDateSetChanged();
        }
      }.show();
    }
  }

  private void submitFeedback(View v) {

    // Attachments are handed over before init() and before the text fields are copied, so the
    // copied fields overwrite any values init() leaves in the bean.
    bneFeedback.addAttachments(attachmentList);

    if (!isFromHelpFragment)
      bneFeedback.init();

    bneFeedback.firstName = getTextFromView(firstNameField);
    bneFeedback.lastName = getTextFromView(lastNameField);
    bneFeedback.emailID = getTextFromView(emailField);
    bneFeedback.feedback = getTextFromView(feedbackDescription);
    // The code is read back from the label, so a dialog choice and the default region take the
    // same path into the bean.
    bneFeedback.isdCode = getTextFromView(countryCode);
    bneFeedback.appName = FNStringUtil.getStringForID(R.string.app_name);
    bneFeedback.phoneNumber = cellNumberField.getValue();
    // The base URL is the app config's feedbackURL when nobody is signed in, otherwise the current
    // user's feedbackUrl; both are paired with the path "rest/unauth/ajax".
    FNHttpRequest fnHttpRequest = ersApplication().initPostRequest(
        "FBAjaxBean_saveFeedBack", v, Collections.singletonList(
            new FNHttpUrl(
                isEmpty(currentUser()) ? ersApplication().appConfigObj().feedbackURL
                    : ersApplication().getCurrentUser().feedbackUrl(),
                "rest/unauth/ajax")));

    fnHttpRequest.addToObjectHash("appName",
        FNStringUtil.getStringForID(R.string.app_name));
    fnHttpRequest.addToObjectHash("feedBack", bneFeedback);
    // The help flow and an anonymous user send the bundled key. A signed-in user on any other path
    // sends the key from getCurrentUser().
    if (isFromHelpFragment || isEmpty(currentUser())) {
      fnHttpRequest.addHeader("apiKey",
          FNStringUtil.getStringForID(R.string.FEEDBACK_API_KEY));
    } else {
      fnHttpRequest.addHeader("apiKey",
          ersApplication().getCurrentUser().feedbackApiKey());
    }

    FNHttpUtil.doRequest(new IHttpCallback() {
      @Override public void onHttpSuccess(IHTTPReq ihttpReq, FNHttpResponse fnHttpResponse) {
        // An error response does nothing here: the form keeps its contents so the user can
        // resubmit.
        if (!fnHttpResponse.isError()) {
          new FeedbackDialog() {
            @Override public void onDefault() {
              // Dismissing the success dialog with its default action clears the form for a new
              // entry.
              resetViews();
            }
          }.show();
        }
      }
    }, fnHttpRequest);
  }

  private int attachmentCount() {
    // Treats an empty list as zero without calling size on it.
    return isEmpty(attachmentList) ? 0 : attachmentList.size();
  }

  /**
   * Sums the actual sizes of all held files. Example: files of 1,000,000 and 2,000,000 bytes give
   * 3,000,000, so the picker may add at most 2,242,880 more bytes and 8 more files.
   */
  private long attachmentSize() {
    long size = 0;
    for (MediaFile media : attachmentList) {
      size += FNObjectUtil.longValue(media.getActualSize());
    }
    return size;
  }

  @Override public void updateOnResult(int requestCode, int responseCode, Intent data) {
    // Result code 102 is accepted as well.
    if (responseCode == Activity.RESULT_OK || responseCode == 102) {
      // Picked files are appended to the existing set; picker failures are silently ignored.
      FNFilePicker.getPickedFiles(getHostActivity(), data, new FilePickerCallback() {
        @Override public void onSuccess(ArrayList<MediaFile> mediaFiles) {
          addAttachment(mediaFiles);
        }

        @Override public void onError() {

        }
      }, false, true);
    }
  }

  private void addAttachment(ArrayList<MediaFile> mediaFile) {
    // Appends the new rows without rebuilding, so rows already shown keep their views.
    attachmentList.addAll(mediaFile);
    for (MediaFile attachment : mediaFile) {
      addAttachmentView(attachment);
    }
  }

  private void invalidateAttachmentView() {
    // Rebuilds every row from attachmentList after a delete or reset, so the rows always match the
    // list.
    attachmentsLayout.removeAllViews();
    for (MediaFile attachment : attachmentList) {
      addAttachmentView(attachment);
    }
  }

  private void addAttachmentView(MediaFile mediaFile) {
    // Ensures the area is visible even when setAccessibility last hid it for an empty list.
    attachmentsLayout.setVisibility(View.VISIBLE);
    View view = LayoutInflater.from(getContext())
        .inflate(com.android.foundation.R.layout.attachment_row, attachmentsLayout, false);
    attachmentsLayout.addView(view);

    view.setOnClickListener(new FNOnClickListener() {
      @Override public void execute(View v) {
        hideSoftKeyboard();
      }
    });
    view.findViewById(com.android.foundation.R.id.downloadBttnLayout).setVisibility(View.VISIBLE);
    FNImageView downloadBttn = view.findViewById(R.id.downloadBttn);
    downloadBttn.setImageResource(R.drawable.view_icon);
    downloadBttn.setOnClickListener(new FNOnClickListener() {
      @Override public void execute(View v) {
        // Opens the picked file from its local path, using its MIME type as a string.
        FNFileUtil.openFile(mediaFile.getFilePath(), String.valueOf(mediaFile.getMimeType()));
      }
    });

    FNImageView fileTypeImage =
        (FNImageView) view.findViewById(com.android.foundation.R.id.fileTypeImage);
    fileTypeImage.setImageResource(R.drawable.attachment_img);

    final FNTextView fileNameView =
        view.findViewById(com.android.foundation.R.id.fileNameView);

    final FNTextView timeView = view.findViewById(R.id.displayString1);
    // Shows when the row was created, not a time taken from the file itself.
    timeView.setText(currentTime().toServerFormat());
    View deleteBttnLayout = view.findViewById(com.android.foundation.R.id.deleteBttnLayout);
    deleteBttnLayout.setVisibility(View.VISIBLE);

    deleteBttnLayout.setOnClickListener(new FNOnClickListener() {
      @Override public void execute(View v) {
        // Removes this exact MediaFile, rebuilds the rows, and then re-runs setAccessibility so
        // the area hides when the list becomes empty.
        attachmentList.remove(mediaFile);
        invalidateAttachmentView();
        setAccessibility();
      }

      @Override public boolean isConfirmationAction(View v) {
        // Marks the delete as an action that needs confirmation before execute runs.
        return true;
      }
    });
    fileNameView.setText(FNObjectUtil.stringValue(mediaFile.getFilePath().getName()));
  }

  public void resetViews() {

    ((RadioButton) feedBackRadioGroup.findViewById(R.id.comment_radio_button)).setChecked(true);
    ersRating.setRating(SmileType.EXCELLENT);
    feedbackDescription.setText("");
    // A fresh list replaces the old one, so the rows rebuilt below are empty.
    attachmentList = new ArrayList<>();
    countryCode.setText(getRegionCode());
    if (isFromHelpFragment) {
      firstNameField.setText("");
      lastNameField.setText("");
      emailField.setText("");
      // Only the help flow clears contact fields; elsewhere they keep their values and stay locked
      // if they were pre-filled.
      cellNumberField.setValue("");
    }
    invalidateAttachmentView();
    setAccessibility();
    // Re-runs pre-filling and the enable rules, so cleared fields are filled again from the user
    // or credentials where available.
    dataToView();
  }

  private void getRoundedView() {
    emailField = (FNEditText) findViewById(R.id.emailid_edittext);
    firstNameField = (FNEditText) findViewById(R.id.firstName_editText);
    lastNameField = (FNEditText) findViewById(R.id.lastName_editText);
    // Email and contact containers and the name fields share a white fill, a gray border of width
    // 3 and the same corner radius.
    float cornerRadius = getDimension(R.dimen._5dp);
    FNUIUtil.setBackgroundRect(findViewById(R.id.email_container),
        android.R.color.white, R.color.gray, 3, cornerRadius);
    FNUIUtil.setBackgroundRect(findViewById(R.id.contact_container), android.R.color.white,
        R.color.gray, 3, cornerRadius);
    FNUIUtil.setBackgroundRect(firstNameField, android.R.color.white, R.color.gray, 3,
        cornerRadius);
    FNUIUtil.setBackgroundRect(lastNameField, android.R.color.white, R.color.gray, 3,
        cornerRadius);
  }

  /**
   * Checks run in order and only the first failure is reported: missing mandatory fields, then a
   * phone number of the wrong length, then the email format. Example: all fields filled but email
   * "abc" shows the valid-email message.
   */
  private boolean isValidRequest() {
    int errorStringId = 0;
    String emailid = getTextFromView(emailField);
    // The phone number is required and checked only while its layout is visible.
    boolean contactIsEnabled = (cellNumberLayout.getVisibility() == View.VISIBLE);
    if (isEmptyView(firstNameField) || isEmptyView(lastNameField) || isEmptyView(emailField) || (
        contactIsEnabled && isEmptyView(cellNumberField)) || isEmptyView(feedbackDescription)) {
      errorStringId = R.string.fill_mandatory_fields;
    } else if (contactIsEnabled && isNonEmptyStr(cellNumberField.getValue()) && !cellNumberField
        .isValidPhoneNumber()) {
      errorStringId = R.string.phone_num_less_digit;
    } else if (!FNUtil.isValidEmail(emailid)) {
      errorStringId = R.string.valid_email;
    }
    if (errorStringId != 0) {
      FNUIUtil.showErrorIndicator(FNStringUtil.getStringForID(errorStringId),
          FNApplicationHelper.application().getActivity().findViewById(R.id.headerFragment));
      return false;
    }
    return true;
  }

  private String emailID() {
    // Falls back from the signed-in user to stored login credentials, and to an empty string when
    // neither exists.
    if (isNonEmpty(currentUser())) {
      return currentUser().emailID;
    } else if (isNonEmpty(
        FNLoginServiceFactory.factory(ERSLoginService.class).loginCredentials)) {
      return FNLoginServiceFactory.factory(ERSLoginService.class).loginCredentials.getEmailId();
    }
    return "";
  }

  private String getRegionCode() {
    // Preference order is the signed-in user's ISD code, then the device region, then the region
    // looked up from the application's country code.
    DeviceRegion deviceRegionObject = DeviceRegionFactory.factory().deviceRegion();
    if (isNonEmpty(currentUser())) {
      return currentUser().isdCode;
    } else if (isNonEmpty(deviceRegionObject)) {
      return deviceRegionObject.isdCode;
    } else {
      return DeviceRegionFactory.factory().deviceRegion(FNApplicationHelper.application().countryCode()).isdCode;
    }
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only result code 102 with data is forwarded from here, and updateOnResult accepts it as a
    // valid picker result.
    if (resultCode == 102 && data != null) {
      updateOnResult(requestCode, resultCode, data);
    }
  }

  private String getContactNumber() {
    // Same fallback order as emailID: signed-in user, then stored credentials, then an empty
    // string.
    if (isNonEmpty(currentUser())) {
      return currentUser().cellNumber;
    } else if (isNonEmpty(
        FNLoginServiceFactory.factory(ERSLoginService.class).loginCredentials)) {
          return FNLoginServiceFactory.factory(ERSLoginService.class).loginCredentials.mobileNumber;
    }
    return "";
  }

  /**
   * Attached to the description field in setClickListeners; none of its three callbacks contains
   * any statements.
   */
  private final TextWatcher textChangeListener = new TextWatcher() {
    @Override public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    @Override public void afterTextChanged(Editable editable) {

    }
  };
}
