/*
 * Robolectric tests for the logbook's monthly CSV export from both the trips list and the refuel
 * list. LogbookTesting seeds trips and refuels. pickMonth opens the export dialog, sets a day in
 * the wanted month on the DateSlider and confirms it. export waits for the progress dialog to
 * close, then follows the chooser's ACTION_SEND stream Uri to a file under files/export and reads
 * it as UTF-8. A month with no entries starts no chooser and shows a notice instead.
 * exportWhileTurning holds back the background task, recreates the activity, and only then runs
 * the task.
 */
package de.daldazo.servicenative.logbook;

import static de.daldazo.servicenative.logbook.LogbookTesting.app;
import static de.daldazo.servicenative.logbook.LogbookTesting.enterLogbook;
import static de.daldazo.servicenative.logbook.LogbookTesting.millis;
import static de.daldazo.servicenative.logbook.LogbookTesting.refuel;
import static de.daldazo.servicenative.logbook.LogbookTesting.trip;
import static de.daldazo.servicenative.logbook.LogbookTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.daldazo.servicenative.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import net.wissenswerft.widgets.dateslider.DateSlider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LogbookExportTest {

    @Before
    public void setUp() {
        enterLogbook(0);
        // FileProvider keeps each authority's folders for the process; every test has its own.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    /** Picks the month in the export dialog, which starts the export. */
    private static void pickMonth(Activity screen, int year, int month) {
        screen.findViewById(R.id.export_button).performClick();
        DateSlider slider = (DateSlider) ShadowDialog.getLatestDialog();
        Calendar pick = Calendar.getInstance();
        // Day 15 lies inside every month whatever its length. Calendar months are zero-based, so
        // Calendar.MARCH is passed straight through.
        pick.set(year, month, 15);
        slider.setTime(pick);
        slider.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper(); // the dialog hands the click on through the main looper
    }

    /** Picks the month in the export dialog; returns the shared CSV, or null when nothing is shared. */
    private static String export(Activity screen, int year, int month) throws Exception {
        pickMonth(screen, year, month);
        // the export runs in the background while its progress dialog shows
        Dialog progress = ShadowDialog.getLatestDialog();
        // The export is done once its progress dialog stops showing.
        waitFor(() -> !progress.isShowing());
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        // No chooser means nothing was shared, which is what an empty month gives.
        if (chooser == null) {
            return null;
        }
        // The chooser wraps the real send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared content Uri is mapped back to the file by its last path segment, looked up in
        // the app's files/export folder.
        File file = new File(new File(app().getFilesDir(), "export"), shared.getLastPathSegment());
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    private static boolean shows(View view, String text) {
        // The view's text is turned into a String for the comparison. The first matching TextView
        // decides the result through isShown, so a hidden match gives false.
        if (view instanceof TextView && text.equals("" + ((TextView) view).getText())) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void assertEmptyMonthNotice(Activity screen) throws Exception {
        String notice = app().getString(R.string.logbook_export_alert_empty);
        // The notice is searched for in the whole window's view tree, because it is not a started
        // activity.
        waitFor(() -> shows(screen.getWindow().getDecorView(), notice));
    }

    /** A month's trips are written by their day (the 1st and the 31st in, neighbours out). */
    @Test
    public void tripsExportOneMonth() throws Exception {
        trip(millis(2016, Calendar.FEBRUARY, 29), 900, 100, "Home", "February");
        trip(millis(2016, Calendar.MARCH, 1), 1000, 50, "Home", "March first");
        trip(millis(2016, Calendar.MARCH, 31), 1050, 20, "Office", "March last");
        trip(millis(2016, Calendar.MAY, 2), 1070, 30, "Office", "May");
        LogbookListActivity list = Robolectric.buildActivity(LogbookListActivity.class).setup().get();

        String csv = export(list, 2016, Calendar.MARCH);
        // The CSV lines are split on CRLF. The trips of February 29 and May 2 fall outside March,
        // leaving 3 lines for the two March trips and one more line. Because String.split drops
        // trailing empty strings, a final CRLF adds nothing to the count.
        assertEquals(3, csv.split("\r\n").length);
        assertTrue(csv.contains("March first") && csv.contains("March last"));
        assertFalse(csv.contains("February") || csv.contains("May"));

        assertNull(export(list, 2016, Calendar.APRIL));
        assertEmptyMonthNotice(list);
    }

    @Test
    public void refuelsExportOneMonth() throws Exception {
        refuel(millis(2016, Calendar.MARCH, 10), 1010, 40.5);
        refuel(millis(2016, Calendar.MAY, 10), 1300, 38);
        LogbookRefuelListActivity refuels = Robolectric.buildActivity(LogbookRefuelListActivity.class).setup().get();

        String csv = export(refuels, 2016, Calendar.MARCH);
        assertEquals(2, csv.split("\r\n").length);
        // Liters are written with two decimals, so the refuel of 40.5 appears as 40.50 after its
        // mileage.
        assertTrue(csv.contains("1010,40.50"));

        assertNull(export(refuels, 2016, Calendar.APRIL));
        assertEmptyMonthNotice(refuels);
    }

    /** The phone turns while the export runs: the file is still written, the gone screen shows nothing. */
    private static void exportWhileTurning(ActivityController<? extends Activity> screen, String file) {
        List<Runnable> background = new ArrayList<>();
        // The export task is only collected into the list, so it cannot finish before the screen
        // turns.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        pickMonth(screen.get(), 2016, Calendar.MARCH);
        // Passing null hands later tasks back to the usual executor.
        ShadowPausedAsyncTask.overrideExecutor(null);

        // The activity is kept before recreate, because screen.get() returns the new instance
        // afterwards.
        Activity turned = screen.get();
        screen.recreate();
        // The collected tasks run only after the old activity is gone, and the idle delivers their
        // results on the main looper.
        background.forEach(Runnable::run);
        ShadowLooper.idleMainLooper();
        assertTrue(new File(new File(app().getFilesDir(), "export"), file).isFile());
        // The file is still written, but the gone activity must not have started a chooser.
        assertNull(shadowOf(turned).getNextStartedActivity());
    }

    @Test
    public void exportsEndAfterTheScreenTurned() {
        trip(millis(2016, Calendar.MARCH, 1), 1000, 50, "Home", "Office");
        // The file is named after the month.
        exportWhileTurning(Robolectric.buildActivity(LogbookListActivity.class).setup(), "logbook_2016-03.csv");
        refuel(millis(2016, Calendar.MARCH, 10), 1010, 40.5);
        exportWhileTurning(Robolectric.buildActivity(LogbookRefuelListActivity.class).setup(), "refuels_2016-03.csv");
    }
}
