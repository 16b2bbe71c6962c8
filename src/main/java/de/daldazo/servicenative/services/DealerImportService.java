/*
 * Downloads the dealer list and replaces the local dealer table with it in one content provider
 * batch, keeping the favorite mark. handleIntent builds the request URI in getUri, which also sets
 * mCountryCode, and sends a GET whose reply arrives in onHandleResponse, onHandleCache or
 * onHandleError. onHandleResponse reads the current favorite id, queues a delete of all dealers
 * and then one insert per JSON entry from insertDealer, and applies them together. After a
 * successful batch it records the sync time and country in shared preferences and notifies
 * observers; ACTION_FINISHED is broadcast whether or not the import succeeded. The static
 * sNewDataBase flag makes later cache hits in the same process skip importing once an import has
 * succeeded.
 */
package de.daldazo.servicenative.services;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.content.DealerProvider;
import de.daldazo.servicenative.utils.BackendRequestHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>Service which fetch for dealers.</p>
 *
 */
public class DealerImportService extends ConnectionCheckService implements BackendRequestHandler.RequestListener {

    /**
     * Optional Location extra; without it getUri reuses the last synced country.
     */
    public static final String EXTRA_LOCATION = "EXTRA_LOCATION";
    public static final String ACTION_FINISHED = "de.daldazo.servicenative.DealerImportService.ACTION_FINISHED";
    /**
     * Two endpoints: dealers by country code appended as a path segment, or dealers near a
     * position given as query parameters.
     */
    public static final String COUNTRY_CODE_URI_STRING = "https://partners.backend.example/dealersearch/rest/dealers";
    public static final String LOCATION_URI_STRING =
            "https://partners.backend.example/dealersearch/rest/dealerservice/findByLocation";
    public static final String QUERY_PARAM_DEVICE_COUNTRY = "device_country";
    public static final String QUERY_PARAM_LOCALE = "locale";
    public static final String QUERY_PARAM_CURRENT_LOCATION = "current_location";

    /**
     * Written after each successful import and read by getUri when the intent has no location.
     */
    private static final String SP_KEY_LAST_SYNC_DEALER_COUNTRY = "SP_KEY_LAST_SYNC_DEALER_COUNTRY";
    private static final String SP_KEY_LAST_SYNC_DEALER_TIME = "SP_KEY_LAST_SYNC_DEALER_TIME";

    /**
     * Static, so shared by every instance in the process; true until an import succeeds, and
     * onHandleCache imports cached data only while it is true.
     */
    public static boolean sNewDataBase = true;

    protected SharedPreferences prefs;
    /**
     * Set by getUri before the request is sent and stored as the synced country once the import
     * succeeds.
     */
    private String mCountryCode;
    /**
     * Id of the dealer marked favorite before an import, or -1; insertDealer compares each new
     * dealer id with it to carry the mark over to the replacement row.
     */
    private long favoriteID = -1;

