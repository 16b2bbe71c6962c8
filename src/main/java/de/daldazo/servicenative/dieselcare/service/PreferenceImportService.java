package de.daldazo.servicenative.dieselcare.service;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.squareup.okhttp.Headers;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.dieselcare.jar.BackendServiceHandler;
import de.daldazo.servicenative.services.ConnectionCheckService;
import de.daldazo.servicenative.utils.BackendRequestHandler;

/**
 * Fetches one resource of the diesel care backend and keeps its JSON text, as received, in the
 * default preferences under the service's key, where the screens read it. A body that is empty or
 * does not read as the expected type leaves the stored text unchanged.
 * Broadcasts ACTION_FINISHED after storing, "de.daldazo.servicenative.ERROR" on failure.
 */
public abstract class PreferenceImportService extends ConnectionCheckService implements BackendRequestHandler.RequestListener {

    public static final String ACTION_FINISHED = "de.daldazo.servicenative.dieselcare.ACTION_FINISHED";
    public static final String ACTION_ERROR = "de.daldazo.servicenative.ERROR";

    private final String mPath;
    private final String mKey;
    private final Class<?> mType;

    protected PreferenceImportService(String name, String path, String key, Class<?> type) {
        super(name);
        mPath = path;
        mKey = key;
        mType = type;
    }

    @Override
    protected void handleIntent(Intent intent) {
        Headers headers = new Headers.Builder().set("X-AUTH-KEY", getString(R.string.token)).build();
        BackendRequestHandler.sendGETRequest(BackendServiceHandler.uri(mPath), headers, 0,
                intent.getBooleanExtra("force", false), this);
    }

    @Override
    public void onHandleResponse(String responseString, int what) {
        try {
            if (new Gson().fromJson(responseString, mType) == null) {
                throw new JsonParseException("empty body");
            }
        } catch (RuntimeException e) {
            onHandleError(responseString, e, what);
            return;
        }
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString(mKey, responseString).apply();
        sendBroadcast(new Intent(ACTION_FINISHED).putExtra("key", mKey));
    }

    @Override
    public void onHandleCache(String responseString, int what) {
        onHandleResponse(responseString, what);
    }

    @Override
    public void onHandleError(String responseString, Throwable e, int what) {
        Log.w(getClass().getSimpleName(), "import failed: " + responseString, e);
        sendBroadcast(new Intent(ACTION_ERROR));
    }

    @Override
    protected void onNotConnected(Intent intent) {
        super.onNotConnected(intent);
        sendBroadcast(new Intent(ACTION_ERROR));
    }
}
