/*
 * Stand-in for map clustering (com.google.maps.android.clustering.ClusterManager,
 * android-maps-utils): it renders onto the Play services map, which is not on these machines, so
 * it stands in with it. It keeps the items; cluster() shows one marker per item through the
 * renderer, and a click on one of those markers goes to the item-click listener.
 */
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.List;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraChangeListener,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener {

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }

    private final List<T> mItems = new ArrayList<>();
    private DefaultClusterRenderer<T> mRenderer;
    private OnClusterItemClickListener<T> mItemClickListener;

    public ClusterManager(Context context, GoogleMap map) {
        mRenderer = new DefaultClusterRenderer<>(context, map, this);
    }

    public void setRenderer(DefaultClusterRenderer<T> renderer) {
        mRenderer = renderer;
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        mItemClickListener = listener;
    }

    /** Items may be changed off the main thread; cluster() runs on it. */
    public synchronized void clearItems() {
        mItems.clear();
    }

    public synchronized void addItem(T item) {
        mItems.add(item);
    }

    public void cluster() {
        List<T> items;
        synchronized (this) {
            items = new ArrayList<>(mItems);
        }
        mRenderer.onClustersChanged(items);
    }

    /** Every item has its own marker at any zoom, so a camera move changes nothing. */
    @Override
    public void onCameraChange(CameraPosition position) {
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        T item = mRenderer.getClusterItem(marker);
        return item != null && mItemClickListener != null && mItemClickListener.onClusterItemClick(item);
    }

    /** The app sets no listener for info window clicks on items. */
    @Override
    public void onInfoWindowClick(Marker marker) {
    }
}
