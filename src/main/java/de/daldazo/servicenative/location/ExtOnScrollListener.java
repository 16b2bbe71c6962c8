package de.daldazo.servicenative.location;

import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Sits on the overlay over the map: hands every touch on to the map view and reports the start
 * of a drag and the finger lifting; as the map's camera listener it reports the place under the
 * spot, the pin drawn over the map, which need not sit at the map's centre.
 */
public class ExtOnScrollListener implements View.OnTouchListener, GoogleMap.OnCameraChangeListener {

    public interface OnScrollListener {
        void onScrollStart();

        void onScrollFinished(LatLng latLng);

        void onTouchUp();
    }

    /** Google's map tiles are 256 dp wide at zoom 0. */
    private static final int TILE_DP = 256;

    private final OnScrollListener mListener;
    private final View mMapView;
    private final GoogleMap mMap;
    private final View mSpot;
    private boolean mScrolling;

    public ExtOnScrollListener(OnScrollListener listener, View mapView, GoogleMap map, View spot) {
        mListener = listener;
        mMapView = mapView;
        mMap = map;
        mSpot = spot;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (!mScrolling) {
                    mScrolling = true;
                    mListener.onScrollStart();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mScrolling = false;
                mListener.onTouchUp();
                break;
        }
        // The overlay covers the map exactly, so the event's coordinates fit the map view too.
        mMapView.dispatchTouchEvent(event);
        return true;
    }

    @Override
    public void onCameraChange(CameraPosition position) {
        double[] offset = offset(position);
        mListener.onScrollFinished(new LatLng(position.target.latitude - offset[0],
                position.target.longitude - offset[1]));
    }

    /** Degrees of latitude from the spot to the map's centre. */
    public double getOffsetLat() {
        return offset(mMap.getCameraPosition())[0];
    }

    /** Degrees of longitude from the spot to the map's centre. */
    public double getOffsetLng() {
        return offset(mMap.getCameraPosition())[1];
    }

    /**
     * {lat, lng} from the point the spot marks (the middle of its bottom edge) to the camera target,
     * by the Mercator projection at the camera's zoom.
     */
    private double[] offset(CameraPosition position) {
        if (position == null || mMapView.getHeight() == 0) {
            return new double[]{0, 0};
        }
        int[] map = new int[2];
        int[] spot = new int[2];
        mMapView.getLocationInWindow(map);
        mSpot.getLocationInWindow(spot);
        // pixels from the spot's point to the map's centre, right and up positive
        double right = mMapView.getWidth() / 2.0 - (spot[0] - map[0] + mSpot.getWidth() / 2.0);
        double up = (spot[1] - map[1] + mSpot.getHeight()) - mMapView.getHeight() / 2.0;
        double worldPx = TILE_DP * mMapView.getResources().getDisplayMetrics().density
                * Math.pow(2, position.zoom);
        double lat = Math.toRadians(position.target.latitude);
        double spotMercator = Math.log(Math.tan(Math.PI / 4 + lat / 2)) - up / worldPx * 2 * Math.PI;
        double spotLat = Math.toDegrees(2 * Math.atan(Math.exp(spotMercator)) - Math.PI / 2);
        return new double[]{position.target.latitude - spotLat, right / worldPx * 360};
    }
}
