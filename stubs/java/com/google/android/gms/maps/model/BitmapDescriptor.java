/*
 * Stand-in for Google Play services (com.google.android.gms.maps.model.BitmapDescriptor): Play
 * services are the phone's host and are not on these machines. Names a marker's image.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    /** The drawable resource of the image. */
    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
