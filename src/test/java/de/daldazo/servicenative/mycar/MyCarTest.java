/*
 * Robolectric tests of the car screens against the server that ServerRule provides: the car list
 * and its active car, the car editor with its date pickers, calendar offer, business use, VIN
 * lookup dialog and photo, and the car picker fragment. Cars are inserted through the cars content
 * provider, and the active car is kept in shared preferences under SP_KEY_ACTIVE_CAR_ID, which the
 * list, editor and picker read and write. The editor saves when paused, so each test pauses its
 * controller before reading the stored row. Loaders and network replies finish off the main
 * thread, so results are polled with the main looper idled in between.
 */
package de.daldazo.servicenative.mycar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import backend.ServerRule;
import de.daldazo.servicenative.CarModelAutoCompleteTextView;
import de.daldazo.servicenative.CarSelectionFragment;
import de.daldazo.servicenative.InformationWebViewActivity;
import de.daldazo.servicenative.R;
import de.daldazo.servicenative.content.CarsContentProvider;
import de.daldazo.servicenative.services.ModelImportService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.concurrent.Callable;

import net.wissenswerft.widgets.dateslider.DateSlider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MyCarTest {

    @Rule
    public ServerRule backend = new ServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same preferences file the screens use for the active car, read and written directly by
     * the tests.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("SHARED_PREFERENCE_FILE", Context.MODE_PRIVATE);

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 300 rounds with 20 ms sleeps, about six seconds, before the test fails; the main
        // looper is idled before each check.
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not reached");
    }

    private static void click(View view) {
        view.performClick();
        // Idling after the click runs what it posted, such as showing a dialog, before the caller
        // looks.
        ShadowLooper.idleMainLooper();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private long car(String name, String model, String brand, String plate) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("model", model);
        values.put("brand", brand);
        values.put("plate", plate);
        // The provider answers with the new row's URI, whose last path segment is the id.
        return ContentUris.parseId(app.getContentResolver().insert(CarsContentProvider.CONTENT_URI, values));
    }

    private ContentValues stored(long id) {
        // Reads the one row with that id; try-with-resources closes the cursor even when the
        // assertion fails.
        try (Cursor cursor = app.getContentResolver().query(CarsContentProvider.CONTENT_URI, null, "_id=?", new String[]{"" + id}, null)) {
            assertTrue(cursor.moveToFirst());
            ContentValues values = new ContentValues();
            DatabaseUtils.cursorRowToContentValues(cursor, values);
            return values;
        }
    }

    /** The editor as the car list starts it (no id: a new car). */
    private ActivityController<MyCarEditActivity> editor(long id, int numCars) {
        Intent intent = new Intent(app, MyCarEditActivity.class).putExtra("num_cars", numCars);
        // A negative id means a new car, so no id extra is put; num_cars is passed either way.
        if (id >= 0) {
            intent.putExtra("id", id);
        }
        return Robolectric.buildActivity(MyCarEditActivity.class, intent).setup();
    }

    /** A finger moves across the row from left to right. */
    private static void swipe(ListView list, View row) {
        long t = SystemClock.uptimeMillis();
        // The row is a direct child of the list here, so its top plus half its height is its
        // vertical centre.
        float y = row.getTop() + row.getHeight() / 2f;
        float[] xs = {5, 40, list.getWidth() * 0.8f};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            MotionEvent event = MotionEvent.obtain(t, t + i * 50, actions[i], xs[i], y, 0);
            list.dispatchTouchEvent(event);
            event.recycle();
        }
        ShadowLooper.idleMainLooper();
    }

    private static void tap(View view, float x) {
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Down and up at the same instant and place, at the given x and the view's vertical
            // centre, so the view sees a tap at that x.
            MotionEvent event = MotionEvent.obtain(t, t, action, x, view.getHeight() / 2f, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** Picks the date in the slider that the field opens. */
    private static void pick(Activity activity, int field, Calendar date) {
        click(activity.findViewById(field));
        // The field opens the date slider as the latest dialog; setting its time and pressing OK
        // writes the date into the field.
        DateSlider slider = (DateSlider) ShadowDialog.getLatestDialog();
        slider.setTime(date);
        click(slider.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private static Calendar day(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        // clear() makes the time midnight, so two calls with the same date give equal times; the
        // month is zero-based.
        c.clear();
        c.set(year, month, day);
        return c;
    }

    @Test
    public void listMarksTheActiveCarOpensTheEditorAndDeletesWithANewActiveCar() throws Exception {
        long golf = car("Family car", "Golf", "V", "QA 123");
        long passat = car("", "Passat", "V,C", "QA 456");
        // The golf is made the active car before the list opens.
        prefs.edit().putLong("SP_KEY_ACTIVE_CAR_ID", golf).commit();
        // as the drawer's my car item starts it when there is an active car
        MyCarListActivity list = Robolectric.buildActivity(MyCarListActivity.class, new Intent(app, MyCarListActivity.class)).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.listView);
        // The list fills from a loader, so its rows are polled for; three children are expected
        // for the two cars.
        waitFor(() -> rows.getChildCount() == 3);
        assertEquals("Family car", text(rows.getChildAt(0), R.id.name));
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.favorite).getVisibility());
        // A car with an empty name shows as "Car " plus its id.
        assertEquals("Car " + passat, text(rows.getChildAt(1), R.id.name));
        // Only the active car's favourite mark is visible.
        assertEquals(View.INVISIBLE, rows.getChildAt(1).findViewById(R.id.favorite).getVisibility());

        rows.performItemClick(rows.getChildAt(1), 1, passat);
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(MyCarEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(passat, edit.getLongExtra("id", -1));
        // The editor gets the number of cars: 2 when opening an existing car, and 3 for a new one,
        // counting the car to come.
        assertEquals(2, edit.getIntExtra("num_cars", 0));
        click(list.findViewById(R.id.add_car));
        Intent add = shadowOf(list).getNextStartedActivity();
        assertFalse(add.hasExtra("id"));
        assertEquals(3, add.getIntExtra("num_cars", 0));

        // The first row is swiped twice before it goes away.
        swipe(rows, rows.getChildAt(0));
        swipe(rows, rows.getChildAt(0));
        waitFor(() -> rows.getChildCount() == 2);
        // With the active car deleted, the remaining car becomes active, and its model and brand
        // are copied into the preferences too.
        assertEquals(passat, prefs.getLong("SP_KEY_ACTIVE_CAR_ID", -1));
        assertEquals("Passat", prefs.getString("SP_KEY_ACTIVE_CAR_MODEL", null));
        assertEquals("V,C", prefs.getString("SP_KEY_ACTIVE_CAR_BRAND", null));
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.favorite).getVisibility());
    }

    @Test
    public void editorSavesANewCarOnLeavingAndAnEditKeepsItsModelCode() throws Exception {
        Intent modelImport = new Intent(app, ModelImportService.class);
        // The model import runs first, so the model field's five suggestions are in place.
        Robolectric.buildService(ModelImportService.class, modelImport).create().startCommand(0, 1);
        ActivityController<MyCarEditActivity> controller = editor(-1, 2);
        MyCarEditActivity editor = controller.get();
        CarModelAutoCompleteTextView model = (CarModelAutoCompleteTextView) editor.findViewById(R.id.model);
        waitFor(() -> model.getAdapter() != null && model.getAdapter().getCount() == 5);
        // With two cars the editor shows the favourite section; when reopened with one car below,
        // it is gone.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.favorite_section).getVisibility());
        ((TextView) editor.findViewById(R.id.name)).setText("Family car");
        ((TextView) editor.findViewById(R.id.licencePlate)).setText("QA 789");
        ((TextView) editor.findViewById(R.id.mileage)).setText("12345");
        // Typed in lower case; the save still finds model id 1 with brand V and stores the active
        // model name as Golf.
        model.setText("golf");

        pick(editor, R.id.regdate, day(2015, Calendar.MARCH, 10));
        String registered = DateFormat.getLongDateFormat(editor).format(day(2015, Calendar.MARCH, 10).getTime());
        // The registration date is shown in the device's long date format.
        assertEquals(registered, text(editor.getWindow().getDecorView(), R.id.regdate));
        pick(editor, R.id.nextAU, day(2025, Calendar.JUNE, 1));
        // The inspection date keeps only month and year.
        assertEquals("June 2025", text(editor.getWindow().getDecorView(), R.id.nextAU));
        // Picking the inspection date offers a calendar entry in a dialog fragment tagged with the
        // empty string; accepting it starts an insert for an event beginning at the chosen day's
        // midnight.
        DialogFragment offer = (DialogFragment) editor.getFragmentManager().findFragmentByTag("");
        click(((AlertDialog) offer.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        Intent entry = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, entry.getAction());
        assertEquals("Vehicle inspection due", entry.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals(day(2025, Calendar.JUNE, 1).getTimeInMillis(), entry.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));

        // business use shows the accident-prevention month, whose icon explains it
        click(editor.findViewById(R.id.commercial));
        // The second choice of the usage dialog is business use, which the save stores as C.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        View uvv = editor.findViewById(R.id.nextUVV);
        // The field is polled until it is shown and laid out, since the tap below needs its width.
        waitFor(() -> uvv.isShown() && uvv.getWidth() > 0);
        // 4 px from the right edge hits the icon at the field's end, which opens the explanation
        // page.
        tap(uvv, uvv.getWidth() - 4);
        Intent info = shadowOf(editor).getNextStartedActivity();
        assertEquals(InformationWebViewActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("uvv", info.getStringExtra("baseFileName"));
        // Opening the asset throws if it is not packaged, so the page the info screen names does
        // exist.
        app.getAssets().open("uvv.html").close();

        // Pausing the editor saves the new car and makes it the active car, whose id is then read
        // from the preferences.
        controller.pause();
        long id = prefs.getLong("SP_KEY_ACTIVE_CAR_ID", -1);
        ContentValues saved = stored(id);
        assertEquals("Family car", saved.getAsString("name"));
        assertEquals("QA 789", saved.getAsString("plate"));
        assertEquals(12345, (int) saved.getAsInteger("mileage"));
        assertEquals(1, (long) saved.getAsLong("model_id"));
        assertEquals("V", saved.getAsString("brand"));
        assertEquals(registered, saved.getAsString("reg_date"));
        assertEquals("June 2025", saved.getAsString("inspection_date"));
        assertEquals("C", saved.getAsString("commercial"));
        assertEquals("Golf", prefs.getString("SP_KEY_ACTIVE_CAR_MODEL", null));

        // a VIN check elsewhere stored the model code; editing the car keeps it
        ContentValues code = new ContentValues();
        code.put("model_code", "1K12B4");
        // The model code is written straight into the row, as another screen would write it.
        app.getContentResolver().update(CarsContentProvider.CONTENT_URI, code, "_id=?", new String[]{"" + id});
        controller = editor(id, 1);
        View screen = controller.get().getWindow().getDecorView();
        waitFor(() -> "QA 789".equals(text(screen, R.id.licencePlate)));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.nextUVV).getVisibility());
        // The business field is still shown on reopening, and with one car the favourite section
        // is gone.
        assertEquals(View.GONE, screen.findViewById(R.id.favorite_section).getVisibility());
        ((TextView) screen.findViewById(R.id.mileage)).setText("13000");
        controller.pause();
        assertEquals(13000, (int) stored(id).getAsInteger("mileage"));
        // Saving the edited mileage leaves the model code in the row.
        assertEquals("1K12B4", stored(id).getAsString("model_code"));
    }

    private AlertDialog vinDialog(MyCarEditActivity editor) {
        click(editor.findViewById(R.id.vin_button));
        // The VIN dialog is a dialog fragment, found by its tag once the button's click has run.
        DialogFragment fragment = (DialogFragment) editor.getFragmentManager().findFragmentByTag("MyCarEditVinDialogFragment");
        return (AlertDialog) fragment.getDialog();
    }

    @Test
    public void vinLookupFillsVinModelAndPhoto() throws Exception {
        ActivityController<MyCarEditActivity> controller = editor(-1, 1);
        MyCarEditActivity editor = controller.get();
        View screen = editor.getWindow().getDecorView();
        // The VIN field stays hidden until a VIN has been accepted.
        assertEquals(View.GONE, screen.findViewById(R.id.vin).getVisibility());
        AlertDialog dialog = vinDialog(editor);
        ((TextView) dialog.findViewById(R.id.vin)).setText("WVWZZZ1KZ9W123456");
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        // The lookup answers off the main thread; the VIN field becoming visible marks its end, by
        // which time the dialog is closed.
        waitFor(() -> screen.findViewById(R.id.vin).getVisibility() == View.VISIBLE);
        assertFalse(dialog.isShowing());
        assertEquals("WVWZZZ1KZ9W123456", text(screen, R.id.vin));
        // After a lookup the VIN button is hidden, and the model, taken from the answer, can no
        // longer be focused.
        assertEquals(View.GONE, screen.findViewById(R.id.vin_button).getVisibility());
        assertEquals("Golf 2.0 TDI", text(screen, R.id.model));
        assertFalse(screen.findViewById(R.id.model).isFocusable());

        controller.pause();
        long id = prefs.getLong("SP_KEY_ACTIVE_CAR_ID", -1);
        ContentValues saved = stored(id);
        assertEquals("WVWZZZ1KZ9W123456", saved.getAsString("vin"));
        // The saved row marks the VIN as checked and holds the model code and the photo name, the
        // id plus mycar.png.
        assertEquals(1, (int) saved.getAsInteger("vin_checked"));
        assertEquals("1K12B4", saved.getAsString("model_code"));
        assertEquals(id + "mycar.png", saved.getAsString("image_uri"));
        File photo = new File(editor.getExternalFilesDir("MyCarPhoto"), id + "mycar.png");
        // The photo is written in the background, so its file is polled until it has content.
        waitFor(() -> photo.length() > 0);
    }

    @Test
    public void vinDialogRejectsStoredShortForeignAndMistypedVinsAndReportsUnknownOnes() throws Exception {
        ContentValues stored = new ContentValues();
        stored.put("vin", "WVWZZZ3CZ8E654321");
        // A car holding this VIN is inserted first, for the duplicate check.
        app.getContentResolver().insert(CarsContentProvider.CONTENT_URI, stored);
        MyCarEditActivity editor = editor(-1, 1).get();
        editor.findViewById(R.id.vin_button).performClick();
        // Runs the fragment transaction at once, without idling, so the stored cars have not
        // loaded when Save is pressed.
        editor.getFragmentManager().executePendingTransactions();
        MyCarEditVinDialogFragment fragment = (MyCarEditVinDialogFragment) editor.getFragmentManager().findFragmentByTag("MyCarEditVinDialogFragment");
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        TextView vin = (TextView) dialog.findViewById(R.id.vin);
        TextView error = (TextView) dialog.findViewById(R.id.error);
        // shown, and Save tapped at once: the stored cars are not loaded yet
        fragment.onShow(dialog);
        vin.setText("WVWZZZ1KZ9W12345");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A 16-character VIN fails the length check even before the stored cars are known.
        assertEquals("A VIN has 17 characters.", error.getText().toString());

        ShadowLooper.idleMainLooper();
        // Each case is typed and its message polled for, so the error updates while typing and not
        // only on Save: a duplicate, a forbidden letter, a wrong check digit.
        String[][] cases = {
                {"WVWZZZ3CZ8E654321", "A stored car already has this VIN."},
                {"WVWZZZ1KZ9W12345O", "A VIN holds only digits and capital letters other than I, O and Q."},
                {"1HGCM82643A004352", "This VIN is not valid: its check digit does not match."},
        };
        for (String[] c : cases) {
            vin.setText(c[0]);
            waitFor(() -> c[1].equals(error.getText().toString()));
        }
        vin.setText("WVWZZZ1KZ9W999999");
        // A well-formed VIN that no stored car holds clears the error.
        assertEquals(View.GONE, error.getVisibility());
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        // The server does not know the VIN: the message shows, and the dialog stays open.
        waitFor(() -> "This VIN is not known.".equals(error.getText().toString()) && vin.isShown());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void vinDialogRejectsAStoredVinAlsoAfterARotation() throws Exception {
        ContentValues stored = new ContentValues();
        stored.put("vin", "WVWZZZ3CZ8E654321");
        app.getContentResolver().insert(CarsContentProvider.CONTENT_URI, stored);
        ActivityController<MyCarEditActivity> controller = editor(-1, 1);
        vinDialog(controller.get());
        // The duplicate must be caught both before and after the activity is recreated, which
        // rebuilds the dialog fragment.
        for (int turn = 0; turn < 2; turn++) {
            if (turn > 0) controller.recreate();
            AlertDialog dialog = (AlertDialog) ((DialogFragment) controller.get().getFragmentManager()
                    .findFragmentByTag("MyCarEditVinDialogFragment")).getDialog();
            TextView vin = (TextView) dialog.findViewById(R.id.vin);
            TextView error = (TextView) dialog.findViewById(R.id.error);
            vin.setText("WVWZZZ3CZ8E654321");
            // Save is pressed again in each round, since the stored VINs may still be loading.
            waitFor(() -> {
                click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
                return "A stored car already has this VIN.".equals(error.getText().toString());
            });
        }
    }

    @Test
    public void chosenPictureBecomesTheCarsPhoto() throws Exception {
        long id = car("Family car", "Golf", "V", "QA 123");
        ActivityController<MyCarEditActivity> controller = editor(id, 1);
        MyCarEditActivity editor = controller.get();
        ImageView photoView = (ImageView) editor.findViewById(R.id.car_photo);
        // The edit button opens the picture source chooser, whose gallery choice starts a picker
        // for a result.
        click(editor.findViewById(R.id.editButton));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.picture_chooser_gallery));
        ShadowActivity screen = shadowOf(editor);
        ShadowActivity.IntentForResult gallery = screen.getNextStartedActivityForResult();
        File picked = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // A real 40 × 30 PNG is written so that the picked file has content to copy.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The gallery's answer is delivered to the editor as the result of the request it started.
        screen.receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        waitFor(() -> photoView.getDrawable() != null);
        File photo = new File(editor.getExternalFilesDir("MyCarPhoto"), id + "mycar.png");
        // The photo is stored as a copy of the picked file, of the same size, in the car's photo
        // folder.
        assertEquals(picked.length(), photo.length());

        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "viewer";
        viewer.activityInfo.name = "viewer.Show";
        // Registers an app for viewing images, so tapping the photo resolves to an activity.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(photo), "image/*"), viewer);
        click(photoView);
        assertEquals(Uri.fromFile(photo), screen.getNextStartedActivity().getData());
        controller.pause();
        // Pausing saves the photo's file name, the id plus mycar.png.
        assertEquals(id + "mycar.png", stored(id).getAsString("image_uri"));
    }

    @Test
    public void carPickerTakesAWishedCarOnceThenFollowsTheActiveCar() throws Exception {
        long golf = car("Family car", "Golf", "V", "QA 123");
        long passat = car("", "Passat", "V", "QA 456");
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        CarSelectionFragment picker = new CarSelectionFragment();
        // Asks the picker to show the passat when it first loads.
        picker.setToCarId(passat);
        host.get().getFragmentManager().beginTransaction().add(android.R.id.content, picker).commitNow();
        TextView button = (TextView) host.get().findViewById(R.id.carButton);
        waitFor(() -> "QA 456".equals(button.getText().toString()));
        // another screen makes the golf the active car
        prefs.edit().putLong("SP_KEY_ACTIVE_CAR_ID", golf).commit();
        // After a pause and resume, the picker shows the active car and no longer the wished one.
        host.pause().resume();
        waitFor(() -> "QA 123".equals(button.getText().toString()));
    }

    @Test
    public void carPickerShowsTheActiveCarOffersTheCarsAndAnswersDetails() throws Exception {
        long golf = car("Family car", "Golf", "V", "QA 123");
        car("", "Passat", "V", "");
        prefs.edit().putLong("SP_KEY_ACTIVE_CAR_ID", golf).commit();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CarSelectionFragment picker = new CarSelectionFragment();
        host.getFragmentManager().beginTransaction().add(android.R.id.content, picker).commitNow();
        TextView button = (TextView) host.findViewById(R.id.carButton);
        waitFor(() -> "QA 123".equals(button.getText().toString()));
        // The picker answers column values of the car it shows; an unknown column gives an empty
        // string.
        assertEquals("Golf", picker.getStringDetail("model"));
        assertEquals(golf, picker.getLongDetail("_id"));
        assertEquals("", picker.getStringDetail("no_such_column"));

        click(button);
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // The chooser lists both cars.
        assertEquals(2, choice.getListView().getAdapter().getCount());
        shadowOf(choice).clickOnItem(1);
        // The second car has neither name nor plate, so the button falls back to "Car" and a
        // number.
        assertEquals("Car 2", button.getText().toString());
        assertEquals("Passat", picker.getStringDetail("model"));

        click(button);
        // The chooser's positive button opens the car editor.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(MyCarEditActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
