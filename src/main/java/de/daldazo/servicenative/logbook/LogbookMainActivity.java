/*
 * Shows the logbook home screen: the current mileage and the current trip distance, with start,
 * stop, refuel and list buttons. The state comes from two sources. A bound LogbookService.Binder
 * reports whether a trip is being tracked and supplies its data. Two cursor loaders only record
 * whether any refuels or trips are stored. updateUI, driven by the service connection, by loader
 * results and by NOTIFY broadcasts, picks the tracking or default layout and fills mCurrentMileage
 * and mStartKm. The click handlers then pass these values to the follow-up activities. On first
 * use, a legal notice must be acknowledged before location permission and providers are checked.
 */
package de.daldazo.servicenative.logbook;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.location.Criteria;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.BaseColumns;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import de.daldazo.servicenative.BaseActivity;
import de.daldazo.servicenative.LocationEnableDialog;
import de.daldazo.servicenative.R;
import de.daldazo.servicenative.logbook.content.LogbookProvider;
import de.daldazo.servicenative.logbook.service.LogbookService;
import de.daldazo.servicenative.logbook.utils.LogbookUtils;

import org.json.JSONObject;

/**
 * Is its own loader callback and its own service connection, so it passes this to initLoader and
 * bindService.
 */
public class LogbookMainActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>, ServiceConnection {

    /**
     * Preference flag stored through LogbookUtils.getPrefs. It is set only when the legal dialog's
     * OK button is pressed.
     */
    private static final String KEY_WARNING_SHOWN = "logbook.WARNING_SHOWN";

    @Bind(R.id.logbook_mileage)
    TextView mMileageTextView;
    @Bind(R.id.logbook_trip_information)
    LinearLayout mLogbookInformationLayout;
    @Bind(R.id.logbook_current_distance)
    TextView mCurrentDistanceTextView;
    @Bind(R.id.logbook_all_list)
    LinearLayout mListLayout;
    @Bind(R.id.logbook_start_trip_btn)
    Button mStartTripButton;
    @Bind(R.id.logbook_stop_trip_btn)
    Button mStopTripButton;
    @Bind(R.id.logbook_list_btn)
    Button mLogbookListButton;
    @Bind(R.id.logbook_refuel_list_btn)
    Button mLogbookRefuelListButton;

