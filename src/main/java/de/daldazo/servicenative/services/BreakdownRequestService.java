/*
 * Sends an assistance request with user, car and location data to the backend as a form-encoded
 * POST and reports the outcome through ordered broadcasts. onCreate loads or creates a device id
 * and a matching authentication token in shared preferences. handleIntent relies on onCreate
 * having set both fields: it adds them to the form built from the caller's extras and posts it to
 * the country-specific URL from getBaseUrl. The request handler then calls back onHandleResponse
 * or onHandleCache, which broadcast a success action that may carry the backend's result code, or
 * onHandleError, which broadcasts an error action.
 */
package de.daldazo.servicenative.services;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.utils.BackendRequestHandler;
import de.daldazo.servicenative.utils.MD5;

import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * <p>Service which handle the assistance request.</p>
 *
 */
public class BreakdownRequestService extends ConnectionCheckService implements BackendRequestHandler.RequestListener {

    /**
     * Read from the backend's JSON reply and reused as the extra name on the success broadcast, so
     * receivers look up the same key.
     */
    public static final String JSON_KEY_ESITO = "esito";

    /**
     * Appended directly to getBaseUrl(), which already ends with a slash, so this path must not
     * start with one.
     */
    private static final String SERVICE_REQUEST_URI = "vwsa/rest/servicerequests";

    // Intent's extra keys
    public static final String EXTRA_KEY_LATITUDE = "latitude";
    public static final String EXTRA_KEY_LONGITUDE = "longitude";
    public static final String EXTRA_KEY_NAME = "name";
    public static final String EXTRA_KEY_PHONE = "phone";
    public static final String EXTRA_KEY_EMAIL = "email";
    public static final String EXTRA_KEY_PLATE = "plate";
    public static final String EXTRA_KEY_VIN = "vin";
    public static final String EXTRA_KEY_REG_DATE = "reg_date";
    public static final String EXTRA_KEY_MODEL_ID = "model_id";
    public static final String EXTRA_KEY_MILEAGE = "mileage";

    /**
     * These two keys keep the device id and its token across service instances, so every request
     * from the install sends the same pair.
     */
    private static final String SP_KEY_UUID = "SP_KEY_UUID";
    private static final String SP_KEY_AUTH_TOKEN = "SP_KEY_AUTH_TOKEN";

    private static final String TAG = "BreakdownRequestService";

    protected String authToken;
    protected String uuid;
    protected SharedPreferences prefs;

