/*
 * Stand-in for Google Play services (com.google.android.gms.maps.GoogleMapOptions): Play services
 * are the phone's host and are not on these machines. Settings a MapView starts its map with.
 */
package com.google.android.gms.maps;

public final class GoogleMapOptions {
    boolean mZoomControlsEnabled = true;

    public GoogleMapOptions zoomControlsEnabled(boolean enabled) {
        mZoomControlsEnabled = enabled;
        return this;
    }
}
