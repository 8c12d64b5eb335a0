/*
 * Looks up places through the Places SDK. filter turns the autocomplete predictions for the typed
 * text into PlaceSearchResult rows and passes them to a callback. findPlace fetches a chosen
 * place's ID, name, address and coordinates for a caller's listener. One shared instance holds one
 * client, which is created on first use after the SDK is initialized with the app's Places key.
 */
package com.ralrotix.foundation;

import com.ralrotix.foundation.bean.PlaceSearchResult;
import com.android.foundation.FNApplicationHelper;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Place search for the screens that look up an address: the places matching the typed text, and
 * the details (address, coordinates) of a picked one. Results arrive on the main thread.
 */
public class GooglePlacesApiService {

    public interface IPlaceSearchCallback {
        void onPlaceSearchResult(ArrayList<PlaceSearchResult> placeSearchResultArray);
    }

    /**
     * The shared instance; service() is synchronized, so concurrent first calls create only one
     * instance.
     */
    private static GooglePlacesApiService service;
    private PlacesClient client;

    public static synchronized GooglePlacesApiService service() {
        if (service == null)
            service = new GooglePlacesApiService();
        return service;
    }

    /**
     * Places.initialize runs only when the SDK is not yet set up, so the key is applied once per
     * process; the client is then kept for later calls.
     */
    private PlacesClient client() {
        if (client == null) {
            ERSApplication application = FNApplicationHelper.application(ERSApplication.class);
            if (!Places.isInitialized())
                Places.initialize(application.getContext(), application.placesAPIKey());
            client = Places.createClient(application.getContext());
        }
        return client;
    }

    /**
     * A failed search gives an empty list; the last result is flagged as last.
     */
    public void filter(CharSequence text, IPlaceSearchCallback callback) {
        client().findAutocompletePredictions(text.toString()).addOnCompleteListener(task -> {
            ArrayList<PlaceSearchResult> results = new ArrayList<>();
            if (task.isSuccessful()) {
                for (AutocompletePrediction prediction : task.getResult().getAutocompletePredictions()) {
                    PlaceSearchResult result = new PlaceSearchResult();
                    result.placeId = prediction.getPlaceId();
                    // Passing null as the style gives the text without highlighting of the matched
                    // part.
                    result.primaryAddress = prediction.getPrimaryText(null).toString();
                    result.secondaryAddress = prediction.getSecondaryText(null).toString();
                    results.add(result);
                }
            }
            if (!results.isEmpty())
                results.get(results.size() - 1).isLastItem = true;
            callback.onPlaceSearchResult(results);
        });
    }

    public void findPlace(String placeId, OnCompleteListener<FetchPlaceResponse> listener) {
        // Only these four fields are requested, so the listener's Place carries values for just
        // ID, name, address and coordinates.
        client().fetchPlace(placeId, Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG))
                .addOnCompleteListener(listener);
    }
}
