/*
 * Robolectric tests of the test drive screens against the server that ServerRule provides. The
 * model picker fills its market and model spinners from a download the test runs by hand. The
 * gallery shows the chosen model and passes market and model on to the booking screen. The booking
 * screen checks its fields, sends the booking and reports the server's answer in an alert. The
 * profile stored before each test fills the booking form. Work that leaves the main thread is
 * awaited by polling, with the main looper idled between polls.
 */
package de.daldazo.servicenative.me.testdrive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;

import backend.ServerRule;
import backend.TestDriveBackend;
import de.daldazo.servicenative.R;

import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TestDriveTest {

    @Rule
    public ServerRule backend = new ServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // commit() writes synchronously, so the profile is in place before any activity reads it.
        app.getSharedPreferences("SHARED_PREFERENCE_FILE", Context.MODE_PRIVATE).edit()
                .putString("SP_KEY_USER_DATA", "{\"firstName\":\"Amal\",\"name\":\"Al Thani\",\"city\":\"Doha\",\"email\":\"amal@mail.example\"}")
                .commit();
    }

    /** Lets background work and what it posts run, until the condition holds. */
    private static void await(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // The condition is checked before each round, so one that already holds costs no wait; 250
        // rounds of 20 ms give about five seconds, and the final assertTrue checks once more after
        // the last idle.
        for (int i = 0; i < 250 && !done.call(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.call());
    }

    private static String shown(Spinner spinner) {
        // Returns the text the spinner displays in its selected row, not the item object behind
        // it.
        return ((TextView) spinner.getSelectedView()).getText().toString();
    }

    /** Opens the test drive as its tile does and runs the model download it starts. */
    private TestDriveActivity openTestDrive() {
        TestDriveActivity activity = Robolectric.buildActivity(TestDriveActivity.class,
                new Intent(app, TestDriveActivity.class)).setup().get();
        // Drains every started service from the queue; only the model download is run,
        // synchronously through handleIntent on the test thread, so its result is stored before
        // this returns.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (TestDriveModelService.class.getName().equals(started.getComponent().getClassName())) {
                Robolectric.buildService(TestDriveModelService.class, started).create().get().handleIntent(started);
            }
        }
        // Idles so that what the download posted reaches the spinners.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private int modelRequests() {
        int count = 0;
        for (backend.Request request : backend.server.requests()) {
            // Only model downloads are counted, matched by the end of the request path.
            count += request.path.endsWith("/GetMarketModel") ? 1 : 0;
        }
        return count;
    }

    @Test
    public void modelsComeFromTheServerOnceADay() {
        TestDriveActivity activity = openTestDrive();
        Spinner market = (Spinner) activity.findViewById(R.id.market);
        Spinner model = (Spinner) activity.findViewById(R.id.model);
        // Two markets, the first one selected, and three models for it.
        assertEquals(2, market.getCount());
        assertEquals("Qatar", shown(market));
        assertEquals(3, model.getCount());

        // Choosing the second market reloads the models: two of them, the first one shown.
        market.setSelection(1);
        ShadowLooper.idleMainLooper();
        assertEquals("United Arab Emirates", shown(market));
        assertEquals(2, model.getCount());
        assertEquals("Golf", shown(model));

        // the next start within the day shows the stored models without asking again
        assertEquals(2, ((Spinner) openTestDrive().findViewById(R.id.market)).getCount());
        assertEquals(1, modelRequests());
    }

    @Test
    public void aMarketWithoutModelsOffersNone() {
        TestDriveActivity activity = openTestDrive();
        // After opening, the stored models are replaced by a list whose second market has no
        // models key.
        app.getSharedPreferences("SHARED_PREFERENCE_FILE", Context.MODE_PRIVATE).edit().putString("TestDriveModel",
                "{\"marketModels\": [{\"marketCode\": \"QA\", \"marketName\": \"Qatar\", \"models\": [{\"title\": \"Golf\"}]},"
                        + " {\"marketCode\": \"BH\", \"marketName\": \"Bahrain\"}]}").commit();
        ((Spinner) activity.findViewById(R.id.market)).setSelection(1);
        ShadowLooper.idleMainLooper();
        // Selecting that market leaves the model spinner empty.
        assertEquals(0, ((Spinner) activity.findViewById(R.id.model)).getCount());
        activity.findViewById(R.id.moreInformation).performClick();
        activity.findViewById(R.id.data).performClick();
        // With no model chosen, neither the more-information button nor the data button starts a
        // screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void galleryShowsTheModelsAndLeadsToTheBooking() {
        TestDriveActivity picker = openTestDrive();
        ((Spinner) picker.findViewById(R.id.model)).setSelection(2);
        ShadowLooper.idleMainLooper();
        picker.findViewById(R.id.moreInformation).performClick();
        Intent more = shadowOf(picker).getNextStartedActivity();

        Activity gallery = Robolectric.buildActivity(TestDriveCarGalleryActivity.class, more).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("Tiguan", gallery.getTitle().toString());
        View page = ((android.support.v4.app.FragmentActivity) gallery).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":2").getView();
        assertEquals(app.getResources().getStringArray(R.array.testdrive_tiguan_texts)[0],
                ((TextView) page.findViewById(R.id.text1)).getText().toString());

        ImageView main = page.findViewById(R.id.main_image);
        ImageView left = page.findViewById(R.id.sup_image_left);
        Drawable front = main.getDrawable();
        Drawable side = left.getDrawable();
        // The main image starts as the model's front picture.
        assertEquals(R.drawable.testdrive_tiguan_front, shadowOf(front).getCreatedFromResId());
        // Tapping a side image swaps it with the main image, both ways.
        left.performClick();
        assertEquals(side, main.getDrawable());
        assertEquals(front, left.getDrawable());

        ShadowLooper.idleMainLooper();
        page.findViewById(R.id.book_button).performClick();
        // runs ButterKnife's re-enabling of clicks, which is shared by every screen
        ShadowLooper.idleMainLooper();
        Intent book = shadowOf(gallery).getNextStartedActivity();
        assertEquals(TestDrivePersonalDataActivity.class.getName(), book.getComponent().getClassName());
        // The booking intent carries the first market's code and the model's title.
        assertEquals("QA", book.getStringExtra("marketCode"));
        assertEquals("Tiguan", book.getStringExtra("model"));
    }

    private TestDrivePersonalDataActivity openBooking(String model) throws Exception {
        final TestDrivePersonalDataActivity activity = Robolectric.buildActivity(TestDrivePersonalDataActivity.class,
                new Intent(app, TestDrivePersonalDataActivity.class).putExtra("marketCode", "QA").putExtra("model", model))
                .setup().get();
        final Spinner showrooms = (Spinner) activity.findViewById(R.id.preferred_showroom);
        // The booking screen loads its showrooms in the background; two entries are expected
        // before a test uses it.
        await(() -> showrooms.getCount() == 2);
        return activity;
    }

    private void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Sends and waits for the alert that follows; answers its title and message. */
    private String send(Activity activity) throws Exception {
        // Kept to tell a new alert from one left over from an earlier send.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        activity.findViewById(R.id.send).performClick();
        // the progress dialog is an alert dialog too
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        ShadowAlertDialog alert = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // Joined as title, colon and message, so the tests compare the whole alert as one string.
        return alert.getTitle() + ": " + alert.getMessage();
    }

    @Test
    public void bookingGoesToTheChosenShowroom() throws Exception {
        TestDrivePersonalDataActivity activity = openBooking("Tiguan");
        assertEquals("Amal", ((TextView) activity.findViewById(R.id.firstname)).getText().toString());
        assertEquals("Al Thani", ((TextView) activity.findViewById(R.id.lastname)).getText().toString());
        ((Spinner) activity.findViewById(R.id.preferred_showroom)).setSelection(1);
        type(activity, R.id.mobile_country, "974");
        type(activity, R.id.mobile_city, "5");
        type(activity, R.id.mobile_number, "5512345");

        assertEquals("Done: Thank you, Amal. Your test drive of the Tiguan is booked under number TD-1;"
                + " the showroom will call you.", send(activity));
        List<JsonObject> bookings = backend.server.backend(TestDriveBackend.class).bookings();
        assertEquals(1, bookings.size());
        assertEquals("Al Khor Showroom", bookings.get(0).get("preferedLocation").getAsString());
        assertEquals("amal@mail.example", bookings.get(0).get("email").getAsString());
        // Country code and city prefix go as separate fields; 974 and 5 join to 9745.
        assertEquals("9745", bookings.get(0).get("mobileCountryCode").getAsString() + bookings.get(0).get("mobileCode").getAsString());
    }

    @Test
    public void aReplyAfterLeavingShowsNoAlert() throws Exception {
        ActivityController<TestDrivePersonalDataActivity> controller = Robolectric.buildActivity(TestDrivePersonalDataActivity.class,
                new Intent(app, TestDrivePersonalDataActivity.class).putExtra("marketCode", "QA").putExtra("model", "Golf")).setup();
        Activity activity = controller.get();
        type(activity, R.id.mobile_country, "974");
        type(activity, R.id.mobile_city, "5");
        type(activity, R.id.mobile_number, "5512345");
        activity.findViewById(R.id.send).performClick();
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        // The progress dialog is cancelled and the activity destroyed while the booking is still
        // on its way.
        progress.cancel();
        controller.pause().stop().destroy();
        // The server still receives the booking.
        await(() -> backend.server.backend(TestDriveBackend.class).bookings().size() == 1);
        // About one more second of idling gives the late reply time to arrive; the latest alert
        // staying the progress dialog shows that no answer alert appeared.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(progress, ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Each missing field has its alert; the server's refusal shows as an error; no showroom list is no crash. */
    @Test
    public void bookingChecksAndRefusals() throws Exception {
        TestDrivePersonalDataActivity activity = openBooking("Golf \"R\"");
        String error = app.getString(R.string.common_error) + ": ";
        type(activity, R.id.email, "");
        // Fields are checked one at a time: email, first name, last name, then the phone, here
        // missing its city part.
        assertEquals(error + app.getString(R.string.testdrive_middleeast_personal_dialog_missing_email_message), send(activity));
        type(activity, R.id.email, "amal@mail.example");
        type(activity, R.id.firstname, "");
        assertEquals(error + app.getString(R.string.testdrive_middleeast_personal_dialog_missing_firstname_message), send(activity));
        type(activity, R.id.firstname, "Amal");
        type(activity, R.id.lastname, "");
        assertEquals(error + app.getString(R.string.testdrive_middleeast_personal_dialog_missing_lastname_message), send(activity));
        type(activity, R.id.lastname, "Al Thani");
        type(activity, R.id.mobile_country, "974");
        type(activity, R.id.mobile_number, "5512345");
        assertEquals(error + app.getString(R.string.testdrive_middleeast_personal_dialog_missing_phone_message), send(activity));

        // the model's quotes reach the server intact, which offers no such model
        type(activity, R.id.mobile_city, "5");
        // The server refuses the model, its message comes back with the quotes unchanged, and
        // nothing is booked.
        assertEquals(error + "The Golf \"R\" is not offered in Qatar.", send(activity));
        assertTrue(backend.server.backend(TestDriveBackend.class).bookings().isEmpty());

        // An empty JSON reply is fed straight to the response handler; the showroom spinner ends
        // up empty instead of failing.
        activity.onResponse("{}", 1);
        ShadowLooper.idleMainLooper();
        assertEquals(0, ((Spinner) activity.findViewById(R.id.preferred_showroom)).getCount());
    }
}
