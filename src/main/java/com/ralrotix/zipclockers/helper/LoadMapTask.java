package com.ralrotix.zipclockers.helper;

import android.os.AsyncTask;

import androidx.fragment.app.Fragment;

import com.ralrotix.R;
import com.ralrotix.zipclockers.fragment.ZCMapFragment;

import java.lang.ref.WeakReference;

/**
 * Puts a new ZCMapFragment into the host fragment's map container (mapLayout()). Run as execute(activity, new WeakReference<>(hostFragment)).
 */
public class LoadMapTask extends AsyncTask<Object, Void, ZCMapFragment> {
    private WeakReference<Fragment> hostRef;

    /** The container of the map in the host's layout. */
    protected int mapLayout() {
        return R.id.clockMapLayout;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected ZCMapFragment doInBackground(Object... params) {
        hostRef = (WeakReference<Fragment>) params[1];
        return new ZCMapFragment();
    }

    @Override
    protected void onPostExecute(ZCMapFragment mapFragment) {
        Fragment host = hostRef == null ? null : hostRef.get();
        if (host == null || !host.isAdded() || host.getView() == null) return;
        host.getChildFragmentManager().beginTransaction().replace(mapLayout(), mapFragment).commitNowAllowingStateLoss();
        // A host that follows the map's position (ClockFragment, GeoLocationFragment) hears it.
        if (host instanceof ZCMapFragment.FNLocationListener) mapFragment.fnLocationListener = (ZCMapFragment.FNLocationListener) host;
    }
}
