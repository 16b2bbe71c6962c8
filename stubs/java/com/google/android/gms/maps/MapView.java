/*
 * Stand-in for Google Play services (com.google.android.gms.maps.MapView): Play services are the
 * phone's host and are not on these machines. A plain view in the colour of an empty map, with a
 * GoogleMap stand-in; the lifecycle calls forwarded to it have nothing to do.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    static final int MAP_COLOUR = 0xFFE5E3DF;

    private final GoogleMap mMap;

    public MapView(Context context, GoogleMapOptions options) {
        super(context);
        setBackgroundColor(MAP_COLOUR);
        mMap = new GoogleMap(this);
        mMap.getUiSettings().setZoomControlsEnabled(options.mZoomControlsEnabled);
    }

    public GoogleMap getMap() {
        return mMap;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
