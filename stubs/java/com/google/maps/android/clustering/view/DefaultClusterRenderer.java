/*
 * Stand-in for map clustering (com.google.maps.android.clustering.view.DefaultClusterRenderer,
 * android-maps-utils): it renders onto the Play services map, which is not on these machines, so
 * it stands in with it. It puts one marker per item on the map, set up by
 * onBeforeClusterItemRendered, and never groups items.
 */
package com.google.maps.android.clustering.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultClusterRenderer<T extends ClusterItem> {
    private final GoogleMap mMap;
    private final Map<Marker, T> mMarkers = new HashMap<>();

    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        mMap = map;
    }

    /** Sets up the marker of an item before it is added to the map. */
    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
    }

    /** Replaces the markers of the last rendering with one marker per item. */
    public void onClustersChanged(List<T> items) {
        for (Marker marker : mMarkers.keySet()) marker.remove();
        mMarkers.clear();
        for (T item : items) {
            MarkerOptions options = new MarkerOptions().position(item.getPosition());
            onBeforeClusterItemRendered(item, options);
            mMarkers.put(mMap.addMarker(options), item);
        }
    }

    /** The item shown by the marker, or null if the marker is not one of this renderer's. */
    public T getClusterItem(Marker marker) {
        return mMarkers.get(marker);
    }
}
