package de.daldazo.servicenative.dieselcare.jar;

import android.content.Context;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.dieselcare.jar.model.Affection;
import de.daldazo.servicenative.dieselcare.jar.model.Vehicle;
import de.daldazo.servicenative.utils.BackendRequestHandler;

/**
 * The diesel care backend.
 */
public class BackendServiceHandler {

    public static final String BASE_URL = "https://dieselcare.backend.example/dieselcare/rest/";
    /** The vehicle preview pictures, by model code. */
    public static final String PREVIEW_URL = "https://preview.backend.example/dieselcare/preview";

    private static Context sContext;

    public static void setContext(Context context) {
        sContext = context;
    }

    /**
     * The url of a resource of the backend for the app's country and language, e.g.
     * https://dieselcare.backend.example/dieselcare/rest/faq?country=QA&locale=en.
     */
    public static Uri uri(String path) {
        return Uri.parse(BASE_URL + path).buildUpon()
                .appendQueryParameter("country", sContext.getString(R.string.device_country))
                .appendQueryParameter("locale", sContext.getString(R.string.language))
                .build();
    }

    /**
     * The vehicle of a VIN; one without a vin when the VIN is unknown, null when the lookup
     * failed. Blocks: call it off the main thread.
     */
    public static Vehicle vehicleInfo(String vin) {
        return get(uri("vehicle/" + vin), Vehicle.class);
    }

    /**
     * Whether the vehicle of a VIN is affected by the recall; one without a vin when the VIN is
     * unknown, null when the check failed. Blocks: call it off the main thread.
     */
    public static Affection checkAffection(String vin) {
        return get(uri("affection/" + vin), Affection.class);
    }

    /**
     * The preview picture of the vehicle's model, at width x height pixels unless they are -1. It
     * is asked as the preview user; its header imageType is "match" when it shows that model.
     */
    public static Uri vehicleImageUrl(Vehicle vehicle, int width, int height) {
        Uri.Builder builder = Uri.parse(PREVIEW_URL).buildUpon()
                .appendQueryParameter("model", vehicle.model == null ? "" : vehicle.model.key);
        if (width > 0 && height > 0) {
            builder.appendQueryParameter("width", "" + width).appendQueryParameter("height", "" + height);
        }
        return builder.build();
    }

    private static <T> T get(Uri uri, final Class<T> type) {
        final Object[] result = new Object[1];
        BackendRequestHandler.sendGETRequest(uri, null, 0, true, new BackendRequestHandler.RequestListener() {
            @Override
            public void onHandleResponse(String responseString, int what) {
                try {
                    result[0] = new Gson().fromJson(responseString, type);
                } catch (JsonParseException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onHandleCache(String responseString, int what) {
                onHandleResponse(responseString, what);
            }

            @Override
            public void onHandleError(String responseString, Throwable e, int what) {
                e.printStackTrace();
            }
        });
        return type.cast(result[0]);
    }
}
