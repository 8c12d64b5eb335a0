/*
 * Stands in for the Places SDK's com.google.android.libraries.places.api.Places (the served 6.x
 * package lacks Place.getAddress()/getLatLng(), which the app calls). Only the members the app
 * calls. Its client searches the places that the app's own backend (the stand-in server) holds.
 */
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

public final class Places {

    private static String apiKey;

    private Places() {
    }

    public static void initialize(Context context, String key) {
        apiKey = key;
    }

    public static boolean isInitialized() {
        return apiKey != null;
    }

    public static PlacesClient createClient(Context context) {
        if (!isInitialized())
            throw new IllegalStateException("Places must be initialized first.");
        return new PlacesClient(apiKey);
    }
}
