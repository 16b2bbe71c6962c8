/*
 * Stand-in for Google Play services (com.google.android.gms.location.LocationServices): Play
 * services are the phone's host and are not on these machines.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {
    public static final Api API = new Api();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
}
