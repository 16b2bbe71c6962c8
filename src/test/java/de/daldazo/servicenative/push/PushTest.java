/*
 * Robolectric tests of the push flow, from registering the device to what a received message
 * opens. Opening the dashboard starts either the registration or the unregistration service,
 * depending on the push_enabled preference. The test runs that service on its own thread and
 * checks the registry backend that ServerRule serves. For incoming messages, receive() broadcasts
 * the receive intent, starts the listener service from the intent the broadcast produced, and then
 * polls the notification manager. The tests then check the notification's texts and the intent its
 * content intent wraps.
 */
package de.daldazo.servicenative.push;

import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.gson.JsonObject;

import backend.RegistryBackend;
import backend.ReplacementServer;
import backend.ServerRule;
import de.daldazo.servicenative.R;
import de.daldazo.servicenative.dashboard.DashboardActivity;
import de.daldazo.servicenative.kiosk.KioskPageSliderActivity;
import de.daldazo.servicenative.kiosk.KioskSectionViewHolderItem;
import de.daldazo.servicenative.kiosk.KioskSymbolActivity;
import de.daldazo.servicenative.logbook.service.LogbookService;
import de.daldazo.servicenative.services.ItemImportService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Gives each test a stub server; its requests() list and backend lookups are what the
     * assertions read.
     */
    @Rule
    public ServerRule backend = new ServerRule();

    /**
     * Holds the content tree for the replacement server in the last test; JUnit deletes it after
     * each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /** The next started service of the given class (others, like the app's imports, are passed over). */
    private Intent started(Class<?> type) {
        // Pops started services in order; each non-matching intent is consumed, so a later call
        // cannot find it again; the loop ends with an AssertionError once the queue is empty.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (type.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        throw new AssertionError(type.getSimpleName() + " was not started");
    }

    /** Runs an intent service's work the way the system does, on this thread. */
    private void run(Class<? extends IntentService> type, Intent intent) throws Exception {
        // onHandleIntent is protected, so it is looked up on IntentService and made accessible;
        // the service is only created, not started, so its worker thread never takes the intent.
        Method work = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        work.setAccessible(true);
        work.invoke(Robolectric.buildService(type, intent).create().get(), intent);
    }

    private RegistryBackend registry() {
        return backend.server.backend(RegistryBackend.class);
    }

    /**
     * Counts only registration calls for this package, so requests the app makes for other content
     * do not affect the counts asserted below.
     */
    private long registerRequests() {
        return backend.server.requests().stream().filter(r -> r.path.startsWith("/register/Google/de.daldazo.servicenative/")).count();
    }

    private void openDashboard() {
        // the dashboard's strip binds the logbook service, as the system would hand it over
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LogbookService.class),
                Robolectric.buildService(LogbookService.class).create().get().onBind(null));
        // setup() runs the activity through create, start and resume, which is when it decides to
        // start registration or unregistration.
        Robolectric.buildActivity(DashboardActivity.class).setup();
    }

    @Test
    public void dashboardRegistersOnceAndAgainOnChange() throws Exception {
        // Push is on and the stored profile has a name and an email but no phone, so the dashboard
        // starts the registration service.
        prefs.edit().putBoolean("push_enabled", true).commit();
        app.getSharedPreferences("SHARED_PREFERENCE_FILE", Context.MODE_PRIVATE).edit()
                .putString("SP_KEY_USER_DATA", "{\"name\":\"Doe\",\"email\":\"doe@mail.example\"}").commit();
        openDashboard();
        // The same intent is run three times below, so any difference between the runs comes from
        // the stored state.
        Intent register = started(RegistrationIntentService.class);
        run(RegistrationIntentService.class, register);

        // The token that registration saved under PUSH_TOKEN is the key of the server's
        // registration.
        String token = prefs.getString(RegistrationIntentService.PUSH_TOKEN, null);
        JsonObject device = registry().registrations().get(token).getAsJsonObject("Device");
        // No active brand is stored yet, so the registration carries "pkw"; the phone is absent
        // because the profile has none.
        assertEquals("pkw", device.get("Brand").getAsString());
        assertEquals("doe@mail.example", device.get("Email").getAsString());
        assertNull(device.get("Phone"));

        // unchanged: nothing is sent; a new brand is sent once more under the same token
        run(RegistrationIntentService.class, register);
        // The second run with unchanged data leaves the count at one request.
        assertEquals(1, registerRequests());
        // Storing "nfz" as the active brand makes the third run send again, so the count is two,
        // and the registration under the same token now has the new brand.
        app.getSharedPreferences("SHARED_PREFERENCE_FILE", Context.MODE_PRIVATE).edit()
                .putString("SP_KEY_ACTIVE_CAR_BRAND", "nfz").commit();
        run(RegistrationIntentService.class, register);
        assertEquals(2, registerRequests());
        assertEquals("nfz", registry().registrations().get(token).getAsJsonObject("Device").get("Brand").getAsString());
    }

    @Test
    public void dashboardWithPushOffUnregistersServerAndLocalToken() throws Exception {
        // Registers without the dashboard and without setting push_enabled, so one registration
        // and a stored token exist.
        run(RegistrationIntentService.class, new Intent(app, RegistrationIntentService.class));
        assertEquals(1, registry().registrations().size());

        // push_enabled is off and a token is stored
        openDashboard();
        // Unregistration removes the server entry and clears both PUSH_TOKEN and PAYLOAD locally.
        run(UnRegistrationIntentService.class, started(UnRegistrationIntentService.class));
        assertTrue(registry().registrations().isEmpty());
        assertNull(prefs.getString(RegistrationIntentService.PUSH_TOKEN, null));
        assertNull(prefs.getString(RegistrationIntentService.PAYLOAD, null));
    }

    /** Sends a push message as Play services delivers it and answers its notification. */
    private Notification receive(String collapseKey, String... extras) throws InterruptedException {
        // The "from" extra carries the app's sender id and the collapse key names the message;
        // both are set before the extra pairs.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", app.getString(R.string.gcm_sender_id)).putExtra("collapse_key", collapseKey);
        // Extras come as key, value pairs; an odd count would throw on extras[i + 1].
        for (int i = 0; i < extras.length; i += 2) {
            message.putExtra(extras[i], extras[i + 1]);
        }
        app.sendBroadcast(message);
        // Idling the main looper delivers the broadcast, so the listener service is on the started
        // queue before started() looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildService(VWGcmListenerService.class, started(VWGcmListenerService.class)).create().startCommand(0, 1);

        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        Notification notification = null;
        // Polls every 50 ms, up to 200 times (about 10 s), because the notification appears
        // asynchronously; its id is collapseKey.hashCode(), so each key has its own id.
        for (int i = 0; i < 200 && notification == null; i++) {
            Thread.sleep(50);
            notification = notifications.getNotification(collapseKey.hashCode());
        }
        // The collapse key is the failure message, so a missing notification is named.
        assertNotNull(collapseKey, notification);
        assertEquals(R.drawable.notification_icon, notification.getSmallIcon().getResId());
        return notification;
    }

    private static Intent opened(Notification notification) {
        // The saved intent is the one the notification's PendingIntent wraps, i.e. the screen a
        // tap would open.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    private static String text(Notification notification, String key) {
        // Throws a NullPointerException if the notification lacks the key.
        return notification.extras.getCharSequence(key).toString();
    }

    @Test
    public void messagesOpenDashboardOrTheirItem() throws Exception {
        // A message without media_id opens the dashboard and shows its own title and alert text.
        Notification hello = receive("hello", "title", "Service weeks", "alert", "Book now.");
        assertEquals(DashboardActivity.class.getName(), opened(hello).getComponent().getClassName());
        assertEquals("Service weeks", text(hello, Notification.EXTRA_TITLE));
        assertEquals("Book now.", text(hello, Notification.EXTRA_TEXT));

        // the item is fetched and imported; its pages go to the page slider
        Notification manual = receive("manual", "media_id", "201", "icon_url", backend.server.baseUrl() + "/media/manual.png");
        Intent opened = opened(manual);
        assertEquals(KioskPageSliderActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Golf owner's manual", text(manual, Notification.EXTRA_TITLE));
        // Two page urls point to remote images and one to an asset, and the slider receives all
        // three in order.
        assertEquals(Arrays.asList("http://content.example:6080/media/manual-page-1.png", "http://content.example:6080/media/manual-page-2.png",
                "assets:kiosk/manual-page-3.png"), opened.getStringArrayListExtra(KioskSectionViewHolderItem.KEY_PAGE_URLS));
    }

    @Test
    public void itemTypesChooseTheScreen() throws Exception {
        // the message's title wins over the item's, the item's short description fills the text
        Notification symbol = receive("symbol", "media_id", "103", "title", "Check your car");
        Intent opened = opened(symbol);
        assertEquals(KioskSymbolActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Check your car", text(symbol, Notification.EXTRA_TITLE));
        assertEquals("Book a service.", text(symbol, Notification.EXTRA_TEXT));
        assertEquals("Book a service.", opened.getStringExtra(KioskSectionViewHolderItem.KEY_SHORT_DESCRIPTION));

        // Item 301 opens as a plain VIEW intent on the item's web address, not as a kiosk screen.
        opened = opened(receive("link", "media_id", "301", "icon_url", backend.server.baseUrl() + "/media/offer.png"));
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://www.dealer.example/offers/winter-check", opened.getDataString());
    }

    @Test
    public void pushForAnItemTheServerGainedAfterTheImportShowsIt() throws Exception {
        // a server on a copy of the item list: the start's item import, then the server gains item 302
        Path list = folder.newFolder("content", "QA", "en").toPath().resolve("appscope.json");
        // The copy keeps the stub's content/QA/en layout, which the replacement server serves from
        // the folder root.
        Files.copy(Paths.get("stubs/server/data/content/QA/en/appscope.json"), list);
        // Port 0 lets the server bind any free port; baseUrl() reports the one chosen.
        ReplacementServer server = ReplacementServer.start(0, folder.getRoot());
        // The property is not cleared afterwards, so it stays set for any later test in the same
        // JVM.
        System.setProperty("backend.url", server.baseUrl());
        try {
            // The import that the app start queued runs first, against the original list.
            run(ItemImportService.class, started(ItemImportService.class));
            // The list is replaced after the import, so items 302 and 303 exist only on the server
            // when their messages arrive.
            Files.copy(Paths.get("src/test/resources/push/appscope.json"), list, StandardCopyOption.REPLACE_EXISTING);
            assertEquals("Tyre check", text(receive("gained", "media_id", "302"), Notification.EXTRA_TITLE));
            // an item without a type opens the symbol screen, as in the kiosk
            assertEquals(KioskSymbolActivity.class.getName(), opened(receive("untyped", "media_id", "303")).getComponent().getClassName());
        } finally {
            // Stopped in finally so a failed assertion does not leave the server running.
            server.stop();
        }
    }
}
