package de.daldazo.servicenative.dieselcare.jar;

import android.content.Context;
import android.net.Uri;

import de.daldazo.servicenative.R;

/**
 * The diesel care backend.
 */
public class BackendServiceHandler {

    public static final String BASE_URL = "https://dieselcare.backend.example/dieselcare/rest/";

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
}
