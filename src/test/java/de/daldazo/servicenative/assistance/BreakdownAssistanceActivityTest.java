/*
 * Robolectric tests of the breakdown assistance screen. Each test first prepares a last known
 * location, a stored profile and an active car, then opens the screen and polls until the map
 * fragment, the place label and the VIN are filled. The device decides how a report is
 * transmitted. With the telephony feature it goes out as a multipart SMS, whose sent and delivery
 * PendingIntents the tests fire by hand. Without it, a BreakdownRequestService is run against a
 * local server rule that records what it stored. Dialogs are followed through the latest one shown
 * and driven by their buttons, each step followed by a turn of the main looper.
 */
package de.daldazo.servicenative.assistance;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.SEND_SMS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.internal.telephony.ISms;
import com.google.android.gms.maps.model.LatLng;

import backend.BreakdownBackend;
import backend.ServerRule;
import de.daldazo.servicenative.R;
import de.daldazo.servicenative.content.CarsContentProvider;
import de.daldazo.servicenative.geo.LocationConverter;
import de.daldazo.servicenative.services.BreakdownRequestService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowSmsManager;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;

/**
 * The Config line installs SmsService as the TelephonyManager shadow for every test in the class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BreakdownAssistanceActivityTest.SmsService.class)
public class BreakdownAssistanceActivityTest {

    /** A phone's SMS service, which SmsManager asks for the subscription to send on; Robolectric has none. */
    @Implements(TelephonyManager.class)
    public static class SmsService extends ShadowTelephonyManager {
        /**
         * Robolectric calls this in place of the real method. The proxy answers each ISms method
         * by its return type alone: 1 for int, false for boolean, and null for anything else, void
         * included. Any int lookup therefore gets 1.
         */
        @Implementation
        protected static ISms getSmsService() {
            return (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(), new Class<?>[]{ISms.class},
                    (proxy, method, args) -> method.getReturnType() == int.class ? 1 : method.getReturnType() == boolean.class ? Boolean.FALSE : null);
        }
    }

    /**
     * Stored on the car row in setUp and expected back on screen, in the summary, in the SMS body
     * and in the backend record.
     */
    private static final String VIN = "WVWZZZ1KZAW000123";
    /**
     * The spaces are kept, and the number is expected unchanged in the phone field, the summary,
     * the SMS and the stored record.
     */
    private static final String MOBILE = "+974 5512 3456";

    /**
     * The rule provides the local backend; the backend test reads what it stored through
     * backend.server.
     */
    @Rule
    public ServerRule backend = new ServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The controller is kept so tearDown can take the screen down and the rotation test can
     * recreate it.
     */
    private ActivityController<BreakdownAssistanceActivity> screen;
    private Activity activity;
    private BreakExtLocationFragment fragment;

    /** Where the phone is, the profile and the active car, as the profile and my car store them. */
    @Before
    public void setUp() {
        // The fix's time is set to now instead of being left at 0.
        Location doha = new Location(LocationManager.GPS_PROVIDER);
        doha.setLatitude(25.2854);
        doha.setLongitude(51.531);
        doha.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, doha);
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION);

        ContentValues car = new ContentValues();
        car.put("vin", VIN);
        // The provider's insert returns a URI whose first path segment is parsed as the new row
        // id. That id becomes the active car, which the screen uses to load the VIN.
        long id = Long.parseLong(app.getContentResolver().insert(CarsContentProvider.CONTENT_URI, car).getPathSegments().get(0));
        // commit() writes synchronously, so the values are in place before a test builds the
        // screen. Only the profile's "name" field, not "firstName", is expected in the summary,
        // SMS and record.
        app.getSharedPreferences("SHARED_PREFERENCE_FILE", Context.MODE_PRIVATE).edit()
                .putLong("SP_KEY_ACTIVE_CAR_ID", id)
                .putString("SP_KEY_USER_DATA", "{\"firstName\":\"Amal\",\"name\":\"Al Thani\",\"mobile\":\"" + MOBILE + "\",\"email\":\"amal@mail.example\"}")
                .commit();
    }

    /** Closes the screen, which ends its geocoding and loading. */
    @After
    public void tearDown() {
        // Tests that never call start() leave screen null.
        if (screen != null) {
            // The lifecycle is walked down in order, because a resumed activity cannot be
            // destroyed directly.
            screen.pause().stop().destroy();
        }
    }

    /** A phone can send SMS, a tablet can't. */
    private void telephony() {
        // Without this call the package manager reports no telephony feature, and the backend path
        // is taken.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
    }

    /** Opens the screen as its tile does and waits for the map's first fix, its place and the VIN. */
    private void start() throws InterruptedException {
        // The intent carries no extras, as the dashboard tile sends it.
        screen = Robolectric.buildActivity(BreakdownAssistanceActivity.class, new Intent(app, BreakdownAssistanceActivity.class)).setup();
        activity = screen.get();
        fragment = (BreakExtLocationFragment) activity.getFragmentManager().findFragmentById(R.id.myLocationFragment);
        // Polls up to 300 times with 10 ms sleeps, about three seconds, turning the main looper
        // each time so results posted from background work arrive. If ready() never holds, the
        // loop ends quietly and the test's own asserts fail.
        for (int i = 0; i < 300 && !ready(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    private boolean ready() {
        String place = text(R.id.location_address);
        // The place label counts only once it is neither empty nor still showing the loading
        // message.
        return fragment.getLocation() != null && !place.isEmpty() && !place.equals(app.getString(R.string.common_dialog_loading_message))
                && !text(R.id.vin).isEmpty();
    }

    /**
     * Looks views up from the current activity's content root each time, so after recreate() the
     * new views are read once activity is reassigned.
     */
    private String text(int id) {
        return text(activity.findViewById(android.R.id.content), id);
    }

    /**
     * Static form for any root, used on dialog views. It throws ClassCastException if the id is
     * not a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns the most recently shown dialog. After a button opens another dialog, this returns
     * the new one.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String title(AlertDialog dialog) {
        return shadowOf(dialog).getTitle().toString();
    }

    /**
     * The looper turn lets the button's handler, and any dialog it opens, run before the next
     * lookup.
     */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * The parameters of the last multipart message sent through the default SmsManager. Each new
     * send replaces them.
     */
    private static ShadowSmsManager.TextMultipartParams sms() {
        return shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
    }

    /**
     * Sending the PendingIntent with a result code is how the system reports an SMS outcome. The
     * looper turn lets the resulting dialog appear.
     */
    private void report(PendingIntent intent, int result) throws Exception {
        intent.send(result);
        ShadowLooper.idleMainLooper();
    }

    /** The map follows the first fix; once it stops, the popup shows the place (no address known here). */
    @Test
    public void mapShowsWhereThePhoneIs() throws Exception {
        start();
        // The tolerance of 0.01 degrees allows for any smoothing between the set fix and the map's
        // location.
        LatLng spot = fragment.getLocation();
        assertEquals(25.2854, spot.latitude, 0.01);
        assertEquals(51.531, spot.longitude, 0.01);
        assertEquals(LocationConverter.convert(spot.latitude, spot.longitude), text(R.id.location_address));
    }

    /** The turned screen gets the loader's cursor again, which must still be open. */
    @Test
    public void vinShowsAgainOnATurnedScreen() throws Exception {
        start();
        // recreate() destroys the activity and builds a new one, so the field must be reassigned
        // from the controller.
        screen.recreate();
        activity = screen.get();
        ShadowLooper.idleMainLooper();
        assertEquals(VIN, text(R.id.vin));
    }

    @Test
    public void smsBreakdownNeedsAPhoneAndWaitsForDelivery() throws Exception {
        telephony();
        shadowOf(app).grantPermissions(SEND_SMS);
        start();
        assertEquals(MOBILE, text(R.id.phone));
        assertEquals(VIN, text(R.id.vin));

        ((TextView) activity.findViewById(R.id.phone)).setText("");
        tap(R.id.transmit);
        assertEquals(app.getString(R.string.assistance_dialog_missing_phone_number_title), title(dialog()));
        press(dialog(), AlertDialog.BUTTON_NEGATIVE);

        ((TextView) activity.findViewById(R.id.phone)).setText(MOBILE);
        tap(R.id.transmit);
        // The expected place is computed from the fragment's location with the same converter the
        // screen uses.
        AlertDialog summary = dialog();
        View view = shadowOf(summary).getView();
        LatLng spot = fragment.getLocation();
        String place = LocationConverter.convert(spot.latitude, spot.longitude);
        assertEquals("Al Thani " + MOBILE + " " + VIN + " " + place, text(view, R.id.name) + " " + text(view, R.id.phone)
                + " " + text(view, R.id.carVin) + " " + text(view, R.id.addressLine0));
        press(summary, AlertDialog.BUTTON_POSITIVE);

        // The SMS goes to the assistance_sms_number resource, not to the user's own number.
        assertEquals(app.getString(R.string.assistance_sms_number), sms().getDestinationAddress());
        // Each field is followed by "#\n": a fixed header, the name, the mobile number, the VIN,
        // and the place with spaces removed and hyphens turned into commas. The parts are joined
        // back together because a multipart send may split the body.
        assertEquals("VW Service App#\nAl Thani#\n" + MOBILE + "#\n" + VIN + "#\n" + place.replace(" ", "").replace("-", ",") + "#\n",
                String.join("", sms().getParts()));
        // Only the last delivery intent is fired with RESULT_OK, and that alone brings up the
        // success message naming the mobile number.
        List<PendingIntent> delivered = sms().getDeliveryIntents();
        report(delivered.get(delivered.size() - 1), Activity.RESULT_OK);
        assertEquals(app.getString(R.string.assistance_dialog_success_sms_message_s, MOBILE), shadowOf(dialog()).getMessage().toString());

        // a second breakdown that the network refuses ends in the error dialog
        tap(R.id.transmit);
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        // A generic failure on the first part's sent intent leads to the error dialog, with no
        // delivery report.
        report(sms().getSentIntents().get(0), SmsManager.RESULT_ERROR_GENERIC_FAILURE);
        assertEquals(app.getString(R.string.assistance_dialog_error_title), title(dialog()));
    }

    @Test
    public void backendBreakdownIsStoredAndItsIdShown() throws Exception {
        start();
        // Without telephony the phone field is hidden.
        assertFalse(activity.findViewById(R.id.phone).isShown());
        tap(R.id.transmit);
        // In this flow, confirming the summary starts the request service instead of sending an
        // SMS.
        press(dialog(), AlertDialog.BUTTON_POSITIVE);

        Intent request;
        // Skips other services queued since the app started. If no BreakdownRequestService intent
        // was queued, getNextStartedService returns null and the loop throws a
        // NullPointerException.
        do {  // after the imports that the app start began
            request = shadowOf(app).getNextStartedService();
        } while (!request.getComponent().getClassName().equals(BreakdownRequestService.class.getName()));
        // Robolectric does not run started services, so the service is built here and given its
        // command with flags 0 and start id 1.
        Robolectric.buildService(BreakdownRequestService.class, request).create().startCommand(0, 1);
        // The expected message carries service id 1, the id the backend is expected to give its
        // first record.
        String shown = app.getString(R.string.assistance_dialog_success_service_id_message_d, 1);
        // Same polling as start(). String.valueOf keeps a null message from throwing.
        for (int i = 0; i < 300 && !shown.equals(String.valueOf(shadowOf(dialog()).getMessage())); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(shown, String.valueOf(shadowOf(dialog()).getMessage()));

        Map<String, String> stored = backend.server.backend(BreakdownBackend.class).stored().get(0);
        LatLng spot = fragment.getLocation();
        // The stored location is latitude and longitude as floats joined by a comma, so the
        // expected value casts the doubles to float first to get the same digits.
        assertEquals((float) spot.latitude + "," + (float) spot.longitude, stored.get("current_location"));
        assertEquals("Al Thani", stored.get("user_name"));
        assertEquals(MOBILE, stored.get("user_phone"));
        assertEquals(VIN, stored.get("car_serial_no"));
        assertEquals("QA", stored.get("device_country"));
    }

    @Test
    public void callAsksToTransmitFirstThenDialsTheHotline() throws Exception {
        telephony();
        start();
        tap(R.id.call);
        // Calling before any transmission first asks whether to transmit.
        assertEquals(app.getString(R.string.assistance_dialog_not_yet_transmitted_title), title(dialog()));
        press(dialog(), AlertDialog.BUTTON_NEGATIVE);
        // Declining shows a dialog of hotlines, whose first child is the breakdown line.
        TextView breakdownHotline = (TextView) ((ViewGroup) shadowOf(dialog()).getView()).getChildAt(0);
        assertEquals(app.getString(R.string.assistance_call_button_breakdown), breakdownHotline.getText().toString());
        breakdownHotline.performClick();
        // ACTION_DIAL only fills in the dialer and needs no call permission.
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + app.getString(R.string.assistance_hotline_number), dial.getDataString());

        // abroad, the number for calls from abroad
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setIsNetworkRoaming(true);
        tap(R.id.call);
        press(dialog(), AlertDialog.BUTTON_NEGATIVE);
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("tel:" + app.getString(R.string.assistance_hotline_number_2), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void smsPermissionIsAskedThenTheTransmissionGoesOn() throws Exception {
        telephony();
        start();
        tap(R.id.transmit);
        // SEND_SMS is not granted, so the first tap requests it.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(SEND_SMS, asked.requestedPermissions[0]);

        // once refused, the explanation comes first
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(SEND_SMS, true);
        tap(R.id.transmit);
        DialogFragment explanation = (DialogFragment) activity.getFragmentManager().findFragmentByTag("SmsPermissionDialogFragment");
        press((AlertDialog) explanation.getDialog(), AlertDialog.BUTTON_POSITIVE);
        // A different request object shows that the explanation's positive button asked again.
        assertNotSame(asked, shadowOf(activity).getLastRequestedPermission());

        shadowOf(app).grantPermissions(SEND_SMS);
        // The permission result is delivered by hand with request code 0. Transmission then
        // resumes at the summary dialog.
        activity.onRequestPermissionsResult(0, new String[]{SEND_SMS}, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.assistance_dialog_summary_title), title(dialog()));
    }

    /** Validation wants a phone; the phone's SMS decides the flow, a tablet files with the backend. */
    @Test
    public void phoneIsRequiredAndTheDeviceChoosesTheFlow() throws Exception {
        // Built with a null second argument. validate reports PHONE_NUMBER_MISSING for a null
        // profile and for an empty "phone" even when "mobile" is set, and returns 0 once "phone"
        // has a value.
        PhoneNumberValidator validator = new PhoneNumberValidator(app, null);
        assertEquals(PhoneNumberValidator.PHONE_NUMBER_MISSING, validator.validate(null, null));
        assertEquals(PhoneNumberValidator.PHONE_NUMBER_MISSING, validator.validate(new JSONObject("{\"mobile\":\"5\",\"phone\":\"\"}"), null));
        assertEquals(0, validator.validate(new JSONObject("{\"phone\":\"5\"}"), null));

        // The factory chooses on each call from the telephony feature: the backend plugin without
        // it, the SMS plugin with it.
        assertTrue(AssistancePluginFactory.getInstance(app) instanceof BackendServiceIdAssistancePlugin);
        telephony();
        assertTrue(AssistancePluginFactory.getInstance(app) instanceof SmsAssistancePlugin);
    }

    /** The SMS names the hemispheres (no signs to mistake for the separator) and marks deaf users. */
    @Test
    public void smsBodyKeepsHemispheresAndMarksDeafUsers() throws Exception {
        start();
        // The transmitter is used directly, with a result callback that does nothing.
        SMSTransmitter transmitter = new SMSTransmitter(activity, result -> { });
        JSONObject user = new JSONObject("{\"name\":\"Ann\",\"phone\":\"0821\",\"deaf\":true}");
        // -33.925 gives 33 degrees and 0.925 × 60 = 55.5 minutes, and -18.42 gives 18 degrees and
        // 0.42 × 60 = 25.2 minutes. They are written with S and W instead of minus signs.
        transmitter.transmit(user, null, new LatLng(-33.925, -18.42), null);
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        // The null VIN leaves an empty field between separators, and the profile's deaf flag
        // appends "g" after the last one.
        assertEquals("VW Service App#\nAnn#\n0821#\n#\nS33°55.500',W18°25.200'#\ng", String.join("", sms().getParts()));

        // A null location leaves the place field empty; the other fields stay the same.
        transmitter.transmit(user, null, null, null);
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("VW Service App#\nAnn#\n0821#\n#\n#\ng", String.join("", sms().getParts()));
    }
}
