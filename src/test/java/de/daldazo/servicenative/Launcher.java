package de.daldazo.servicenative;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.preference.PreferenceManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.MediaController;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import backend.Request;
import backend.ServerRule;
import de.daldazo.servicenative.assistance.BreakdownAssistanceActivityTest;
import com.google.android.gms.gcm.GcmReceiver;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import de.daldazo.servicenative.logbook.service.LogbookService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app as a phone would, under Robolectric, against the replacement server
 * (stubs/server). The process starts (Application), the launcher's MainEntry opens, every
 * activity the app starts is followed (results go back to the one that asked), every service it
 * starts is run, and what shows is printed (activity, title, visible texts, dialogs and popups,
 * map markers, toasts, notifications, text messages, intents to other apps, the requests the
 * server got); a PNG of each screen goes to target/screens. Steps act as the user would,
 * separated by ";": tap:TEXT (a view showing TEXT, or with the id name TEXT; TEXT@right taps
 * that compound drawable), type:ID=TEXT, select:ID=TEXT (an item of a spinner or picker),
 * swiperow:TEXT (swipes that list row sideways), marker:TITLE (taps a map marker), back, menu
 * (opens the navigation drawer), swipe or swipe:ID (the next page of a pager), start (the app is
 * closed and opened again from its icon), pick:PATH (the gallery or camera the app opened answers
 * with that picture); pref:KEY=VALUE sets a default preference (a setting the app has no screen
 * for), push:KEY=VALUE&KEY=VALUE delivers a push message as Play services would,
 * notification:TITLE taps the posted notification with that title, location:LAT,LNG moves the
 * phone there, wait:MINUTES rings the alarms due within that time, offline and online take the
 * phone's connection away and give it back.
 *
 *   mvn test -Dtest=Launcher -Dsteps="tap:Accept;tap:Dealer search"
 *
 * The phone's last known location is -Dlocation=LAT,LNG (Doha by default); it is a phone
 * (telephony; -Dtelephony=false makes it a tablet, -Droaming=true puts it abroad), the permissions
 * the manifest asks for count as granted but for those in -Ddeny=PERMISSION,..., which the user
 * refuses when asked; -Doffline=true starts it without a connection. It has apps for mail, calls,
 * maps, the web, the calendar, sharing, the gallery and the camera, and a geocoder that knows the
 * places of stubs/server/data/places.json.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// Robolectric's phone has no SMS service of its own; the breakdown test's stands in for it.
@Config(shadows = {BreakdownAssistanceActivityTest.SmsService.class, Launcher.PlaceGeocoder.class})
public class Launcher {

