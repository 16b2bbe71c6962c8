/*
 * Starts a trip. The screen shows the mileage passed in the KM extra and lets the user choose a
 * purpose page. On start it first makes sure of coarse location permission on API 23 and up. It
 * then stores the mileage in preferences, tells LogbookService to begin tracking and finishes.
 * StartServiceTask binds to the service, calls startTracking once connected and unbinds right
 * away.
 */
package de.daldazo.servicenative.logbook;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.viewpagerindicator.PageIndicator;

import de.daldazo.servicenative.BaseActivity;
import de.daldazo.servicenative.R;
import de.daldazo.servicenative.logbook.service.LogbookService;
import de.daldazo.servicenative.logbook.utils.LogbookUtils;

public class LogbookStartActivity extends BaseActivity {

    /**
     * Holds the trip's start values until the service is bound. BIND_AUTO_CREATE creates the
     * service if needed, and the connection lasts only for the single startTracking call.
     */
    private static class StartServiceTask implements ServiceConnection {

        final Context context;
        final int startKm;
        final boolean privateUsage;
        final String purpose;

        private StartServiceTask(Context context, int km, boolean privateUsage, String purpose) {
            this.context = context;
            this.startKm = km;
            this.privateUsage = privateUsage;
            this.purpose = purpose;
        }

        void start() {
            Intent intent = new Intent(context, LogbookService.class);
            context.bindService(intent, this, Context.BIND_AUTO_CREATE);
        }

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            ((LogbookService.Binder) iBinder).startTracking(context, startKm, privateUsage, purpose);
            context.unbindService(this);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    }

    /**
     * Intent extra that carries the starting mileage.
     */
    public static final String KM = "KM";

    private SharedPreferences mLogbookPreferences;

    @Bind(R.id.mileage)
    TextView mMileage;

    @Bind(R.id.view_pager)
    ViewPager mViewPager;

    @Bind(R.id.indicator)
    PageIndicator mIndicator;

    LogbookPurposeAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logbook_start_activity);
        ButterKnife.bind(this);

        mLogbookPreferences = LogbookUtils.getPrefs(this);

        mAdapter = new LogbookPurposeAdapter(this);
        mViewPager.setAdapter(mAdapter);
        mIndicator.setViewPager(mViewPager);

        int km = getIntent().getIntExtra(KM, 0);
        // The hint is padded to six digits, so 1234 becomes "001234". Text is set only for a
        // positive value, so 0 leaves the field empty with that hint showing.
        mMileage.setHint(String.format("%06d", km));
        if (km > 0)
            mMileage.setText("" + km);
    }

    @TargetApi(23)
    @OnClick(R.id.start)
    void onStartClick() {
        // Below API 23 permissions are granted at install, so the trip starts at once.
        if (Build.VERSION.SDK_INT >= 23) {
            int permissionResult = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
            if (permissionResult != PackageManager.PERMISSION_GRANTED) {
                // Neither branch starts the trip here. The request branch continues in
                // onRequestPermissionsResult with request code 0.
                if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    DialogFragment dialog = (DialogFragment) DialogFragment.instantiate(this, LogbookLocationPermissionDialogFragment.class.getName());
                    dialog.show(getFragmentManager(), "LogbookLocationPermissionDialogFragment");
                } else {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
                }
                return;
            }
        }

        onPermission();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Starts the trip after any permission answer; neither requestCode nor grantResults is
        // read.
        onPermission();
    }

    private void onPermission() {
        startTrip();
        finish();
    }

    private void startTrip() {
        CharSequence km = mMileage.getText();
        int startKm = 0;

        // Non-digit or empty text leaves startKm at 0; for example, "12345" parses to 12345.
        if (!TextUtils.isEmpty(km) && TextUtils.isDigitsOnly(km))
            startKm = Integer.parseInt("0" + km);

        // Saves the mileage under "logbook.CURRENT_KM" in the logbook preferences.
        mLogbookPreferences.edit().putInt("logbook.CURRENT_KM", startKm).apply();

        // Page 0 means private usage. The purpose is the current page's text from the adapter.
        boolean privateUsage = mViewPager.getCurrentItem() == 0;
        String purpose = "" + mAdapter.getText(mViewPager.getCurrentItem());

        // Binds through the application context so the binding can outlive this activity, which
        // finishes right after.
        new StartServiceTask(getApplicationContext(), startKm, privateUsage, purpose).start();
    }
}