    /**
     * Constructor
     */
    public BreakdownRequestService() {
        super("BreakdownRequestService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        prefs = getSharedPreferences("SHARED_PREFERENCE_FILE", MODE_PRIVATE);
        // The stored pair is reused only when both keys exist; if either is missing, a new id and
        // token overwrite both, so the token stays derived from the id it is sent with.
        if (prefs.contains(SP_KEY_UUID) && prefs.contains(SP_KEY_AUTH_TOKEN)) {
            uuid = prefs.getString(SP_KEY_UUID, "");
            authToken = prefs.getString(SP_KEY_AUTH_TOKEN, "");
        } else {
            uuid = UUID.randomUUID().toString();
            // The token is the MD5 hex digest of a fixed prefix joined with the new id.
            authToken = MD5.hexDigest("<AUTH_SALT>" + uuid);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(SP_KEY_UUID, uuid);
            editor.putString(SP_KEY_AUTH_TOKEN, authToken);
            // apply() writes in the background; the fields are already set, so the first request
            // does not wait for the write.
            editor.apply();
        }
    }

    /**
     * Get an extra value from an intent
     *
     * @param intent     The intent (must not be null)
     * @param name       The name of the extra
     * @param defaultVal The default value (in the case that retVal equal to null)
     * @return The retrieve extra value or the default value.
     */
    private String getIntentStringExtra(Intent intent, String name, String defaultVal) {
        String retVal = intent.getStringExtra(name);
        return retVal != null ? retVal : defaultVal;
    }

    @Override
    protected void handleIntent(Intent intent) {
        // Missing coordinates default to NaN, which is sent as "NaN,NaN" in current_location;
        // narrowing to float means the sent text has float precision.
        float currentLatitude = (float) intent.getDoubleExtra(EXTRA_KEY_LATITUDE, Double.NaN);
        float currentLongitude = (float) intent.getDoubleExtra(EXTRA_KEY_LONGITUDE, Double.NaN);
        // Missing string extras become empty strings, so these form fields are always present.
        String userName = getIntentStringExtra(intent, EXTRA_KEY_NAME, "");
        String userPhone = getIntentStringExtra(intent, EXTRA_KEY_PHONE, "");
        String userEmail = getIntentStringExtra(intent, EXTRA_KEY_EMAIL, "");
        String carNumberPlate = getIntentStringExtra(intent, EXTRA_KEY_PLATE, "");
        String carSerialNo = getIntentStringExtra(intent, EXTRA_KEY_VIN, "");
        String carRegistratedAt = getIntentStringExtra(intent, EXTRA_KEY_REG_DATE, "");
        // -1 marks an absent model id and leaves car_model_id out of the form, while mileage
        // defaults to 0 and is always sent.
        int carModelId = intent.getIntExtra(EXTRA_KEY_MODEL_ID, -1);
        int carMileage = intent.getIntExtra(EXTRA_KEY_MILEAGE, 0);

        Uri uri = Uri.parse(getBaseUrl() + SERVICE_REQUEST_URI);

        FormEncodingBuilder builder = new FormEncodingBuilder()
                .add("authentication_token", authToken)
                .add("device_id", uuid)
                .add("device_country", getString(R.string.device_country))
                .add("locale", Locale.getDefault().getLanguage())
                .add("current_location", currentLatitude + "," + currentLongitude)
                .add("user_name", userName)
                .add("user_phone", userPhone)
                .add("user_email", userEmail)
                .add("car_number_plate", carNumberPlate)
                .add("car_serial_no", carSerialNo)
                .add("car_registered_at", carRegistratedAt)
                .add("car_mileage", String.valueOf(carMileage));
        if (carModelId != -1) {
            builder.add("car_model_id", String.valueOf(carModelId));
        }
        RequestBody body = builder.build();
        // The request code 0 comes back as what in the callbacks, where this service ignores it.
        BackendRequestHandler.sendPOSTRequest(uri, body, 0, this);
    }

    @Override
    public void onHandleResponse(String responseString, int what) {
        // The success action is broadcast even when the body is not valid JSON or lacks esito;
        // receivers then get the intent without that extra.
        Intent intent = new Intent("de.daldazo.service.ASSISTANCE_SUCCESS");
        try {
            JSONObject jo = new JSONObject((new JSONTokener(responseString)));
            if (jo.has(JSON_KEY_ESITO)) {
                // getInt also accepts a numeric string; any other value throws JSONException, and
                // the extra is then left out.
                int esito = jo.getInt(JSON_KEY_ESITO);
                intent.putExtra(JSON_KEY_ESITO, esito);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Sending from finally gives exactly one success broadcast per handled reply, whatever
            // the parse outcome.
            sendOrderedBroadcast(intent, null);
        }
    }

    @Override
    public void onHandleCache(String responseString, int what) {
        // A cached reply is handled exactly like a fresh one.
        onHandleResponse(responseString, what);
    }

    @Override
    public void onHandleError(String responseString, Throwable e, int what) {
        Log.e("onHandleError", "error " + responseString, e);
        Intent intent = new Intent("de.daldazo.service.ASSISTANCE_ERROR");
        // The error broadcast carries no details; the response text and exception only go to the
        // log.
        sendOrderedBroadcast(intent, null);
    }

    /**
     * Gets the base url for getting data from backed.
     *
     * @return The backend base url
     */
    public String getBaseUrl() {
        String deviceCountry = getString(R.string.device_country);
        if (deviceCountry.equals("")) {
            deviceCountry = "de";
        }
        return "https://" + deviceCountry.toLowerCase(Locale.US) + ".backend.example/";

    }
}
