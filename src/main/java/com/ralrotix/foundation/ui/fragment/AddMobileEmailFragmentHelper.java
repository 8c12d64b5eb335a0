/*
 * Lists employee contacts and lets the user edit each one's phone number, dialling code and email,
 * then posts the whole list in one request. On a detail page, loadView fetches the data described
 * by getRequest. onHttpSuccess sorts it and calls dataToView, whose row creator binds each contact
 * and writes edits straight back into it. selectedObj and updatePosition carry the row being
 * edited between the row listeners, the contacts picker result in onActivityResult and the rebind
 * that follows. On submit, scrollToInvalidObject looks for a bad entry, and if one is found the
 * rows are redrawn with error styling instead of sending.
 */
package com.ralrotix.foundation.ui.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrotix.foundation.R;
import com.ralrotix.foundation.bean.BNEEmpContact;
import com.ralrotix.foundation.bean.BNEUserEmpContact;
import com.ralrotix.foundation.dialog.DeviceRegionDialog;
import com.ralrotix.foundation.entity.DeviceRegion;
import com.ralrotix.foundation.factory.DeviceRegionFactory;
import com.ralrotix.foundation.ui.base.ERSFragment;
import com.android.foundation.FNApplicationHelper;
import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.httpworker.IHttpCallback;
import com.android.foundation.sorting.FNListSort;
import com.android.foundation.ui.adapter.FNRecyclerAdapter;
import com.android.foundation.ui.base.FNActivity;
import com.android.foundation.ui.component.FNButton;
import com.android.foundation.ui.component.FNEditText;
import com.android.foundation.ui.component.FNFontViewField;
import com.android.foundation.ui.component.FNImageView;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.component.FNUserImage;
import com.android.foundation.ui.listener.FNOnClickListener;
import com.android.foundation.util.FNObjectUtil;
import com.android.foundation.util.FNUIUtil;
import com.android.foundation.util.FNUtil;

import java.util.ArrayList;

public class AddMobileEmailFragmentHelper extends ERSFragment {
    /**
     * Response holding the employees and users lists; while it is null, dataToView and submit do
     * nothing.
     */
    public BNEUserEmpContact bneUserEmpContact;
    protected FNRecyclerAdapter fnRecyclerAdapter;
    /**
     * Contact last touched by a text watcher or the call icon; a row bound for the same primaryKey
     * shows its values and then clears it.
     */
    public BNEEmpContact selectedObj;
    protected RecyclerView recyclerView; //recycler view
    public FNButton submit;
    /**
     * Adapter position of the row whose call icon was tapped, scrolled back to once a contact has
     * been picked.
     */
    public int updatePosition;
    /**
     * Index of the first invalid contact found on submit, -1 before that; any value of 0 or more
     * turns on error styling for every invalid row, not just this index.
     */
    protected int currentInvalidPosition = -1;
    private boolean isDetailPage ;
    private LinearLayout footerLayout;


    @Override
    protected void getArgs() {
        isDetailPage = getArgsBoolean("isDetailPage");
    }

    @Override
    protected int fragmentLayout() {
        return R.layout.add_mobile_email_layout;
    }

    @Override
    public boolean isSearchEnable() { return true;}

    @Override
    protected void loadView() {
        recyclerView = findViewById(R.id.recyclerView);

        footerLayout =  findViewById(R.id.footerLayout);
        submit = footerLayout.findViewById(R.id.submitButton);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // Only the detail page fetches when the view loads; otherwise no request is made here.
        if(isDetailPage){
            makeServerCommunication(true);
        }
    }



