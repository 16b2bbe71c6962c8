/*
 * Robolectric tests of a three-step service request wizard that ends in a mail chooser. Two
 * activity classes share the step fragments, tagged step0 to step2; the tile variant asks for the
 * appointment first, the car second and the profile last. The base variant asks for the car first,
 * then the appointment, then the profile. setUp stores an active car and a profile that the car
 * and profile steps read. Helpers click views and then idle the main looper so posted work
 * settles. They also accept date and time pickers through the dialog's positive button and unwrap
 * the mail intent from the chooser that submit starts.
 */
package de.daldazo.servicenative.service.request;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.content.CarsContentProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ServiceRequestActivityTest {

    /**
     * Each test assigns activity before any helper uses it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity activity;

    /** The active car and the profile, as my car and the profile editor store them. */
    @Before
    public void setUp() {
        ContentValues car = new ContentValues();
        car.put("vin", "WVWZZZ1KZAW000123");
        // The provider returns the new row's id as the first path segment of the inserted Uri; it
        // is stored as the active car id.
        long id = Long.parseLong(app.getContentResolver().insert(CarsContentProvider.CONTENT_URI, car).getPathSegments().get(0));
        app.getSharedPreferences("SHARED_PREFERENCE_FILE", Context.MODE_PRIVATE).edit()
                .putLong("SP_KEY_ACTIVE_CAR_ID", id)
                .putString("SP_KEY_USER_DATA", "{\"firstName\":\"Amal\",\"name\":\"Al Thani\",\"city\":\"Doha\",\"email\":\"amal@mail.example\"}")
                .commit();
    }

    private View step(int index) {
        // Fails with a NullPointerException if no fragment has the tag "step" + index.
        return activity.getFragmentManager().findFragmentByTag("step" + index).getView();
    }

    private void tap(View root, int id) {
        root.findViewById(id).performClick();
        // Idling after the click runs the posted fragment transactions, dialogs and toasts before
        // the next check.
        ShadowLooper.idleMainLooper();
    }

    /** Taps a date or time field and takes the picker's value. */
    private void pick(View root, int id) {
        // Accepting without changing the picker takes its initial value, so the field is only
        // required to be non-empty.
        tap(root, id);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void waitForVin(View car) throws InterruptedException {
        // The VIN loads asynchronously; this polls up to 100 times at 20 ms (about 2 s), idling
        // the looper each time, and returns without failing, leaving the check to the caller.
        for (int i = 0; i < 100 && text(car, R.id.vin).isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    private void fillUser(View user) {
        // The three parts are joined without separators in the mail, 974 + 5 + 5512345 giving
        // "mobile: 97455512345".
        type(user, R.id.mobile1, "974");
        type(user, R.id.mobile2, "5");
        type(user, R.id.mobile3, "5512345");
    }

    private Intent sentMail() {
        // Submit starts a chooser; its EXTRA_INTENT is the actual mail, and this fails if no
        // activity was started.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** The tile's flavour steps: appointment at a chosen dealer, the active car, the profile. */
    @Test
    public void tileRequestMailsTheChosenDealer() throws Exception {
        // Fully qualified because this tile variant has the same simple name as the base
        // ServiceRequestActivity in this package.
        activity = Robolectric.buildActivity(de.daldazo.servicenative.me.service.request.ServiceRequestActivity.class,
                new Intent(app, de.daldazo.servicenative.me.service.request.ServiceRequestActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();

        View appointment = step(0);
        assertTrue(appointment.isShown());
        ((Spinner) appointment.findViewById(R.id.serviceRequestCountry)).setSelection(0);
        ShadowLooper.idleMainLooper();
        ((Spinner) appointment.findViewById(R.id.serviceRequestDealerSpinner)).setSelection(1);
        pick(appointment, R.id.preferredBookingDate);
        pick(appointment, R.id.preferredBookingTime);
        tap(appointment, R.id.next);

        View car = step(1);
        assertTrue(car.isShown());
        waitForVin(car);
        // The VIN is read from the car stored in setUp.
        assertEquals("WVWZZZ1KZAW000123", text(car, R.id.vin));
        type(car, R.id.description, "Brakes squeal");
        tap(car, R.id.next);

        View user = step(2);
        // First and last name are prefilled from the stored profile; only the mobile number has to
        // be typed.
        assertEquals("Amal", text(user, R.id.firstName));
        assertEquals("Al Thani", text(user, R.id.lastName));
        fillUser(user);
        tap(user, R.id.submit);

        Intent mail = sentMail();
        // Recipients and the blind copy come from the chosen dealer rather than from the app's
        // default address.
        assertArrayEquals(new String[]{"service@alkhor-auto.example", "workshop@alkhor-auto.example"},
                mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertArrayEquals(new String[]{"crm@alkhor-auto.example"}, mail.getStringArrayExtra(Intent.EXTRA_BCC));
        // The body is one "key: value" line per field, so each check includes the newline.
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains("location: Al Khor Auto Centre\n"));
        assertTrue(body, body.contains("vin: WVWZZZ1KZAW000123\n"));
        assertTrue(body, body.contains("description: Brakes squeal\n"));
        assertTrue(body, body.contains("request: Inspection\n"));
        assertTrue(body, body.contains("mobile: 97455512345\n"));
        assertTrue(body, body.contains("email: amal@mail.example\n"));
        // A blank preferred date would show that the picked date did not reach the mail.
        assertFalse(body, body.contains("preferred_date: \n"));
    }

    /** Dealer search starts the base steps with the dealer's name; the mail goes to the app's address. */
    @Test
    public void dealerSearchRequestNamesTheDealer() throws Exception {
        activity = Robolectric.buildActivity(ServiceRequestActivity.class,
                new Intent(app, ServiceRequestActivity.class).putExtra("location", "Doha Motors")).setup().get();
        ShadowLooper.idleMainLooper();

        waitForVin(step(0));
        tap(step(0), R.id.next);
        pick(step(1), R.id.preferredBookingDate);
        pick(step(1), R.id.preferredBookingTime);
        tap(step(1), R.id.next);
        fillUser(step(2));
        tap(step(2), R.id.submit);

        Intent mail = sentMail();
        assertArrayEquals(new String[]{app.getString(R.string.service_request_email_address)},
                mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The body must begin with the location line, so the extra's name is written before every
        // other field.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("location: Doha Motors\n"));
    }

    /** A step with an empty required field stays with its toast; back returns to the step before. */
    @Test
    public void stepsHoldUntilRequiredFieldsAreFilled() {
        activity = Robolectric.buildActivity(ServiceRequestActivity.class,
                new Intent(app, ServiceRequestActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();
        String missing = app.getString(R.string.service_service_request_error_missing_fields);

        // Step 0 holds the car, whose VIN comes from setUp, so it passes without typing.
        tap(step(0), R.id.next);
        pick(step(1), R.id.preferredBookingDate);
        tap(step(1), R.id.next);
        // Only the date was picked, so the missing time keeps step 1 on screen with the
        // missing-fields toast.
        assertEquals(missing, ShadowToast.getTextOfLatestToast());
        assertTrue(step(1).isShown());

        pick(step(1), R.id.preferredBookingTime);
        tap(step(1), R.id.next);
        View user = step(2);
        fillUser(user);
        // Clearing the email leaves the profile step with one empty required field.
        type(user, R.id.email, "");
        // Reset so that the earlier toast cannot satisfy the next assertion.
        ShadowToast.reset();
        tap(user, R.id.submit);
        assertEquals(missing, ShadowToast.getTextOfLatestToast());
        // No chooser was started, so no mail left the wizard.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Back leaves step 2 for step 1; both fragments remain findable by their tags, so their
        // visibility is what is checked.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(step(1).isShown());
        assertFalse(step(2).isShown());
    }
}
