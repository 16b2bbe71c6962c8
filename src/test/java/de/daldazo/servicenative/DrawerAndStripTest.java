/*
 * Robolectric tests that drive the drawer of InformationListActivity and DashboardActivity's
 * status strip, tile pager and first-run popup, checking what they show and which activities they
 * start. Input reaches the screens only through the "SHARED_PREFERENCE_FILE" preferences, the
 * default preferences, the items content provider and one shared LogbookService binder made before
 * each test. The loaders work on their own threads, so waitFor polls while moving the main
 * looper's clock. The open helper reads started intents in reverse because the shadow hands out
 * the last started first.
 */
package de.daldazo.servicenative;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import de.daldazo.servicenative.content.ItemsContentProvider;
import de.daldazo.servicenative.dashboard.DashboardActivity;
import de.daldazo.servicenative.dieselcare.VINTestActivity;
import de.daldazo.servicenative.logbook.LogbookMainActivity;
import de.daldazo.servicenative.logbook.service.LogbookService;
import de.daldazo.servicenative.mycar.MyCarEditActivity;
import de.daldazo.servicenative.mycar.MyCarListActivity;
import de.daldazo.servicenative.mycar.PersonalEditActivity;
import de.daldazo.servicenative.parking.ParkingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The navigation drawer, the dashboard's status strip and the one-time diesel care popup. */
@RunWith(RobolectricTestRunner.class)
public class DrawerAndStripTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private LogbookService.Binder mLogbook;

    @Before
    public void bindLogbookService() {
        // The binder is cast to LogbookService.Binder so tests can call startTracking on the same
        // instance the dashboard will bind to.
        mLogbook = (LogbookService.Binder) Robolectric.buildService(LogbookService.class).create().get().onBind(null);
        // Registers that binder for the service's component, so a bindService from the dashboard
        // connects to this instance and sees a trip a test started.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LogbookService.class), mLogbook);
    }

    /** Lets the main thread run until the condition holds; the loaders run on their own threads. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each round, so an already true condition returns at
        // once. Each round moves the looper 50 ms and sleeps 20 ms of real time for the loader
        // threads; past the 10 second deadline the assert fails.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Clicks, then lets the click's debounce end (ButterKnife allows one click per frame). */
    private static void click(View view) {
        view.performClick();
        // Runs what the click posted, including any startActivity, before the caller reads the
        // started intents.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a drawer link and answers the screens it opens: the dashboard first, then the target. */
    private String[] open(InformationListActivity screen, int link) {
        click(screen.findViewById(link));
        // the last started comes first
        Intent target = shadowOf(screen).getNextStartedActivity();
        // The dashboard intent was started first, so it comes out second.
        Intent dashboard = shadowOf(screen).getNextStartedActivity();
        // Masks out the other flags, so only the presence of CLEAR_TOP is checked.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, dashboard.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Index 0 is the dashboard's class, 1 the target's class, 2 its "baseFileName" extra (null
        // when the target has none).
        return new String[]{dashboard.getComponent().getClassName(), target.getComponent().getClassName(),
                target.getStringExtra("baseFileName")};
    }

    @Test
    public void drawerShowsTheUserAndLeadsToProfileCarsAndLegal() {
        // The user JSON's firstName and name are joined with a space: "Amal" and "Al Thani" give
        // "Amal Al Thani".
        app.getSharedPreferences("SHARED_PREFERENCE_FILE", Context.MODE_PRIVATE).edit()
                .putString("SP_KEY_USER_DATA", "{\"firstName\":\"Amal\",\"name\":\"Al Thani\"}")
                .putString("SP_KEY_ACTIVE_CAR_MODEL", "Tiguan").apply();
        InformationListActivity screen = Robolectric.buildActivity(InformationListActivity.class).setup().get();
        assertEquals("Amal Al Thani", ((TextView) screen.findViewById(R.id.name)).getText().toString());
        assertEquals("Tiguan", ((TextView) screen.findViewById(R.id.car_title)).getText().toString());

        String[] profile = open(screen, R.id.profile);
        assertEquals(DashboardActivity.class.getName(), profile[0]);
        assertEquals(PersonalEditActivity.class.getName(), profile[1]);
        assertEquals(MyCarEditActivity.class.getName(), open(screen, R.id.my_car)[1]);
        // The first my_car tap ran without an active car id and opened the edit screen; once an id
        // is saved, the same link opens the car list.
        app.getSharedPreferences("SHARED_PREFERENCE_FILE", Context.MODE_PRIVATE).edit().putLong("SP_KEY_ACTIVE_CAR_ID", 3).apply();
        assertEquals(MyCarListActivity.class.getName(), open(screen, R.id.my_car)[1]);
        // The legal link opens another InformationListActivity rather than a web page.
        assertEquals(InformationListActivity.class.getName(), open(screen, R.id.legal)[1]);
        String[] imprint = open(screen, R.id.imprint);
        assertEquals(InformationWebViewActivity.class.getName(), imprint[1]);
        assertEquals("imprint", imprint[2]);
    }

    @Test
    public void stripShowsOnlyTheStartPageWhenNothingRuns() throws Exception {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        ViewPager pager = (ViewPager) dashboard.findViewById(R.id.multi_viewpager);
        // Nothing is expected to appear, so no condition can be awaited: 20 rounds give the loader
        // about one second of looper time before the single page is checked.
        for (int i = 0; i < 20; i++) { // the news loader answers nothing
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertEquals(1, pager.getAdapter().getCount());
        // With one page the indicator is hidden, not merely empty.
        assertEquals(View.GONE, dashboard.findViewById(R.id.multi_indicator).getVisibility());
    }

    @Test
    public void stripShowsTimerTripAndNewsBeforeTheStartPage() throws Exception {
        ContentValues news = new ContentValues();
        news.put("_id", 7);
        news.put("title", "Service week");
        news.put("text", "All inspections at half price.");
        news.put("date", System.currentTimeMillis());
        // A news row goes through the provider's "news" path, where the dashboard's loader reads
        // it.
        app.getContentResolver().insert(Uri.withAppendedPath(ItemsContentProvider.CONTENT_URI, "news"), news);
        app.getSharedPreferences("SHARED_PREFERENCE_FILE", Context.MODE_PRIVATE).edit()
                .putLong("parking_timer_millis", System.currentTimeMillis() + 3600000).apply();
        // A running trip on the shared binder gives the strip its trip page.
        mLogbook.startTracking(app, 1000, true, "");

        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        ViewPager pager = (ViewPager) dashboard.findViewById(R.id.multi_viewpager);
        // Four pages: timer, trip, news and the start page last.
        waitFor(() -> pager.getAdapter().getCount() == 4);
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.multi_indicator).getVisibility());
        // The timer was set an hour ahead, so a moment later the countdown reads 00:59 and
        // something.
        assertTrue(((TextView) dashboard.findViewById(R.id.time)).getText().toString().startsWith("00:59"));
        assertEquals("0 km", ((TextView) dashboard.findViewById(R.id.km)).getText().toString());

        click(dashboard.findViewById(R.id.to_parking));
        assertEquals(ParkingActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        click(dashboard.findViewById(R.id.to_logbook));
        assertEquals(LogbookMainActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        // Index 2 is the news page, after the timer at 0 and the trip at 1.
        pager.setCurrentItem(2);
        // The news page's views may only be created after the pager moves, so the title is awaited
        // rather than read at once.
        waitFor(() -> pager.findViewById(R.id.title) != null
                && "Service week".equals(((TextView) pager.findViewById(R.id.title)).getText().toString()));
    }

    @Test
    public void stripCountsDownANewTimerSetMeanwhile() throws Exception {
        SharedPreferences prefs = app.getSharedPreferences("SHARED_PREFERENCE_FILE", Context.MODE_PRIVATE);
        prefs.edit().putLong("parking_timer_millis", System.currentTimeMillis() + 3600000).apply();
        ActivityController<DashboardActivity> dashboard = Robolectric.buildActivity(DashboardActivity.class).setup();
        TextView time = (TextView) dashboard.get().findViewById(R.id.time);
        waitFor(() -> time.getText().toString().startsWith("00:59"));

        // Pausing and resuming makes the strip read the timer preference again; without that it
        // would keep counting down the old hour.
        dashboard.pause(); // the parking screen sets a three hour timer instead
        prefs.edit().putLong("parking_timer_millis", System.currentTimeMillis() + 3 * 3600000).apply();
        dashboard.resume();
        // Three hours less the seconds already gone reads 02:59.
        waitFor(() -> time.getText().toString().startsWith("02:59"));
    }

    /** The tiles' last page (here the third) takes the strip's background to its end. */
    @Test
    public void stripBackgroundFollowsTheTilePages() {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        ViewPager tiles = (ViewPager) dashboard.findViewById(R.id.pager);
        assertEquals(3, tiles.getAdapter().getCount());
        // Jumps without a smooth scroll, so only the background's own scroll is left to run.
        tiles.setCurrentItem(2, false);
        HorizontalScrollView background = (HorizontalScrollView) dashboard.findViewById(R.id.parallax_scrollview);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One second of looper time lets the scroller finish; computeScroll then applies its last
        // position, as drawing a frame would.
        background.computeScroll(); // as the next frame does
        assertTrue(background.getScrollX() > 0);
        // Scrolled fully right: child width minus viewport width, for example 3000 - 1080 = 1920
        // px.
        assertEquals(background.getChildAt(0).getWidth() - background.getWidth(), background.getScrollX());
    }

    /** What the strip's pages show, left to right. */
    private static List<String> pages(ViewPager pager) {
        List<View> shown = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The pager also keeps pages that were never laid out; those have zero width and are
            // left out.
            if (pager.getChildAt(i).getWidth() > 0) {
                shown.add(pager.getChildAt(i));
            }
        }
        // Child order need not match page order, so the pages are sorted by their left edge.
        shown.sort(Comparator.comparingInt(View::getLeft));
        List<String> pages = new ArrayList<>();
        for (View page : shown) {
            // A page with a time view counts as the timer, one with a km view as the trip, any
            // other as the start page.
            pages.add(page.findViewById(R.id.time) != null ? "timer" : page.findViewById(R.id.km) != null ? "trip" : "start");
        }
        return pages;
    }

    @Test
    public void turnedStripShowsTheRunningPagesOnce() throws Exception {
        SharedPreferences prefs = app.getSharedPreferences("SHARED_PREFERENCE_FILE", Context.MODE_PRIVATE);
        prefs.edit().putLong("parking_timer_millis", System.currentTimeMillis() + 3600000).apply();
        mLogbook.startTracking(app, 1000, true, "");
        ActivityController<DashboardActivity> dashboard = Robolectric.buildActivity(DashboardActivity.class).setup();
        ViewPager pager = (ViewPager) dashboard.get().findViewById(R.id.multi_viewpager);
        // Timer, trip and start page.
        waitFor(() -> pager.getAdapter().getCount() == 3);
        // Only the first two pages are laid out at this point, so the start page is not listed.
        assertEquals(Arrays.asList("timer", "trip"), pages(pager));

        // The timer ended a second ago, so the recreated strip must drop its page.
        prefs.edit().putLong("parking_timer_millis", System.currentTimeMillis() - 1000).apply(); // ran out
        // recreate destroys the activity and builds a new one as a turned phone would; the trip
        // page must then show once, not twice.
        dashboard.recreate(); // the phone turns
        ViewPager turned = (ViewPager) dashboard.get().findViewById(R.id.multi_viewpager);
        waitFor(() -> turned.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("trip", "start"), pages(turned));
    }

    @Test
    public void dieselCarePopupShowsOnTheFirstDashboardOnly() {
        DashboardActivity first = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        // The flag is already saved while the popup shows, before the user answers it.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(DashboardActivity.DIESEL_CARE_POPUP_SHOWN, false));
        // The check button closes the popup and opens the VIN test.
        click(popup.findViewById(R.id.check));
        assertFalse(popup.isShowing());
        assertEquals(VINTestActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        // Clears the recorded dialog, so a null afterwards proves the second dashboard showed
        // none; the saved flag is what holds it back.
        ShadowDialog.reset();
        Robolectric.buildActivity(DashboardActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
