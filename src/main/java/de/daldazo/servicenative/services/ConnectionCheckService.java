package de.daldazo.servicenative.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/**
 * An IntentService whose work runs only while the device has a network connection; without one
 * it calls onNotConnected instead.
 */
public abstract class ConnectionCheckService extends IntentService {

    public ConnectionCheckService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (isConnected(this)) {
            handleIntent(intent);
        } else {
            onNotConnected(intent);
        }
    }

    /**
     * The service's work, on the service's worker thread.
     */
    protected abstract void handleIntent(Intent intent);

    protected void onNotConnected(Intent intent) {
        Log.w(getClass().getSimpleName(), "no network connection, skipped " + intent);
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
