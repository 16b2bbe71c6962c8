/*
 * Stand-in for Google Play services (com.google.android.gms.maps.model.BitmapDescriptorFactory):
 * Play services are the phone's host and are not on these machines.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
