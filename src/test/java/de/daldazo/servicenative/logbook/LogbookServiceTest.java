/*
 * Drives a logbook service through one trip under Robolectric. A stored last-known fix becomes the
 * trip start, simulated fixes add distance, and a broadcast reports the whole kilometres driven.
 * After the first service instance is destroyed, a second instance still reports the same running
 * trip and goes on adding to it, so the trip must be kept outside the instance. Stopping replaces
 * the summed distance with the mileage difference.
 */
package de.daldazo.servicenative.logbook;

import static de.daldazo.servicenative.logbook.LogbookTesting.app;
import static de.daldazo.servicenative.logbook.LogbookTesting.drive;
import static de.daldazo.servicenative.logbook.LogbookTesting.fix;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import de.daldazo.servicenative.logbook.service.LogbookService;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class LogbookServiceTest {

    /** A running trip adds up the way between fixes, reports it, and outlives its service instance. */
    @Test
    public void tracksDistanceAndKeepsTripAcrossRestart() {
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // The last known fix is set before the service is built, so the trip starts from it; the
        // later start_lat check expects 25.2854.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(25.2854, 51.5310, 1000));

        ServiceController<LogbookService> first = Robolectric.buildService(LogbookService.class).create();
        LogbookService.Binder binder = (LogbookService.Binder) first.get().onBind(new Intent());
        binder.startTracking(app(), 12000, false, "Client visit");
        // 0.0136 degrees of latitude is about 1.51 km; the broadcast expects 1, so the fraction is
        // dropped.
        drive(fix(25.2990, 51.5310, 20000)); // about 1.5 km north

        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals("de.daldazo.servicenative.NOTIFY", last.getAction());
        assertEquals(1, last.getIntExtra("driven_km", -1));
        first.destroy();

        // The process goes away; a new instance picks the trip up and goes on adding.
        LogbookService.Binder again = (LogbookService.Binder) Robolectric.buildService(LogbookService.class)
                .create().get().onBind(new Intent());
        assertTrue(again.isTracking());
        // Another 0.018 degrees, about 2.0 km, makes about 3.5 km in all, which is expected as 3.
        drive(fix(25.3170, 51.5310, 40000)); // about 2 km further
        assertEquals(3, again.getTrackingData().optInt("driven_km"));
        assertEquals(25.2854, again.getTrackingData().optDouble("start_lat"), 1e-6);

        // Stopping at 12004 after starting at 12000 is expected to give 4, the mileage difference,
        // and not the summed 3.
        again.stopTracking(12004, false, "Client visit");
        assertEquals(4, again.getTrackingData().optInt("driven_km"));
    }
}
