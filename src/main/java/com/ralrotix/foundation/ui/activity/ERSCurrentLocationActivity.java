/*
 * initView wires the store field's watcher and the next and skip buttons, then asks for fine
 * location if it is not already granted. Once location is allowed, the last known fix is
 * reverse-geocoded on a worker thread, and the first address is shown and kept in currentAddress.
 * Typing enough characters runs a place search whose results become tappable rows. Tapping a row
 * fetches the place, keeps it in pickedPlace and writes its address into the field. Next or skip
 * builds a BNEUserRegistration, passes it as "storeDetails" to ERSRegistrationActivity and
 * finishes.
 */
package com.ralrotix.foundation.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ralrotix.foundation.GooglePlacesApiService;
import com.ralrotix.foundation.R;
import com.ralrotix.foundation.bean.BNEUserRegistration;
import com.ralrotix.foundation.bean.PlaceSearchResult;
import com.ralrotix.foundation.ui.helper.ERSTextWatcher;
import com.android.foundation.logger.FNLogUtil;
import com.android.foundation.ui.component.FNEditText;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.listener.FNOnClickListener;
import com.google.android.libraries.places.api.model.Place;

import java.util.ArrayList;
import java.util.List;

/**
 * First step of self-registration. It shows the address of the device's last known location and
 * asks for the user's store, searched by name or address through GooglePlacesApiService. With a
 * store address the registration goes straight to the personal details; without one (skip) it
 * starts with brand and store number, using the device address.
 */
public class ERSCurrentLocationActivity extends ERSActivity implements GooglePlacesApiService.IPlaceSearchCallback {

    /**
     * Matched in onRequestPermissionsResult; results for any other request code are ignored.
     */
    private static final int LOCATION_PERMISSION_CODE = 1201;

    private FNTextView currentAddressView;
    private FNEditText storeAddressEditText;
    private LinearLayout storeResults;
    /**
     * Stays null until geocoding succeeds, so the registration's tempAddress can be null.
     */
    private String currentAddress;
    /** The store picked from the search results; typing again drops it. */
    private Place pickedPlace;

    /**
     * Empty because this screen reads no intent extras.
     */
    @Override
    protected void getArgs() {
    }

    @Override
    protected int layoutResID() {
        return R.layout.ers_current_location_layout;
    }

    @Override
    protected void setMainLayout() {
        mainView = findViewById(R.id.currentLocationMain);
    }

