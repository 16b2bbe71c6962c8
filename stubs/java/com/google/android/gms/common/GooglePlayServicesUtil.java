/*
 * Stand-in for Google Play services (com.google.android.gms.common.GooglePlayServicesUtil): Play
 * services are the phone's host and are not on these machines; the stand-in is always present.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /** No error to show while the stand-in is present. */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return null;
    }
}
