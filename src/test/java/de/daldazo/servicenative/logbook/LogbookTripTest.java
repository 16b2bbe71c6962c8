/*
 * Robolectric tests of the logbook screens working together with the service: the legal notice
 * shown until confirmed, starting a trip from the main screen through the start screen, and
 * stopping it through the stop screen, which either saves a row in the tracks table or dismisses
 * the trip. The service comes from enterLogbook, so the screens binding to it share the binder the
 * test also drives. The address service that saving starts is run by hand to fill in the saved
 * trip's goal name.
 */
package de.daldazo.servicenative.logbook;

import static de.daldazo.servicenative.logbook.LogbookTesting.app;
import static de.daldazo.servicenative.logbook.LogbookTesting.drive;
import static de.daldazo.servicenative.logbook.LogbookTesting.enterLogbook;
import static de.daldazo.servicenative.logbook.LogbookTesting.fix;
import static de.daldazo.servicenative.logbook.LogbookTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.logbook.content.LogbookProvider;
import de.daldazo.servicenative.logbook.service.AddressService;
import de.daldazo.servicenative.logbook.service.LogbookService;
import de.daldazo.servicenative.logbook.utils.LogbookUtils;

import java.util.Collections;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LogbookTripTest {

    /**
     * Counts the dialogs shown so far in the test that are AlertDialogs titled with the legal
     * notice string; "" + title turns the CharSequence into a String before comparing.
     */
    private static int legalNotices() {
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && app().getString(R.string.logbook_dialog_legal_title)
                    .equals("" + shadowOf((AlertDialog) dialog).getTitle())) {
                count++;
            }
        }
        return count;
    }

    private static String text(LogbookMainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void legalNoticeShowsUntilOk() {
        // The first activity goes through its whole life without the notice being answered; the
        // second then shows its own, so two notices have been shown.
        Robolectric.buildActivity(LogbookMainActivity.class).setup().pause().stop().destroy();
        Robolectric.buildActivity(LogbookMainActivity.class).setup();
        assertEquals(2, legalNotices());
        AlertDialog notice = (AlertDialog) ShadowDialog.getShownDialogs().get(1);
        // Confirming the second notice stores logbook.WARNING_SHOWN; idling runs what the click
        // posted.
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(LogbookUtils.getPrefs(app()).getBoolean("logbook.WARNING_SHOWN", false));

        Robolectric.buildActivity(LogbookMainActivity.class).setup();
        // A third start shows no notice, so the count stays at 2.
        assertEquals(2, legalNotices());
    }

    @Test
    public void startTracksAndMainShowsDrivenKm() {
        LogbookService.Binder service = enterLogbook(12000);
        LogbookMainActivity main = Robolectric.buildActivity(LogbookMainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        main.findViewById(R.id.logbook_start_trip_btn).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The start screen is handed the stored mileage, the 12000 that enterLogbook put into the
        // preferences.
        assertEquals(12000, intent.getIntExtra("KM", 0));
        LogbookStartActivity start = Robolectric.buildActivity(LogbookStartActivity.class, intent).setup().get();
        ((ViewPager) start.findViewById(R.id.view_pager)).setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        ((TextView) start.findViewById(R.id.logbook_purpose)).setText("Client visit");
        start.findViewById(R.id.start).performClick();
        ShadowLooper.idleMainLooper();

        // The start screen reached the same binder the test holds, so the new trip is checked
        // there.
        assertTrue(service.isTracking());
        assertEquals("Client visit", service.getTrackingData().optString("purpose"));
        drive(fix(25.2990, 51.5310, 20000));
        // About 1.5 km of driving shows as 1 km, and the mileage as the start 12000 plus that 1.
        assertEquals("12001 km", text(main, R.id.logbook_mileage));
        assertEquals("1 km", text(main, R.id.logbook_current_distance));
    }

    @Test
    public void stopSavesTripWithGoalNameOrDismisses() throws Exception {
        LogbookService.Binder service = enterLogbook(12000);
        service.startTracking(app(), 12000, false, "Client visit");
        LogbookMainActivity main = Robolectric.buildActivity(LogbookMainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        main.findViewById(R.id.logbook_stop_trip_btn).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The trip was started with private usage false, and the stop screen receives that.
        assertFalse(intent.getBooleanExtra("PRIVATE_USAGE", true));
        LogbookStopActivity stop = Robolectric.buildActivity(LogbookStopActivity.class, intent).setup().get();
        TextView mileage = (TextView) stop.findViewById(R.id.mileage);
        mileage.setText("11990");
        // A mileage below the start kilometres is not kept: 11990 is turned back into 12000.
        assertEquals("12000", mileage.getText().toString());
        mileage.setText("12025");
        stop.findViewById(R.id.save).performClick();
        ShadowLooper.idleMainLooper();

        Cursor c = app().getContentResolver().query(LogbookProvider.TRACKS_URI, null, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals(12000, c.getInt(c.getColumnIndex("start_km")));
        // The saved distance is the stop mileage minus the start: 12025 - 12000 = 25.
        assertEquals(25, c.getInt(c.getColumnIndex("driven_km")));
        assertEquals("Client visit", c.getString(c.getColumnIndex("purpose")));
        c.close();
        // The stop mileage also becomes the current mileage for the next trip.
        assertEquals(12025, LogbookUtils.getPrefs(app()).getInt("logbook.CURRENT_KM", 0));

        Intent named = shadowOf(app()).getNextStartedService();
        // Started services are taken from the queue in order until the address service's intent
        // comes up; the others are skipped.
        while (!AddressService.class.getName().equals(named.getComponent().getClassName())) {
            named = shadowOf(app()).getNextStartedService();
        }
        ServiceController<AddressService> address = Robolectric.buildService(AddressService.class, named).create();
        Address found = new Address(Locale.US);
        found.setAddressLine(0, "Corniche Street");
        found.setAddressLine(1, "Doha");
        // The geocoder is read from the service's private field so that its shadow can return the
        // fixed address.
        shadowOf((Geocoder) ReflectionHelpers.getField(address.get(), "mGeocoder"))
                .setFromLocation(Collections.singletonList(found));
        address.startCommand(0, 1);
        // The lookup finishes off the main thread, so the row is polled until the two address
        // lines arrive joined by a comma and a space.
        waitFor(() -> {
            Cursor row = app().getContentResolver().query(LogbookProvider.TRACKS_URI, new String[]{"goal_name"}, null, null, null);
            row.moveToFirst();
            boolean done = "Corniche Street, Doha".equals(row.getString(0));
            row.close();
            return done;
        });

        // Dismiss ends tracking and saves nothing.
        service.startTracking(app(), 12025, true, "Private");
        main.findViewById(R.id.logbook_stop_trip_btn).performClick();
        stop = Robolectric.buildActivity(LogbookStopActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        stop.findViewById(R.id.dismiss).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(service.isTracking());
        c = app().getContentResolver().query(LogbookProvider.TRACKS_URI, null, null, null, null);
        // Dismiss ended the second trip without adding a row, so the table still holds only the
        // first trip.
        assertEquals(1, c.getCount());
        c.close();
    }
}