    @Override
    protected void initView() {
        // Window features must be requested before any content view is set, so this call stays
        // ahead of super.initView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.initView();
        currentAddressView = findViewById(R.id.currentAddressText);
        storeAddressEditText = findViewById(R.id.storeAddressEditText);
        storeResults = findViewById(R.id.storeResults);
        storeAddressEditText.addTextChangedListener(new ERSTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The tap handler's setText fires this watcher; while the text still equals the
                // picked address, this early return keeps the pick and avoids a new search.
                if (pickedPlace != null && s.toString().equals(pickedPlace.getAddress()))
                    return;
                // Any other edit drops the pick, so Next never sends a place ID for text that no
                // longer matches it.
                pickedPlace = null;
                // For example, with a threshold of 3, "ab" clears the list and "abc" starts a
                // search.
                if (s.length() >= ersApplication().defaultCharCountForPlaceSearch())
                    GooglePlacesApiService.service().filter(s, ERSCurrentLocationActivity.this);
                else
                    storeResults.removeAllViews();
            }
        });
        findViewById(R.id.locationNextButton).setOnClickListener(this);
        findViewById(R.id.locationSkip).setOnClickListener(this);
        // If permission is already granted, the address loads at once; otherwise it loads from the
        // permission callback.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            loadCurrentAddress();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial, or an empty result from a cancelled dialog, leaves the address blank;
        // registration still proceeds without it.
        if (requestCode == LOCATION_PERMISSION_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadCurrentAddress();
        }
    }

    /**
     * Looks the last known position up off the main thread and shows its address.
     */
    private void loadCurrentAddress() {
        Location location = lastKnownLocation();
        // With no fix, or no geocoder on the device, nothing is shown and currentAddress stays
        // null.
        if (location == null || !Geocoder.isPresent()) {
            return;
        }
        final Geocoder geocoder = new Geocoder(this);
        // getFromLocation blocks on I/O, so it runs on its own thread; the view and field are
        // updated back on the UI thread.
        new Thread(() -> {
            try {
                // Only one result is requested, and only the first address is used.
                List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    String address = addressLine(addresses.get(0));
                    runOnUiThread(() -> {
                        currentAddress = address;
                        currentAddressView.setText(address);
                    });
                }
            } catch (Exception e) {
                // A failed lookup is only logged, and the address stays blank.
                FNLogUtil.sendToLogger(e.getMessage());
            }
        }).start();
    }

    private Location lastKnownLocation() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        try {
            Location gps = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            // GPS is tried first, then network; the result can still be null.
            return gps != null ? gps : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException e) {
            return null;
        }
    }

    private static String addressLine(Address address) {
        StringBuilder line = new StringBuilder();
        // getMaxAddressLineIndex is -1 when there are no lines, giving "". Lines "1 Main St" and
        // "Springfield" give "1 Main St, Springfield".
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            if (line.length() > 0) {
                line.append(", ");
            }
            line.append(address.getAddressLine(i));
        }
        return line.toString();
    }

    @Override
    public void execute(View v) {
        if (v.getId() == R.id.locationNextButton) {
            // The typed text is sent even without a pick; the place ID goes only while the pick
            // still matches the text.
            openRegistration(getTextFromView(storeAddressEditText), pickedPlace == null ? null : pickedPlace.getId());
        } else if (v.getId() == R.id.locationSkip) {
            // Skip sends neither a store address nor a place ID, so registration starts from brand
            // and store number.
            openRegistration(null, null);
        }
    }

    /**
     * Lists the stores found; a tapped one is fetched and its address fills the field.
     */
    @Override
    public void onPlaceSearchResult(ArrayList<PlaceSearchResult> placeSearchResultArray) {
        // Old rows are cleared first, so each search replaces the list instead of adding to it.
        storeResults.removeAllViews();
        for (PlaceSearchResult result : placeSearchResultArray) {
            View row = LayoutInflater.from(this).inflate(R.layout.place_autocomplete_row, storeResults, false);
            ((FNTextView) row.findViewById(R.id.address_view1)).setText(result.primaryAddress);
            ((FNTextView) row.findViewById(R.id.address_view2)).setText(result.secondaryAddress);
            // The divider is hidden under the last row only.
            row.findViewById(R.id.rowDivider).setVisibility(result.isLastItem ? View.GONE : View.VISIBLE);
            row.setOnClickListener(new FNOnClickListener() {
                @Override
                public void execute(View view) {
                    // The lookup is asynchronous; a failed task leaves the field and list
                    // untouched.
                    GooglePlacesApiService.service().findPlace(result.placeId, task -> {
                        if (!task.isSuccessful())
                            return;
                        // pickedPlace is set before setText, so the watcher finds a matching pick
                        // and returns early.
                        pickedPlace = task.getResult().getPlace();
                        storeAddressEditText.setText(pickedPlace.getAddress());
                        storeResults.removeAllViews();
                    });
                }
            });
            storeResults.addView(row);
        }
    }

    private void openRegistration(String storeAddress, String placeID) {
        BNEUserRegistration registration = new BNEUserRegistration();
        // Empty text becomes null, the same as skip.
        registration.address = isNonEmptyStr(storeAddress) ? storeAddress : null;
        registration.googlePlaceID = placeID;
        registration.tempAddress = currentAddress;
        Intent intent = new Intent(this, ERSRegistrationActivity.class);
        intent.putExtra("storeDetails", registration);
        startActivity(intent);
        // Finishing removes this step, so back from registration does not return here.
        finish();
    }
}
