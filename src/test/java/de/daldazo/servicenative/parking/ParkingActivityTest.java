/*
 * Exercises the parking screen in Robolectric across several areas: remembering and forgetting the
 * map centre, the map's own-location layer under the location permission, and taking and opening a
 * photo. It also covers the navigation intent for the stored place and the parking timer with its
 * alarms and notifications. setUp grants location permissions and plants a GPS fix at LAT/LNG, so
 * the map centres there. Tests reach the screen's state through the "SHARED_PREFERENCE_FILE"
 * preferences, which some seed before start() and others read afterwards, and through shadowed
 * alarm and notification managers. Each start() builds a new activity and idles the main looper.
 */
package de.daldazo.servicenative.parking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import de.daldazo.servicenative.PictureChooserDialog;
import de.daldazo.servicenative.R;
import de.daldazo.servicenative.location.ExtLocationFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Locale;

import net.wissenswerft.widgets.wheel.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class ParkingActivityTest {

    /**
     * Used both as the planted GPS fix and as the stored parking place. Comparisons allow 1e-4
     * because the place is stored as floats.
     */
    private static final double LAT = 25.2854, LNG = 51.5310;

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("SHARED_PREFERENCE_FILE", Context.MODE_PRIVATE);
        // Granted by default; the permission test revokes them before starting the activity.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(LAT);
        fix.setLongitude(LNG);
        fix.setTime(System.currentTimeMillis());
        // The shadow returns this fix as the last known GPS location to anything that asks.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** As the dashboard tile and the notifications start it. */
    private ActivityController<ParkingActivity> start() {
        ActivityController<ParkingActivity> controller =
                Robolectric.buildActivity(ParkingActivity.class, new Intent(app, ParkingActivity.class)).setup();
        idle();
        return controller;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static void click(View view) {
        view.performClick();
        idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void remembersTheMapCentreAndForgetsItWithNotesAndPhoto() {
        ActivityController<ParkingActivity> controller = start();
        ParkingActivity activity = controller.get();
        ExtLocationFragment map = (ExtLocationFragment) activity.getFragmentManager().findFragmentById(R.id.myLocationFragment);

        // The first click stores the map centre. The test then expects one marker, a visible route
        // button and the label switched to "Forget location".
        click(activity.findViewById(R.id.memorizeForgetButton));
        assertEquals(LAT, prefs.getFloat("parking.LATITUDE", 0), 1e-4);
        assertEquals(LNG, prefs.getFloat("parking.LONGITUDE", 0), 1e-4);
        assertEquals(1, map.getMap().getMarkers().size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.routeButton).getVisibility());
        assertEquals("Forget location", text(activity, R.id.memorizeForgetButton));

        ((EditText) activity.findViewById(R.id.notes)).setText("Level 2");
        // Seeds the photo keys so the test can see that forgetting with the checkbox removes them;
        // commit writes synchronously before the click.
        prefs.edit().putString("parking_image", "file:///thumb.jpg").putString("parking_big", "file:///big.jpg").commit();
        // With a place stored the same button asks for confirmation in a dialog instead of storing
        // again.
        click(activity.findViewById(R.id.memorizeForgetButton));
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((CheckBox) ask.findViewById(R.id.parking_checkBox)).setChecked(true);
        // With the checkbox ticked, confirming also drops the photo keys and the notes, not just
        // the coordinates.
        click(ask.getButton(DialogInterface.BUTTON_POSITIVE));

        assertFalse(prefs.contains("parking.LATITUDE") || prefs.contains("parking.LONGITUDE"));
        assertFalse(prefs.contains("parking_image") || prefs.contains("parking_big"));
        assertTrue(map.getMap().getMarkers().isEmpty());
        assertEquals(View.GONE, activity.findViewById(R.id.routeButton).getVisibility());
        // The notes are only written on teardown, so the empty notes can only be checked after
        // destroy.
        controller.pause().stop().destroy();
        assertEquals("", prefs.getString("parking_notes", ""));
    }

    /** The real map throws when its location layer goes on without the permission. */
    @Test
    public void mapShowsTheOwnLocationOnceThePermissionIsGranted() {
        // Denied before start so the screen must request the permission instead of switching on
        // the location layer.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<ParkingActivity> controller = start();
        ParkingActivity activity = controller.get();
        ExtLocationFragment map = (ExtLocationFragment) activity.getFragmentManager().findFragmentById(R.id.myLocationFragment);
        assertNull(map.getMap().getMyLocation());
        // Robolectric records a permission request as a started activity with
        // ACTION_REQUEST_PERMISSIONS.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // The coarse permission alone is granted, and the pause and resume let the activity check
        // again and switch the location layer on.
        controller.pause().resume(); // the permission dialog closes
        assertEquals(LAT, map.getMap().getMyLocation().getLatitude(), 1e-4);
    }

    @Test
    public void takenPhotoShowsAndOpensAndNotesStay() throws Exception {
        ActivityController<ParkingActivity> controller = start();
        ParkingActivity activity = controller.get();
        ShadowActivity screen = shadowOf(activity);
        ImageView photo = (ImageView) activity.findViewById(R.id.parking_photo);

        // a cancelled pick leaves the photo hidden
        click(activity.findViewById(R.id.editButton));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.picture_chooser_gallery));
        ShadowActivity.IntentForResult gallery = screen.getNextStartedActivityForResult();
        // 345 is the request code the gallery pick is started with.
        assertEquals(345, gallery.requestCode);
        // A cancelled result carries no data intent, so null is passed.
        screen.receiveResult(gallery.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(View.GONE, photo.getVisibility());

        click(activity.findViewById(R.id.editButton));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.picture_chooser_camera));
        ShadowActivity.IntentForResult camera = screen.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Bitmap picture = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        // Plays the camera app by writing an 800x600 PNG at the file the chooser handed to the
        // capture intent. The result intent is therefore empty.
        try (FileOutputStream out = new FileOutputStream(PictureChooserDialog.getCameraFile(activity))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        screen.receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        // The captured image is processed in the background; the loop polls until the big image's
        // Uri has been stored.
        for (int i = 0; i < 100 && !prefs.contains("parking_big"); i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(View.VISIBLE, photo.getVisibility());
        assertNotNull(photo.getDrawable());
        // "parking_image" holds a file Uri for the thumbnail, which must exist on disk.
        assertTrue(new File(Uri.parse(prefs.getString("parking_image", null)).getPath()).isFile());

        Uri big = Uri.parse(prefs.getString("parking_big", null));
        assertTrue(new File(big.getPath()).length() > 0);
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "viewer";
        viewer.activityInfo.name = "viewer.Show";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW).setDataAndType(big, "image/*"), viewer);
        click(photo);
        // Tapping the photo opens the full-size image, not the thumbnail.
        assertEquals(big, screen.getNextStartedActivity().getData());

        ((EditText) activity.findViewById(R.id.notes)).setText("Level 2, space 14");
        // The notes survive destroy and are shown by a new instance started afterwards.
        controller.pause().stop().destroy();
        assertEquals("Level 2, space 14", text(start().get(), R.id.notes));
    }

    @Test
    public void routeOpensNavigationToTheStoredPlace() {
        // Seeding the place before start makes the screen open with the route button available
        // without pressing memorize.
        prefs.edit().putFloat("parking.LATITUDE", (float) LAT).putFloat("parking.LONGITUDE", (float) LNG).commit();
        ParkingActivity activity = start().get();

        click(activity.findViewById(R.id.routeButton));
        Intent navigation = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navigation.getAction());
        // The expected coordinates are formatted from the same float values with Locale.US, so the
        // decimal point and six-digit precision match the stored place.
        String place = String.format(Locale.US, "%f,%f", (float) LAT, (float) LNG);
        assertTrue(navigation.getDataString(), navigation.getDataString().contains(place));
    }

    /**
     * The hour wheel index is the hour count. Per the tests' own comments, minute index 3 is 15
     * min and 6 is 30 min, and reminder index 1, 2 and 3 mean 5, 10 and 15 min before the end. The
     * dialog fragment is found by the tag "".
     */
    private static void setTimer(Activity activity, int hours, int minuteIndex, int reminderIndex) {
        click(activity.findViewById(R.id.parkingTimerButton));
        AlertDialog dialog = (AlertDialog) ((SetTimerDialog) activity.getFragmentManager().findFragmentByTag("")).getDialog();
        ((WheelView) dialog.findViewById(R.id.hour)).setCurrentItem(hours);
        ((WheelView) dialog.findViewById(R.id.mins)).setCurrentItem(minuteIndex);
        ((WheelView) dialog.findViewById(R.id.notification)).setCurrentItem(reminderIndex);
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private static ShadowAlarmManager.ScheduledAlarm alarm(ShadowAlarmManager alarms, String action) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Alarms are told apart by the action of the intent wrapped in their PendingIntent;
            // this returns null if none matches.
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) return alarm;
        }
        return null;
    }

    private static String text(Notification notification) {
        // Reads the body text of a posted notification.
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void timerPostsAlarmsAndNotificationsAndCountsDown() {
        ActivityController<ParkingActivity> controller = start();
        ParkingActivity activity = controller.get();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

        long before = System.currentTimeMillis();
        setTimer(activity, 1, 3, 2); // 1 h 15 min, reminder 10 min before
        long end = prefs.getLong("parking_timer_millis", 0);
        // The clock moves during setTimer, so the end must lie 75 minutes after some moment
        // between before and now.
        assertTrue(end >= before + 75 * TimerManager.INTERVAL_MINUTE && end <= System.currentTimeMillis() + 75 * TimerManager.INTERVAL_MINUTE);
        ShadowAlarmManager.ScheduledAlarm finished = alarm(alarms, TimerManager.ACTION_FINISHED);
        ShadowAlarmManager.ScheduledAlarm finishing = alarm(alarms, TimerManager.ACTION_FINISHING);
        assertEquals(end, finished.triggerAtTime);
        // The reminder fires 10 minutes before the end, matching reminder index 2.
        assertEquals(end - 10 * TimerManager.INTERVAL_MINUTE, finishing.triggerAtTime);
        assertEquals("Parking timer running", text(notifications.getNotification(TimerManager.NOTIFY_RUNNING)));
        assertEquals("Stop timer", text(activity, R.id.parkingTimerButton));
        // Two seconds of looper time move the countdown from 01:15:00 into 01:14:5x.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(text(activity, R.id.parkindTimerText), text(activity, R.id.parkindTimerText).startsWith("01:14:5"));

        // Firing the reminder alarm sends its intent. The test expects the expiry warning under
        // the NOTIFY_FINISHED id.
        alarms.fireAlarm(finishing);
        idle();
        assertEquals("Parking time expires in 10 minutes", text(notifications.getNotification(TimerManager.NOTIFY_FINISHED)));
        alarms.fireAlarm(finished);
        idle();
        // The end alarm removes the running notification and reuses NOTIFY_FINISHED for the
        // expired message.
        assertNull(notifications.getNotification(TimerManager.NOTIFY_RUNNING));
        assertEquals("Parking time has expired", text(notifications.getNotification(TimerManager.NOTIFY_FINISHED)));

        // the time ran out while the screen was away
        controller.pause();
        // The end time is pushed into the past while paused, so resume must show the expired state
        // with the timer reset.
        prefs.edit().putLong("parking_timer_millis", System.currentTimeMillis() - 1000).commit();
        controller.resume();
        idle();
        assertEquals("Set timer", text(activity, R.id.parkingTimerButton));
        assertEquals("00:00:00", text(activity, R.id.parkindTimerText));
    }

    @Test
    public void laterTimerRemindsWithItsOwnMinutesAndCancelStopsAll() {
        ParkingActivity activity = start().get();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

        setTimer(activity, 0, 6, 1); // 30 min, reminder 5 min before
        // Marks the first timer as over so the button shows "Set timer" again and the next click
        // opens the set dialog, not the cancel dialog.
        prefs.edit().putLong("parking_timer_millis", System.currentTimeMillis() - 1000).commit(); // over
        idle();
        setTimer(activity, 0, 6, 3); // reminder 15 min before
        Intent reminder = shadowOf(alarm(alarms, TimerManager.ACTION_FINISHING).operation).getSavedIntent();
        // The reminder intent carries 15, the minutes of the second timer, not 5 from the first.
        assertEquals(15, reminder.getIntExtra(TimerManager.EXTRA_KEY_TIMER_MINUTES_LEFT, 0));

        // With a timer running the button opens the cancel dialog instead.
        click(activity.findViewById(R.id.parkingTimerButton));
        AlertDialog cancel = (AlertDialog) ((CancelTimerDialog) activity.getFragmentManager().findFragmentByTag("")).getDialog();
        click(cancel.getButton(DialogInterface.BUTTON_POSITIVE));
        // Cancelling removes every alarm, every notification and the stored end time.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(0, notifications.size());
        assertFalse(prefs.contains("parking_timer_millis"));
        assertEquals("Set timer", text(activity, R.id.parkingTimerButton));
    }
}
