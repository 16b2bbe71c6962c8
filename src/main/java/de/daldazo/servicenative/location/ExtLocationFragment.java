package de.daldazo.servicenative.location;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import de.daldazo.servicenative.LocationEnableDialog;
import de.daldazo.servicenative.R;
import de.daldazo.servicenative.geo.GeocoderWrapper;
import de.daldazo.servicenative.geo.LocationConverter;
import de.daldazo.servicenative.utils.MapsUtils;

import java.util.List;

/**
 * Provides a Google map for fine-graded address picking ready to be used. A pointer in the center
 * and an address popup at the bottom as show below. An event occurs as soon as the user stopped
 * moving the map.
 * <br>
 * |-------------|<br>
 * | ___V___     |<br>
 * | LAT  LONG   |<br>
 * |_____________|<br>
 * For normal popup changes, use OnAddressChangeListener. For changes in the popup, you can lock the
 * popup by calling {@link #disablePopup()}, than get the popups location and set the text yourself.
 */
public class ExtLocationFragment extends Fragment implements
        ExtOnScrollListener.OnScrollListener, OnMapReadyCallback,
        GoogleMap.OnMyLocationButtonClickListener, DialogInterface.OnClickListener,
        GoogleMap.OnMyLocationChangeListener {

    /**
     * Tag for the error logs written when the map is not ready yet.
     */
    private static final String TAG = ExtLocationFragment.class.getSimpleName();

    // callback to notify listeners about location address change
    public interface OnAddressChangeListener {
        void onAddressChange(Address address);
    }

    /**
     * Zoom level used when jumping to the device location.
     */
    private static final int ZOOM_NIVEAU_DETAIL = 16;

    @Bind(R.id.location_popup)
    View mLocationPopup;

    @Bind(R.id.location_spot)
    View mLocationSpot;

    @Bind(R.id.location_address)
    TextView mLocationAddress;

    @Bind(R.id.touch_wrapper)
    View mTouchWrapper;

    private MapFragment mMapFragment;

    private OnMapReadyCallback mExternalOnMapReadyListener;

    private GoogleMap mMap;

    private ExtOnScrollListener mScrollListener;

    /**
     * Cleared only by disablePopup(). While false, no geocoding starts and the popup is never
     * shown again.
     */
    private boolean mShowPopup = true;
    private boolean mAlwaysShowCoordinates = false;

    private LatLng mCoordinates;

    private Address mAddress;
    /**
     * Holds only the newest reverse-geocode task. Older ones are cancelled when a new scroll
     * finishes.
     */
    private AsyncTask<Void,Void,Address> mGeocoderTask;
    private GeocoderWrapper mGeocoder;

    private OnAddressChangeListener mAddressListener;

    public void setOnAddressChangeListener(OnAddressChangeListener addressListener) {
        mAddressListener = addressListener;
    }

    @SuppressWarnings("unused")
    public ExtLocationFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGeocoder = new GeocoderWrapper(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.ext_location_fragment, container, false);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        // configure the map and the scroll listener of it
        mMapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.location_map);
        // The map fragment is looked up in the activity's manager first, then among this
        // fragment's children.
        if (mMapFragment == null)  // the map fragment may be nested in this fragment
            mMapFragment = (MapFragment) getChildFragmentManager().findFragmentById(R.id.location_map);
        // The map arrives asynchronously, so mMap stays null until onMapReady. Public methods
        // therefore check it for null.
        mMapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        if (googleMap != null) {
            // mScrollListener and mMap are set together, so code that checks mMap may also use
            // mScrollListener.
            mScrollListener = new ExtOnScrollListener(this, mMapFragment.getView(), googleMap, mLocationSpot);
            mTouchWrapper.setOnTouchListener(mScrollListener);
            mMap = googleMap;
            // Without the permission the layer throws; it is turned on once granted (onResume).
            if (hasLocationPermission())
                mMap.setMyLocationEnabled(true);

            // restoreView returns false when nothing was saved. Only then does the map follow the
            // first location fix.
            if (!MapsUtils.restoreView(getActivity(), mMap)) {  // no saved view, start with current location
                // we have to get the play services current Location by this
                mMap.setOnMyLocationChangeListener(this);

                // move to the current location if it is already known
                onMyLocationButtonClick();
            }

            mMap.getUiSettings().setZoomControlsEnabled(false);

            // change our overlay popup position every time the camera is moved while scrolling
            mMap.setOnCameraChangeListener(mScrollListener);

            // Called after our camera listener is set, so a caller may replace it. A my-location
            // click listener set here would be overwritten just below.
            if (null != mExternalOnMapReadyListener)
                mExternalOnMapReadyListener.onMapReady(googleMap);

            // register for current location button click
            mMap.setOnMyLocationButtonClickListener(this);
        }
    }

    @Override
    public void onMyLocationChange(Location location) {
        if (location != null) {
            // center the map on the first known location
            LatLng newCenterLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            // Unlike the button handler, the first fix centers without adding the scroll
            // listener's offsets.
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(newCenterLatLng, ZOOM_NIVEAU_DETAIL));

            // only the first location is needed
            mMap.setOnMyLocationChangeListener(null);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mMap != null) {
            // Saves the camera together with the current offsets so a later restoreView starts
            // from the same view.
            MapsUtils.saveView(
                getActivity(), mMap, mScrollListener.getOffsetLat(), mScrollListener.getOffsetLng());
            mMap.setMyLocationEnabled(false);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public boolean onMyLocationButtonClick() {
        Location loc = null;

        // On API 23+ without coarse location permission, only a permission request or rationale
        // dialog happens. The method still returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getActivity().checkSelfPermission(
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.permission_explain_location_dialog_title)
                        .setMessage(R.string.permission_explain_location_dialog_message)
                        .setPositiveButton(R.string.common_ok, this)
                        .setNegativeButton(R.string.common_no, null)
                        .show();
            } else {
                // Request code 0 is the same one used by onClick.
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
            }
        } else {
            // show dialog for users to enable their gps (if it's disabled)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getActivity().checkSelfPermission(
                    Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // If no coarse-accuracy provider is enabled, the user is prompted to turn location
                // on. The map may then have no fix.
                LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                Criteria criteria = new Criteria();
                criteria.setAccuracy(Criteria.ACCURACY_COARSE);
                if (lm.getProviders(criteria, true).isEmpty())
                    (new LocationEnableDialog(getActivity())).show();  // show location settings dialog
            }

            // This is null before the first fix. Returning false leaves the click to the map's
            // default handling.
            loc = mMap.getMyLocation();
            if (loc == null)
                return false;

            // let's go there then
            LatLng newCenterLatLng =
                new LatLng(
                    loc.getLatitude()+mScrollListener.getOffsetLat(),
                    loc.getLongitude()+mScrollListener.getOffsetLng()
                );
            // The target is shifted by the same offsets that onDestroyView saves with the view.
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(newCenterLatLng, ZOOM_NIVEAU_DETAIL));
        }

        // the click is handled here, so don't call standard behaviour
        return true;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the rationale dialog's OK button uses this listener, so the value of which is not
        // checked.
        requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onResume() {
        super.onResume();

        // show dialog for users to enable their gps (if it's disabled)
        if (hasLocationPermission()) {
            // Runs on every resume, so the prompt appears each time all coarse providers are off.
            LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_COARSE);
            if (lm.getProviders(criteria, true).isEmpty())
                (new LocationEnableDialog(getActivity())).show();  // show location settings dialog
            // e.g. back from granting the permission that onMapReady went without
            if (mMap != null)
                mMap.setMyLocationEnabled(true);
        }

        // check if google play services are available
        Context context = getActivity().getApplicationContext();
        // Any result other than SUCCESS shows the Play services error dialog.
        int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (errorCode != ConnectionResult.SUCCESS) {
            GooglePlayServicesUtil.getErrorDialog(errorCode, getActivity(), 0).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) stops onPostExecute from running, so no views are touched after
        // destruction.
        if (mGeocoderTask != null) {
            mGeocoderTask.cancel(true);
            mGeocoderTask = null;
        }
    }

    @Override
    public void onScrollStart() {
        hideLocationPopup();
    }

    /**
     * when the ScrollListener determines scrolling has finished, then geocode the location
     * @param latLng Destination location
     *
     */
    @Override
    public void onScrollFinished(LatLng latLng) {
        // keep coordinates up-to-date
        mCoordinates = latLng;

        // cancel older tasks
        if (mGeocoderTask != null) {
            // A cancelled task never delivers its result, so an older lookup cannot overwrite a
            // newer one.
            mGeocoderTask.cancel(true);
        }
        // start geocoder task only if I am still attached to an activity
        if (null != getActivity() && mShowPopup)
            mGeocoderTask = new GeocoderTask().execute();
    }

    @Override
    public void onTouchUp() {
        // Shows the popup again only if a scroll hid it (INVISIBLE). The GONE state set by
        // disablePopup stays hidden.
        if (mShowPopup && isAdded() && mLocationPopup.getVisibility() == View.INVISIBLE) {
            Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.grow_from_bottom);
            mLocationPopup.startAnimation(anim);
            mLocationPopup.setVisibility(View.VISIBLE);
        }
    }

    private class GeocoderTask extends AsyncTask<Void, Void, Address> {
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the lookup and shows a loading text until the result
            // arrives.
            changeLocationPopupText(getString(R.string.common_dialog_loading_message));
        }
        @Override
        protected Address doInBackground(Void... params) {
            try {
                // Null before any scroll has finished; the result is then no address.
                if (mCoordinates == null)
                    return null;

                double latitude = mCoordinates.latitude;
                double longitude = mCoordinates.longitude;
                List<Address> addresses = mGeocoder.getFromLocation(latitude, longitude);
                // An empty list or any exception gives a null result, which falls back to showing
                // coordinates.
                if (!addresses.isEmpty()) {
                    return addresses.get(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Address result) {
            mAddress = result;
            if (null != mAddress) {
                // The listener fires only when an address was found, and before the popup text
                // changes.
                if (null != mAddressListener)
                    mAddressListener.onAddressChange(mAddress);
                String line0 = mAddress.getAddressLine(0);
                String line1 = mAddress.getAddressLine(1);
                boolean haveLine0 = line0 != null && line0.length() > 0;
                boolean haveLine1 = line1 != null && line1.length() > 0;

                // Example: "A" and "B" give "A\nB", "A" and "" give "A", and two empty lines give
                // an empty popup.
                String addressString =
                        (haveLine0?line0:"") +
                        (haveLine0&&haveLine1?"\n":"") +
                        (haveLine1?line1:"");
                // Coordinates are appended after one blank line.
                if (mAlwaysShowCoordinates && mCoordinates != null)
                    addressString += "\n\n" + LocationConverter.convertXY(mCoordinates);

                changeLocationPopupText(addressString);

            } else {
                // no address found, show the coordinates instead
                if (mCoordinates != null) {
                    // With no address and no coordinates, the popup keeps the loading text.
                    changeLocationPopupText(LocationConverter.convert(mCoordinates.latitude, mCoordinates.longitude));
                }
            }
        }
    }

    private void changeLocationPopupText(String text) {
        mLocationAddress.setText(text);
    }

    private void hideLocationPopup() {
        // Animates only from VISIBLE, so repeated scroll starts do not replay the shrink
        // animation.
        if (mLocationPopup.getVisibility() == View.VISIBLE) {
            Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.shrink_from_bottom);
            mLocationPopup.startAnimation(anim);
            mLocationPopup.setVisibility(View.INVISIBLE);
        }
    }

    public GoogleMap getMap() {
        return mMap;
    }

    public Address getAddress() {
        return mAddress;
    }

    /**
     * Returns whatever the popup shows, which may be the loading text or coordinates.
     */
    public String getAddressString() {
       return mLocationAddress.getText().toString();
    }

    public LatLng getLocation() {
        return mCoordinates;
    }

    public void disablePopup() {
        mShowPopup = false;
        // GONE rather than INVISIBLE, so onTouchUp will not bring the popup back.
        mLocationPopup.setVisibility(View.GONE);
    }

    public void setAlwaysShowCoordinates(boolean alwaysShowCoordinates) {
        mAlwaysShowCoordinates = alwaysShowCoordinates;
    }

    public void setOnMapReadyListener(OnMapReadyCallback onMapReadyListener) {
        mExternalOnMapReadyListener = onMapReadyListener;
    }

    public Location getMyLocation() {
        Location mapLocation;
        if (mMap == null) {
            Log.e(TAG, "Error: getMap()==null");
            // Before the map is ready, this returns a Location with no fix whose latitude and
            // longitude are 0.
            mapLocation = new Location("");
        } else {
            // Re-enables the my-location layer, which onDestroyView turns off, if the location
            // permission is granted. The result is null until a fix exists.
            if (hasLocationPermission())
                mMap.setMyLocationEnabled(true);
            mapLocation = mMap.getMyLocation();
        }
        return mapLocation;
    }

    /**
     * The my-location layer needs the location permission, which API 23+ grants at run time.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean hasLocationPermission() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || getActivity().checkSelfPermission(
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public void setMapCenter(LatLng center, int zoom) {
        // A null center or a map that is not ready makes this a silent no-op.
        if (center == null || mMap == null)
            return;

        CameraUpdate update;

        // a negative zoom keeps the current zoom level
        if (zoom < 0)
            update = CameraUpdateFactory.newLatLng(center);
        else
            update = CameraUpdateFactory.newLatLngZoom(center, zoom);

        mMap.animateCamera(update);
    }

    public void setMapBounds(LatLngBounds bounds) {
        // 100 is the padding in pixels kept around the bounds.
        if (mMap == null)
            Log.e(TAG, "Error: getMap()==null");
        else
        mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds,100));
    }
}
