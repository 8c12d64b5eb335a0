/*
 * Collects a store identifier and a brand name for one step of a registration wizard, then hands
 * the updated registration object to the personal-info step. When the view loads and no schema
 * list is held yet, the screen fetches a list of client schemas over HTTP; each schema pairs a
 * brand name with keywords. Typing in the brand field runs a Filter, built on first use, that
 * matches keywords by case-insensitive prefix and replaces the dropdown adapter with the matching
 * brand names. createRow draws each suggestion and, on tap, writes the brand into the field and
 * tags it so the text watcher skips refiltering. Nothing is filtered until the schema fetch has
 * succeeded.
 */
package com.ralrotix.foundation.ui.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Filter;

import com.ralrotix.foundation.R;
import com.ralrotix.foundation.bean.BNEClientSchema;
import com.ralrotix.foundation.bean.BNEUserRegistration;
import com.ralrotix.foundation.dialog.ERSRegistrationInfoDialog;
import com.ralrotix.foundation.ui.base.ERSFragment;
import com.android.foundation.FNApplicationHelper;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.FNHttpUrl;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.httpworker.HttpResultType;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.httpworker.IHttpCallback;
import com.android.foundation.logger.FNExceptionUtil;
import com.android.foundation.ui.adapter.FNListAdapter;
import com.android.foundation.ui.component.FNAutocompleteTextView;
import com.android.foundation.ui.component.FNButton;
import com.android.foundation.ui.component.FNEditText;
import com.android.foundation.ui.component.FNFontViewField;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.listener.FNOnClickListener;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNUIUtil;
import com.android.foundation.util.FNUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class ERSRegBrandStoreWizardFragment extends ERSFragment {

    /**
     * A new list instance is assigned and filled on every non-null filter run, and it is
     * handed to the adapter through FilterResults.values.
     */
    ArrayList<String> suggestions = new ArrayList<String>();
    private FNFontViewField storeIDIcon, brandIcon;
    private FNEditText storeID;
    private FNAutocompleteTextView brandAutoCompleteTextView;
    private FNButton submitButton;
    /**
     * Read from the "storeDetails" argument and possibly null; getStoreAndBrand creates an empty
     * one in that case before writing to it.
     */
    private BNEUserRegistration bneUserRegistration;
    /**
     * Null or empty until the schema request succeeds; only onHttpSuccess assigns it, and the text
     * watcher filters only when it is non-empty.
     */
    private ArrayList<BNEClientSchema> brandNames;
    /**
     * Built lazily by filter() on its first call and then reused for every later keystroke.
     */
    private Filter brandFilter;

    @Override
    protected void getArgs() {
        bneUserRegistration = (BNEUserRegistration) getParcelable("storeDetails");
    }

    @Override
    protected int fragmentLayout() {
        return R.layout.reg_brand_store_wizard_layout;
    }

    @Override
    protected void loadView() {
        // The fetch runs only when no list is held, so a list already loaded on this instance is
        // reused when the view is rebuilt.
        if (isEmpty(brandNames)) {
            getClientSchemaNames();
        }
        brandAutoCompleteTextView = (FNAutocompleteTextView) findViewById(R.id.brand_edittext);
        storeID = (FNEditText) findViewById(R.id.store_editText);
        submitButton = (FNButton) findViewById(R.id.submit_btn);
        storeIDIcon = (FNFontViewField) findViewById(R.id.store_info);
        brandIcon = (FNFontViewField) findViewById(R.id.brand_info);
    }

    @Override
    protected void setClickListeners() {
        submitButton.setOnClickListener(this);
        storeIDIcon.setOnClickListener(this);
        brandIcon.setOnClickListener(this);
        // This watcher is the only thing that starts filtering; createRow's taps are kept out of
        // it through the view tag.
        brandAutoCompleteTextView.addTextChangedListener(this.searchTxtWatcher);
    }

    @Override
    protected void dataToView() {
    }

    @Override
    protected void setAccessibility() {
        // Both input containers get the same rounded background using one corner radius read from
        // a dimension resource.
        int roundCornerRadius = FNUIUtil.getDimensionInt(R.dimen._5dp);
        FNUIUtil.setBackgroundRect(findViewById(R.id.brand_container), android.R.color.white, R.color.light_gray_color, 0, roundCornerRadius);
        FNUIUtil.setBackgroundRect(findViewById(R.id.store_container), android.R.color.white, R.color.light_gray_color, 0, roundCornerRadius);
    }

    @Override
    public void execute(View v) {

        ERSRegistrationInfoDialog registrationInfoDialog = new ERSRegistrationInfoDialog(false);
        if (v.getId() == R.id.submit_btn) {
            // Copies the current field text into the registration object first, so the bundle
            // carries what was typed; no field is checked for emptiness before moving on.
            getStoreAndBrand();
            Bundle bundle = new Bundle();
            bundle.putString("headerTxt", FNStringUtil.getStringForID(R.string.registration_detail));
            // The same registration object travels under "storeDetails", the key both wizard steps
            // here read in getArgs, so each step adds to it.
            bundle.putParcelable("storeDetails", bneUserRegistration);
            getHostActivity().updateFragment(new ERSRegPersonalInfoWizardFragment(), bundle, true);
        } else if (v.getId() == R.id.brand_info) {

            registrationInfoDialog.show(R.string.reg_brand_info_msg);
        } else if (v.getId() == R.id.store_info) {
            registrationInfoDialog.show(R.string.reg_store_info_msg);

        }
    }

    private void getStoreAndBrand() {
        if (isEmpty(bneUserRegistration)) {
            bneUserRegistration = new BNEUserRegistration();
        }
        // The store text is kept in idenNo, which the official-info step sends to the server as
        // storeNumber.
        bneUserRegistration.idenNo = getTextFromView(storeID);
        bneUserRegistration.brandName = getTextFromView(brandAutoCompleteTextView);
    }

    @Override
    public void createRow(View rowLayout, Object listObject) {
        // Each list item is a brand name string taken from the filter's suggestion list.
        String brandName = (String) listObject;
        ((FNTextView) rowLayout.findViewById(R.id.mainText)).setText(brandName);
        rowLayout.setOnClickListener(new FNOnClickListener() {
            @Override
            public void execute(View v) {
                FNUIUtil.hideSoftKeyboard(getHostActivity());
                // The tag is set before setText so that afterTextChanged, fired by setText, sees
                // tag and text matching and does not refilter and reopen the list.
                brandAutoCompleteTextView.setTag(brandName);
                brandAutoCompleteTextView.setText(brandName);
                if (!isEmpty(brandAutoCompleteTextView.getTag()) && ((String) brandAutoCompleteTextView.getTag()).equalsIgnoreCase(getTextFromView(brandAutoCompleteTextView))) {
                    brandAutoCompleteTextView.dismissDropDown();
                }
                // Runs after afterTextChanged has moved the cursor to the end, so the cursor ends
                // at the start of the chosen brand.
                brandAutoCompleteTextView.setSelection(0);
            }
        });
    }

    private void initFilter() {
        brandFilter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // A null constraint returns an empty FilterResults with null values and zero
                // count.
                if (charSequence != null) {
                    suggestions = new ArrayList<String>();
                    // A schema adds its brand at most once, because the loop stops at its first
                    // matching keyword; two schemas with the same brand name still add it twice.
                    // Example: keywords ["pizza","pz"] with input "PI" lowercase to "pizza" and
                    // "pi", the first keyword matches, and the brand is added once.
                    for (BNEClientSchema cs : brandNames) {
                        for (String key :
                                cs.keywordArray) {
                            if (key.toLowerCase().startsWith(charSequence.toString().toLowerCase())) {
                                suggestions.add(cs.brandName);
                                break;
                            }
                        }

                    }

                    FilterResults filterResults = new FilterResults();
                    filterResults.values = suggestions;
                    filterResults.count = suggestions.size();
                    return filterResults;
                } else {
                    return new FilterResults();
                }
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                if (isNonEmpty(filterResults)) {
                    ArrayList<String> filterList = (ArrayList<String>) filterResults.values;
                    // A new adapter is made on every result, with this fragment as row builder so
                    // createRow draws and handles each row.
                    brandAutoCompleteTextView.setAdapter(new FNListAdapter(getContext(), filterList,
                            ERSRegBrandStoreWizardFragment.this, R.layout.autocomplete_textview_dialog_layout));
                    ((FNListAdapter) brandAutoCompleteTextView.getAdapter()).notifyDataSetChanged();
                    brandAutoCompleteTextView.setThreshold(2);
                    // The dropdown is opened directly instead of waiting on the threshold that was
                    // just set.
                    brandAutoCompleteTextView.showDropDown();
                }
            }
        };
    }

    private void filter(CharSequence s) {
        try {
            if (brandFilter == null) {
                initFilter();
            }
            brandFilter.filter(s);
        } catch (Exception e) {
            FNExceptionUtil.logException(e, true);
        }
    }

    public void getClientSchemaNames() {

        // The address joins the configured image server base URL with a help path resource and
        // then the client-schema resource name.
        FNHttpUrl url = new FNHttpUrl(
                FNUtil.combineUrl(FNApplicationHelper.application().appConfigObj().imgServerURL, FNStringUtil.getStringForID(R.string.help_img_url)),
                FNStringUtil.getStringForID(R.string.client_schema));
        FNHttpRequest request = FNHttpUtil.initGetRequest("loadHelpData", url);
        request.setResultType(HttpResultType.JSON_DEF);
        // A Gson TypeToken carries the generic list type so the JSON is parsed into a list of
        // BNEClientSchema.
        request.setResultEntityType(new TypeToken<ArrayList<BNEClientSchema>>() {
        }.getType());
        // Info and error display are off, so a failed fetch shows nothing and brandNames stays
        // empty, which leaves the brand field without suggestions.
        request.setShowInfo(false);
        request.setShowError(false);
        request.setAllowResetDevice(false);
        IHttpCallback callback = new IHttpCallback() {
            @Override
            public void onHttpSuccess(IHTTPReq request, FNHttpResponse result) {
                // Text typed before this arrives is not filtered again; suggestions appear only on
                // the next edit.
                brandNames = (ArrayList<BNEClientSchema>) result.resultObject();
            }

            @Override
            public void onHttpFailure(IHTTPReq request, FNHttpResponse result) {
            }
        };
        FNHttpUtil.doRequest(callback, request, false);

    }

    private final TextWatcher searchTxtWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // Moves the cursor to the end of any non-empty text and to 0 when the field is empty.
            ERSRegBrandStoreWizardFragment.this.brandAutoCompleteTextView.setSelection(isNonEmptyStr(s.toString()) ? s.length() : 0);
            // Skip filtering when the text is the brand just picked from the list
            if (isNonEmpty(brandNames) && !(!isEmpty(brandAutoCompleteTextView.getTag()) && ((String) brandAutoCompleteTextView.getTag()).equalsIgnoreCase(getTextFromView(brandAutoCompleteTextView)))) {
                // The whole field text is the prefix. Example: tag "Acme" with text "acme" matches
                // ignoring case, so nothing runs; typing "acmex" breaks the match and filtering
                // resumes.
                filter(s.toString());
            }
        }
    };

}
