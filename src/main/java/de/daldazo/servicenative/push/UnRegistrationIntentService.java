/*
 * Unregisters this app's stored push token from the registry with a DELETE request. Once the
 * server answers, it also drops the instance ID token and the saved registration data. The stored
 * token and payload are shared with RegistrationIntentService through the default shared
 * preferences, and clearing them makes the next registration send again.
 */
package de.daldazo.servicenative.push;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.services.ConnectionCheckService;
import de.daldazo.servicenative.utils.BackendRequestHandler;

import java.io.IOException;

public class UnRegistrationIntentService extends ConnectionCheckService implements BackendRequestHandler.RequestListener {

    public static final String URL = "https://registry.example";

    private SharedPreferences mPrefs;

    public UnRegistrationIntentService() {
        super("UnRegistrationIntentService");
    }

    @Override
    protected void handleIntent(Intent intent) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        final String token = mPrefs.getString(RegistrationIntentService.PUSH_TOKEN, null);

        // appendPath encodes the package name and the token as separate path segments.
        final Uri uri =  Uri.parse(URL + "/unregister/Google").buildUpon().appendPath(getPackageName()).appendPath(token).build();
        BackendRequestHandler.sendDeleteRequest(uri, 0, this);
    }

    @Override
    public void onHandleResponse(String response, int what) {
        try {
            final InstanceID instanceID = InstanceID.getInstance(this);
            instanceID.deleteToken(getString(R.string.gcm_sender_id), GoogleCloudMessaging.INSTANCE_ID_SCOPE);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The preferences are cleared even when deleting the token failed above.
        mPrefs.edit()
            .remove(RegistrationIntentService.PUSH_TOKEN)
            .remove(RegistrationIntentService.PAYLOAD)
            .apply();
    }

    @Override
    public void onHandleCache(String response, int what) {
        onHandleResponse(response, what);
    }

    @Override
    public void onHandleError(String response, Throwable e, int what) {
        // On error the stored token is kept, so a later unregistration can use it again.
        Log.e("onHandleError", "response: " + response, e);
    }
}
