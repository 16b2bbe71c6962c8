package de.daldazo.servicenative.dealersearch;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

/**
 * A cluster manager that, being the map's only camera listener, passes each camera change on to
 * one more listener.
 */
public class DealerClusterManager<T extends ClusterItem> extends ClusterManager<T> {

    private GoogleMap.OnCameraChangeListener mListener;

    public DealerClusterManager(Context context, GoogleMap map) {
        super(context, map);
    }

    public void setListener(GoogleMap.OnCameraChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        super.onCameraChange(cameraPosition);
        if (mListener != null) {
            mListener.onCameraChange(cameraPosition);
        }
    }
}
