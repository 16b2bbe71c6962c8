/*
 * Stand-in for Google Play services (com.google.android.gms.gcm.GcmReceiver): Play services are
 * the phone's host and are not on these machines. Declared in the manifest for the push message
 * broadcast (com.google.android.c2dm.intent.RECEIVE); it starts the app's service that handles
 * that action (its GcmListenerService) with the message's extras.
 */
package com.google.android.gms.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

public class GcmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(intent.getAction()).setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().resolveService(service, 0);
        if (info == null) return;
        service.setClassName(info.serviceInfo.packageName, info.serviceInfo.name);
        if (intent.getExtras() != null) service.putExtras(intent.getExtras());
        context.startService(service);
    }
}
