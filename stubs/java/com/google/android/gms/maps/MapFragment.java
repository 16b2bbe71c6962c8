/*
 * Stand-in for Google Play services (com.google.android.gms.maps.MapFragment): Play services are
 * the phone's host and are not on these machines. Shows a plain view in the colour of an empty
 * map and hands its GoogleMap stand-in to getMapAsync callers once the view exists.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapFragment extends Fragment {
    private final List<OnMapReadyCallback> mPending = new ArrayList<>();
    private GoogleMap mMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new FrameLayout(getActivity());
        view.setBackgroundColor(MapView.MAP_COLOUR);
        mMap = new GoogleMap(view);
        for (OnMapReadyCallback callback : mPending) deliver(callback);
        mPending.clear();
        return view;
    }

    /** Calls back on the main thread, as the real map does, once the map exists. */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (mMap == null) mPending.add(callback);
        else deliver(callback);
    }

    private void deliver(final OnMapReadyCallback callback) {
        final GoogleMap map = mMap;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
