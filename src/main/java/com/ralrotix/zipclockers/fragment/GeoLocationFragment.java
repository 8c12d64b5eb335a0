/*
 * Lets the user switch location checking on or off for the selected site, pick its point on a map
 * or through a place search, choose a radius and save these to the server. loadView asks for
 * location permission; once it is granted, permissionGranted loads the map asynchronously, and the
 * site record fetched by getRequest arrives in onHttpSuccess, which copies it into selectedSite
 * and binds it through dataToView. Map callbacks keep lattitudeValue, longitudeValue and the
 * address text current. A place search result arrives in onActivityResult as two flags and a
 * LatLng, which are applied once the map next reports a location. The save button confirms and
 * then posts the point, radius and flag through saveChanges, whose response again updates
 * selectedSite and the map.
 */
package com.ralrotix.zipclockers.fragment;

import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.ralrotix.R;
import com.ralrotix.foundation.entity.EOSiteMain;
import com.ralrotix.foundation.ui.base.ERSFragment;
import com.ralrotix.zipclockers.helper.LoadMapTask;
import com.android.foundation.FNApplicationHelper;
import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.httpworker.IHttpCallback;
import com.android.foundation.ui.base.FNActivity;
import com.android.foundation.ui.component.FNAlertDialog;
import com.android.foundation.ui.component.FNButton;
import com.android.foundation.ui.component.FNCardView;
import com.android.foundation.ui.component.FNOptionChooser;
import com.android.foundation.ui.component.FNTextSwitch;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.util.FNStringUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.lang.ref.WeakReference;

/**
 * Fragment class for collecting
 * store location latitude and longitude
 */
@SuppressWarnings({"FieldCanBeLocal", "unchecked", "rawtypes", "IntegerDivisionInFloatingPointContext"})
public class GeoLocationFragment extends ERSFragment implements ZCMapFragment.FNLocationListener, View.OnTouchListener {

    private FNTextSwitch enableGeoLocation;
    private LinearLayout radiusLayout;
    private FNTextView rangeRadius, addressView;
    private FrameLayout mapLayout, addressLayoutView;
    private FNCardView addressLayout;
    private View mHelperView;
    // Step between radius options and the default radius when the site has none.
    private static final int PICKER_RANGE = 10;
    private final static int NUMBER_OF_VALUES = 20; // maximum selectable radius is 200
    private String[] radiusArray;
    // Server copy of the site; null until the entityData request succeeds, and replaced by each
    // save response.
    private EOSiteMain eoSiteMain;
    private ZCMapFragment mapFragment;
    private LinearLayout toggleOffView;
    private float scaleFactor = 1f;
    private LinearLayout footerLayout;
    private FNButton saveButton;

    // Set from the place search result; while either flag is true, the switch is shown as on and
    // its change listener ignores toggles.
    boolean isReloadFromPlaceSearchFragment, isBackFromPlaceScreenFragment;
    private LatLng latLng;
    // Current point as strings; these are what saveChanges sends and what isValid checks.
    private String address, lattitudeValue, longitudeValue;

    private FNTextSwitch.OnSwitchChangeListener onCheckedChangeListener = new FNTextSwitch.OnSwitchChangeListener() {
        @Override
        public void onCheckedChanged(boolean isChecked) {
            // While restoring state after the place search, setChecked calls must not save or move
            // the map.
            if (isReloadFromPlaceSearchFragment || isBackFromPlaceScreenFragment) return;

            if (isChecked && !isValid()) {
                // The listener is detached around the reset so setChecked(false) does not re-enter
                // this method.
                enableGeoLocation.setOnSwitchChangeListener(null);
                enableGeoLocation.setChecked(false);
                enableGeoLocation.setOnSwitchChangeListener(onCheckedChangeListener);
                showErrorIndicator(R.string.locationUnKnown);
                return;
            }

            if (isChecked) {
                if (!isMapPermissionGranted()) {
                    checkMapAccess();
                    enableGeoLocation.setChecked(false);
                    return;
                } else {
                    // With permission held but device location off, the switch stays on and the
                    // map is asked to prompt for settings; the outcome comes back through
                    // updateOnResult.
                    if (!isEmpty(mapFragment) && !mapFragment.isLocationServiceEnabled(getContext())) {
                        mapFragment.checkLocationSetting();
                        return;
                    }
                }
            }

            updateMapView(isChecked);

            // Turning off a site that the server has as enabled saves at once with the flag false,
            // which sends only isGeoLocEnable 0. Any other change only copies the server copy into
            // selectedSite and redraws its marker.
            if (eoSiteMain.isGeoLocEnable() && !isChecked) {
                saveChanges(false, new FNView(enableGeoLocation));
            } else {
                updateSiteLocation(eoSiteMain);
            }
        }

    };

