/*
 * Tests the VIN check screen, the result screen, and VehicleTask and IssueTask against the local
 * backend that ServerRule starts for each test. Cars are stored through CarsContentProvider, and
 * their columns are read back to confirm what a check saved. openVinCheck builds the screen and
 * waits for its car spinner, and check then picks the spinner's last entry, types a VIN and taps
 * test. Dialogs are read through Robolectric's shadows, and started activities through the
 * activity shadow's intent queue. The helpers result and status build VINResultActivity for a VIN
 * and condense its colour, texts and buttons into strings that the assertions compare.
 */
package de.daldazo.servicenative.dieselcare;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.squareup.picasso.Pablo;

import backend.Answer;
import backend.Backend;
import backend.Request;
import backend.ServerRule;
import backend.VehicleBackend;
import de.daldazo.servicenative.R;
import de.daldazo.servicenative.content.CarsContentProvider;
import de.daldazo.servicenative.contact.ContactActivity;
import de.daldazo.servicenative.dealersearch.DealerSearchActivity;
import de.daldazo.servicenative.dieselcare.help.DieselHelpActivity;
import de.daldazo.servicenative.dieselcare.jar.model.Affection;
import de.daldazo.servicenative.dieselcare.jar.model.Vehicle;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static de.daldazo.servicenative.dieselcare.DieselTesting.click;
import static de.daldazo.servicenative.dieselcare.DieselTesting.runStartedServices;
import static de.daldazo.servicenative.dieselcare.DieselTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VinCheckTest {

    @Rule
    public ServerRule backend = new ServerRule();

    /**
     * Both VINs are valid 17-character VINs: GOLF is known to the backend as needing the update,
     * and PASSAT as having no update available yet.
     */
    private static final String GOLF = "WVWZZZ1KZ9W123456";
    private static final String PASSAT = "WVWZZZ3CZ8E654321";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by openVinCheck and used by check and the assertions; a test that uses them must call
     * openVinCheck first.
     */
    private VINTestActivity screen;
    private EditText vin;
    private TextView message;
    private Spinner cars;

    /**
     * Inserts a car through the content provider and returns its row id, parsed from the first
     * path segment of the returned URI.
     */
    private long addCar(String name, String vin) {
        ContentValues car = new ContentValues();
        car.put("name", name);
        car.put("vin", vin);
        return Long.parseLong(app.getContentResolver().insert(CarsContentProvider.CONTENT_URI, car).getPathSegments().get(0));
    }

    /** The VIN check as the dashboard tile starts it, once its car list has loaded. */
    private void openVinCheck() throws Exception {
        screen = Robolectric.buildActivity(VINTestActivity.class).setup().get();
        vin = (EditText) screen.findViewById(R.id.vin);
        message = (TextView) screen.findViewById(R.id.message);
        cars = (Spinner) screen.findViewById(R.id.vin_test_autos);
        // The spinner only gets an adapter once the car list has loaded, so tests must not pick an
        // entry before that.
        waitFor(() -> cars.getAdapter() != null);
    }

    /**
     * Picks the spinner's last entry, which the tests treat as "check a new car", types the given
     * text, then taps test.
     */
    private void check(String text) throws Exception {
        // Robolectric reports the selection at once, and again with the next layout pass
        cars.setSelection(cars.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Picking that entry must have cleared the field; otherwise the typed VIN would not start
        // from empty.
        assertEquals(0, vin.length());
        vin.setText(text);
        click(screen.findViewById(R.id.vin_test_button));
    }

    /**
     * Reads one column of the car with this id; moveToFirst assumes the row exists, and
     * try-with-resources closes the cursor.
     */
    private String car(long id, String column) {
        try (Cursor cursor = app.getContentResolver().query(CarsContentProvider.CONTENT_URI, new String[]{column}, "_id = ?", new String[]{"" + id}, null)) {
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }

    /**
     * Returns the message of the latest AlertDialog, or null when none has been shown.
     */
    private String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void vinEntryShowsTheLocalCheckAndPickingACarFillsItsVin() throws Exception {
        addCar("Family car", PASSAT);
        openVinCheck();
        // the stored car comes first and is picked: its VIN fills the field
        waitFor(() -> PASSAT.equals(vin.getText().toString()));
        assertEquals("The VIN looks right: check it now.", message.getText().toString());
        // "check a new car": an empty field, checked from the first tap on test on, then on
        // every keystroke; nothing is sent while the VIN is wrong
        check("WVWZZZ3CZ8E");
        // Eleven characters fail the length rule first.
        assertEquals("A VIN has 17 characters.", message.getText().toString());
        vin.setText("WVWZZZ3CZ8E65432O");
        // The last character is the letter O, which breaks the character rule even though the
        // length is right.
        assertEquals("A VIN holds only digits and capital letters other than I, O and Q.", message.getText().toString());
        vin.setText("1M8GDM9A1KP042788");
        // This VIN passes length and characters but fails the check digit.
        assertEquals("This VIN is not valid: its check digit does not match.", message.getText().toString());
        // Tapping test on an invalid VIN must neither show a dialog nor send any request.
        click(screen.findViewById(R.id.vin_test_button));
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(backend.server.requests().isEmpty());
    }

    @Test
    public void newVinIsLookedUpCheckedAndSavedAsTheActiveCar() throws Exception {
        openVinCheck();
        check(GOLF);
        // A progress dialog is the first dialog shown while the VIN is looked up.
        assertTrue(ShadowDialog.getShownDialogs().get(0) instanceof ProgressDialog);
        // The VIN is not stored yet, so the screen offers to create the car; confirming it starts
        // the result screen.
        waitFor(() -> screen.getFragmentManager().findFragmentByTag("CreateCarDialogFragment") != null);
        DialogFragment create = (DialogFragment) screen.getFragmentManager().findFragmentByTag("CreateCarDialogFragment");
        click(((AlertDialog) create.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE));

        Intent result = shadowOf(screen).getNextStartedActivity();
        assertEquals(VINResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(GOLF, result.getStringExtra("vin"));
        SharedPreferences prefs = app.getSharedPreferences("SHARED_PREFERENCE_FILE", Context.MODE_PRIVATE);
        long id = prefs.getLong("SP_KEY_ACTIVE_CAR_ID", -1);
        assertEquals("Golf 2.0 TDI", prefs.getString("SP_KEY_ACTIVE_CAR_MODEL", null));
        // vin_checked reads back as "1", and model and model code come from the backend's answer.
        assertEquals(GOLF + " 1 Golf 2.0 TDI 1K12B4", car(id, "vin") + " " + car(id, "vin_checked") + " " + car(id, "model") + " " + car(id, "model_code"));
        final File image = new File(car(id, "image_uri"));
        // The car's image path lies under the external files "diesel" directory and is named by
        // the VIN.
        assertEquals(new File(app.getExternalFilesDir("diesel"), GOLF), image);
        // The image file is written asynchronously, so its existence is awaited.
        waitFor(image::exists);
    }

    @Test
    public void storedCarTypedAgainIsMarkedChecked() throws Exception {
        long id = addCar("My Golf", GOLF);
        // a new process: no earlier test's picture in Picasso's memory
        ReflectionHelpers.setStaticField(Pablo.class, "singleton", null);
        openVinCheck();
        // "check a new car" picked, then the stored car's VIN typed
        check(GOLF);
        // The VIN matches a stored car, so no create dialog is needed and the result screen starts
        // directly.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(VINResultActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1 Golf 2.0 TDI 1K12B4", car(id, "vin_checked") + " " + car(id, "model") + " " + car(id, "model_code"));
        // the car had no picture: the backend's arrives after the check has ended, and is kept
        waitFor(() -> car(id, "image_uri") != null);
        assertEquals(new File(app.getExternalFilesDir("diesel"), GOLF).toString(), car(id, "image_uri"));
    }

    @Test
    public void unknownVinAndUnreachableServerShowTheirDialogs() throws Exception {
        openVinCheck();
        // The backend does not know this VIN, so the check ends in the "not known" dialog.
        check("WVWZZZ1JZ3W386752");
        waitFor(() -> "This VIN is not known.".equals(dialogMessage()));
        // an unknown VIN is asked again
        backend.server.stop();
        // The same VIN is checked again with the server stopped; the connection dialog shows that
        // the unknown answer was not kept.
        check("WVWZZZ1JZ3W386752");
        waitFor(() -> "The VIN could not be checked. Please check your connection and try again.".equals(dialogMessage()));
    }

    @Test
    public void helpAndContactOpenTheirScreensOrTheNote() throws Exception {
        openVinCheck();
        click(screen.findViewById(R.id.vin_test_help_text_view));
        assertEquals(DieselHelpActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        click(screen.findViewById(R.id.contact_button));
        // Before the contact import has run, the contact button only shows a note.
        assertEquals("There is no content yet.", dialogMessage());

        // the contact imported at the app's start
        runStartedServices();
        waitFor(() -> PreferenceManager.getDefaultSharedPreferences(app).contains("CONTACT_JSON"));
        click(screen.findViewById(R.id.contact_button));
        Intent contact = shadowOf(screen).getNextStartedActivity();
        assertEquals(ContactActivity.class.getName(), contact.getComponent().getClassName());
        // Phone, mail, header and hide_image are joined into one string so they can be compared in
        // a single assertion.
        assertEquals("+974 4400 2000 dieselcare@service.example <b>Diesel care hotline</b> true",
                contact.getStringExtra("phone") + " " + contact.getStringExtra("mail") + " " + contact.getStringExtra("header") + " " + contact.getBooleanExtra("hide_image", false));
    }

    /**
     * Builds the result screen for the VIN and waits until its header is filled, which happens
     * asynchronously.
     */
    private VINResultActivity result(String vin) throws Exception {
        VINResultActivity result = Robolectric.buildActivity(VINResultActivity.class,
                new Intent(app, VINResultActivity.class).putExtra(VINResultActivity.VIN, vin)).setup().get();
        final TextView header = (TextView) result.findViewById(R.id.top_header);
        waitFor(() -> header.length() > 0);
        return result;
    }

    @Test
    public void resultShowsTheRecallAndOffersAnAppointmentAndTheFaq() throws Exception {
        // Stored user data fills the contact part of the appointment text; salutation 1 comes out
        // as "Mr".
        app.getSharedPreferences("SHARED_PREFERENCE_FILE", Context.MODE_PRIVATE).edit().putString("SP_KEY_USER_DATA",
                "{\"salutation\": 1, \"firstName\": \"Amal\", \"name\": \"Haddad\", \"phone\": \"+974 5555 0101\"}").apply();
        VINResultActivity result = result(GOLF);
        assertEquals("Golf 2.0 TDI 2009 " + GOLF + "|Your vehicle needs the diesel update|", DieselTesting.texts(result.findViewById(R.id.car_specs))
                + DieselTesting.texts(result.findViewById(R.id.top_header)));
        assertEquals("Your diesel care team", ((TextView) result.findViewById(R.id.signature)).getText().toString());
        assertEquals(View.VISIBLE, result.findViewById(R.id.video_layout).getVisibility());

        click(result.findViewById(R.id.appointment_button));
        Intent appointment = shadowOf(result).getNextStartedActivity();
        assertEquals(DealerSearchActivity.class.getName(), appointment.getComponent().getClassName());
        // Subject and body of the appointment request are built from the model, engine code and
        // VIN.
        assertEquals("Diesel update appointment: Golf 2.0 TDI, VIN " + GOLF, appointment.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("I would like to book the diesel update for my Golf 2.0 TDI (engine CBDB, VIN " + GOLF + ").\n\n"
                + "My contact details:\nMr\nAmal Haddad\n+974 5555 0101\n", appointment.getStringExtra(Intent.EXTRA_TEXT));
        click(result.findViewById(R.id.faq_button));
        Intent faq = shadowOf(result).getNextStartedActivity();
        assertEquals(FaqActivity.class.getName(), faq.getComponent().getClassName());
        assertEquals(GOLF, faq.getStringExtra(FaqActivity.VIN));
    }

    /**
     * Returns "green" or "red" from the specs text colour, then the bottom header and FAQ button
     * texts, then "appointment" if that button is visible; for GOLF this gives "red|Your vehicle
     * is due for the update|Questions about your recall|appointment".
     */
    private String status(String vin) throws Exception {
        VINResultActivity result = result(vin);
        TextView specs = (TextView) result.findViewById(R.id.car_specs);
        String colour = specs.getCurrentTextColor() == app.getResources().getColor(R.color.green_500) ? "green" : "red";
        return colour + "|" + DieselTesting.texts(result.findViewById(R.id.bottom_header)) + DieselTesting.texts(result.findViewById(R.id.faq_button))
                + (result.findViewById(R.id.appointment_button).getVisibility() == View.VISIBLE ? "appointment" : "");
    }

    @Test
    public void resultStatusesTakeTheirColourTextsAndButtons() throws Exception {
        // The first two VINs come out green with no appointment; GOLF is red with a recall FAQ and
        // an appointment, and PASSAT is red without an appointment.
        assertEquals("green|Questions and answers|", status("WVWZZZAUZHW222222"));
        assertEquals("green|Questions and answers|", status("WVGZZZ5NZAW111111"));
        assertEquals("red|Your vehicle is due for the update|Questions about your recall|appointment", status(GOLF));
        assertEquals("red|The update is not available yet|Questions and answers|", status(PASSAT));
    }

    @Test
    public void tasksAskAgainAfterAFailureOrAnUnknownVinButNotAfterAnAnswer() throws Exception {
        // Each listener call appends one entry, so the list's size tells how many answers have
        // arrived.
        final List<String> calls = new ArrayList<>();
        class Listener implements VehicleTask.VehicleListener, IssueTask.IssueListener {
            public void onVehicle(String vin, Vehicle vehicle, boolean real) {
                calls.add(vehicle.description + (real ? " real" : ""));
            }

            public void onVehicleError(String vin) {
                calls.add("vehicle error");
            }

            public void onIssue(String vin, Affection affection) {
                calls.add("affected " + affection.affected);
            }

            public void onIssueError(String vin) {
                calls.add("issue error");
            }
        }
        Listener listener = new Listener();
        // Both paths answer 500, so the first lookups end in the two error callbacks.
        backend.server.route(new Backend() {
            @Override
            public Answer answer(Request request) {
                return Answer.status(500);
            }
        }, "/dieselcare/rest/vehicle/", "/dieselcare/rest/affection/");
        VehicleTask.start(PASSAT, listener);
        waitFor(() -> calls.size() == 1);
        IssueTask.start(PASSAT, listener);
        waitFor(() -> calls.size() == 2);

        // Real answers are routed back in, and the same VIN is asked again, because errors are not
        // kept.
        backend.server.route(new VehicleBackend(), "/dieselcare/rest/vehicle/", "/dieselcare/rest/affection/");
        VehicleTask.start(PASSAT, listener);
        waitFor(() -> calls.size() == 3);
        IssueTask.start(PASSAT, listener);
        waitFor(() -> calls.size() == 4);
        // Server request count after the answers; the starts below must add none.
        int asked = backend.server.requests().size();
        VehicleTask.start(PASSAT, listener);
        IssueTask.start(PASSAT, listener);
        // The repeated starts are answered at once from what was kept, since the list holds six
        // entries without waiting.
        assertEquals("[vehicle error, issue error, Passat 2.0 TDI, affected true, Passat 2.0 TDI, affected true]", calls.toString());
        assertEquals(asked, backend.server.requests().size());

        // an unknown VIN answers a vehicle without a vin, and is asked again
        VehicleTask.start("WVWZZZ1JZ3W386752", listener);
        waitFor(() -> calls.size() == 7);
        VehicleTask.start("WVWZZZ1JZ3W386752", listener);
        waitFor(() -> calls.size() == 8);
        // Both lookups of the unknown VIN reached the server, adding four requests in all.
        assertEquals(asked + 4, backend.server.requests().size());
    }
}
