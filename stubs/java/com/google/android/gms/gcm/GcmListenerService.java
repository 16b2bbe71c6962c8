/*
 * Stand-in for Google Play services (com.google.android.gms.gcm.GcmListenerService): Play services
 * are the phone's host and are not on these machines. Started by GcmReceiver with a push message's
 * extras, it hands them to onMessageReceived on a worker thread ("from" is the sender).
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    public abstract void onMessageReceived(String from, Bundle data);

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final Bundle data = intent != null && intent.getExtras() != null ? intent.getExtras() : new Bundle();
        final String from = data.getString("from");
        data.remove("from");
        new Thread(new Runnable() {
            @Override
            public void run() {
                onMessageReceived(from, data);
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
