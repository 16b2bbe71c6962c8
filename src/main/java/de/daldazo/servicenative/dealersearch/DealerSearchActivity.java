/*
 * Shows dealers both on a map and in a list, narrowed by the search text, the search field option
 * and flag preferences. Text edits, option changes, relevant preference changes, location
 * permission and the API client connecting all lead to reloadDealer. reloadDealer cancels any
 * running cluster task and restarts a list loader and a count loader. A finished list goes to the
 * adapter and to a new DealerSearchClusterTask, which is told which dealer to zoom to, and the
 * count feeds the status text. Tapping a map item fills a detail popup whose favourite button
 * rewrites the favourite flags through the content provider in one batch.
 */
package de.daldazo.servicenative.dealersearch;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.DialogFragment;
import android.app.LoaderManager;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterManager;

import de.daldazo.servicenative.BaseActivity;
import de.daldazo.servicenative.LocationEnableDialog;
import de.daldazo.servicenative.R;
import de.daldazo.servicenative.content.DealerProvider;
import de.daldazo.servicenative.model.Dealer;
import de.daldazo.servicenative.model.EmailContent;
import de.daldazo.servicenative.model.loader.CountDealersLoader;
import de.daldazo.servicenative.model.loader.SelectDealersLoader;
import de.daldazo.servicenative.services.DealerImportService;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DealerSearchActivity extends BaseActivity implements
        TextWatcher, LoaderManager.LoaderCallbacks<Object>, MapListView.OnExtClickListener,
        GoogleApiClient.ConnectionCallbacks,
        SharedPreferences.OnSharedPreferenceChangeListener,
        ClusterManager.OnClusterItemClickListener<Dealer>, GoogleMap.OnCameraChangeListener,
        GoogleMap.OnMyLocationButtonClickListener {

    /**
     * Feeds the recycler view and holds the last loaded list, whose size updateStatus reads.
     */
    private DealerSearchAdapter mAdapter;

    /**
     * The private preferences file, listened to from onCreate until onDestroy.
     */
    private SharedPreferences mPrefs;
    /**
     * Re-read on every onResume and compared with single letters to pick the defaults of the two
     * flag filters; the empty default matches neither.
     */
    private String mBrand;

    /**
     * Each of these strings is both a preference key and the text matched in the flags column.
     */
    private String mFlagPkw;
    private String mFlagVwn;
    /**
     * When false, the two flag filters above are skipped in the selection.
     */
    private boolean mNfzEnabled;

    /**
     * Id of the dealer the cluster task should zoom to; -1 means none. Text edits, option changes
     * and filter preference changes reset it, and only marking a favorite sets it. The extra
     * EXTRA_KEY_ZOOM_TO_NEAREST makes the first load zoom to the nearest dealer instead.
     */
    private long mZoomId = -1;
    public static final String EXTRA_KEY_ZOOM_TO_NEAREST = "dealersearch.ZOOM_TO_NEAREST";
    /**
     * Cleared by the same events that reset mZoomId; while true, createSelectLoader adds no flag
     * filters and onCreate hides the filter button.
     */
    private boolean mZoomToNearest = false;

    private GoogleApiClient mGoogleApiClient;
    /**
     * Null until location permission is available and a last location is read; passed to the
     * select loader, the cluster task and the import service.
     */
    private Location mLastLocation;

    /**
     * Loader ids; onCreateLoader and onLoadFinished switch on them.
     */
    private static final int LOADER_LIST = 0;
    private static final int LOADER_COUNT = 1;
    /**
     * Last count result; updateStatus compares it with the number of listed dealers.
     */
    int mTotalCount;

    /**
     * The map popup that shows the selected dealer's details; shown on item click and hidden when
     * the camera moves away from that dealer.
     */
    private View mDetailsView;
    @Bind(R.id.dealerLoading)View mLoading;
    @Bind(R.id.dealerContent)MapListView mMapListView;
    @Bind(R.id.street)TextView mDealerStreet;
    @Bind(R.id.name)TextView mDealerName;
    @Bind(R.id.address)TextView mDealerAddress;
    @Bind(R.id.phone)TextView mDealerPhone;
    @Bind(R.id.favorite)ImageView mDealerFavorite;

    private DealerClusterManager<Dealer> mClusterManager ;
    /**
     * Dealer shown in the popup; null until the first item click, and the call and favourite
     * handlers do nothing while it is null.
     */
    Dealer mDealer;
    /**
     * The running cluster task; cancelled before a new one starts and on pause.
     */
    private AsyncTask<?,?,?> mMapUpdater;
    /**
     * Matches a string made only of digits, e.g. "12345" matches and "D-123" does not.
     */
    private static final Pattern NUMBER_PATTERN = Pattern.compile("^\\d+$");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MapsInitializer.initialize(this);
        // The client connects here; onConnected then reads the location and starts the first load.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();

        // ButterKnife.bind must follow setContentView, since it looks the views up in the inflated
        // layout.
        setContentView(R.layout.dealersearch);
        ButterKnife.bind(this);

        setTitle(R.string.dealers_list_title);

        mPrefs = this.getSharedPreferences("SHARED_PREFERENCE_FILE", Context.MODE_PRIVATE);

        Resources res = getResources();
        mFlagPkw = res.getString(R.string.flag_pkw);
        mFlagVwn = res.getString(R.string.flag_vwn);
        mNfzEnabled = res.getBoolean(R.bool.nfz_enabled);
        mZoomToNearest = getIntent().getBooleanExtra(EXTRA_KEY_ZOOM_TO_NEAREST, false);

        // setup the views
        mMapListView.setFilterHint(R.string.dealers_list_searchbar_placeholder);
        mMapListView.setOnExtClickListener(this);

        EmailContent emailContent = new EmailContent(
                getIntent().getStringExtra(Intent.EXTRA_SUBJECT),
                getIntent().getStringExtra(Intent.EXTRA_TEXT));

        // the adapter for the list
        mAdapter = new DealerSearchAdapter(this, mMapListView, emailContent);

        RecyclerView recyclerView = mMapListView.getRecyclerView();
        recyclerView.setAdapter(mAdapter);

        // MapView needs its lifecycle calls forwarded; onResume, onPause and onDestroy do the
        // same.
        mMapListView.getMapView().onCreate(savedInstanceState);
        mDetailsView=mMapListView.getPopUpView();

        EditText editText = mMapListView.getFilterText();
        editText.addTextChangedListener(this);

        // if the list of filters is empty, we can hide the button
        TypedArray filters = res.obtainTypedArray(R.array.partner_filters);
        // The filter button is hidden when no filter could apply, either because the flag filters
        // are off and partner_filters is empty, or because nearest-dealer mode ignores filters.
        if ((!mNfzEnabled && filters.length() == 0)||mZoomToNearest) {
            mMapListView.hideFilterButton();
        }
        filters.recycle();

        // Paired with the unregister call in onDestroy.
        mPrefs.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Read here rather than in onCreate, so a brand saved while the screen was in the
        // background is used by the next load.
        mBrand = mPrefs.getString("SP_KEY_ACTIVE_CAR_BRAND", "");

        mMapListView.getMapView().onResume();
        GoogleMap map=mMapListView.getMap();
        if( map ==null){
            Log.e("","Error: mMapListView.getMap()==null");
        }else {
            // Created only once per activity; the map hands its camera, marker and info window
            // events to the cluster manager, which receives this activity for item clicks and as
            // its listener.
            if (mClusterManager == null) {
                mClusterManager = new DealerClusterManager<Dealer>(this, map);
                DealerClusterRenderer dealerClusterRenderer = new DealerClusterRenderer(this, map, mClusterManager);
                mClusterManager.setRenderer(dealerClusterRenderer);
                map.setOnCameraChangeListener(mClusterManager);
                map.setOnMarkerClickListener(mClusterManager);
                map.setOnInfoWindowClickListener(mClusterManager);
                mClusterManager.setOnClusterItemClickListener(this);
                mClusterManager.setListener(this);
            }
            // Turned off again in onPause. Without the permission the layer throws; the screen
            // resumes once the permission dialog closes.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                map.setMyLocationEnabled(true);
            map.setOnMyLocationButtonClickListener(this);
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        mMapListView.getMapView().onPause();
        if(mMapListView.getMap() != null) mMapListView.getMap().setMyLocationEnabled(false);
        // Stops a running cluster task so it does not keep working on the map while paused.
        if (mMapUpdater != null) mMapUpdater.cancel(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapListView.getMapView().onDestroy();
        mPrefs.unregisterOnSharedPreferenceChangeListener(this);
        mGoogleApiClient.disconnect();
    }

    /**
     * Any pending cluster task is dropped, and both loaders are rebuilt so they see the current
     * text, filters and location.
     */
    private void reloadDealer() {
        if (mMapUpdater != null) {
            mMapUpdater.cancel(true);
            mMapUpdater = null;
        }

        getLoaderManager().restartLoader(LOADER_LIST, null, this);
        getLoaderManager().restartLoader(LOADER_COUNT, null, this);
    }

    /**
     * Gives the select loader or the count loader by id; any other id yields null.
     */
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Loader loader = null;

        switch (id) {
            case LOADER_LIST:
                loader = createSelectLoader();
                break;

            case LOADER_COUNT:
                loader = new CountDealersLoader(this);
                break;
        }

        return loader;
    }

    /**
     * The selection starts as "1" so each condition can be appended with " AND". For example, the
     * text "Ber" with TAG_CITY gives "1 AND (city like ?)" with the argument "%Ber%", while an
     * unknown tag gives a three-way match that repeats "%Ber%" three times. Empty text adds no
     * text condition. Flag conditions go straight into the string, while search text only goes in
     * as arguments.
     */
    @NonNull private Loader createSelectLoader() {
        String selection = "1";
        LinkedList<String> selectionArgsList = new LinkedList<>();
        String searchString = mMapListView.getFilterText().getText().toString();
        if (!TextUtils.isEmpty(searchString)) {
            searchString = "%" + searchString + "%";
            int filterTag = mMapListView.getFilterTag();
            if (filterTag == MapListView.TAG_CITY) {
                selectionArgsList.add(searchString);
                selection += " AND (city like ?)";
            } else if (filterTag == MapListView.TAG_NAME) {
                selectionArgsList.add(searchString);
                selection += " AND (name like ?)";
            } else if (filterTag == MapListView.TAG_ZIP) {
                selectionArgsList.add(searchString);
                selection += " AND (postcode like ?)";
            }else {
                selectionArgsList.add(searchString);
                selectionArgsList.add(searchString);
                selectionArgsList.add(searchString);
                selection += " AND (name like ? or city like ? or postcode like ?)";
            }
        }

        // In nearest-dealer mode no flag filter is applied and the filter-active indicator is left
        // as it was.
        if (!mZoomToNearest) {
            // filter boolean
            boolean filterIsActive = false;
            if (mNfzEnabled) {
                // filters priority
                if (mPrefs.getBoolean(mFlagPkw, isUserBrandPKW())) {
                    selection += " AND flags like '%" + mFlagPkw + "%'";
                    filterIsActive = true;
                }

                // is the filter vw nfz enabled or user brand is vwn
                if (mPrefs.getBoolean(mFlagVwn, isUserBrandVWN())) {
                    selection += " AND flags like '%" + mFlagVwn + "%'";
                    filterIsActive = true;
                }
            }

            // check if the filter array in our resources exists or is empty
            TypedArray filters = getResources().obtainTypedArray(R.array.partner_filters);
            // Each enabled partner filter adds another AND, so a dealer must carry every enabled
            // flag.
            if (filters.length() > 0) {
                // get all flags which shall be filtered
                String[] enabledFilters = getEnabledFilters(filters);
                // check if we have some enabled filter
                if (enabledFilters != null) {
                    // iterate through the array
                    for (String enabledFilter : enabledFilters) {
                        // create the selection string
                        selection = filterToSelection(selection, enabledFilter);
                        filterIsActive = true;
                    }
                }
            }

            // set filter is active or not
            mMapListView.setFilterActive(filterIsActive);
            // recycle the array to save some memory
            filters.recycle();
        }
        String[] selectionArgs = selectionArgsList.toArray(new String[selectionArgsList.size()]);
        // The location may still be null here, e.g. before permission is granted.
        return new SelectDealersLoader(this, mLastLocation, selection, selectionArgs);
    }

    /**
     * Both loaders finish here, so the status is recomputed after either one and may briefly pair
     * a new list with the previous count.
     */
    @Override
    public void onLoadFinished(Loader loader, Object data) {

        switch (loader.getId()) {
            case LOADER_LIST: {
                // The loading view is hidden when the first list arrives and stays hidden after
                // that.
                if (mLoading.getVisibility() == View.VISIBLE) {
                    mLoading.setVisibility(View.INVISIBLE);
                }
                DealerList dealers = (DealerList) data;
                updateData(dealers);
                break;
            }
            case LOADER_COUNT: {
                mTotalCount = (Integer) data;
                break;
            }
        }
        updateStatus();
        mMapListView.invalidate();
    }

    /**
     * The adapter gets the list first, then a new cluster task draws the same list on the map with
     * the current zoom target.
     */
    private void updateData(DealerList dealers) {
        mAdapter.setDealers(dealers);
        // The popup's dealer is taken from the new list, so its favourite flag stays current.
        if (mDealer != null) {
            // Matching is by id, so the popup dealer becomes the new list's copy; a dealer absent
            // from the list leaves the old object in place.
            for (Dealer dealer : dealers) {
                if (dealer.id == mDealer.id) mDealer = dealer;
            }
        }
        // submit the dealers to the update task
        if(mMapUpdater!=null) mMapUpdater.cancel(true);
        mMapUpdater = new DealerSearchClusterTask(this, dealers, mClusterManager,mMapListView,mZoomId,mZoomToNearest,mLastLocation).execute();
    }

    /**
     * With 12 listed dealers and a total of 40, the filtered text shows 12 of 40; with 40 or more
     * listed, the plain text shows just the count.
     */
    private void updateStatus() {
        // Update the status text
        if (mAdapter.getItemCount() >= mTotalCount) {
            mMapListView.setStatusText(getString(R.string.dealers_list_status_s, mAdapter.getItemCount()));
        } else {
            mMapListView.setStatusText(getString(R.string.dealers_list_status_filtered_s, mAdapter.getItemCount(), mTotalCount));
        }
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {
    }

    /**
     * Opens the filter dialog, created from its class name.
     */
    @Override
    public void onFilterClick() {
        DialogFragment dialogFragment = (DialogFragment) DialogFragment.instantiate(this,
                FilterDialogFragment.class.getName());

        dialogFragment.show(getFragmentManager(), "FilterDialogFragment");
    }

    /**
     * A new search option clears any zoom target before reloading, as a text edit does.
     */
    @Override public void onOptionChanged() {
        mZoomId = -1;
        mZoomToNearest = false;
        reloadDealer();
    }

    /**
     * The comparison ignores case, so "c" matches as well as "C".
     */
    private boolean isUserBrandVWN() {
        return "C".equalsIgnoreCase(mBrand);
    }

    private boolean isUserBrandPKW() {
        return "V".equalsIgnoreCase(mBrand);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Every edit reloads, so typing three characters restarts both loaders three times.
     */
    @Override
    public void afterTextChanged(Editable s) {
        mZoomId = -1;
        mZoomToNearest = false;
        reloadDealer();
    }

    /**
     * Each entry of partner_filters is the id of a string array whose first element is a
     * preference key. Only keys stored as true are returned; with none, the result is an empty
     * array.
     */
    private String[] getEnabledFilters(TypedArray filters) {
        // list for enabled filters
        ArrayList<String> enabledFilters = new ArrayList<>();
        // access to the resources
        Resources res = getResources();
        // iterate through the array
        for (int i = 0; i < filters.length(); i++) {
            // get the resource id
            int filterId = filters.getResourceId(i, -1);
            // get the string array for the id
            String[] strings = res.getStringArray(filterId);
            // the first string element should be the flag
            String flag = strings[0];
            // check if we have this preference stored and enabled
            if (mPrefs.getBoolean(flag, false)) {
                // save this filter, we should filter partners by this later on.
                enabledFilters.add(flag);
            }
        }

        // return the array of filters
        return enabledFilters.toArray(new String[enabledFilters.size()]);
    }

    /**
     * Walks the same arrays as getEnabledFilters but returns every key, whatever its preference
     * value; onSharedPreferenceChanged uses it to recognise filter keys.
     */
    private ArrayList<String> getAllFilters(TypedArray filters) {
        ArrayList<String> allFilters = new ArrayList<>();
        // access to the resources
        Resources res = getResources();
        for (int i = 0; i < filters.length(); i++) {
            // get the resource id
            int filterId = filters.getResourceId(i, -1);
            // get the string array for the id
            String[] strings = res.getStringArray(filterId);
            // the first string element should be the flag
            String flag = strings[0];
            allFilters.add(flag);
        }
        return allFilters;
    }

    /**
     * Appends a substring test on the flags column, e.g. "1" with filter "X" becomes "1 AND flags
     * like '%X%'".
     */
    private String filterToSelection(String selection, String filter) {
        selection += " AND flags like '%" + filter + "%'";

        return selection;
    }

    /**
     * With permission, or below Android M where none is asked at runtime, the location is read and
     * dealers load. Without it, dealers first load without a location. The user then gets either
     * an explanation dialog, when the system asks for a rationale, or the system request with code
     * 0.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onConnected(Bundle bundle) {
        int result = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) result = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);

        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.M || (result == PackageManager.PERMISSION_GRANTED )) {
            onLocationPermission();
        } else {
            reloadDealer();
            if (shouldShowRequestPermissionRationale(android.Manifest.permission.ACCESS_COARSE_LOCATION)){

                DialogFragment dialogFragment = (DialogFragment) DialogFragment.instantiate(this, PermissionExplainDialogFragment.class.getName());
                dialogFragment.show(getFragmentManager(), "PermissionExplainDialogFragment");
            } else {

                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
            }
        }
    }

    /**
     * Each permission and result pair is checked up to the shorter array's length, and a grant for
     * coarse location starts the location-based load.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(permissions[i])) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED){
                    onLocationPermission();
                }
            }
        }
    }

    /**
     * getLastLocation can return null; the load and the import service then run with a null
     * location.
     */
    private void onLocationPermission() {
        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        reloadDealer();
        Intent intent = new Intent(DealerSearchActivity.this, DealerImportService.class);
        intent.putExtra("EXTRA_LOCATION", mLastLocation);
        startService(intent);
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    /**
     * Only the two flag keys and the partner filter keys reload, each time with the zoom target
     * cleared; other keys, such as the brand, are ignored here.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        TypedArray filters = getResources().obtainTypedArray(R.array.partner_filters);
        if (mFlagPkw.equals(key) || mFlagVwn.equals(key) || (getAllFilters(filters).contains(key))) {
            mZoomId = -1;
            mZoomToNearest = false;
            reloadDealer();
        }
        filters.recycle();
    }
    @Override
    public boolean onClusterItemClick(Dealer item) {
        // Selecting an item shows the popup at once; onCameraChange then hides it if the camera
        // ends up away from this dealer.
        mDetailsView.setVisibility(View.VISIBLE);
        mDealer=item;
        mDealerName.setText(item.name);
        mDealerStreet.setText(item.street);
        mDealerPhone.setText(item.phone);

        String zip = item.postcode;
        String city = item.city;
        // The postcode is shown only when it is all digits, followed by a space: "12345" with city
        // "Town" gives "12345 Town", while "D-123" is dropped and only "Town" is shown.
        if (TextUtils.isEmpty(zip)) {
            zip = "";
        } else {
            Matcher m = NUMBER_PATTERN.matcher(zip);
            if (m.find()) zip += " "; else zip="";
        }
        mDealerAddress.setText(zip + city);

        // The checked state is what marks the dealer as a favourite in the image.
        mDealerFavorite.setImageState(item.is_favorite ?
                        new int[]{android.R.attr.state_checked} :
                        new int[]{}
                , true);

        // Centres the dealer at zoom level 15, which brings the camera target onto the dealer so
        // onCameraChange keeps the popup visible.
        CameraUpdate cu= CameraUpdateFactory.newLatLngZoom(new LatLng(item.latitude,item.longitude),15);
        // the map page animates the camera, any other page moves it directly
        if(mMapListView.getCurrentViewType()==MapListView.MAP_VIEW) {
            mMapListView.getMap().animateCamera(cu);
        }else{
            mMapListView.getMap().moveCamera(cu);
        }

        // Returning true reports the click as handled to the cluster manager.
        return true;
    }

    /**
     * The popup stays visible only while the camera target is within 0.1 metres of the selected
     * dealer, so any pan away from it hides the popup.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        if (mDealer!=null) {
            float[] result = new float[1];
            Location.distanceBetween(cameraPosition.target.latitude, cameraPosition.target.longitude, mDealer.latitude, mDealer.longitude, result);
            mDetailsView.setVisibility(result[0] < 0.1 ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and does not place the call.
     */
    @OnClick(R.id.call_map) void onCallMapClick(){
        if(mDealer!=null) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mDealer.phone));
            startActivity(intent);
        }
    }
    /**
     * Marking a dealer puts two updates in one batch: the first clears every row whose is_favorite
     * is 1, and the second sets this dealer to 1, which leaves at most one favourite. Unmarking
     * only sets this dealer to 0. mDealer itself is not changed here; updateData swaps in the
     * matching dealer from the next list.
     */
    @OnClick(R.id.favorite)void onFavoriteClick(){
        try {
            if (mDealer != null) {
                ContentResolver cr = getContentResolver();
                Uri contentUri = Uri.withAppendedPath(DealerProvider.CONTENT_URI, "partners");
                ContentValues fav = new ContentValues(1);
                ArrayList<ContentProviderOperation> operations = new ArrayList<>();
                if (!this.mDealer.is_favorite) {
                    //removing all pre existing favourites
                    mZoomId = this.mDealer.id;
                    mZoomToNearest = false;
                    fav.put("is_favorite", 0);
                    operations.add(ContentProviderOperation.newUpdate(contentUri)
                            .withSelection("is_favorite =?", new String[]{"1"})
                            .withValues(fav)
                            .build());
                }
                // put overwrites the earlier 0, so the same values object now carries the new
                // state for this dealer's row.
                fav.put("is_favorite", !this.mDealer.is_favorite ? 1 : 0);
                // update UI
                mDealerFavorite.setImageState(!this.mDealer.is_favorite ?
                                new int[]{android.R.attr.state_checked} :
                                new int[]{}
                        , true);
                operations.add(ContentProviderOperation.newUpdate(contentUri)
                        .withValues(fav)
                        .withSelection("_id =?", new String[]{this.mDealer.id + ""})
                        .build());

                // Failures of the batch are caught below and only printed.
                cr.applyBatch("de.daldazo.service.partners", operations);
            }
        } catch (RemoteException | OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Without permission on Android M and above, this asks for it the same way onConnected does.
     * With permission, a dialog appears when no enabled provider meets coarse accuracy. Returning
     * false lets the map still run its default move to the user's location.
     */
    @Override
    public boolean onMyLocationButtonClick() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                DialogFragment dialogFragment = (DialogFragment) DialogFragment.instantiate(this, PermissionExplainDialogFragment.class.getName());
                dialogFragment.show(getFragmentManager(), "PermissionExplainDialogFragment");
            } else {
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
            }
        } else {
            LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_COARSE);
            List<String> enabledProviders = lm.getProviders(criteria, true);
            if (enabledProviders.isEmpty()) new LocationEnableDialog(this).show();
        }
        return false;
    }
}
