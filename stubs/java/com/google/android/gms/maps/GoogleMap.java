/*
 * Stand-in for Google Play services (com.google.android.gms.maps.GoogleMap): Play services are the
 * phone's host and are not on these machines. It draws nothing: it keeps the markers, the camera,
 * the padding and the listeners, reports each camera move to the camera listener, and takes the
 * my-location fix from Android's LocationManager (its last known location).
 */
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    private final View mView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<>();
    private final Rect mPadding = new Rect();
    private CameraPosition mCamera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 2);
    private boolean mMyLocationEnabled;
    private OnCameraChangeListener mCameraChangeListener;
    private OnMarkerClickListener mMarkerClickListener;
    private OnInfoWindowClickListener mInfoWindowClickListener;
    private OnMyLocationButtonClickListener mMyLocationButtonClickListener;
    private OnMyLocationChangeListener mMyLocationChangeListener;

    /** Made by MapView and MapFragment for the view that shows the map. */
    GoogleMap(View view) {
        mView = view;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        mPadding.set(left, top, right, bottom);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, mMarkers);
        mMarkers.add(marker);
        return marker;
    }

    public void clear() {
        mMarkers.clear();
    }

    /** The markers on the map; the stand-in's window for a run or test, as nothing is drawn. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(mMarkers);
    }

    /** A tap on the marker, which has no screen to be tapped on here. */
    public boolean performMarkerClick(Marker marker) {
        return mMarkerClickListener != null && mMarkerClickListener.onMarkerClick(marker);
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    /** Moves the camera at once, then tells the camera listener, as the map does after a frame. */
    public void moveCamera(CameraUpdate update) {
        final CameraPosition position = update.apply(mCamera,
                mView.getWidth() - mPadding.left - mPadding.right,
                mView.getHeight() - mPadding.top - mPadding.bottom);
        mCamera = position;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCameraChangeListener != null) mCameraChangeListener.onCameraChange(position);
            }
        });
    }

    /** Nothing is drawn, so the animation ends where it starts: a move. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mCameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    /** Kept only: the stand-in shows no info windows to be clicked. */
    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mInfoWindowClickListener = listener;
    }

    /** Kept only: the stand-in shows no my-location button. */
    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        mMyLocationButtonClickListener = listener;
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
        reportMyLocation();
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        mMyLocationChangeListener = listener;
        reportMyLocation();
    }

    /** The last known location while the my-location layer is on, else null. */
    public Location getMyLocation() {
        if (!mMyLocationEnabled) return null;
        return LocationServices.FusedLocationApi.getLastLocation(
                new GoogleApiClient.Builder(mView.getContext()).build());
    }

    /** Hands the current fix, if any, to the location listener once the layer and it are set. */
    private void reportMyLocation() {
        if (!mMyLocationEnabled || mMyLocationChangeListener == null) return;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Location location = getMyLocation();
                if (location != null && mMyLocationChangeListener != null) {
                    mMyLocationChangeListener.onMyLocationChange(location);
                }
            }
        });
    }

    /** Answers a blank picture of the map's size. */
    public void snapshot(final SnapshotReadyCallback callback) {
        final Bitmap bitmap = Bitmap.createBitmap(Math.max(mView.getWidth(), 1),
                Math.max(mView.getHeight(), 1), Bitmap.Config.ARGB_8888);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSnapshotReady(bitmap);
            }
        });
    }
}
