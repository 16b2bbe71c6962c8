/*
 * Stand-in for map clustering (com.google.maps.android.clustering.ClusterItem, android-maps-utils):
 * it renders onto the Play services map, which is not on these machines, so it stands in with it.
 */
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();
}
