/*
 * Ends a trip. The screen is filled from extras: start and current mileage, usage type and
 * purpose. Typed mileage is kept from going below the start value. Dismiss and save both stop
 * tracking in LogbookService through StopServiceTask and then finish the activity. Save also
 * stores the end mileage in preferences and, once bound, reads the tracking data from the service
 * and inserts a track row. After a successful insert it flags backup data as changed, shows a
 * toast and starts AddressService for the goal coordinates.
 */
package de.daldazo.servicenative.logbook;

import android.app.backup.BackupManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.viewpagerindicator.PageIndicator;

import de.daldazo.servicenative.BaseActivity;
import de.daldazo.servicenative.R;
import de.daldazo.servicenative.logbook.content.LogbookProvider;
import de.daldazo.servicenative.logbook.service.AddressService;
import de.daldazo.servicenative.logbook.service.LogbookService;
import de.daldazo.servicenative.logbook.utils.LogbookUtils;

import org.json.JSONObject;

public class LogbookStopActivity extends BaseActivity {

    /**
     * Binds to the service with the application context, does its work in onServiceConnected and
     * then unbinds itself.
     */
    private static class StopServiceTask implements ServiceConnection {

        final Context context;
        final int endKm;
        final boolean privateUsage;
        final String purpose;
        final boolean save;

        private StopServiceTask(Context context, int endKm, boolean privateUsage, String purpose, boolean save) {
            this.context = context;
            this.endKm = endKm;
            this.privateUsage = privateUsage;
            this.purpose = purpose;
            this.save = save;
        }

        void start() {
            Intent intent = new Intent(context, LogbookService.class);
            context.bindService(intent, this, Context.BIND_AUTO_CREATE);
        }

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            ((LogbookService.Binder)iBinder).stopTracking(endKm, privateUsage, purpose);

            if (save)
                saveTrip(context, (LogbookService.Binder) iBinder);

            context.unbindService(this);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {}

        /**
         * Reads through JSONObject's opt methods, so missing keys become 0 for ints and longs, NaN
         * for doubles and "" for strings rather than throwing.
         */
        private void saveTrip(Context context, LogbookService.Binder binder) {
            JSONObject trip = binder.getTrackingData();

            int julianDay = trip.optInt("julian_day");

            int startKm = trip.optInt("start_km");
            int drivenKm = trip.optInt("driven_km");

            double startLat = trip.optDouble("start_lat");
            double startLng = trip.optDouble("start_lng");
            double endLat = trip.optDouble("goal_lat");
            double endLng = trip.optDouble("goal_lng");

            String startName = trip.optString("start_name");
            int privateUsage = trip.optInt("private_usage");
            String purpose = trip.optString("purpose");
            long startTime = trip.optLong("start_time");
            long goalTime = trip.optLong("goal_time");

            ContentValues values = new ContentValues();
            values.put("julian_day", julianDay);
            values.put("start_time", startTime);
            // Coordinates go into the row through writeE6FromDouble, while AddressService gets the
            // goal as raw doubles.
            values.put("start_lat", LogbookUtils.writeE6FromDouble(startLat));
            values.put("start_lng", LogbookUtils.writeE6FromDouble(startLng));
            values.put("start_name", startName);
            values.put("start_km", startKm);
            values.put("goal_lat", LogbookUtils.writeE6FromDouble(endLat));
            values.put("goal_lng", LogbookUtils.writeE6FromDouble(endLng));
            values.put("goal_time", goalTime);
            values.put("driven_km", drivenKm);
            values.put("private_usage", privateUsage);
            values.put("purpose", purpose);

            ContentResolver resolver = context.getContentResolver();
            final Uri trackUri = resolver.insert(LogbookProvider.TRACKS_URI, values);
            // A failed insert skips the backup notice, the toast and the address lookup.
            if (trackUri == null) {
                return;
            }

            new BackupManager(context).dataChanged();

            Toast.makeText(context, R.string.logbook_details_alert_saved, Toast.LENGTH_SHORT).show();

            // start AddressService
            Intent addressIntent = new Intent(context, AddressService.class);
            addressIntent.putExtra("goal_lat", endLat);
            addressIntent.putExtra("goal_lng", endLng);
            // Passes only the new row's last URI segment; for example, a URI ending in "/42" sends
            // "42".
            addressIntent.putExtra("logbook.URI", trackUri.getLastPathSegment());
            context.startService(addressIntent);
        }
    }

