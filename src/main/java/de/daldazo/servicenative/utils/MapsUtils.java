package de.daldazo.servicenative.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Keeps a map's view per screen (in the activity's own preferences) from one visit to the next:
 * the place under the spot, the spot's offset to the map's centre, and the zoom.
 */
public class MapsUtils {

    private static final String KEY_LAT = "maps_view_lat";
    private static final String KEY_LNG = "maps_view_lng";
    private static final String KEY_OFFSET_LAT = "maps_view_offset_lat";
    private static final String KEY_OFFSET_LNG = "maps_view_offset_lng";
    private static final String KEY_ZOOM = "maps_view_zoom";

    public static void saveView(Activity activity, GoogleMap map, double offsetLat, double offsetLng) {
        CameraPosition position = map.getCameraPosition();
        activity.getPreferences(Context.MODE_PRIVATE).edit()
                .putLong(KEY_LAT, Double.doubleToLongBits(position.target.latitude - offsetLat))
                .putLong(KEY_LNG, Double.doubleToLongBits(position.target.longitude - offsetLng))
                .putLong(KEY_OFFSET_LAT, Double.doubleToLongBits(offsetLat))
                .putLong(KEY_OFFSET_LNG, Double.doubleToLongBits(offsetLng))
                .putFloat(KEY_ZOOM, position.zoom)
                .apply();
    }

    /**
     * Moves the map back to the saved view; false when this screen has none.
     */
    public static boolean restoreView(Activity activity, GoogleMap map) {
        SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);
        if (!prefs.contains(KEY_ZOOM)) {
            return false;
        }
        LatLng target = new LatLng(
                Double.longBitsToDouble(prefs.getLong(KEY_LAT, 0)) + Double.longBitsToDouble(prefs.getLong(KEY_OFFSET_LAT, 0)),
                Double.longBitsToDouble(prefs.getLong(KEY_LNG, 0)) + Double.longBitsToDouble(prefs.getLong(KEY_OFFSET_LNG, 0)));
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(target, prefs.getFloat(KEY_ZOOM, 0)));
        return true;
    }
}
