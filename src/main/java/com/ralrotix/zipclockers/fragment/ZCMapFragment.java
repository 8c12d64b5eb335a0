/*
 * Shows a Google map with the selected site's marker and range circle and the device's
 * network-provider position, and reports pointed-at addresses and coordinates to an
 * FNLocationListener. loadView checks fine-location permission and registers for updates. Once the
 * map is ready, it draws the site or asks the user to turn on location settings. Each fix in
 * onLocationChanged clears the map, draws the position marker titled in or out of range, redraws
 * the site through setSiteLocation and recenters while following is on. A camera-idle listener
 * reports where the camera stopped and switches following off after a pan. Without a map, fixes
 * are still stored and reported, and onDestroyView unregisters and drops the map.
 */
package com.ralrotix.zipclockers.fragment;

import android.Manifest;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.ralrotix.R;
import com.ralrotix.foundation.entity.EOSiteMain;
import com.ralrotix.foundation.ui.base.ERSFragment;
import com.android.foundation.FNApplicationHelper;
import com.android.foundation.logger.FNExceptionUtil;
import com.android.foundation.ui.activities.FNMainActivity;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNUIUtil;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class ZCMapFragment extends ERSFragment implements LocationListener {
    /**
     * Following flag: while true, fixes recenter the camera and setSiteLocation moves to the site.
     * getCurrentLocation sets it true, and the camera-idle listener sets it to whether the camera
     * stopped exactly on the latest fix.
     */
    public boolean isLocationListenerEnabled = true;
    /**
     * Only read in this class; while true, fixes stop recentering the camera and are not reported
     * in the no-map path.
     */
    boolean isPointedOnSiteLocation = false;
    boolean willShowRangeMarker = true;
    /**
     * True once the site marker is drawn. While true, a fix moves the camera but does not report
     * its own address, because the site's was already reported.
     */
    private boolean isSiteLocationEnable;
    private FloatingActionButton currentLocationView;
    private LocationManager locationManager;
    private Location currentLocation;
    private SupportMapFragment mapFragment;
    private SettingsClient mSettingsClient;
    private LocationSettingsRequest mLocationSettingsRequest;
    /**
     * May be null; every call site checks before reporting.
     */
    public FNLocationListener fnLocationListener;
    GoogleMap googleMap;

    @Override
    protected int fragmentLayout() {
        return R.layout.map_fragment;
    }

    @Override
    protected void loadView() {
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        currentLocationView = (FloatingActionButton) findViewById(R.id.myLocationButton);
        // Without fine-location permission, no updates are registered and the map is never set up,
        // so googleMap stays null. The two views are looked up first so setClickListeners still
        // has its button.
        if(!isMapPermissionGranted())
            return;
        // The position is followed without the map too, so the distance check works where the map
        // can't be drawn. Updates on every 1 m of movement with no minimum time.
        locationManager = (LocationManager) FNApplicationHelper.application().getContext().getSystemService(Context.LOCATION_SERVICE);
        // The starting fix may be null, in which case distance() returns -1 and the my-location
        // button does nothing.
        currentLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 1, this);

        mapFragment.getMapAsync(googleMap -> {
            this.googleMap = googleMap;
            UiSettings settings = this.googleMap.getUiSettings();
            settings.setMapToolbarEnabled(false);
            settings.setMyLocationButtonEnabled(false);
            settings.setRotateGesturesEnabled(false);
            this.googleMap.setMyLocationEnabled(true);
            settings.setCompassEnabled(false);
            // With location on, the site is drawn at once; otherwise the settings check may draw
            // it later on success.
            if(isLocationServiceEnabled(getContext())) {
                setSiteLocation();
            } else {
                checkLocationSetting();
            }
        });

    }
    /**
     * Builds a high-accuracy request with a 1000 ms interval and 500 ms fastest interval, used
     * only to ask Play services whether the device settings meet it.
     */
    void checkLocationSetting(){
        LocationRequest locationRequest = null;
        mSettingsClient = LocationServices.getSettingsClient(FNApplicationHelper.application().getContext());
        locationRequest = LocationRequest.create();
        locationRequest.setPriority( LocationRequest.PRIORITY_HIGH_ACCURACY );
        locationRequest.setInterval( 1000L );
        locationRequest.setFastestInterval( 500L );
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);
        mLocationSettingsRequest = builder.build();
        turnOnDeviceLocationService();
    }

    private void turnOnDeviceLocationService(){
        // Success draws the site. RESOLUTION_REQUIRED opens the system dialog with request code
        // 398, whose result goes to the host activity. SETTINGS_CHANGE_UNAVAILABLE shows a
        // message, and other status codes are ignored.
        Task<LocationSettingsResponse> task = mSettingsClient.checkLocationSettings(mLocationSettingsRequest);
        task.addOnSuccessListener( getHostActivity(), locationSettingsResponse -> {
            setSiteLocation();
         })
         .addOnFailureListener(getHostActivity(), e -> {
           int st = ((ApiException) e).getStatusCode();
           switch ( st ) {
                 case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                     try {
                         ResolvableApiException resolvable = (ResolvableApiException) e;
                         resolvable.startResolutionForResult(getHostActivity(), 398 );
                     } catch ( IntentSender.SendIntentException sendEx ) {
                         FNExceptionUtil.logException(e, false);
                      }
                     break;
                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                     FNUIUtil.showDialog("Location settings are inadequate, and cannot be fixed here. Fix in Settings.");
               }
           });
     }

    @Override
    protected void setClickListeners() {
        currentLocationView.setOnClickListener(this);
    }

    @Override
    public void execute(View v) {
        int id = v.getId();
        if(id == R.id.myLocationButton)
            getCurrentLocation();
    }

    void clearSiteLocation() {
        if(googleMap == null)
            return;
        // Clears every marker and circle, including the current-position marker, not only the
        // site's.
        googleMap.clear();
        isSiteLocationEnable = false;
    }

    void setSiteLocation() {
        EOSiteMain site = selectedSite();
        // Without a map (no Play services) the listener still hears the site's point once the
        // page has settled, as the drawn map would tell it below.
        if(googleMap == null && site != null && fnLocationListener != null && isLocationListenerEnabled
                && !isEmptyStr(site.getSiteLatitude())) {
            LatLng point = new LatLng(site.siteLatitude, site.siteLongitude);
            FNLocationListener listener = fnLocationListener;
            new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
                if (isAdded()) listener.setPointingLocation(getAddress(point));
                listener.setLocationOnView(point.latitude, point.longitude);
            });
        }
        if(googleMap == null || site == null)
            return;
        // Both coordinate strings must be non-empty; a site with only one of them gets no marker
        // or circle.
        if(!isEmptyStr(site.getSiteLatitude()) && !isEmptyStr(site.getSiteLongitude())){
            isSiteLocationEnable = true;
            LatLng location = new LatLng(site.siteLatitude, site.siteLongitude);
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(location);
            markerOptions.icon( BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN) );
            Marker siteMarker = googleMap.addMarker(markerOptions);
            siteMarker.showInfoWindow();

            // add Circle
            int fillColor = FNUIUtil.getColor( inRange ? R.color.map_circle_green : R.color.map_circle_red );
            int strokeColor = FNUIUtil.getColor( inRange ? R.color.green_color : R.color.red_color );
            Circle circle = googleMap.addCircle(new CircleOptions()
                    .center(location)
                    .radius(site.getRangeRadius())
                    .strokeColor(strokeColor)
                    .fillColor(fillColor));
            circle.setStrokeColor(strokeColor);
            circle.setStrokeWidth(2);
            // While following, the camera first moves to the site. When this runs from
            // onLocationChanged and isPointedOnSiteLocation is false, the camera then moves again
            // to the fix, so the fix is the final target.
            if(isLocationListenerEnabled) {
                CameraPosition cameraPosition = new CameraPosition.Builder().target(location).zoom(15).build();
                CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
                googleMap.moveCamera(cameraUpdate);
                googleMap.animateCamera(cameraUpdate);
                if (fnLocationListener != null) {
                    fnLocationListener.setPointingLocation(getAddress(location));
                    fnLocationListener.setLocationOnView(site.siteLatitude, site.siteLongitude);
                }
            }
        }
    }

    /**
     * Returns metres: -1 with no fix, 0 when the site has geolocation off, otherwise the
     * straight-line distance. Example: a fix 120 m from a site with radius 100 gives 120 > 100, so
     * the title is out of range and the circle turns red.
     */
    float distance() {
        if(currentLocation == null)
            return -1;
        EOSiteMain site = selectedSite();
        if(!site.isGeoLocEnable())
            return 0;
        Location siteLocation = new Location("");
        siteLocation.setLatitude( site.siteLatitude );
        siteLocation.setLongitude( site.siteLongitude );
        return currentLocation.distanceTo(siteLocation);
    }

    private void getCurrentLocation() {
        // Does nothing until both the map and a fix exist.
        if(googleMap == null || currentLocation == null ) {
            return;
        }
        LatLng currentLatLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
        CameraPosition cameraPosition = new CameraPosition.Builder().target(currentLatLng).zoom(15).build();
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
        googleMap.moveCamera(cameraUpdate);
        googleMap.animateCamera(cameraUpdate);
        if(fnLocationListener != null) {
            fnLocationListener.setPointingLocation(getAddress(currentLatLng));
            fnLocationListener.setLocationOnView(currentLatLng.latitude, currentLatLng.longitude);
        }
        // Pressing the button resumes following after a pan had turned it off.
        isLocationListenerEnabled = true;
    }

    private boolean inRange = true;

    @Override
    public void onLocationChanged(Location location) {
        // Fixes that arrive while the fragment is hidden or the current activity is not an
        // FNMainActivity are dropped, and currentLocation keeps the older fix.
        if(!isVisible() || !( application().getActivity() instanceof FNMainActivity ) )
            return;
        currentLocation = location;
        // Without a map the position is kept, for distance(), and told to the page while no site
        // point is shown, as the drawn map does below.
        if(isEmpty(googleMap)) {
            // Without a map, a raw position is reported only while following, while not pointed at
            // the site, and when the site has no latitude to show instead.
            if(isLocationListenerEnabled && !isPointedOnSiteLocation && fnLocationListener != null && (selectedSite() == null || isEmptyStr(selectedSite().getSiteLatitude())))
                fnLocationListener.setLocationOnView(location.getLatitude(), location.getLongitude());
            return;
        }
        // Everything is cleared on each fix, so the position marker, site marker and circle are
        // all drawn again from scratch.
        googleMap.clear();
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        EOSiteMain site = selectedSite();

        // add marker for current location
        if(willShowRangeMarker) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(latLng);
            markerOptions.icon( BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE ) );
            if(!isEmpty(site) && site.isGeoLocEnable()) {
                float distance = distance();
                // The comparison here also sets the circle colours, because setSiteLocation runs
                // next and reads inRange.
                inRange = distance <= site.getRangeRadius();
                markerOptions.title(FNStringUtil.getStringForID(inRange ? R.string.in_range : R.string.out_of_range));
            }
            Marker currentMarker = googleMap.addMarker(markerOptions);
            currentMarker.showInfoWindow();
        }
        // The site is drawn after the position marker, so its camera move, when following, comes
        // before the recentering below.
        setSiteLocation();
        // center on the current location while following is enabled
        if(isLocationListenerEnabled && !isPointedOnSiteLocation) {
            CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng).zoom(15).build();
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
            googleMap.moveCamera(cameraUpdate);
            googleMap.animateCamera(cameraUpdate);
            if(!isSiteLocationEnable && fnLocationListener != null) {
                fnLocationListener.setPointingLocation(getAddress(latLng));
                fnLocationListener.setLocationOnView(location.getLatitude(), location.getLongitude());
            }
        }
        // Replaced on every fix and holding that fix's latLng. LatLng.equals compares exact
        // coordinates, so any pan leaves the target different and turns following off until the
        // button is pressed.
        googleMap.setOnCameraIdleListener(() -> {
            LatLng location1 = googleMap.getCameraPosition().target;
            String address = getAddress(location1);
            if(fnLocationListener != null){
                fnLocationListener.setPointingLocation(address);
                fnLocationListener.setLocationOnView(location1.latitude, location1.longitude);
            }
            isLocationListenerEnabled = latLng.equals(location1);
        });
    }

    public boolean isEmpty() {
        // True when any of the three is missing, for example when permission was refused or after
        // onDestroyView.
        return locationManager == null || googleMap == null || mapFragment == null;
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Geocoder.getFromLocation is a blocking lookup on the calling thread. It returns the first
     * address line of at most one result, or null when nothing is found or an IOException occurs.
     */
    private String getAddress(LatLng latLng){
        String address = null;
        Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
        try {
            List<Address> addresses =
                    geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
            if (null != addresses && !addresses.isEmpty()) {
                address = addresses.get(0).getAddressLine(0);
            }
        } catch (IOException ignored) {}
        return address;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A SecurityException from removeUpdates is swallowed. The fields are nulled so later
        // calls see neither a manager nor a map.
        if(locationManager != null){
            try {
                locationManager.removeUpdates(this);
            } catch (SecurityException ignored){}
            locationManager = null;
        }
        if(googleMap != null) {
            googleMap.clear();
            googleMap = null;
        }
        mapFragment = null;
    }

    boolean isLocationServiceEnabled(Context context){
        boolean locationServiceEnabled = false;
        try {
            // On Android P and later this reads LocationManager.isLocationEnabled, which is false
            // while locationManager is null. From KitKat it needs high-accuracy mode, so
            // battery-saving mode counts as off. Older versions need both GPS and network
            // providers, and any exception leaves the result false.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                locationServiceEnabled = locationManager != null && locationManager.isLocationEnabled();
            } else {
                locationServiceEnabled = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT
                        ? Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE) == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY
                        : Settings.Secure.isLocationProviderEnabled(context.getContentResolver(), LocationManager.GPS_PROVIDER)
                        && Settings.Secure.isLocationProviderEnabled(context.getContentResolver(), LocationManager.NETWORK_PROVIDER);
            }
        } catch (Exception ignored) {
        }
        return locationServiceEnabled;
    }

    private boolean isMapPermissionGranted() {
        // Only fine location is checked; coarse permission alone returns false.
        return ContextCompat.checkSelfPermission( FNApplicationHelper.application().getContext(), Manifest.permission.ACCESS_FINE_LOCATION ) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected void dataToView() {
    }

    @Override
    protected void setAccessibility() {
    }

    /**
     * The address passed to setPointingLocation may be null when geocoding finds nothing.
     */
    public interface FNLocationListener {
        void setPointingLocation(String address);
        void setLocationOnView(double latitude, double longitude);
    }
}