    /**
     * The phone's geocoder: the places of a list (name, street, city, country code, coordinates),
     * the nearest within a few km of a coordinate, or those whose name or street a name holds.
     */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        static JSONArray sPlaces = new JSONArray();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            List<Address> found = new ArrayList<>();
            float nearest = 5000;
            for (int i = 0; i < sPlaces.length(); i++) {
                JSONObject place = sPlaces.optJSONObject(i);
                float[] meters = new float[1];
                Location.distanceBetween(latitude, longitude, place.optDouble("latitude"), place.optDouble("longitude"), meters);
                if (meters[0] < nearest) {
                    nearest = meters[0];
                    found.clear();
                    found.add(address(place));
                }
            }
            return found;
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            List<Address> found = new ArrayList<>();
            String wanted = name.toLowerCase(Locale.ROOT);
            for (int i = 0; i < sPlaces.length() && found.size() < maxResults; i++) {
                JSONObject place = sPlaces.optJSONObject(i);
                if (wanted.contains(place.optString("name").toLowerCase(Locale.ROOT))
                        || wanted.contains(place.optString("street").toLowerCase(Locale.ROOT))) {
                    found.add(address(place));
                }
            }
            return found;
        }

        private static Address address(JSONObject place) {
            Address address = new Address(Locale.getDefault());
            address.setFeatureName(place.optString("name"));
            address.setAddressLine(0, place.optString("street"));
            address.setAddressLine(1, place.optString("city"));
            address.setThoroughfare(place.optString("street"));
            address.setLocality(place.optString("city"));
            address.setCountryCode(place.optString("country"));
            address.setLatitude(place.optDouble("latitude"));
            address.setLongitude(place.optDouble("longitude"));
            return address;
        }
    }

    /** An activity, or another app, started for a result: who asked, and with what. */
    private static class ResultRequest {
        final ActivityController<? extends Activity> requester;
        final Intent intent;

        ResultRequest(ActivityController<? extends Activity> requester, Intent intent) {
            this.requester = requester;
            this.intent = intent;
        }
    }

    /** The other apps on the phone: a name, the action they take and the data they take it for. */
    private static final String[][] APPS = {
            {"Mail", Intent.ACTION_SENDTO, "mailto:"},
            {"Phone", Intent.ACTION_DIAL, "tel:"},
            {"Phone", Intent.ACTION_VIEW, "tel:"},
            {"Maps", Intent.ACTION_VIEW, "geo:"},
            {"Maps", Intent.ACTION_VIEW, "google.navigation:"},
            {"Browser", Intent.ACTION_VIEW, "http:"},
            {"Browser", Intent.ACTION_VIEW, "https:"},
            {"Calendar", Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI.toString()},
            {"Gallery", Intent.ACTION_VIEW, "image/*"},
            {"Gallery", Intent.ACTION_GET_CONTENT, "image/*"},
            {"Camera", MediaStore.ACTION_IMAGE_CAPTURE, null},
            {"Share", Intent.ACTION_SEND, "*/*"},
    };

    @Rule
    public ServerRule backend = new ServerRule();

    /** The activities on the back stack, the top last, with their lifecycles. */
    private final List<ActivityController<? extends Activity>> mStack = new ArrayList<>();
    /** The activities started for a result, with their requests. */
    private final Map<Activity, ResultRequest> mResultRequests = new IdentityHashMap<>();
    private final Set<Integer> mShownNotifications = new HashSet<>();
    private final Map<Class<?>, Service> mServices = new HashMap<>();
    /** The videos that the player has prepared. */
    private final Set<Object> mPlayed = java.util.Collections.newSetFromMap(new IdentityHashMap<>());
    private final Set<String> mDenied = new HashSet<>();
    /** The app's background tasks not yet done. */
    private final AtomicInteger mBackground = new AtomicInteger();
    /** Another app that the app opened for a result, waiting for the user's answer. */
    private ResultRequest mAwaiting;
    private NetworkInfo mNetwork;
    private ShadowSmsManager.TextMultipartParams mSentSms;
    private Toast mToast;
    private int mRequestsShown;
    private int mScreens;

    @Test
    public void start() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        setUpPhone(app);
        System.out.println("backend.url=" + backend.server.baseUrl());
        // The logbook service is bound by the dashboard and the logbook screens: one instance
        // answers every binding, as on a phone.
        Intent logbook = new Intent(app, LogbookService.class);
        Service service = Robolectric.buildService(LogbookService.class, logbook).create().get();
        mServices.put(LogbookService.class, service);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(logbook,
                logbook.getComponent(), service.onBind(logbook));

        if (Boolean.getBoolean("offline")) {
            connect(false);
        }
        launch(app);
        settle();
        for (String step : System.getProperty("steps", "").split(";")) {
            if (!step.trim().isEmpty()) {
                System.out.println("\n> " + step.trim());
                if (!act(step.trim())) {
                    System.out.println("(nothing shows " + step.substring(step.indexOf(':') + 1) + ": the steps stop here)");
                    return;
                }
                settle();
            }
        }
    }

    /** The phone: its permissions, place, telephony, other apps, geocoder and background threads. */
    private void setUpPhone(android.app.Application app) throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        for (String permission : System.getProperty("deny", "").split(",")) {
            if (!permission.trim().isEmpty()) {
                mDenied.add(permission.contains(".") ? permission.trim() : "android.permission." + permission.trim());
            }
        }
        shadowOf(app).denyPermissions(mDenied.toArray(new String[0]));
        setLocation(app, System.getProperty("location", "25.2854,51.5310"));
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY,
                Boolean.parseBoolean(System.getProperty("telephony", "true")));
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setIsNetworkRoaming(Boolean.parseBoolean(System.getProperty("roaming", "false")));
        for (String[] other : APPS) {
            ComponentName component = new ComponentName("com.example." + other[0].toLowerCase(Locale.ROOT), other[0]);
            IntentFilter filter = new IntentFilter(other[1]);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            if (other[2] != null && other[2].contains("/") && !other[2].contains(":")) {
                filter.addDataType(other[2]);
            } else if (other[2] != null) {
                Uri data = Uri.parse(other[2]);
                filter.addDataScheme(data.getScheme());
                if (data.getAuthority() != null) {
                    filter.addDataAuthority(data.getAuthority(), null);
                }
            }
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
        }
        // The app's background tasks run one after another, as AsyncTask.execute runs them, and
        // are counted, so that the app settles only once they are done.
        ExecutorService background = Executors.newSingleThreadExecutor();
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            mBackground.incrementAndGet();
            background.execute(() -> {
                try {
                    task.run();
                } finally {
                    mBackground.decrementAndGet();
                }
            });
        });
        PlaceGeocoder.sPlaces = new JSONArray(new String(Files.readAllBytes(new File("stubs/server/data/places.json").toPath()),
                StandardCharsets.UTF_8));
    }

    /** Opens the app from its icon. */
    private void launch(Context context) {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(context, MainEntry.class.getName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        show(Robolectric.buildActivity(MainEntry.class, launch));
    }

    private static void setLocation(Context context, String latLng) {
        String[] parts = latLng.split(",");
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location location = new Location(provider);
            location.setLatitude(Double.parseDouble(parts[0]));
            location.setLongitude(Double.parseDouble(parts[1]));
            location.setTime(System.currentTimeMillis());
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(manager).setProviderEnabled(provider, true);
            shadowOf(manager).simulateLocation(location);
        }
    }

    /** False when the step finds nothing to act on. */
    private boolean act(String step) throws Exception {
        Activity current = current();
        android.app.Application app = RuntimeEnvironment.getApplication();
        if (mAwaiting != null && !step.startsWith("pick:") && !step.equals("back")) {
            System.out.println("(the other app waits for pick:PATH or back)");
            return false;
        }
        if (step.equals("back")) {
            List<View> windows = windows();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (mAwaiting != null) {
                answer(Activity.RESULT_CANCELED, null);
            } else if (dialog != null && dialog.isShowing() && windows.get(0) == dialog.getWindow().getDecorView()) {
                dialog.onBackPressed();
            } else if (windows.size() > 1) {
                for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                    windows.get(0).dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
                }
            } else if (current != null) {
                current.onBackPressed();
            }
        } else if (step.equals("start")) {
            System.out.println(mStack.isEmpty() ? "(the app's icon is tapped)" : "(the app's screens close; its icon is tapped)");
            closeDownTo(0);
            launch(app);
        } else if (step.startsWith("pick:")) {
            File picture = new File(step.substring(5)).getAbsoluteFile();
            if (mAwaiting == null || !picture.isFile()) {
                return false;
            }
            Intent result = new Intent();
            Uri output = mAwaiting.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            if (output != null) { // the camera writes its photo where it is asked to
                try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
                    Files.copy(picture.toPath(), out);
                }
            } else {
                result.setData(Uri.fromFile(picture));
            }
            answer(Activity.RESULT_OK, result);
        } else if (step.equals("offline") || step.equals("online")) {
            connect(step.equals("online"));
        } else if (step.startsWith("wait:")) {
            AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
            long until = System.currentTimeMillis() + Long.parseLong(step.substring(5)) * 60000;
            List<ShadowAlarmManager.ScheduledAlarm> due = new ArrayList<>();
            for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
                if (alarm.triggerAtTime <= until) {
                    due.add(alarm);
                }
            }
            due.sort((a, b) -> Long.compare(a.triggerAtTime, b.triggerAtTime));
            for (ShadowAlarmManager.ScheduledAlarm alarm : due) {
                shadowOf(alarms).fireAlarm(alarm);
                shadowOf(Looper.getMainLooper()).idle();
                printNotifications(app);
            }
        } else if (step.startsWith("location:")) {
            // Time passes on the way, more than the least time between two fixes that the app asks for.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
            setLocation(app, step.substring(9));
        } else if (step.equals("swipe") || step.startsWith("swipe:")) {
            ViewPager pager = null;
            for (View root : windows()) {
                for (View view : views(root)) {
                    if (pager == null && view instanceof ViewPager && (step.equals("swipe") || step.substring(6).equals(idName(view)))) {
                        pager = (ViewPager) view;
                    }
                }
            }
            if (pager == null) {
                return false;
            }
            pager.setCurrentItem(pager.getCurrentItem() + 1);
        } else if (step.startsWith("swiperow:")) {
            View row = find(step.substring(9));
            while (row != null && !(row.getParent() instanceof AdapterView)) {
                row = row.getParent() instanceof View ? (View) row.getParent() : null;
            }
            if (row == null) {
                return false;
            }
            int[] at = bringIntoView(row);
            float y = at[1] + row.getHeight() / 2f;
            List<float[]> moves = new ArrayList<>(); // a finger across the row, from its left to its right
            for (int i = 0; i <= 10; i++) {
                moves.add(new float[]{i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, at[0] + row.getWidth() * (0.1f + 0.08f * i), y});
            }
            moves.add(new float[]{MotionEvent.ACTION_UP, at[0] + row.getWidth() * 0.9f, y});
            touch(row.getRootView(), moves);
        } else if (step.startsWith("select:")) {
            String[] parts = step.substring(7).split("=", 2);
            return select(parts.length > 1 ? parts[0] : null, parts[parts.length - 1]);
        } else if (step.startsWith("marker:")) {
            for (GoogleMap map : maps(current)) {
                for (Marker marker : map.getMarkers()) {
                    if (step.substring(7).equals(marker.getTitle())) {
                        map.performMarkerClick(marker);
                        return true;
                    }
                }
            }
            return false;
        } else if (step.equals("menu")) {
            ((DrawerLayout) current.findViewById(R.id.navigator_drawer)).openDrawer(GravityCompat.START);
        } else if (step.startsWith("type:")) {
            String[] parts = step.substring(5).split("=", 2);
            View field = find(parts[0]);
            if (!(field instanceof EditText)) {
                return false;
            }
            ((EditText) field).setText(parts[1]);
        } else if (step.startsWith("tap:")) {
            String[] parts = step.substring(4).split("@", 2);
            View view = find(parts[0]);
            if (view == null) {
                return false;
            }
            if (parts.length > 1) {
                return tapDrawable(view, parts[1]);
            }
            click(view);
        } else if (step.startsWith("pref:")) {
            String[] parts = step.substring(5).split("=", 2);
            SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(current == null
                    ? app : current).edit();
            if (parts[1].equals("true") || parts[1].equals("false")) {
                prefs.putBoolean(parts[0], Boolean.parseBoolean(parts[1])).apply();
            } else {
                prefs.putString(parts[0], parts[1]).apply();
            }
        } else if (step.startsWith("push:")) {
            Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
                    .setClassName(app, GcmReceiver.class.getName())
                    .putExtra("from", app.getString(R.string.gcm_sender_id));
            for (String pair : step.substring(5).split("&")) {
                String[] parts = pair.split("=", 2);
                message.putExtra(parts[0], parts[1]);
            }
            app.sendBroadcast(message);
            shadowOf(Looper.getMainLooper()).idle();
            runStartedServices();
            Thread.sleep(3000); // the listener works on its own thread
        } else if (step.startsWith("notification:")) {
            NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            for (Notification notification : shadowOf(manager).getAllNotifications()) {
                if (step.substring(13).equals(String.valueOf(notification.extras.get(Notification.EXTRA_TITLE)))) {
                    for (Intent intent : shadowOf(notification.contentIntent).getSavedIntents()) {
                        follow(intent, -1);
                    }
                    return true;
                }
            }
            return false;
        } else {
            throw new IllegalArgumentException("unknown step " + step);
        }
        return true;
    }

    /** The phone gains or loses its connection: the system says so, and requests reach the server or fail. */
    private void connect(boolean online) throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (online) {
            shadowOf(connectivity).setActiveNetworkInfo(mNetwork);
            System.setProperty("backend.url", backend.server.baseUrl());
        } else {
            mNetwork = connectivity.getActiveNetworkInfo();
            shadowOf(connectivity).setActiveNetworkInfo(null);
            try (ServerSocket closed = new ServerSocket(0)) { // a port that nothing listens on once closed
                System.setProperty("backend.url", "http://127.0.0.1:" + closed.getLocalPort());
            }
        }
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !online));
    }

    /** The other app that the app waits for closes with this result. */
    private void answer(int resultCode, Intent result) {
        ResultRequest request = mAwaiting;
        mAwaiting = null;
        request.requester.restart();
        shadowOf(request.requester.get()).receiveResult(request.intent, resultCode, result);
        request.requester.resume();
    }

    /** Picks the item showing TEXT in the spinner or number picker with the id name (or the first that has one). */
    private boolean select(String id, String text) {
        for (View root : windows()) {
            for (View view : views(root)) {
                if (id != null && !id.equals(idName(view))) {
                    continue;
                }
                if (view instanceof NumberPicker) {
                    NumberPicker picker = (NumberPicker) view;
                    String[] shown = picker.getDisplayedValues();
                    for (int value = picker.getMinValue(); value <= picker.getMaxValue(); value++) {
                        if (shown != null ? text.equals(shown[value - picker.getMinValue()]) : text.matches("\\d+") && value == Integer.parseInt(text)) {
                            int old = picker.getValue();
                            picker.setValue(value);
                            NumberPicker.OnValueChangeListener listener = shadowOf(picker).getOnValueChangeListener();
                            if (listener != null && old != value) {
                                listener.onValueChange(picker, old, value);
                            }
                            return true;
                        }
                    }
                } else if (view instanceof AbsSpinner) {
                    AbsSpinner spinner = (AbsSpinner) view;
                    for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
                        List<String> shown = new ArrayList<>();
                        texts(spinner.getAdapter().getView(i, null, spinner), shown);
                        if (shown.contains(text)) {
                            spinner.setSelection(i);
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /** Scrolls the view into sight, as the user would before touching it; its place in the window. */
    private static int[] bringIntoView(View view) {
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at;
    }

    /** A finger's touch on the window: each entry is {action, x, y}. */
    private static void touch(View root, List<float[]> moves) {
        long down = SystemClock.uptimeMillis();
        for (float[] move : moves) {
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), (int) move[0], move[1], move[2], 0);
            root.dispatchTouchEvent(event);
            event.recycle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Taps the compound drawable on that side (left, top, right or bottom) of a text view. */
    private static boolean tapDrawable(View view, String side) {
        int index = Arrays.asList("left", "top", "right", "bottom").indexOf(side);
        Drawable drawable = view instanceof TextView && index >= 0 ? ((TextView) view).getCompoundDrawables()[index] : null;
        if (drawable == null) {
            return false;
        }
        int[] at = bringIntoView(view);
        float x = at[0] + (index == 0 ? view.getPaddingLeft() + drawable.getBounds().width() / 2f
                : index == 2 ? view.getWidth() - view.getPaddingRight() - drawable.getBounds().width() / 2f : view.getWidth() / 2f);
        float y = at[1] + (index == 1 ? view.getPaddingTop() + drawable.getBounds().height() / 2f
                : index == 3 ? view.getHeight() - view.getPaddingBottom() - drawable.getBounds().height() / 2f : view.getHeight() / 2f);
        touch(view.getRootView(), Arrays.asList(new float[]{MotionEvent.ACTION_DOWN, x, y}, new float[]{MotionEvent.ACTION_UP, x, y}));
        return true;
    }

    /** The maps that the screen shows, in map views and map fragments. */
    private static List<GoogleMap> maps(Activity activity) {
        final List<GoogleMap> maps = new ArrayList<>();
        if (activity == null) {
            return maps;
        }
        for (View view : views(activity.getWindow().getDecorView())) {
            if (view instanceof MapView) {
                maps.add(((MapView) view).getMap());
            }
        }
        List<Fragment> fragments = new ArrayList<>(activity.getFragmentManager().getFragments());
        for (int i = 0; i < fragments.size(); i++) {
            if (fragments.get(i) instanceof MapFragment && fragments.get(i).getView() != null) {
                ((MapFragment) fragments.get(i)).getMapAsync(maps::add);
            }
            fragments.addAll(fragments.get(i).getChildFragmentManager().getFragments());
        }
        shadowOf(Looper.getMainLooper()).idle();
        return maps;
    }

    /** Clicks the view, or its nearest clickable parent, or its row in a list. */
    private static void click(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            if (v.isClickable()) {
                v.performClick();
                return;
            }
        }
    }

    /** A view showing the text, or with that id name, in the topmost window first. */
    private View find(String what) {
        for (View root : windows()) {
            View found = find(root, what);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View find(View view, String what) {
        for (View each : views(view)) {
            if (each instanceof TextView && what.equalsIgnoreCase(((TextView) each).getText().toString().trim())
                    || what.equals(idName(each))) {
                return each;
            }
        }
        return null;
    }

    /** The view and the visible views inside it, depth first. */
    private static List<View> views(View view) {
        List<View> all = new ArrayList<>();
        if (view.getVisibility() == View.VISIBLE) {
            all.add(view);
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                all.addAll(views(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all;
    }

    private static String idName(View view) {
        try {
            return view.getId() != View.NO_ID && (view.getId() >>> 24) != 0 && view.getResources() != null ? view.getResources().getResourceEntryName(view.getId()) : null;
        } catch (android.content.res.Resources.NotFoundException e) {
            return null; // a generated id
        }
    }

    /** The windows of the top activity, the topmost first: dialogs and popups, then its own. */
    private List<View> windows() {
        List<View> roots = new ArrayList<>();
        Activity activity = current();
        if (activity == null) {
            return roots;
        }
        List<View> all = WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = all.size() - 1; i >= 0; i--) {
            View root = all.get(i);
            Context context = root.getContext();
            while (context instanceof ContextWrapper && !(context instanceof Activity)) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (context == activity && root != activity.getWindow().getDecorView() && root.isShown()) {
                roots.add(root);
            }
        }
        roots.add(activity.getWindow().getDecorView());
        return roots;
    }

    private ActivityController<? extends Activity> top() {
        return mStack.get(mStack.size() - 1);
    }

    /**
     * The top activity; finished ones are taken down as on a phone: it pauses, the one below
     * comes back (with the result it asked for), then it stops and goes.
     */
    private Activity current() {
        while (!mStack.isEmpty()) {
            ActivityController<? extends Activity> top = top();
            if (!top.get().isFinishing()) {
                return top.get();
            }
            mStack.remove(mStack.size() - 1);
            top.pause();
            shadowOf(Looper.getMainLooper()).idle();
            ResultRequest request = mResultRequests.remove(top.get());
            if (!mStack.isEmpty() && !top().get().isFinishing()) {
                top().restart();
                if (request != null && request.requester == top()) {
                    shadowOf(top().get()).receiveResult(request.intent, shadowOf(top.get()).getResultCode(),
                            shadowOf(top.get()).getResultIntent());
                }
                top().resume();
            }
            top.stop().destroy();
        }
        return null;
    }

    /** Takes the activities down, the top first, from whatever state they are in, until that many are left. */
    private void closeDownTo(int left) {
        while (mStack.size() > left) {
            ActivityController<? extends Activity> controller = mStack.remove(mStack.size() - 1);
            mResultRequests.remove(controller.get());
            controller.get().finish();
            controller.close();
        }
    }

    /** Lets the app work: posted work, background tasks, started services and activities. */
    private void settle() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        boolean changed = true;
        // A second and a half passes at least: the app's libraries retry and hand on their work after a delay.
        for (int round = 0; round < 40 && (changed || round < 3); round++) {
            current(); // a finished activity goes, and the one below comes back
            boolean busy = mBackground.get() > 0;
            // The clock moves on a little each time, so animations and delayed work run too.
            for (int i = 0; i < 5; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                for (View root : windows()) { // a frame: scrolls and slides move on, as when drawn
                    for (View view : views(root)) {
                        view.computeScroll();
                    }
                }
                Thread.sleep(40);
            }
            changed = busy | runStartedServices() | playVideos() | mBackground.get() > 0;
            // Robolectric hands out the last started activity first; open them in their order.
            List<ShadowActivity.IntentForResult> started = new ArrayList<>();
            for (ShadowActivity.IntentForResult next; (next = shadowOf(app).getNextStartedActivityForResult()) != null; ) {
                started.add(0, next);
            }
            shadowOf(app).clearNextStartedActivities();
            for (ShadowActivity.IntentForResult next : started) {
                follow(next.intent, next.requestCode);
                changed = true;
            }
        }
        printNotifications(app);
        List<Request> requests = backend.server.requests();
        for (Request request : requests.subList(mRequestsShown, requests.size())) {
            System.out.println("server: " + request.method + " " + request.path + (request.query == null ? "" : "?" + request.query)
                    + (request.body.isEmpty() ? "" : "\n   body: " + request.body));
        }
        mRequestsShown = requests.size();
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != mToast) {
            mToast = toast;
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        deliverSms();
        Activity current = current();
        if (current != null) {
            print(current);
        } else {
            System.out.println("(the app closed)");
        }
    }

    /** The user answers the app's request for permissions: yes, but to those refused (-Ddeny). */
    private void answerPermissions(Intent request) {
        String[] permissions = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            boolean refused = mDenied.contains(permissions[i]);
            results[i] = refused ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
            if (refused) { // the app may now explain why it asks, before it asks again
                shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(permissions[i], true);
            } else {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions[i]);
            }
            System.out.println("(the app asks for " + permissions[i] + ": the user " + (refused ? "denies it)" : "allows it)"));
        }
        shadowOf(current()).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    /** The phone's player prepares each started video and shows its controls; false when none started. */
    private boolean playVideos() {
        boolean played = false;
        Activity activity = current();
        for (View view : activity == null ? new ArrayList<View>() : views(activity.getWindow().getDecorView())) {
            if (view instanceof VideoView && shadowOf((VideoView) view).getCurrentVideoState() == ShadowVideoView.START
                    && mPlayed.add(view)) {
                MediaController controls = ReflectionHelpers.getField(view, "mMediaController");
                if (controls != null) { // as VideoView attaches its controls once the stream is prepared
                    controls.setMediaPlayer((VideoView) view);
                    controls.setAnchorView(view.getParent() instanceof View ? (View) view.getParent() : view);
                    controls.setEnabled(true);
                    controls.show(0);
                }
                played = true;
            }
        }
        return played;
    }

    /** Runs the services the app started; false when there were none. */
    private boolean runStartedServices() throws Exception {
        boolean ran = false;
        for (Intent service; (service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            runService(service);
            ran = true;
        }
        return ran;
    }

    /** Opens what the intent names: a screen of the app, or another app. */
    private void follow(Intent intent, int requestCode) throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        ComponentName component = intent.getComponent();
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            answerPermissions(intent);
            return;
        }
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            Intent chosen = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            if (chosen != null) { // a chooser: what the user would hand on
                intent = chosen;
            }
            ComponentName other = intent.resolveActivity(app.getPackageManager());
            System.out.println("-> to another app" + (other == null ? " (none takes it)" : " (" + other.getClassName() + ")")
                    + ": act=" + intent.getAction() + (intent.getData() == null ? "" : " dat=" + intent.getData())
                    + (intent.getType() == null ? "" : " typ=" + intent.getType()));
            Bundle extras = intent.getExtras();
            for (String key : extras == null ? new java.util.TreeSet<String>() : extras.keySet()) {
                Object value = extras.get(key);
                System.out.println("   " + key + " = " + (value instanceof String[] ? Arrays.toString((String[]) value) : value));
            }
            if (requestCode >= 0 && other != null && !mStack.isEmpty()) { // it shows over the app until it answers
                mAwaiting = new ResultRequest(top(), intent);
                top().pause().stop();
                System.out.println("(" + other.getClassName() + " waits for the user: pick:PATH, or back)");
            }
            return;
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(component.getClassName());
        ActivityController<? extends Activity> requester = current() == null ? null : top();
        int existing = mStack.size() - 1;
        while (existing >= 0 && mStack.get(existing).get().getClass() != type) {
            existing--;
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && existing >= 0) {
            // The activities above it go; it takes the intent itself when SINGLE_TOP, else it goes too and comes anew.
            boolean keep = (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
            boolean onTop = existing == mStack.size() - 1;
            closeDownTo(existing + (keep ? 1 : 0));
            if (keep) {
                ActivityController<? extends Activity> kept = top();
                if (onTop) {
                    kept.pause().newIntent(intent).resume();
                } else {
                    kept.newIntent(intent).restart().resume();
                }
                return;
            }
        } else if ((intent.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK))
                == (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)) {
            closeDownTo(0);
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        show(controller);
        if (requestCode >= 0 && requester != null) {
            mResultRequests.put(controller.get(), new ResultRequest(requester, intent));
        }
    }

    /** Starts the activity on top; the one below pauses and stops, as on a phone. */
    private void show(ActivityController<? extends Activity> controller) {
        Activity below = current();
        if (below != null) {
            top().pause();
        }
        controller.setup();
        if (below != null) {
            mStack.get(mStack.size() - 1).stop();
        }
        mStack.add(controller);
    }

    /** Runs an IntentService's work the way the system does, or starts another service. */
    private void runService(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        Service service = mServices.get(type);
        if (service == null) {
            service = Robolectric.buildService(type, intent).create().get();
        }
        if (service instanceof IntentService) {
            Method work = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
            work.setAccessible(true);
            work.invoke(service, intent);
            service.onDestroy();
        } else {
            mServices.put(type, service);
            service.onStartCommand(intent, 0, 1);
        }
        System.out.println("(ran " + type.getSimpleName() + ")");
    }

    /** Prints a text message the app sent, and reports it sent and delivered, as the network would. */
    private void deliverSms() throws Exception {
        ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        if (sms != null && sms != mSentSms) {
            mSentSms = sms;
            System.out.println("SMS to " + sms.getDestinationAddress() + ": " + String.join("", sms.getParts()));
            for (List<PendingIntent> reports : Arrays.asList(sms.getSentIntents(), sms.getDeliveryIntents())) {
                for (PendingIntent report : reports == null ? new ArrayList<PendingIntent>() : reports) {
                    if (report != null) {
                        report.send(Activity.RESULT_OK);
                    }
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void printNotifications(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            if (mShownNotifications.add(System.identityHashCode(notification))) {
                System.out.println("notification: " + notification.extras.get(Notification.EXTRA_TITLE)
                        + " / " + notification.extras.get(Notification.EXTRA_TEXT));
            }
        }
    }

    private void print(Activity activity) throws Exception {
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        List<String> texts = new ArrayList<>();
        texts(activity.getWindow().getDecorView(), texts);
        System.out.println("   " + texts);
        List<String> markers = new ArrayList<>();
        for (GoogleMap map : maps(activity)) {
            for (Marker marker : map.getMarkers()) {
                markers.add(marker.getTitle());
            }
        }
        if (!markers.isEmpty()) {
            System.out.println("   map markers: " + markers);
        }
        List<View> windows = windows();
        for (View window : windows.subList(0, windows.size() - 1)) {
            List<String> windowTexts = new ArrayList<>();
            texts(window, windowTexts);
            boolean dialog = ((WindowManager.LayoutParams) window.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION;
            System.out.println("   " + (dialog ? "dialog: " : "popup: ") + windowTexts);
        }
        screenshot(activity);
    }

    private static void texts(View view, List<String> out) {
        for (View each : views(view)) {
            if (each instanceof WebView) {
                out.add("[page " + ((WebView) each).getUrl() + "]");
            }
            String text = each instanceof TextView ? ((TextView) each).getText().toString().trim() : "";
            if (!text.isEmpty()) {
                out.add(text.replace('\n', ' '));
            }
        }
    }

    private void screenshot(Activity activity) {
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            return;
        }
        try {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File("target/screens", String.format("%02d-%s.png", ++mScreens, activity.getClass().getSimpleName()));
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   screen: " + file);
        } catch (Exception | LinkageError e) {
            System.out.println("   (no screen picture: " + e + ")");
        }
    }
}
