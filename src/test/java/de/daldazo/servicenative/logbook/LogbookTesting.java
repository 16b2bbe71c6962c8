/*
 * Static helpers for the logbook's Robolectric tests: they reach the test application, put the
 * service, preferences and location system into a known state, feed location fixes and touches,
 * poll for work done off the main thread, and insert trips and refuels through the content
 * provider. The helpers that feed fixes, touches or polls idle the main looper themselves, so the
 * caller sees their effects at once.
 */
package de.daldazo.servicenative.logbook;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import de.daldazo.servicenative.logbook.content.LogbookProvider;
import de.daldazo.servicenative.logbook.service.LogbookService;
import de.daldazo.servicenative.logbook.utils.LogbookUtils;

import java.util.Calendar;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** What the logbook tests share: the system's part (binding, location, touches) and stored rows. */
final class LogbookTesting {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The legal notice is confirmed, the location granted and known (in Doha); every bind reaches
     * one running service.
     */
    static LogbookService.Binder enterLogbook(int currentKm) {
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(25.2854, 51.5310, 1000));
        // apply() updates the in-memory preferences at once, so the service created next already
        // reads the confirmed notice and this mileage.
        LogbookUtils.getPrefs(app()).edit().putBoolean("logbook.WARNING_SHOWN", true)
                .putInt("logbook.CURRENT_KM", currentKm).apply();
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // onBind is called directly on a created service; registering the returned binder below
        // makes each bindService for this component hand back this same instance.
        LogbookService.Binder binder = (LogbookService.Binder) Robolectric.buildService(LogbookService.class)
                .create().get().onBind(null);
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), LogbookService.class), binder);
        return binder;
    }

    static Location fix(double lat, double lng, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(time);
        // Elapsed realtime is in nanoseconds while time is in milliseconds, hence the factor: a
        // time of 20000 gives 20,000,000,000 ns.
        location.setElapsedRealtimeNanos(time * 1000000);
        return location;
    }

    static void drive(Location location) {
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // Location callbacks are posted to the main looper, so it is idled to deliver the fix
        // before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    /** Idles the main looper until the condition holds (loaders and tasks run on other threads). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 500 rounds with a 10 ms sleep, so a condition gets about five seconds plus the
        // idling before the test fails.
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("condition not reached");
    }

    static long millis(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes every field, so only the date and 9:30 local time remain, with seconds
        // and milliseconds at 0; the month is zero-based as in Calendar.
        c.clear();
        c.set(year, month, day, 9, 30);
        return c.getTimeInMillis();
    }

    static Uri trip(long startTime, int startKm, int drivenKm, String startName, String goalName) {
        ContentValues values = new ContentValues();
        values.put("julian_day", LogbookUtils.getJulianDay(startTime));
        values.put("start_time", startTime);
        // The goal time is always one hour, 3,600,000 ms, after the start.
        values.put("goal_time", startTime + 3600000);
        values.put("start_km", startKm);
        values.put("driven_km", drivenKm);
        values.put("start_name", startName);
        values.put("goal_name", goalName);
        values.put("private_usage", 1);
        values.put("purpose", "Private");
        return app().getContentResolver().insert(LogbookProvider.TRACKS_URI, values);
    }

    static Uri refuel(long date, int mileage, double liter) {
        ContentValues values = new ContentValues();
        values.put("date", date);
        values.put("mileage", mileage);
        values.put("liter", liter);
        return app().getContentResolver().insert(LogbookProvider.REFUELS_URI, values);
    }

    /** A finger moves across the row (a view inside the list) from left to right. */
    static void swipe(ViewGroup list, View row) {
        long t = SystemClock.uptimeMillis();
        float y = row.getHeight() / 2f;
        // Adds the top of the row and of each ancestor below the list, giving the row's vertical
        // centre in the list's coordinates; row must lie inside list for the walk to reach it.
        for (View v = row; v != list; v = (View) v.getParent()) {
            y += v.getTop();
        }
        // The finger goes down 5 px from the left edge, moves to 40, and lifts at 80% of the
        // list's width; all three events share down time t and are 50 ms apart.
        float[] xs = {5, 40, list.getWidth() * 0.8f};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            MotionEvent event = MotionEvent.obtain(t, t + i * 50, actions[i], xs[i], y, 0);
            list.dispatchTouchEvent(event);
            event.recycle();
        }
        // Idling lets the work the gesture posted run before the caller looks.
        ShadowLooper.idleMainLooper();
    }
}
