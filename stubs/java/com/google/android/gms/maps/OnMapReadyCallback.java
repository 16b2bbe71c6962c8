/*
 * Stand-in for Google Play services (com.google.android.gms.maps.OnMapReadyCallback): Play
 * services are the phone's host and are not on these machines.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
