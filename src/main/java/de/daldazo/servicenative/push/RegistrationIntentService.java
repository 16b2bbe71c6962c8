/*
 * Fetches the push token, builds the device payload as JSON, and registers both with the registry
 * only when either differs from what was last stored. The token and payload are saved before the
 * POST goes out. onHandleError removes them again, so the next run sees a change and retries.
 * mPrefs is set in handleIntent and read by the callbacks, so a callback needs handleIntent to
 * have run first.
 */
package de.daldazo.servicenative.push;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.google.gson.Gson;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.services.ConnectionCheckService;
import de.daldazo.servicenative.utils.BackendRequestHandler;

public class RegistrationIntentService extends ConnectionCheckService implements BackendRequestHandler.RequestListener {

    public static final String URL = "https://registry.example";

    public static final String PUSH_TOKEN = "pushToken";
    public static final String PAYLOAD = "payload";

    private SharedPreferences mPrefs;

    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    @Override
    protected void handleIntent(Intent intent) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        try {
            // Initially this call goes out to the network to retrieve the token.
            final InstanceID instanceID = InstanceID.getInstance(this);
            // Any failure here, such as a network error while getting the token, lands in the
            // catch below, so nothing is saved or sent.
            final String token = instanceID.getToken(getString(R.string.gcm_sender_id), GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);

            final Payload payload = new Payload(this);
            // Gson names the keys after the fields, giving {"Device":{"DeviceType":...}}.
            // Comparing this string therefore detects any change in device or user data.
            final String payloadString = new Gson().toJson(payload);

            final String savedToken = mPrefs.getString(PUSH_TOKEN, "");
            final String savedPayload = mPrefs.getString(PAYLOAD, "");

            // If token or payload changed send it to the server
            if (!savedToken.equals(token) || !savedPayload.equals(payloadString)) {
                // save token and payload to prefs, will be deleted in error case again
                mPrefs.edit()
                        .putString(PUSH_TOKEN, token)
                        .putString(PAYLOAD, payloadString)
                        .apply();

                final Uri uri =  Uri.parse(URL + "/register/Google/" + getPackageName() + "/" + token);
                final RequestBody body = RequestBody.create(MediaType.parse("application/json"), payloadString);
                // Request code 0 comes back as "what" in the callbacks; a successful response is
                // only logged.
                BackendRequestHandler.sendPOSTRequest(uri, body, 0, this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onHandleResponse(String response, int what) {
        Log.e("onHandleResponse", "response: " + response);
    }

    @Override
    public void onHandleCache(String response, int what) {
        onHandleResponse(response, what);
    }

    @Override
    public void onHandleError(String response, Throwable e, int what) {
        Log.e("onHandleError", "response: " + response, e);

        // Undoes the save made before sending, so the next registration run resends.
        mPrefs.edit()
                .remove(PUSH_TOKEN)
                .remove(PAYLOAD)
                .apply();
    }
}