    /**
     * <p>Constructor</p>
     */
    public DealerImportService() {
        super("DealerImportService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        prefs = getSharedPreferences("SHARED_PREFERENCE_FILE", MODE_PRIVATE);
    }

    @Override
    protected void handleIntent(Intent intent) {
        Location location = intent.getParcelableExtra(EXTRA_LOCATION);
        // The boolean "force" extra, false when absent, is passed on to the request handler
        // unchanged.
        BackendRequestHandler.sendGETRequest(getUri(location), null, 0, intent.getBooleanExtra("force", false), this);
    }

    @Override
    public void onHandleResponse(String responseString, int what) {
        try {
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            Uri uri = Uri.withAppendedPath(DealerProvider.CONTENT_URI, "partners");
            String[] projection = {BaseColumns._ID};
            Cursor cursor = null;
            try {
                // The favorite has to be read before the batch deletes every row, or its mark
                // would be lost.
                cursor = getContentResolver()
                        .query(uri, projection, "is_favorite != 0", null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    // TODO this assumes only one favorite dealer count!!!
                    if (cursor.moveToFirst()) {
                        favoriteID = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // The delete is queued first and applyBatch runs operations in order, so the inserts
            // rebuild the table from scratch.
            operations.add(ContentProviderOperation.newDelete(uri).build());
            // A body that is not a JSON array throws here, before applyBatch, so the old rows and
            // preferences stay unchanged and only the stack trace is logged.
            JSONArray dealers = new JSONArray(responseString);
            for (int i = 0; i < dealers.length(); i++) {
                JSONObject dealer = dealers.getJSONObject(i);
                operations.add(insertDealer(dealer));
            }
            getContentResolver().applyBatch("de.daldazo.service.partners", operations);
            // update shared preferences with the time of sync and the country code that has been synced
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong(SP_KEY_LAST_SYNC_DEALER_TIME, System.currentTimeMillis());
            editor.putString(SP_KEY_LAST_SYNC_DEALER_COUNTRY, mCountryCode);
            editor.apply();
            // Observers of the partners URI are told the data changed.
            getContentResolver().notifyChange(uri, null);
            // Cleared only after the batch and preference update succeeded.
            sNewDataBase = false;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Sent after a successful import and after any caught failure alike, so listeners get one
        // ACTION_FINISHED per handled reply.
        sendBroadcast(new Intent(ACTION_FINISHED));
    }

    @Override
    public void onHandleCache(String responseString, int what) {
        // Cache data is imported only until a fresh import has succeeded in this process. When it
        // is imported, onHandleResponse broadcasts ACTION_FINISHED.
        if (sNewDataBase)
            onHandleResponse(responseString, what);
        else
            sendBroadcast(new Intent(ACTION_FINISHED));
    }

    @Override
    public void onHandleError(String responseString, Throwable e, int what) {
        // Uses the same error action as the other import services, with no details attached.
        sendBroadcast(new Intent("de.daldazo.servicenative.ERROR"));
        e.printStackTrace();
    }

    @Override
    protected void onNotConnected(Intent intent) {
        super.onNotConnected(intent);
        // A missing connection is reported with the same error action as a failed request.
        sendBroadcast(new Intent("de.daldazo.servicenative.ERROR"));
    }

    /**
     * Builds one insert for the partners/<id> URI. A missing id becomes 0 through optLong, and
     * keys that are absent or JSON null are left out of the row.
     */
    private ContentProviderOperation insertDealer(JSONObject dealer) {
        long dealerId = dealer.optLong("id");
        Uri uri = Uri.withAppendedPath(DealerProvider.CONTENT_URI, "partners/" + dealerId);
        ContentValues values = new ContentValues();
        values.put("_id", dealerId);
        values.put("partner_id", dealer.optString("partnerId"));
        values.put("name", dealer.optString("name"));
        if (!dealer.isNull("street")) {
            values.put("street", dealer.optString("street"));
        }
        if (!dealer.isNull("postcode")) {
            values.put("postcode", dealer.optString("postcode"));
        }
        if (!dealer.isNull("city")) {
            values.put("city", dealer.optString("city"));
        }
        if (!dealer.isNull("country")) {
            values.put("country", dealer.optString("country"));
        }
        if (!dealer.isNull("phone")) {
            values.put("phone", dealer.optString("phone"));
        }
        if (!dealer.isNull("fax")) {
            values.put("fax", dealer.optString("fax"));
        }
        if (!dealer.isNull("email")) {
            values.put("email", dealer.optString("email"));
        }
        // Besides the raw coordinates, the sine and cosine of DealerProvider.deg2rad applied to
        // each are stored. A missing latitude or longitude inside mapcoordinate gives NaN through
        // optDouble, and that NaN also reaches its sine and cosine columns.
        if (!dealer.isNull("mapcoordinate")) {
            JSONObject coordinate = dealer.optJSONObject("mapcoordinate");
            double latitude = coordinate.optDouble("latitude");
            values.put("latitude", latitude);
            values.put("lat_sin", Math.sin(
                    DealerProvider.deg2rad(latitude)));
            values.put("lat_cos", Math.cos(
                    DealerProvider.deg2rad(latitude)));
            double longitude = coordinate.optDouble("longitude");
            values.put("longitude", longitude);
            values.put("lng_sin", Math.sin(
                    DealerProvider.deg2rad(longitude)));
            values.put("lng_cos", Math.cos(
                    DealerProvider.deg2rad(longitude)));
        }
        if (!dealer.isNull("flags")) {
            // Stored as the comma-separated names of the flags that are true.
            values.put("flags", filterTrue(dealer.optJSONObject("flags")));
        }

        if (!dealer.isNull("catalogURL")) {
            values.put("catalog_url", dealer.optString("catalogURL"));
        }
        if (!dealer.isNull("webURL")) {
            values.put("web_url", dealer.optString("webURL"));
        }
        if (!dealer.isNull("openingHours")) {
            values.put("opening_hours", dealer.optString("openingHours"));
        }

        // Restores the favorite mark read before the delete.
        if (favoriteID == dealerId) {
            values.put("is_favorite", 1);
        }

        // Every row is stamped with the import time.
        values.put("lastupdatetime", System.currentTimeMillis());
        return ContentProviderOperation.newInsert(uri).withValues(values).build();
    }

    /**
     * Joins, in the order keys() returns them, the keys whose value is true or the string "true";
     * optBoolean treats other values as false. Example: {"a":true,"b":false,"c":"true"} gives
     * "a,c", and an object with no true keys gives "".
     */
    private static String filterTrue(JSONObject jo) {
        StringBuilder sb = new StringBuilder();
        Iterator i = jo.keys();
        while (i.hasNext()) {
            String key = i.next().toString();
            if (jo.optBoolean(key)) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(key);
            }
        }
        return sb.toString();
    }

    /**
     * <p>Builds the uri for fetching the dealers, by country code when it can be resolved, otherwise by location.</p>
     *
     * @param location The current location
     * @return The uri for fetching the dealers from server
     */
    private Uri getUri(Location location) {
        Uri uri;
        if (location != null) {
            // An IOException or an empty result list falls through to the location endpoint below.
            Geocoder geocoder = new Geocoder(this);
            try {
                List<Address> addresses = geocoder.getFromLocation(location.getLatitude(),
                        location.getLongitude(), 1);
                // Only the first result's country code is used; an empty code also falls back to
                // the location search.
                if (!addresses.isEmpty()) {
                    mCountryCode = addresses.get(0).getCountryCode();
                    if (!TextUtils.isEmpty(mCountryCode)) {
                        uri = Uri.parse(COUNTRY_CODE_URI_STRING).buildUpon()
                                .appendPath(mCountryCode)
                                .appendQueryParameter(QUERY_PARAM_LOCALE, Locale.getDefault().getLanguage())
                                .build();
                        return uri;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The device_country resource becomes both the recorded country and the device_country
            // parameter. Example: a location at 52.5, 13.4 sends current_location=52.5,13.4.
            mCountryCode = getResources().getString(R.string.device_country);
            uri = Uri.parse(LOCATION_URI_STRING).buildUpon()
                    .appendQueryParameter(QUERY_PARAM_CURRENT_LOCATION,
                            location.getLatitude() + "," + location.getLongitude())
                    .appendQueryParameter(QUERY_PARAM_DEVICE_COUNTRY, mCountryCode)
                    .appendQueryParameter(QUERY_PARAM_LOCALE, Locale.getDefault().getLanguage())
                    .build();
        } else {
            // Without a location, the last synced country is reused, or the device_country
            // resource before any sync has succeeded.
            mCountryCode = prefs.getString(SP_KEY_LAST_SYNC_DEALER_COUNTRY,
                    getResources().getString(R.string.device_country));
            uri = Uri.parse(COUNTRY_CODE_URI_STRING).buildUpon()
                    .appendPath(mCountryCode)
                    .appendQueryParameter(QUERY_PARAM_LOCALE, Locale.getDefault().getLanguage())
                    .build();
        }
        return uri;
    }
}