    @Override
    protected void setAccessibility() {
        // The no-record label shows when there is no response yet or it has no employees.
        findViewById(R.id.no_record).setVisibility(bneUserEmpContact == null || isEmptyList(bneUserEmpContact.employees) ? View.VISIBLE : View.GONE);
        footerLayout.setVisibility(View.VISIBLE);
        footerLayout.findViewById(R.id.cancelButton).setVisibility(View.GONE);
        submit.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setClickListeners() {
        submit.setOnClickListener(this);
    }

    @Override
    protected void dataToView() {
        if (isEmpty(bneUserEmpContact)) {
            return;
        }
        loadData(bneUserEmpContact.employees);
    }

    /**
     * Each call builds a new adapter and sets it on the list; rows bind the contact objects
     * themselves, so edits change the same list that submit later sends.
     */
    public void loadData(final ArrayList<BNEEmpContact> arrayList) {
        fnRecyclerAdapter = new FNRecyclerAdapter<BNEEmpContact>(getContext(), arrayList, new FNRecyclerAdapter.FNRecyclerRowCreator() {
            @Override
            public void createRecyclerRow(final View convertView, Object rowObject, final int position) {
                final BNEEmpContact appContact = (BNEEmpContact) rowObject;

                // The tag lets the listeners fetch the contact this view shows at the moment they
                // fire.
                convertView.setTag(rowObject);

                FNTextView employeeName = convertView.findViewById(R.id.employee_name);
                FNUserImage fnUserImage = convertView.findViewById(R.id.empImg);
                final FNTextView contactTv = convertView.findViewById(R.id.country_code);
                LinearLayout countryCodeView = convertView.findViewById(R.id.country_code_container);
                FNEditText contactNumber = convertView.findViewById(R.id.contact_number);
                FNEditText emailId = convertView.findViewById(R.id.email_id);
                FNImageView callIcon = convertView.findViewById(R.id.call_icon);
                final FNFontViewField validEmail = convertView.findViewById(R.id.valid_email);
                final FNFontViewField validMobileNo = convertView.findViewById(R.id.valid_phone);
                float dimen = getDimension(R.dimen._5dp);
                // The two radius arrays put zeros in opposite positions, so the number field and
                // the code box round different corners.
                FNUIUtil.setBackgroundRound(contactNumber, android.R.color.white, R.color.gray, 3, new float[]{0f, 0f, dimen, dimen,dimen, dimen,0f, 0f});
                FNUIUtil.setBackgroundRound(countryCodeView, R.color.lighterGrey, R.color.gray, 3, new float[]{dimen, dimen, 0f, 0f,0f, 0f,dimen, dimen});
                FNUIUtil.setBackgroundRect(emailId, android.R.color.white, R.color.gray, 3, getDimension(R.dimen._5dp));

                fnUserImage.setURL(appContact.imgURL, appContact.empName, R.drawable.avatar);
                // Falls back to the device region's ISD code when the contact has none;
                // getRegionCode may return null.
                contactTv.setText(isNonEmpty(appContact.isdCode)?appContact.isdCode:getRegionCode());
                employeeName.setText(appContact.empName);

                // When selectedObj matches this row, its phone is shown and it is cleared, so the
                // email check below no longer matches and shows appContact.emailID.
                if (FNObjectUtil.isNonEmpty(selectedObj) && selectedObj.primaryKey == appContact.primaryKey) {
                    contactNumber.setText(selectedObj.phoneNumber);
                    selectedObj = null;
                } else {
                    contactNumber.setText(appContact.phoneNumber);
                }

                if (FNObjectUtil.isNonEmpty(selectedObj) && selectedObj.primaryKey == appContact.primaryKey) {
                    emailId.setText(selectedObj.emailID);
                    selectedObj = null;
                } else {
                    emailId.setText(appContact.emailID);
                }

                boolean phoneIsValid = false;
                // A recycled row drops the tick and error styling of the contact it showed before.
                validMobileNo.setVisibility(View.GONE);
                contactNumber.setError(null);
                convertView.findViewById(R.id.phone_container).setBackground(null);
                if (FNObjectUtil.isNonEmptyStr(appContact.phoneNumber)) {
                    // Fewer than 10 characters after trimming counts as invalid; for example
                    // "98765 4321" is 10 characters, because the inner space counts, so it passes.
                    phoneIsValid = appContact.phoneNumber.trim().length() < 10 ? false : true;
                    validMobileNo.setVisibility(phoneIsValid ? View.VISIBLE : View.GONE);
                    // The shake and red border appear only after a failed submit has set
                    // currentInvalidPosition.
                    if (!phoneIsValid && currentInvalidPosition >= 0) {
                        convertView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim));
                        contactNumber.setError("Please enter a valid mobile number");
                        FNUIUtil.setBackgroundRect(convertView.findViewById(R.id.phone_container), android.R.color.white, R.color.red_color, 5, getDimension(R.dimen._5dp));
                    }
                }

                boolean emailIdValid = false;
                // The email tick uses INVISIBLE, which keeps its space, while the phone tick uses
                // GONE.
                validEmail.setVisibility(View.INVISIBLE);
                emailId.setError(null);
                if (FNObjectUtil.isNonEmptyStr(appContact.emailID)) {
                    emailIdValid = FNUtil.isValidEmail(appContact.emailID);
                    validEmail.setVisibility(emailIdValid ? View.VISIBLE : View.INVISIBLE);
                    if (!emailIdValid && currentInvalidPosition >= 0) {
                        convertView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim));
                        emailId.setError("Please enter a valid email ID");

                        FNUIUtil.setBackgroundRect(emailId, android.R.color.white, R.color.red_color, 5, getDimension(R.dimen._5dp));
                    } else {
                        // A valid email, or one seen before any submit, gets the gray border back,
                        // because a recycled row may still carry the red one.
                        FNUIUtil.setBackgroundRect(emailId, android.R.color.white, R.color.gray, 3, getDimension(R.dimen._5dp));
                    }

                }

                final View empImage = convertView.findViewById(R.id.sharedEmpImage);
                empImage.setVisibility(appContact.isShared ? View.VISIBLE : View.GONE);

                FNImageView emp = convertView.findViewById(R.id.minorEmpImage);

                // The badge shows for minors and youths; showYouthIcon picks which drawable.
                if (appContact.isMinor || appContact.isYouth) {
                    emp.setVisibility(View.VISIBLE);
                    emp.setImageDrawable(FNUIUtil.getDrawable(appContact.showYouthIcon() ? R.drawable.youth : R.drawable.minor));
                } else {
                    emp.setVisibility(View.GONE);
                }

                // The verified mark needs a non-empty email that is both valid and flagged as
                // verified.
                convertView.findViewById(R.id.email_verified).setVisibility(isNonEmpty(appContact.emailID) && appContact.isEmailVerified && emailIdValid? View.VISIBLE : View.GONE);

                contactNumber.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // The contact comes from the view's tag at edit time rather than from
                        // appContact, so the write goes to whichever contact the row shows then.
                        selectedObj = (BNEEmpContact)convertView.getTag();
                        selectedObj.phoneNumber = s.toString();
                        // The tick here shows at 10 or more characters without trimming, unlike
                        // the check at bind time.
                        validMobileNo.setVisibility(selectedObj.phoneNumber.length() >= 10 ? View.VISIBLE : View.GONE);
                        // Copies the value to appContact only when the tagged contact has the same
                        // primaryKey.
                        if (FNObjectUtil.isNonEmpty(selectedObj) && selectedObj.primaryKey == appContact.primaryKey) {
                            appContact.phoneNumber = selectedObj.phoneNumber;
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                emailId.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        selectedObj = (BNEEmpContact)convertView.getTag();
                        selectedObj.emailID = s.toString();

                        // Empty text leaves the tick as it was.
                        if (FNObjectUtil.isNonEmptyStr(s.toString())) {
                            boolean emailIsValid = FNUtil.isValidEmail(s.toString());
                            validEmail.setVisibility(emailIsValid ? View.VISIBLE : View.INVISIBLE);
                        }

                        if (FNObjectUtil.isNonEmpty(selectedObj) && selectedObj.primaryKey == appContact.primaryKey) {
                            appContact.emailID = selectedObj.emailID;
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                countryCodeView.setOnClickListener(new FNOnClickListener() {
                    @Override
                    public void execute(View v) {

                        new DeviceRegionDialog(getHostActivity()) {
                            @Override
                            public void dismissDialog(DeviceRegion selectedRegion) {
                                // The chosen region's code is stored on the contact and the list
                                // is refreshed.
                                appContact.isdCode = selectedRegion.countryCode();
                                contactTv.setText(selectedRegion.countryCode());
                                notifyListItemDateSetChanged();
                            }
                        }.show();
                    }
                });

                callIcon.setOnClickListener(new FNOnClickListener() {
                    @Override
                    public void execute(View v) {
                        // Once the permission is granted, permissionGranted opens the picker;
                        // selectedObj and updatePosition tell onActivityResult which contact gets
                        // the number and where to scroll.
                        getHostActivity().requestPermission(FNActivity.PERMISSION_CONTACTS);
                        selectedObj = (BNEEmpContact) convertView.getTag();
                        updatePosition = position;
                    }
                });
            }
        }, R.layout.add_mobile_email_row);
        recyclerView.setAdapter(fnRecyclerAdapter);
    }


    @Override
    public void startSearch(String input, boolean isSubmit) {
        // Filtering waits until the view has loaded.
        if (recyclerView != null) {
            filterTxt(input);
        }
    }

    @Override
    public void execute(View view) {
        // Submit does nothing until data has loaded.
        if(view.getId() == R.id.submitButton && bneUserEmpContact != null){
            if(scrollToInvalidObject(bneUserEmpContact)){
                // Setting the adapter again rebinds every row with currentInvalidPosition at 0 or
                // more, which brings up the error styling.
                recyclerView.scrollToPosition(currentInvalidPosition);
                recyclerView.setAdapter(fnRecyclerAdapter);
                return;
            }
            updateEmployeeAndUserDetails("employees",bneUserEmpContact.employees);
        }
    }

    public void filterTxt(String txt) {
        if (fnRecyclerAdapter != null) {
            fnRecyclerAdapter.getFilter().filter(txt);
        }
    }

    @Override
    public void permissionGranted(int request){
        if(request == FNActivity.PERMISSION_CONTACTS){
            Intent contactsPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            // Request code 1; onActivityResult checks neither the request code nor the result
            // code, only that the intent is non-null.
            startActivityForResult(contactsPickerIntent, 1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent contactIntent) {
        super.onActivityResult(requestCode, resultCode, contactIntent);
        if(contactIntent != null){
            String phNumber = null;
            Cursor cursor = getHostActivity().getContentResolver().query(contactIntent.getData(),null, null, null, null);
            // Reads the picked contact's id and has-phone flag, then queries that contact's phone
            // rows.
            if (cursor.moveToFirst()) {
                int idIndx = cursor.getColumnIndex(ContactsContract.Contacts._ID);
                String id = cursor.getString(idIndx);
                int hasPhoneIdx = cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);

                if (Integer.parseInt(cursor.getString(hasPhoneIdx)) == 1) {
                    Cursor pCursor = getHostActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                    // Each phone row overwrites the one before, so with two numbers the second is
                    // kept.
                    while (pCursor.moveToNext()) {
                        int phoneNumberIdx = pCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        phNumber = pCursor.getString(phoneNumberIdx);
                        selectedObj.phoneNumber = phNumber;
                    }
                    pCursor.close();
                }
            }

            // Rebuilds the adapter; the matching row shows selectedObj's new number and then
            // clears it.
            dataToView();
            recyclerView.scrollToPosition(updatePosition);
            cursor.close();
        }
    }

    @Override
    public FNHttpRequest getRequest() {
        // Asks for the employee and user lists, parsed into BNEUserEmpContact.
        FNHttpRequest request = ersApplication().initRequest("getEmployeeAndUsers", new FNView("PAGE_LOAD", "PAGE_LOAD"));
        request.setResultEntityType(BNEUserEmpContact.class);
        request.setAllowResetDevice(false);
        return request;
    }

    @Override
    public void onHttpSuccess(IHTTPReq ihttpReq, FNHttpResponse result) {
        super.onHttpSuccess(ihttpReq, result);
        bneUserEmpContact = (BNEUserEmpContact)result.resultObject();
        // Both lists are sorted on the phoneNumber, emailID and empName keys before display.
        FNListSort.sort(bneUserEmpContact.employees, "phoneNumber","emailID","empName");
        FNListSort.sort(bneUserEmpContact.users, "phoneNumber","emailID","empName");

        // Both run again now that data exists: one builds the list, the other updates the
        // no-record label.
        dataToView();
        setAccessibility();

    }

    /**
     * Posts the list under the given key ("employees" or "users"); nothing runs on success, and
     * when the message dialog closes, a detail page reloads the screen behind it, while any other
     * page reloads itself.
     */
    public void updateEmployeeAndUserDetails(final String key, ArrayList<BNEEmpContact> value){
        FNHttpRequest request = FNHttpUtil.initPostRequest("massEmailPhoneUpdate", ersApplication().actionURLs("massEmailPhoneUpdate"));
        request.addToObjectHash(key, value);
        startHttpWorker(new IHttpCallback(){
            @Override
            public void onHttpSuccess(IHTTPReq ihttpReq, FNHttpResponse result) {

            }

            public void onHttpMsgDlgDismiss(IHTTPReq request, FNHttpResponse response){
                if(isDetailPage) {
                    reloadBackScreen();
                } else {
                    reloadPage();
                }
            }
        }, request, true);
    }

    @Override
    public boolean onBackPressed() {
        // A detail page reloads the screen behind it and returns false.
        if(isDetailPage) {
            reloadBackScreen();
            return false;
        }
        return super.onBackPressed();
    }

    /**
     * Returns true at the first contact with a non-empty invalid email or a phone under 10
     * characters (untrimmed), storing its index; email is checked first. indexOf returns the first
     * equal element.
     */
    protected boolean scrollToInvalidObject(BNEUserEmpContact contactArrayList) {
        for(BNEEmpContact contact : contactArrayList.employees){
            if (contact != null && isNonEmpty(contact.emailID) && !FNUtil.isValidEmail(contact.emailID)) {
                currentInvalidPosition = contactArrayList.employees.indexOf(contact);
                return true;
            } else if(contact != null && isNonEmpty(contact.phoneNumber) && (contact.phoneNumber.length() < 10)) {
                currentInvalidPosition = contactArrayList.employees.indexOf(contact);
                return true;
            }
        }
        return false;
    }

    private String getRegionCode(){
        DeviceRegion deviceRegion = DeviceRegionFactory.factory().deviceRegion(FNApplicationHelper.application().countryCode());
        // Returns null when no region matches the app's country code.
        return isNonEmpty(deviceRegion)?deviceRegion.isdCode:null;
    }
}
