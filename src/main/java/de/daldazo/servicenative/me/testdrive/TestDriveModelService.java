/*
 * Background service that refreshes the stored market model list at most once a day. Each handled
 * intent compares the last update time in shared preferences with now. If that time is more than a
 * day old, the intent posts a request, and the reply, fresh or cached, is saved together with the
 * current time.
 */
package de.daldazo.servicenative.me.testdrive;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import de.daldazo.servicenative.services.ConnectionCheckService;
import de.daldazo.servicenative.utils.BackendRequestHandler;

public class TestDriveModelService extends ConnectionCheckService implements BackendRequestHandler.RequestListener {
    private SharedPreferences prefs;

    public TestDriveModelService() {
        super("TestDriveModelService");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // prefs is set here, so handleIntent relies on onCreate having run first.
        prefs = getSharedPreferences("SHARED_PREFERENCE_FILE", Context.MODE_PRIVATE);
    }

    @Override
    protected void handleIntent(Intent intent) {
        final long delay = 1000L * 60 * 60 * 24; // 1 day
        // The delay is 86,400,000 ms; the default of 0 makes the first run always send.
        if (System.currentTimeMillis() - prefs.getLong("TestDriveModelLastUpdate", 0) > delay) {
            final Uri uri = Uri.parse("https://crm.example/service/me/web/crm/Common.svc/GetMarketModel");

            final String params = String.format("{" +
                    "\"apiKey\": \"YOUR_API_KEY\"" +
                    ",\"lastUpdated\": \"null\"" +
                    "}");

            BackendRequestHandler.sendPOSTRequest(uri, RequestBody.create(MediaType.parse("application/json"), params), 0, this);
        }
    }

    @Override
    public void onHandleResponse(String response, int requestId) {
        prefs.edit().putString("TestDriveModel", response).putLong("TestDriveModelLastUpdate", System.currentTimeMillis()).apply();
    }

    @Override
    public void onHandleCache(String cachedResponse, int requestId) {
        onHandleResponse(cachedResponse, requestId);
    }

    @Override
    public void onHandleError(String response, Throwable tr, int requestId) {
        // An error is only logged and leaves the timestamp untouched, so the next intent tries
        // again.
        Log.e("onHandleError", "error " + response, tr);
    }
}
