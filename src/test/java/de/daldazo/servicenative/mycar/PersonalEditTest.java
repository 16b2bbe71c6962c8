/*
 * Drives the profile edit screen end to end in Robolectric. The test fills its fields, picks a
 * gallery photo through the chooser dialog and presses back. It then reads the JSON the screen
 * stored in shared preferences under "SP_KEY_USER_DATA". A second instance of the activity is
 * opened to check that the stored profile is loaded into the views and that losing focus on a
 * field saves it again. Each opening idles the main looper so work posted during setup has run
 * before any assertion.
 */
package de.daldazo.servicenative.mycar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;

import de.daldazo.servicenative.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PersonalEditTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The file the activity writes the profile into; the test reads the saved JSON from here
     * rather than from the activity.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("SHARED_PREFERENCE_FILE", Context.MODE_PRIVATE);

    /** As the drawer's profile item starts it. */
    private ActivityController<PersonalEditActivity> open() {
        ActivityController<PersonalEditActivity> controller = Robolectric.buildActivity(PersonalEditActivity.class,
                new Intent(app, PersonalEditActivity.class)).setup();
        // Setup posts work to the main looper, so the views are only filled after this idle.
        idle();
        return controller;
    }

    private static void idle() {
        // Moves the paused main looper 50 ms ahead and runs every task due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static TextView field(Activity activity, int id) {
        return (TextView) activity.findViewById(id);
    }

    private static void type(Activity activity, int id, String text) {
        field(activity, id).setText(text);
    }

    /** The field loses focus, which saves the profile. */
    private static void leave(Activity activity, int id) {
        View view = activity.findViewById(id);
        // Calls the focus listener the activity registered with hasFocus false, which is how a
        // field leaving focus reaches the save path.
        view.getOnFocusChangeListener().onFocusChange(view, false);
    }

    @Test
    public void profileSavesOnBackLeavesInvalidFieldsOutAndKeepsThePhoto() throws Exception {
        PersonalEditActivity activity = open().get();
        Spinner salutation = (Spinner) activity.findViewById(R.id.salutation);
        // Before any choice the spinner shows the "Salutation" prompt, not a real salutation.
        assertEquals("Salutation", ((TextView) salutation.getSelectedView()).getText().toString());
        // Position 2 is saved as the integer 2 and shows as "Ms" when the screen is opened again.
        salutation.setSelection(2);
        type(activity, R.id.firstName, "Amal");
        type(activity, R.id.name, "Al Thani");
        type(activity, R.id.street, "Corniche 1");
        // The zip "#", the mobile "55" and the e-mail "amal@mail" are invalid. The test expects
        // each to get an error and to be left out of the saved JSON.
        type(activity, R.id.zip, "#");
        type(activity, R.id.city, "Doha");
        type(activity, R.id.phone, "+974 4400 1234");
        type(activity, R.id.mobile, "55");
        type(activity, R.id.email, "amal@mail");
        ((CheckBox) activity.findViewById(R.id.deaf)).setChecked(true);

        // a picture from the gallery becomes the profile photo
        activity.findViewById(R.id.editButton).performClick();
        idle();
        // The gallery entry starts an activity for a result, which the shadow records so the test
        // can answer it.
        ShadowDialog.getLatestDialog().findViewById(R.id.picture_chooser_gallery).performClick();
        ShadowActivity screen = shadowOf(activity);
        ShadowActivity.IntentForResult gallery = screen.getNextStartedActivityForResult();
        File picked = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // A 40x30 PNG in the cache dir stands in for the image the gallery returns.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivers the picked file's Uri as the data of an OK result, as a gallery app would.
        screen.receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ImageView photoView = (ImageView) activity.findViewById(R.id.personal_photo);
        // The photo is loaded off the main thread. The loop waits up to 100 rounds of 20 ms sleep
        // plus a looper idle for the drawable to appear.
        for (int i = 0; i < 100 && photoView.getDrawable() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        // The picked image is copied into the app's "PersonalPhoto" external files dir as me.png;
        // matching byte length shows the copy is complete.
        assertEquals(picked.length(), new File(app.getExternalFilesDir("PersonalPhoto"), "me.png").length());

        activity.onBackPressed();
        assertTrue(field(activity, R.id.zip).getError() != null && field(activity, R.id.mobile).getError() != null
                && field(activity, R.id.email).getError() != null);
        // The empty default would make the JSONObject constructor throw, so this also fails if
        // back saved nothing.
        JSONObject saved = new JSONObject(prefs.getString("SP_KEY_USER_DATA", ""));
        assertEquals(2, saved.getInt("salutation"));
        assertEquals("+974 4400 1234", saved.getString("phone"));
        assertTrue(saved.getBoolean("deaf"));
        assertEquals("me.png", saved.getString("mImageUri"));
        assertFalse(saved.has("zip") || saved.has("mobile") || saved.has("email"));
        // Parsing the same JSON with Gson into Person checks that first name and surname join with
        // one space.
        assertEquals("Amal Al Thani", new Gson().fromJson(saved.toString(), Person.class).getFullName());

        // opened again: the stored profile shows, and a mended e-mail is saved when it loses focus
        activity = open().get();
        assertEquals("Ms", ((TextView) ((Spinner) activity.findViewById(R.id.salutation)).getSelectedView()).getText().toString());
        assertEquals("Corniche 1", field(activity, R.id.street).getText().toString());
        type(activity, R.id.email, "amal@mail.example");
        leave(activity, R.id.email);
        assertNull(field(activity, R.id.email).getError());
        assertEquals("amal@mail.example", new JSONObject(prefs.getString("SP_KEY_USER_DATA", "")).getString("email"));
    }
}
