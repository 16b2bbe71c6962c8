package de.daldazo.servicenative;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.SmsManager;
import android.preference.PreferenceManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import backend.Request;
import backend.ServerRule;
import de.daldazo.servicenative.assistance.BreakdownAssistanceActivityTest;
import com.google.android.gms.gcm.GcmReceiver;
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
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app as a phone would, under Robolectric, against the replacement server
 * (stubs/server). The process starts (Application), the launcher's MainEntry opens, every
 * activity the app starts is followed, every service it starts is run, and what shows is printed
 * (activity, title, visible texts, dialogs, toasts, notifications, text messages, intents to
 * other apps, the requests the server got); a PNG of each
 * screen goes to target/screens. Steps act as the user would, separated by ";":
 * tap:TEXT (a view showing TEXT, or with the id name TEXT), type:ID=TEXT, back, menu (opens the
 * navigation drawer), swipe (to the next page of the screen's first pager);
 * pref:KEY=VALUE sets a default preference (a setting the app has no screen for), and
 * push:KEY=VALUE&KEY=VALUE delivers a push message as Play services would, and
 * notification:TITLE taps the posted notification with that title, location:LAT,LNG moves the
 * phone there, and wait:MINUTES rings the alarms due within that time.
 *
 *   mvn test -Dtest=Launcher -Dsteps="tap:Accept;tap:Dealer search"
 *
 * The phone's last known location is -Dlocation=LAT,LNG (Doha by default); it is a phone (telephony), and the permissions the
 * manifest asks for count as granted.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// Robolectric's phone has no SMS service of its own; the breakdown test's stands in for it.
@Config(shadows = BreakdownAssistanceActivityTest.SmsService.class)
public class Launcher {

    @Rule
    public ServerRule backend = new ServerRule();

    /** The activities on the back stack, the top last, with their lifecycles. */
    private final List<ActivityController<? extends Activity>> mStack = new ArrayList<>();
    private final Set<Integer> mShownNotifications = new HashSet<>();
    private final Map<Class<?>, Service> mServices = new HashMap<>();
    private ShadowSmsManager.TextMultipartParams mSentSms;
    private Toast mToast;
    private int mRequestsShown;
    private int mScreens;

    @Test
    public void start() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        setLocation(app, System.getProperty("location", "25.2854,51.5310"));
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        System.out.println("backend.url=" + backend.server.baseUrl());
        // The logbook service is bound by the dashboard and the logbook screens: one instance
        // answers every binding, as on a phone.
        Intent logbook = new Intent(app, LogbookService.class);
        Service service = Robolectric.buildService(LogbookService.class, logbook).create().get();
        mServices.put(LogbookService.class, service);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(logbook,
                logbook.getComponent(), service.onBind(logbook));

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, MainEntry.class.getName());
        show(Robolectric.buildActivity(MainEntry.class, launch));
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

    private static void setLocation(Context context, String latLng) {
        String[] parts = latLng.split(",");
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location location = new Location(provider);
            location.setLatitude(Double.parseDouble(parts[0]));
            location.setLongitude(Double.parseDouble(parts[1]));
            location.setTime(System.currentTimeMillis());
            shadowOf(manager).setProviderEnabled(provider, true);
            shadowOf(manager).simulateLocation(location);
        }
    }

    /** False when the step finds nothing to act on. */
    private boolean act(String step) throws Exception {
        Activity current = current();
        if (step.equals("back")) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            } else if (current != null) {
                current.onBackPressed();
            }
        } else if (step.startsWith("wait:")) {
            AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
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
                printNotifications(RuntimeEnvironment.getApplication());
            }
        } else if (step.startsWith("location:")) {
            setLocation(RuntimeEnvironment.getApplication(), step.substring(9));
        } else if (step.equals("swipe")) {
            ViewPager pager = firstPager(current.getWindow().getDecorView());
            if (pager == null) {
                return false;
            }
            pager.setCurrentItem(pager.getCurrentItem() + 1);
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
            View view = find(step.substring(4));
            if (view == null) {
                return false;
            }
            click(view);
        } else if (step.startsWith("pref:")) {
            String[] parts = step.substring(5).split("=", 2);
            SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(current == null
                    ? RuntimeEnvironment.getApplication() : current).edit();
            if (parts[1].equals("true") || parts[1].equals("false")) {
                prefs.putBoolean(parts[0], Boolean.parseBoolean(parts[1])).apply();
            } else {
                prefs.putString(parts[0], parts[1]).apply();
            }
        } else if (step.startsWith("push:")) {
            Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
                    .setClassName(RuntimeEnvironment.getApplication(), GcmReceiver.class.getName())
                    .putExtra("from", RuntimeEnvironment.getApplication().getString(R.string.gcm_sender_id));
            for (String pair : step.substring(5).split("&")) {
                String[] parts = pair.split("=", 2);
                message.putExtra(parts[0], parts[1]);
            }
            RuntimeEnvironment.getApplication().sendBroadcast(message);
            shadowOf(Looper.getMainLooper()).idle();
            runStartedServices();
            Thread.sleep(3000); // the listener works on its own thread
        } else if (step.startsWith("notification:")) {
            NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            for (Notification notification : shadowOf(manager).getAllNotifications()) {
                if (step.substring(13).equals(String.valueOf(notification.extras.get(Notification.EXTRA_TITLE)))) {
                    for (Intent intent : shadowOf(notification.contentIntent).getSavedIntents()) {
                        follow(intent);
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

    private static ViewPager firstPager(View view) {
        if (view instanceof ViewPager) {
            return (ViewPager) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ViewPager found = firstPager(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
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

    /** A view showing the text, or with that id name, in the showing dialog first. */
    private View find(String what) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View found = null;
        if (dialog != null && dialog.isShowing()) {
            found = find(dialog.getWindow().getDecorView(), what);
        }
        if (found == null && current() != null) {
            found = find(current().getWindow().getDecorView(), what);
        }
        return found;
    }

    private static View find(View view, String what) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && what.equalsIgnoreCase(((TextView) view).getText().toString().trim())) {
            return view;
        }
        if (view.getId() > 0 && view.getResources() != null) {
            try {
                if (what.equals(view.getResources().getResourceEntryName(view.getId()))) {
                    return view;
                }
            } catch (android.content.res.Resources.NotFoundException ignored) {
                // a generated id
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), what);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The top activity; finished ones are taken down and the one below comes back. */
    private Activity current() {
        while (!mStack.isEmpty()) {
            ActivityController<? extends Activity> top = mStack.get(mStack.size() - 1);
            if (!top.get().isFinishing()) {
                return top.get();
            }
            top.pause().stop().destroy();
            mStack.remove(mStack.size() - 1);
            if (!mStack.isEmpty() && !mStack.get(mStack.size() - 1).get().isFinishing()) {
                mStack.get(mStack.size() - 1).restart().resume();
            }
        }
        return null;
    }

    /** Lets the app work: posted work, background tasks, started services and activities. */
    private void settle() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        boolean changed = true;
        for (int round = 0; round < 40 && changed; round++) {
            current(); // a finished activity goes, and the one below comes back
            // The clock moves on a little each time, so animations and delayed work run too.
            for (int i = 0; i < 5; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(40);
            }
            changed = runStartedServices();
            // Robolectric hands out the last started activity first; open them in their order.
            List<Intent> started = new ArrayList<>();
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                started.add(0, next);
            }
            for (Intent intent : started) {
                follow(intent);
                changed = true;
            }
        }
        printNotifications(app);
        List<Request> requests = backend.server.requests();
        for (Request request : requests.subList(mRequestsShown, requests.size())) {
            System.out.println("server: " + request.method + " " + request.path);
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

    /** Runs the services the app started; false when there were none. */
    private boolean runStartedServices() throws Exception {
        boolean ran = false;
        for (Intent service; (service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            runService(service);
            ran = true;
        }
        return ran;
    }

    private void follow(Intent intent) throws Exception {
        ComponentName component = intent.getComponent();
        if (component == null || !component.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
            Intent chosen = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            if (chosen != null) { // a chooser: what the user would hand on
                intent = chosen;
            }
            Bundle extras = intent.getExtras();
            System.out.println("-> to another app: " + intent);
            for (String key : extras == null ? new java.util.TreeSet<String>() : extras.keySet()) {
                Object value = extras.get(key);
                System.out.println("   " + key + " = " + (value instanceof String[] ? Arrays.toString((String[]) value) : value));
            }
            return;
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(component.getClassName());
        show(Robolectric.buildActivity(type, intent));
    }

    /** Starts the activity on top; the one below pauses and stops, as on a phone. */
    private void show(ActivityController<? extends Activity> controller) {
        Activity below = current();
        if (below != null) {
            mStack.get(mStack.size() - 1).pause();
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
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            List<String> dialogTexts = new ArrayList<>();
            texts(dialog.getWindow().getDecorView(), dialogTexts);
            System.out.println("   dialog: " + dialogTexts);
        }
        screenshot(activity);
    }

    private static void texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof WebView) {
            out.add("[page " + ((WebView) view).getUrl() + "]");
        }
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim();
            if (!text.isEmpty()) {
                out.add(text.replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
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
