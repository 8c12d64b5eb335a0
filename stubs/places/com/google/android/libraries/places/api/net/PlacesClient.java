/*
 * Stands in for the Places SDK's PlacesClient (see stubs/places/.../Places.java). Instead of
 * Google's service it asks the app's backend at the app's envUrl, which is the stand-in server
 * (actions "searchPlaces" and "placeDetails", in its usual envelope). Requests run on a worker
 * thread; the tasks complete there and call their listeners on the main thread.
 */
package com.google.android.libraries.places.api.net;

import com.android.foundation.FNApplicationHelper;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

/**
 * In the Places SDK, PlacesClient is an interface obtained from Places.createClient; here it is a
 * concrete class with a public constructor.
 */
public class PlacesClient {

    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();
    private final String apiKey;

    public PlacesClient(String apiKey) {
        this.apiKey = apiKey;
    }

    /** The places whose name or address contains the query. */
    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(String query) {
        // The SDK's method takes a FindAutocompletePredictionsRequest; this one takes the bare
        // query string.
        JsonObject params = new JsonObject();
        params.addProperty("query", query);
        return call("searchPlaces", params, data -> {
            List<AutocompletePrediction> list = new ArrayList<>();
            for (JsonElement e : data.getAsJsonArray()) {
                JsonObject p = e.getAsJsonObject();
                list.add(new AutocompletePrediction(str(p, "placeId"), str(p, "name"), str(p, "address")));
            }
            return new FindAutocompletePredictionsResponse(list);
        });
    }

    /**
     * The SDK's method takes a FetchPlaceRequest; here the fields argument is ignored, and a reply
     * without lat or lng fails the task instead of leaving the coordinates unset.
     */
    public Task<FetchPlaceResponse> fetchPlace(String placeId, List<Place.Field> fields) {
        JsonObject params = new JsonObject();
        params.addProperty("placeId", placeId);
        return call("placeDetails", params, data -> {
            JsonObject p = data.getAsJsonObject();
            return new FetchPlaceResponse(new Place(str(p, "placeId"), str(p, "name"), str(p, "address"),
                    new LatLng(p.get("lat").getAsDouble(), p.get("lng").getAsDouble())));
        });
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private <T> Task<T> call(String actionID, JsonObject params, Function<JsonElement, T> read) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        String url = FNApplicationHelper.application().appConfigObj().envUrl;
        WORKER.execute(() -> {
            try {
                HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
                con.setRequestMethod("POST");
                con.setDoOutput(true);
                con.setRequestProperty("actionID", actionID);
                con.setRequestProperty("apiKey", apiKey);
                con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                JsonObject body = new JsonObject();
                body.addProperty("actionID", actionID);
                body.add("objectHash", params);
                try (OutputStream out = con.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
                JsonObject envelope;
                try (InputStream in = con.getResponseCode() < 300 ? con.getInputStream() : con.getErrorStream()) {
                    envelope = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                }
                if (envelope.get("isError").getAsBoolean())
                    throw new IllegalStateException(str(envelope, "message"));
                source.setResult(read.apply(envelope.get("data")));
            } catch (Exception e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }
}