    private SharedPreferences mLogbookPreferences;
    private LogbookService.Binder mServiceLogbook;
    private IntentFilter mIntentFilter;
    /**
     * Odometer value last shown. It is recomputed as mStartKm plus the driven km in showDefaultUI
     * or showTrackingUI.
     */
    private int mCurrentMileage;
    private int mStartKm;
    /**
     * Set by onLoadFinished to whether the stored table has at least one row. Both flags stay
     * false until their loader reports.
     */
    private boolean hasLogbookList;
    private boolean hasRefuelList;
    /**
     * makes sure the location permission/provider check runs only once
     */
    private boolean mGPSWarningShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logbook_main_activity);
        // Binding has to follow setContentView, because the views are looked up in the inflated
        // layout.
        ButterKnife.bind(this);

        setTitle(R.string.intermediate_logbook_button);

        mLogbookPreferences = LogbookUtils.getPrefs(this);

        mIntentFilter  = new IntentFilter("de.daldazo.servicenative.NOTIFY");
        // Once the notice has been acknowledged, the location check runs directly. Otherwise it
        // waits for OK. Dismissing the dialog in any other way leaves the flag false, so the
        // notice appears again on the next onCreate.
        if (mLogbookPreferences.getBoolean(KEY_WARNING_SHOWN, false)) {
            checkForLocationProviders();
        } else {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setTitle(R.string.logbook_dialog_legal_title);
            dialogBuilder.setMessage(R.string.logbook_dialog_legal_message);
            dialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
            dialogBuilder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mLogbookPreferences.edit().putBoolean(KEY_WARNING_SHOWN, true).apply();
                    checkForLocationProviders();
                }
            });
            dialogBuilder.show();
        }

        // The view ids serve as loader ids, and onCreateLoader and onLoadFinished tell the two
        // queries apart by them.
        getLoaderManager().initLoader(R.id.logbook_refuel_list, null, this);
        getLoaderManager().initLoader(R.id.logbook_trip_list, null, this);

        ImageView img = (ImageView) findViewById(R.id.logbook_trip_animation_image);
        img.setBackgroundResource(R.drawable.logbook_animation_new);
        // The background set on the line above is expected to be an AnimationDrawable. Otherwise
        // this cast fails.
        AnimationDrawable frameAnimation = (AnimationDrawable) img.getBackground();

        frameAnimation.start();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Intent serviceIntent = new Intent(this, LogbookService.class);
        // Bound in onResume and unbound in onPause, so the binder is held only while the activity
        // is in the foreground. The connection callback then refreshes the UI.
        bindService(serviceIntent, this, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onPause() {
        super.onPause();

        unbindService(this);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void checkForLocationProviders() {
        if(!mGPSWarningShown) {
            mGPSWarningShown = true;
            // Below API 23, location permission is granted at install time, so the code goes
            // straight to the provider check.
            if (Build.VERSION.SDK_INT >= 23
                    && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {

                if (shouldShowRequestPermissionRationale(Manifest.permission
                        .ACCESS_COARSE_LOCATION)) {
                    DialogFragment dialogFragment = (DialogFragment) DialogFragment.instantiate
                            (this, LogbookLocationPermissionDialogFragment.class.getName());
                    dialogFragment.show(getFragmentManager(), "LogbookLocationPermissionDialogFragment");
                } else {
                    // No explanation needed, we can request the permission.
                    requestPermissions(
                            new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                            0);
                }
            } else {
                onPermission();
            }
        }
    }

    /**
     * Shows LocationEnableDialog when no enabled provider meets coarse accuracy. Enabled providers
     * exist, this call does nothing.
     */
    private void onPermission() {
        LocationManager lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        // The true argument restricts the list to enabled providers. For example, a device with
        // only network location switched on still returns a provider, and no dialog appears.
        if (lm.getProviders(criteria, true).isEmpty()) {
            new LocationEnableDialog(this).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permission asked for by checkForLocationProviders; once granted, its check goes on.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            onPermission();
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        mServiceLogbook = (LogbookService.Binder) service;
        updateUI();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // While this is null, onStopClick returns early and updateUI does nothing.
        mServiceLogbook = null;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Registered in onStart and unregistered in onStop. Any NOTIFY broadcast in between
        // re-runs updateUI.
        registerReceiver(mReceiver, mIntentFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();

        unregisterReceiver(mReceiver);
    }

    @OnClick(R.id.logbook_start_trip_btn)
    void onStartClick() {
        Intent intent = new Intent(this, LogbookStartActivity.class);
        // Passes the mileage last computed by updateUI. Before any update, this is 0.
        intent.putExtra("KM", mCurrentMileage);
        startActivity(intent);
    }

    @OnClick(R.id.logbook_stop_trip_btn)
    void onStopClick() {
        if (mServiceLogbook == null) {
            return;
        }
        // If no trip data is available, only the two mileage extras are sent.
        JSONObject trip = mServiceLogbook.getTrackingData();
        Intent intent = new Intent(this, LogbookStopActivity.class);
        intent.putExtra("START_KM", mStartKm);
        intent.putExtra("KM", mCurrentMileage);
        if (trip != null) {
            // optInt returns 0 when the key is missing, so a trip without private_usage counts as
            // business use and carries a purpose.
            boolean privateUsage = trip.optInt("private_usage") == 1;
            intent.putExtra("PRIVATE_USAGE", privateUsage);
            if(!privateUsage) {
                intent.putExtra("PURPOSE", trip.optString("purpose"));
            }
        }
        startActivity(intent);
    }

    @OnClick(R.id.logbook_refuel_btn)
    void onRefuelClick() {
        Intent intent = new Intent(this, LogbookRefuelActivity.class);
        intent.putExtra("refuelMileage", mCurrentMileage);
        startActivity(intent);
    }

    @OnClick(R.id.logbook_list_btn)
    void onTripListClick() {
        Intent intent = new Intent(this, LogbookListActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.logbook_refuel_list_btn)
    void onRefuelListClick() {
        Intent intent = new Intent(this, LogbookRefuelListActivity.class);
        startActivity(intent);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Any id other than the two loader ids leaves this null.
        CursorLoader loader = null;
        String[] projection;

        switch(id) {
            case R.id.logbook_refuel_list:
                // Only existence matters to this screen, so the query selects just the row id.
                projection = new String[] { BaseColumns._ID };
                loader = new CursorLoader(this, LogbookProvider.REFUELS_URI, projection, null, null, null);
                break;

            case R.id.logbook_trip_list:
                projection = new String[] { BaseColumns._ID };
                loader = new CursorLoader(this, LogbookProvider.TRACKS_URI, projection, null, null, null);

                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        int id = loader.getId();

        switch (id) {
            case R.id.logbook_refuel_list:
                // moveToFirst returns true only if the cursor has at least one row. For example,
                // an empty refuels table hides the refuel list button.
                hasRefuelList = data.moveToFirst();
                break;

            case R.id.logbook_trip_list:
                hasLogbookList = data.moveToFirst();
                break;

        }

        // The flags are stored even if the service is not bound yet. They then take effect on the
        // next updateUI after connection.
        updateUI();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Nothing is shown until the service is bound, because both layouts read the trip data from
     * it.
     */
    private void updateUI() {
        if (mServiceLogbook != null) {
            if (mServiceLogbook.isTracking()) {
                showTrackingUI();
            } else {
                showDefaultUI();
            }
        }
    }

    private void showDefaultUI() {
        mStartTripButton.setVisibility(View.VISIBLE);
        mStopTripButton.setVisibility(View.GONE);
        mLogbookInformationLayout.setVisibility(View.GONE);
        // Each list button appears only if its table has rows, and the surrounding layout appears
        // only if at least one of the two does.
        mLogbookListButton.setVisibility(hasLogbookList ? View.VISIBLE : View.GONE);
        mLogbookRefuelListButton.setVisibility(hasRefuelList ? View.VISIBLE : View.GONE);
        mListLayout.setVisibility(hasLogbookList || hasRefuelList ? View.VISIBLE : View.GONE);

        JSONObject trip = mServiceLogbook.getTrackingData();
        // When no trip data exists, the distance shows 0 km.
        int km = trip != null ? trip.optInt("driven_km") : 0;

        mCurrentDistanceTextView.setText(km + " km");

        // Without a trip, the start falls back to the stored logbook.CURRENT_KM preference. For
        // example, start_km 12000 with driven_km 35 gives a mileage of 12035, and with no trip and
        // a stored value of 12035 it also shows 12035.
        mStartKm = trip != null ? trip.optInt("start_km") : mLogbookPreferences.getInt("logbook.CURRENT_KM", 0);
        mCurrentMileage = mStartKm + km;

        mMileageTextView.setText(mCurrentMileage + " km");
    }

    private void showTrackingUI() {
        mStartTripButton.setVisibility(View.GONE);
        mStopTripButton.setVisibility(View.VISIBLE);
        mLogbookInformationLayout.setVisibility(View.VISIBLE);

        JSONObject trip = mServiceLogbook.getTrackingData();
        // Trip data is used without a null check here, since this path runs only while the service
        // reports tracking.
        int km = trip.optInt("driven_km");

        mCurrentDistanceTextView.setText(km + " km");

        mStartKm = trip.optInt("start_km");
        mCurrentMileage = mStartKm + km;
        mMileageTextView.setText(mCurrentMileage + " km");
        // The list buttons stay hidden during a trip, whatever the loaders reported.
        mListLayout.setVisibility(View.GONE);
    }

    /**
     * Ignores the broadcast's contents and simply refreshes from the service.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateUI();
        }
    };

}
