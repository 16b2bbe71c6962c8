/*
 * Stand-in for Google Play services (com.google.android.gms.maps.MapsInitializer): Play services
 * are the phone's host and are not on these machines. The stand-in's camera updates need no set-up.
 */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    public static void initialize(Context context) {
    }
}