    /**
     * Intent extra keys that onCreate reads to fill the screen.
     */
    public static final String START_KM = "START_KM";
    public static final String KM = "KM";
    public static final String PRIVATE_USAGE = "PRIVATE_USAGE";
    public static final String PURPOSE = "PURPOSE";

    private SharedPreferences mLogbookPreferences;
    /**
     * Mileage at trip start; typed values below it are raised to it, and it is the fallback end
     * mileage.
     */
    private int mStartKm;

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
        setContentView(R.layout.logbook_stop_activity);
        ButterKnife.bind(this);

        mLogbookPreferences = LogbookUtils.getPrefs(this);

        mAdapter = new LogbookPurposeAdapter(this);
        mViewPager.setAdapter(mAdapter);

        mStartKm = getIntent().getIntExtra(START_KM, 0);
        int km = getIntent().getIntExtra(KM, 0);
        // Hint is padded to six digits; text is set only when the mileage is positive.
        mMileage.setHint(String.format("%06d", km));
        if (km>0)
            mMileage.setText("" + km);

        // A missing extra counts as private usage, which selects page 0, and otherwise page 1.
        boolean privateUsage = getIntent().getBooleanExtra(PRIVATE_USAGE, true);
        mIndicator.setViewPager(mViewPager, privateUsage ? 0 : 1);

        String purpose = getIntent().getStringExtra(PURPOSE);
        // The purpose may be null when the extra is absent.
        mAdapter.setPurpose(purpose);
    }

    @OnClick(R.id.dismiss)
    void onDismissClick() {
        stopTrip(false);
        finish();
    }

    @OnClick(R.id.save)
    void onSaveClick() {
        stopTrip(true);
        finish();
    }

    @OnTextChanged(R.id.mileage)
    void onKmChanged(Editable editable) {
        // Empty or non-digit text counts as the start mileage and is left alone. For example, with
        // start 1000, typing "99" gives 99 < 1000, so the text becomes "1000" with the cursor at
        // its end. That rewrite fires the watcher again, but 1000 is not below start, so it stops
        // there.
        int destKm = mStartKm;

        if (!TextUtils.isEmpty(editable) && TextUtils.isDigitsOnly(editable)) {
            destKm = Integer.parseInt("0" + editable);
        }

        if (destKm < mStartKm) {
            editable.replace(0, editable.length(), ""
                    + mStartKm);
            Selection.setSelection(editable, editable.length());
        }
    }

    private void stopTrip(boolean save) {
        CharSequence km = mMileage.getText();
        // Empty or non-digit text falls back to the start mileage.
        int endKm = mStartKm;

        if (!TextUtils.isEmpty(km) && TextUtils.isDigitsOnly(km)) {
            endKm = Integer.parseInt("0" + km);
        }

        boolean privateUsage = mViewPager.getCurrentItem() == 0;
        String purpose = "" + mAdapter.getText(mViewPager.getCurrentItem());

        // The current mileage in preferences is updated only when the trip is saved, not when it
        // is dismissed.
        if (save) {
            mLogbookPreferences.edit().putInt("logbook.CURRENT_KM", endKm).apply();
        }

        // Uses the application context so the binding outlives this activity, which finishes right
        // after the call.
        new StopServiceTask(getApplicationContext(), endKm, privateUsage, purpose, save).start();
    }
}
