/*
 * Bound and started service that records one trip. A client starts tracking through the Binder,
 * location fixes then extend the trip, and stopping fills in the end data. The state lives in the
 * JSON object mTrip and the metre sum mMeters, which are saved to the logbook SharedPreferences
 * after each change. When the system recreates the service, onCreate restores them and resumes
 * location updates. onStartCommand keeps the service sticky only while a trip runs.
 */
package de.daldazo.servicenative.logbook.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import de.daldazo.servicenative.logbook.utils.LogbookUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tracks the running trip: it follows the location from Android's LocationManager, adds up the
 * driven distance and broadcasts "de.daldazo.servicenative.NOTIFY" with "driven_km". The trip (and
 * whether it is running) is kept in the logbook prefs, so it survives a process restart; the last
 * trip stays readable after it is stopped.
 */
public class LogbookService extends Service implements LocationListener {

    public static final String ACTION_NOTIFY = "de.daldazo.servicenative.NOTIFY";
    private static final String KEY_TRIP = "logbook.TRIP";
    private static final String KEY_TRACKING = "logbook.TRACKING";

    /**
     * The same binder instance is returned to every client.
     */
    private final Binder mBinder = new Binder();
    private SharedPreferences mPrefs;
    /**
     * The running or last trip, with keys named like the tracks columns plus driven_meters; null
     * until a trip is started or restored.
     */
    private JSONObject mTrip;
    private boolean mTracking;
    /** Driven distance in metres; the trip's driven_km is its whole kilometres. */
    private double mMeters;

    public class Binder extends android.os.Binder {

        public boolean isTracking() {
            return mTracking;
        }

        public JSONObject getTrackingData() {
            // Returns the field itself, so later fixes show up in the caller's reference.
            return mTrip;
        }

        public void startTracking(Context context, int startKm, boolean privateUsage, String purpose) {
            // Started as well as bound, so tracking goes on after the caller unbinds.
            context.startService(new Intent(context, LogbookService.class));
            long now = System.currentTimeMillis();
            // A new trip replaces the previous one, including its goal. Because it has no
            // goal_lat, the first fix becomes the start.
            mTrip = new JSONObject();
            mMeters = 0;
            try {
                mTrip.put("start_km", startKm);
                mTrip.put("driven_km", 0);
                mTrip.put("driven_meters", 0);
                mTrip.put("private_usage", privateUsage ? 1 : 0);
                mTrip.put("purpose", purpose);
                mTrip.put("start_time", now);
                mTrip.put("julian_day", LogbookUtils.getJulianDay(now));
                mTrip.put("start_name", "");
            } catch (JSONException ignored) {
            }
            // Set before the cached fix is fed in, because onLocationChanged ignores fixes while
            // not tracking.
            mTracking = true;
            // Seeds the start from the newest cached fix of any enabled provider, so the trip has
            // a start position before the first update arrives.
            Location last = lastKnownLocation();
            if (last != null) {
                onLocationChanged(last);
            }
            requestUpdates();
            save();
            notifyDrivenKm();
        }

        public void stopTracking(int endKm, boolean privateUsage, String purpose) {
            if (mTrip == null) {
                return;
            }
            mTracking = false;
            locationManager().removeUpdates(LogbookService.this);
            try {
                mTrip.put("goal_time", System.currentTimeMillis());
                // On stop, the odometer reading replaces the measured distance: start_km 1000 and
                // endKm 1042 give driven_km 42, whatever GPS summed.
                mTrip.put("driven_km", endKm - mTrip.optInt("start_km"));
                mTrip.put("private_usage", privateUsage ? 1 : 0);
                mTrip.put("purpose", purpose);
            } catch (JSONException ignored) {
            }
            save();
            notifyDrivenKm();
            // Ends the started state; the service is destroyed once no client remains bound.
            stopSelf();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mPrefs = LogbookUtils.getPrefs(this);
        String trip = mPrefs.getString(KEY_TRIP, null);
        if (trip != null) {
            try {
                mTrip = new JSONObject(trip);
                // Restoring driven_meters lets the distance keep adding up from where it stood.
                mMeters = mTrip.optDouble("driven_meters", 0);
                mTracking = mPrefs.getBoolean(KEY_TRACKING, false);
            } catch (JSONException ignored) {
            }
        }
        if (mTracking) {
            // Recreated after a restart while a trip runs: keep tracking it.
            startService(new Intent(this, LogbookService.class));
            requestUpdates();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start request while no trip runs stops the service again. During a trip, START_STICKY
        // asks the system to recreate the service after the process is killed, and onCreate then
        // resumes the trip.
        if (!mTracking) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        locationManager().removeUpdates(this);
        super.onDestroy();
    }

    private LocationManager locationManager() {
        return (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    }

    private Location lastKnownLocation() {
        Location best = null;
        try {
            // getProviders(true) lists only enabled providers, and the fix with the latest time
            // wins.
            for (String provider : locationManager().getProviders(true)) {
                Location location = locationManager().getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException ignored) {
            // The trip starts even without the location permission; it then has no route.
        }
        return best;
    }

    private void requestUpdates() {
        LocationManager lm = locationManager();
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        // Fine accuracy is tried first. If no enabled provider offers it, any enabled provider is
        // taken.
        String provider = lm.getBestProvider(criteria, true);
        if (provider == null) {
            provider = lm.getBestProvider(new Criteria(), true);
        }
        try {
            if (provider != null) {
                // Requests updates at most every 5 s and 10 m, delivered on the main thread.
                lm.requestLocationUpdates(provider, 5000, 10, this, Looper.getMainLooper());
            }
        } catch (SecurityException ignored) {
        }
    }

    private void save() {
        // apply() writes to disk asynchronously, while the in-memory preferences change at once.
        mPrefs.edit().putString(KEY_TRIP, mTrip.toString()).putBoolean(KEY_TRACKING, mTracking).apply();
    }

    private void notifyDrivenKm() {
        sendBroadcast(new Intent(ACTION_NOTIFY).putExtra("driven_km", mTrip.optInt("driven_km")));
    }

    /** Adds the way from the last fix; the latest fix is the trip's goal so far. */
    @Override
    public void onLocationChanged(Location location) {
        if (!mTracking) {
            return;
        }
        try {
            // The previous fix is kept as goal_lat/goal_lng, so each new fix adds the
            // straight-line distance from the last one.
            if (mTrip.has("goal_lat")) {
                float[] result = new float[1];
                Location.distanceBetween(mTrip.getDouble("goal_lat"), mTrip.getDouble("goal_lng"),
                        location.getLatitude(), location.getLongitude(), result);
                mMeters += result[0];
            } else {
                mTrip.put("start_lat", location.getLatitude());
                mTrip.put("start_lng", location.getLongitude());
            }
            mTrip.put("goal_lat", location.getLatitude());
            mTrip.put("goal_lng", location.getLongitude());
            mTrip.put("driven_meters", mMeters);
            // Truncates to whole kilometres: 1999.9 m is 1 km and 2000 m is 2 km.
            int km = (int) (mMeters / 1000);
            boolean changed = km != mTrip.optInt("driven_km");
            mTrip.put("driven_km", km);
            save();
            // The trip is saved on every fix, but a broadcast goes out only when the kilometre
            // count changes.
            if (changed) {
                notifyDrivenKm();
            }
        } catch (JSONException ignored) {
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