    private void updateMapView(boolean isChecked) {
        radiusLayout.setVisibility(isChecked ? VISIBLE : INVISIBLE);
        addressLayoutView.setVisibility(isChecked ? VISIBLE : GONE);
        mapLayout.setVisibility(isChecked ? VISIBLE : GONE);
        // The "off" hint only appears for users allowed to punch by location.
        toggleOffView.setVisibility(currentUser().isAllowGeoLocPunch() && !isChecked ? VISIBLE : GONE);
        footerLayout.setVisibility(isChecked ? VISIBLE : GONE);
    }

    // Double taps are consumed here so onTouch can turn them into a zoom-in instead of passing
    // them to the map.
    private GestureDetector simpleGestureDetector = new GestureDetector(FNApplicationHelper.application().getContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDoubleTap(MotionEvent motionEvent) {
            return true;
        }
    });

    private ScaleGestureDetector scaleGestureDetector = new ScaleGestureDetector(FNApplicationHelper.application().getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Keeps the latest pinch ratio for onTouch, which reads it after the detector reports
            // a scale.
            scaleFactor = detector.getScaleFactor();
            return true;
        }
    });

    @Override
    protected int fragmentLayout() {
        return R.layout.geo_location;
    }

    @Override
    protected void loadView() {
        enableGeoLocation = findViewById(R.id.enableGeoLocation);
        radiusLayout = findViewById(R.id.radiusLayout);
        rangeRadius = findViewById(R.id.rangeRaduis);
        addressView = findViewById(R.id.address_view);
        addressLayout = findViewById(R.id.addressLayout);
        mHelperView = findViewById(R.id.helperView);
        mapLayout = findViewById(R.id.mapLayout);
        addressLayoutView = findViewById(R.id.addressLayoutView);
        toggleOffView = findViewById(R.id.disableMapLayout);
        footerLayout = findViewById(R.id.footerLayout);

        // Must run before setClickListeners, which uses the saveButton assigned here.
        addFooter();

        checkMapAccess();
    }

    @Override
    protected void setClickListeners() {
        rangeRadius.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        mHelperView.setOnTouchListener(this);
    }

    @Override
    protected void dataToView() {
        // Before the server copy arrives, the locally selected site is used.
        EOSiteMain eoSiteMain = isEmpty(this.eoSiteMain) ? selectedSite() : this.eoSiteMain;

        // Coming back from the place search shows the switch as on regardless of the stored flag.
        boolean isGeoLocEnable = isReloadFromPlaceSearchFragment || isBackFromPlaceScreenFragment || eoSiteMain.isGeoLocEnable();
        boolean allowGeoLocPunch = currentUser().isAllowGeoLocPunch();

        loadData(isGeoLocEnable, eoSiteMain);
        mapLayout.setVisibility(allowGeoLocPunch && isGeoLocEnable ? VISIBLE : GONE);
        findViewById(R.id.noRecord).setVisibility(allowGeoLocPunch ? GONE : VISIBLE);
        radiusLayout.setVisibility(isGeoLocEnable ? VISIBLE : INVISIBLE);
        findViewById(R.id.enableGeoLocLayout).setVisibility(allowGeoLocPunch ? VISIBLE : GONE);
        addressLayoutView.setVisibility(!allowGeoLocPunch || !isGeoLocEnable ? GONE : VISIBLE);
    }

    private void addFooter() {
        findViewById(R.id.cancelButton).setVisibility(GONE);
        saveButton = findViewById(R.id.submitButton);
        saveButton.setText(R.string.save_location);
    }

    @Override
    public boolean showSiteName() {
        return true;
    }

    @Override
    public FNHttpRequest getRequest() {
        // Fetches the selected site's record; the response is handled by the entityData branch of
        // onHttpSuccess.
        FNHttpRequest httpRequest = ersApplication().initRequest("entityData", new FNView("PAGE_LOAD", "PAGE_LOAD"));
        httpRequest.addToQueryParamHash("headerID", selectedSite().primaryKey);
        httpRequest.addToQueryParamHash("entityName", "EOSiteMain");
        httpRequest.addToQueryParamHash("serialID", "EOSiteMain_Serial_001");
        httpRequest.addToObjectHash("isClockRequest", ersApplication().isClockRequest());
        httpRequest.setResultEntityType(EOSiteMain.class);
        return httpRequest;
    }

    private void updateSiteLocation(EOSiteMain eoSiteMain) {
        if (isEmpty(eoSiteMain)) return;

        // The shared selected site is updated field by field from the given record so the rest of
        // the app sees the new location.
        EOSiteMain siteMain = selectedSite();
        siteMain.siteLatitude = eoSiteMain.siteLatitude;
        siteMain.siteLongitude = eoSiteMain.siteLongitude;
        siteMain.setRangeRadius(eoSiteMain.getRangeRadius());
        siteMain.setGeoLocEnable(eoSiteMain.isGeoLocEnable());

        // The marker is only redrawn when a map exists and both coordinates are present.
        if (isEmpty(mapFragment) || isEmptyStr(eoSiteMain.getSiteLatitude()) || isEmptyStr(eoSiteMain.getSiteLongitude()))
            return;

        mapFragment.isLocationListenerEnabled = true;
        mapFragment.clearSiteLocation();
        mapFragment.setSiteLocation();
        mapFragment.isPointedOnSiteLocation = true;
    }

    private void loadData(boolean isGeoLocEnable, EOSiteMain selectedSite) {
        enableGeoLocation.setOnSwitchChangeListener(null);
        // Set with the listener detached so binding data does not trigger a save.
        enableGeoLocation.setChecked(isGeoLocEnable);

        // The listener is attached only once the server copy is loaded, so switch changes before
        // that are not acted on.
        if (!isEmpty(this.eoSiteMain))
            enableGeoLocation.setOnSwitchChangeListener(onCheckedChangeListener);

        toggleOffView.setVisibility(!isGeoLocEnable && currentUser().isAllowGeoLocPunch() ? VISIBLE : GONE);
        footerLayout.setVisibility(!isGeoLocEnable ? GONE : VISIBLE);

        // A radius of 0 or less falls back to 10; the tag holds the int that saveChanges sends.
        int range = PICKER_RANGE;
        if (selectedSite.getRangeRadius() > 0) {
            range = selectedSite.getRangeRadius();
        }

        rangeRadius.setText(String.valueOf(range));
        rangeRadius.setTag(range);
        lattitudeValue = selectedSite.getSiteLatitude();
        longitudeValue = selectedSite.getSiteLongitude();
    }

    // --------------------------------------- Ask for Map permission --------------------------------------- //

    private void checkMapAccess() {
        // The result comes back in permissionGranted or permissionDenied.
        getHostActivity().requestPermission(FNActivity.PERMISSION_LOCATION);
    }

    @Override
    public void permissionGranted(int requestCode) {
        // The code that checkMapAccess passes to requestPermission.
        if (requestCode == FNActivity.PERMISSION_LOCATION) {
            loadMap();
            // Keeps the switch on when returning from the place search or when it was already on.
            enableGeoLocation.setChecked(isReloadFromPlaceSearchFragment || isBackFromPlaceScreenFragment || enableGeoLocation.isChecked());
        }
    }

    @Override
    public void permissionDenied(int requestCode) {
        enableGeoLocation.setChecked(false);
    }

    private void loadMap() {
        // Creates the map only when none exists or it is empty, so repeated calls do not add a
        // second map.
        if (mapFragment == null || mapFragment.isEmpty()) {
            new LoadMapTask() {
                @Override
                protected void onPostExecute(ZCMapFragment mapFragment) {
                    super.onPostExecute(mapFragment);
                    // Wires this fragment in as the map's location listener, which drives
                    // setLocationOnView and setPointingLocation.
                    GeoLocationFragment.this.mapFragment = mapFragment;
                    GeoLocationFragment.this.mapFragment.fnLocationListener = GeoLocationFragment.this;
                    GeoLocationFragment.this.mapFragment.willShowRangeMarker = false;
                }

                @Override
                public int mapLayout() {
                    return R.id.mapLayout;
                }
            }.execute(getActivity(), new WeakReference(this));
        }
    }

    //---------------------------------------------- Map addressLayout -------------------------------------------//

    @Override
    public void setLocationOnView(double lattitude, double longitude) {
        // Each reported map position replaces the stored point that saving will send.
        lattitudeValue = String.valueOf(lattitude);
        longitudeValue = String.valueOf(longitude);

        if (!isEmpty(mapFragment)) {
            // Stops further location updates from moving the chosen point.
            mapFragment.isLocationListenerEnabled = false;
        }

        isBackFromPlaceScreenFragment = false;
        // A pending place from the search screen is applied once the map reports its first
        // location.
        if (isReloadFromPlaceSearchFragment)
            updatePlaceLocationOnMap();
    }

    @Override
    public void setPointingLocation(String address) {
        // Shows a "searching" text until the map supplies an address.
        addressView.setText(!isNonEmptyStr(address) ? FNStringUtil.getStringForID(R.string.searching) : address);
    }

    private void updatePlaceLocationOnMap() {
        // Without a picked place there is nothing to apply.
        if (isEmpty(latLng)) return;

        lattitudeValue = String.valueOf(latLng.latitude);
        longitudeValue = String.valueOf(latLng.longitude);

        // Without a ready map the camera cannot move yet, so the map is loaded instead.
        if (isEmpty(mapFragment) || isEmpty(mapFragment.googleMap)) {
            loadMap();
        } else {
            // Zoom 15 frames the picked place at street level (built only with a map: the camera
            // factory needs Play services).
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(latLng).zoom(15).build());
            mapFragment.googleMap.moveCamera(cameraUpdate);
            mapFragment.googleMap.animateCamera(cameraUpdate);
            mapFragment.isLocationListenerEnabled = false;
        }

        // The search result is consumed once, whichever branch ran.
        isReloadFromPlaceSearchFragment = false;
        addressView.setText(address);
    }

    // ---------------------------------- Radius picker ----------------------------------------------- //

    private void showRadiusPopUp() {
        // The chooser opens on the radius now shown, from the options 10 to 200.
        new FNOptionChooser(getActivity(), radiusArray(), getTextFromView(rangeRadius),
                FNStringUtil.getStringForID(R.string.select_radius), true) {
            @Override
            public void onConfirmation() {
                rangeRadius.setText(getDisplayValue());
                // Turns the chooser's value back into the number radiusArray built for it: value 4
                // gives (4 + 1) * 10 = 50.
                rangeRadius.setTag((getValue() + 1) * PICKER_RANGE);
                dismiss();
            }
        }.show();
    }

    private String[] radiusArray() {
        // Built lazily once and reused: entries "10", "20", up to "200".
        if (radiusArray == null) {
            radiusArray = new String[NUMBER_OF_VALUES];
            for (int i = 0; i < radiusArray.length; i++)
                radiusArray[i] = String.valueOf((i + 1) * PICKER_RANGE);
        }
        return radiusArray;
    }

    @Override
    public void execute(View view) {
        // Click dispatch for the listeners registered in setClickListeners.
        int id = view.getId();
        if (id == R.id.rangeRaduis) {
            showRadiusPopUp();
        } else if (id == R.id.submitButton) {
            showLocationConfirmationPopUp();
        } else if (id == R.id.addressLayout) {
            showPlaceAutoCompleteFragment();
        }
    }

    private void showPlaceAutoCompleteFragment() {
        Bundle bundle = new Bundle();
        bundle.putString("headerTxt", FNStringUtil.getStringForID(R.string.site_loc));
        // The place screen reports back through onActivityResult with TARGET_REQUEST_CODE.
        updateFragment(new PlaceAutoCompleteFragment(), bundle);
    }

    @Override
    protected void setAccessibility() {

    }

    //--------------------------------------------- Save button -----------------------------//

    private boolean isValid() {
        // The fence may be on only with a known point (the stored flag is always off while it is
        // being turned on).
        return !enableGeoLocation.isChecked() || (!isEmptyStr(lattitudeValue) && !isEmptyStr(longitudeValue));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == TARGET_REQUEST_CODE) {
            if (data != null) {
                // Stores the search outcome; latLng and address are applied later by
                // updatePlaceLocationOnMap.
                isBackFromPlaceScreenFragment = data.getBooleanExtra("isBackScreen", false);
                isReloadFromPlaceSearchFragment = data.getBooleanExtra("isReloadBackScreen", false);
                latLng = data.getParcelableExtra("PlaceLatLng");
                address = data.getStringExtra("PlaceAddress");
                // Makes sure a map exists so it can report a location and trigger applying the
                // place.
                loadMap();
            } else
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void updateOnResult(int requestCode, int resultCode, Intent data) {
        // On OK, a switch still on gets the site marker and the map layouts shown. On cancel, the
        // switch is reset silently without saving.
        if (requestCode == 398) {
            if (resultCode == Activity.RESULT_OK) {
                if (enableGeoLocation.isChecked()) {
                    updateSiteLocation(eoSiteMain);
                    updateMapView(true);
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                enableGeoLocation.setOnSwitchChangeListener(null);
                enableGeoLocation.setChecked(false);
                enableGeoLocation.setOnSwitchChangeListener(onCheckedChangeListener);
            }
        } else {
            super.updateOnResult(requestCode, resultCode, data);
        }
    }

    private void showLocationConfirmationPopUp() {
        new FNAlertDialog(FNAlertDialog.FNAlertDialogType.confirmation) {
            @Override
            public void onConfirmation() {
                // Saving from the button always sends the location as enabled.
                saveChanges(true, new FNView("submitButton", "FNButton"));
            }
        }.show(R.string.save_your_store_location);
    }

    private void saveChanges(final boolean isGeoLocationEnabled, final FNView view) {
        FNHttpRequest httpRequest = ersApplication().initRequest("updateObject", view);
        httpRequest.addToQueryParamHash("headerID", selectedSite().primaryKey);

        // Point and radius are sent only when enabling; disabling sends just the flag.
        if (!isEmptyStr(lattitudeValue) && isGeoLocationEnabled)
            httpRequest.addToObjectHash("siteLatitude", lattitudeValue);

        if (!isEmptyStr(longitudeValue) && isGeoLocationEnabled)
            httpRequest.addToObjectHash("siteLongitude", longitudeValue);

        if (rangeRadius != null && !isEmptyView(rangeRadius) && isGeoLocationEnabled)
            httpRequest.addToObjectHash("rangeRadius", (int) rangeRadius.getTag());

        httpRequest.addToObjectHash("isGeoLocEnable", isGeoLocationEnabled ? 1 : 0);
        httpRequest.addToObjectHash("isClockRequest", ersApplication().isClockRequest());
        httpRequest.setResultEntityType(EOSiteMain.class);

        startHttpWorker(new IHttpCallback() {
            @Override
            public void onHttpSuccess(IHTTPReq request, FNHttpResponse result) {
                // The saved record from the server becomes the new server copy and is copied into
                // selectedSite.
                eoSiteMain = (EOSiteMain) result.resultObject();
                updateSiteLocation(eoSiteMain);
            }
        }, httpRequest);
    }


    @Override
    public void onHttpSuccess(IHTTPReq request, FNHttpResponse result) {
        // Only the page-load response is handled here; it stores the record, copies it into
        // selectedSite and rebinds the views.
        if ("entityData".equals(request.actionId())) {
            super.onHttpSuccess(request, result);
            eoSiteMain = (EOSiteMain) result.resultObject();
            updateSiteLocation(eoSiteMain);
            dataToView();
        }
    }

    private boolean isMapPermissionGranted() {
        // Only fine location counts as granted here.
        return ContextCompat.checkSelfPermission(FNApplicationHelper.application().getContext(), "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clears the search flags and drops the map so a recreated view loads a fresh one.
        isReloadFromPlaceSearchFragment = isBackFromPlaceScreenFragment = false;
        mapFragment = null;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Without a map the touch is left unhandled for other views.
        if (isEmpty(mapFragment) || isEmpty(mapFragment.googleMap)) {
            return false;
        }
        // Double tap zooms in one step, a single finger is forwarded to the map view for panning,
        // and a pinch is turned into a zoom change.
        if (simpleGestureDetector.onTouchEvent(motionEvent))
            mapFragment.googleMap.animateCamera(CameraUpdateFactory.zoomIn());
        else if (motionEvent.getPointerCount() == 1) {
            mapFragment.getView().dispatchTouchEvent(motionEvent);
        } else if (scaleGestureDetector.onTouchEvent(motionEvent)) {
            // The zoom change is the current zoom times the pinch ratio minus the current zoom,
            // reduced to a fifth. At zoom 10 with ratio 1.1, (11 - 10) / 5 gives a zoomBy of 0.2.
            float newZoom = mapFragment.googleMap.getCameraPosition().zoom * scaleFactor -
                    mapFragment.googleMap.getCameraPosition().zoom;
            newZoom = newZoom / 5;
            mapFragment.googleMap.moveCamera(CameraUpdateFactory.zoomBy(newZoom));
        }
        // Every touch is reported as consumed once a map exists.
        return true;
    }
}
