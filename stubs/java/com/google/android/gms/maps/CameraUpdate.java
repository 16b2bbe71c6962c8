/*
 * Stand-in for Google Play services (com.google.android.gms.maps.CameraUpdate): Play services are
 * the phone's host and are not on these machines. A camera move that GoogleMap applies.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private static final double TILE_SIZE = 256;
    private static final double MIN_ZOOM = 2;
    private static final double MAX_ZOOM = 21;

    private final LatLng mTarget;
    private final float mZoom;
    private final LatLngBounds mBounds;
    private final int mPadding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        mTarget = target;
        mZoom = zoom;
        mBounds = bounds;
        mPadding = padding;
    }

    /** The camera after this update, on a map area of width x height pixels. */
    CameraPosition apply(CameraPosition current, int width, int height) {
        if (mBounds == null) {
            return CameraPosition.fromLatLngZoom(mTarget, Float.isNaN(mZoom) ? current.zoom : mZoom);
        }
        LatLng sw = mBounds.southwest;
        LatLng ne = mBounds.northeast;
        LatLng centre = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
        // Before layout the map has no size; the bounds are then fitted into one tile.
        double w = width - 2 * mPadding > 0 ? width - 2 * mPadding : TILE_SIZE;
        double h = height - 2 * mPadding > 0 ? height - 2 * mPadding : TILE_SIZE;
        // At zoom z the world is TILE_SIZE * 2^z pixels: 360 degrees wide, 2 pi Mercator units high.
        double zoomX = log2(w / TILE_SIZE * 360 / (ne.longitude - sw.longitude));
        double zoomY = log2(h / TILE_SIZE * 2 * Math.PI / (mercatorY(ne.latitude) - mercatorY(sw.latitude)));
        double zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, Math.min(zoomX, zoomY)));
        return CameraPosition.fromLatLngZoom(centre, (float) zoom);
    }

    private static double mercatorY(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
