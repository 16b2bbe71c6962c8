/*
 * Robolectric tests of the app's start on a simulated device. MainEntry sends a first launch to
 * the Wizard. Clicking the Wizard's navigation view stores the terms revision in the shared
 * preferences and starts the dashboard, and a later MainEntry launch then goes straight to the
 * dashboard. The dashboard test pages through the ViewPager and clicks tiles. Started screens are
 * never run: each check reads the intent Robolectric records for the activity that started it. The
 * tests read the same preferences file the app writes, and the logbook service is registered for
 * binding before every test.
 */
package de.daldazo.servicenative;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import de.daldazo.servicenative.dashboard.DashboardActivity;
import de.daldazo.servicenative.dashboard.DashboardItem;
import de.daldazo.servicenative.dealersearch.DealerSearchActivity;
import de.daldazo.servicenative.kiosk.KioskSectionsActivity;
import de.daldazo.servicenative.logbook.service.LogbookService;
import de.daldazo.servicenative.wizard.Wizard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: MainEntry, the terms wizard and the dashboard's tiles. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Robolectric gives each test a fresh application, so a read with the default 0 returns 0
     * until the wizard stores a revision.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("SHARED_PREFERENCE_FILE", Context.MODE_PRIVATE);

    /**
     * The binder comes from onBind on a LogbookService that Robolectric has created. The shadow
     * application hands it to any bindService call naming that component.
     */
    @Before
    public void bindLogbookService() {
        // The dashboard's strip binds the logbook service; one instance answers, as on a phone.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LogbookService.class),
                Robolectric.buildService(LogbookService.class).create().get().onBind(null));
    }

    /**
     * Returns the class name of the next activity the given one started, or null if it started
     * none. Each call takes that intent off Robolectric's queue, so a second call sees the
     * following one.
     */
    private static String startedFrom(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void firstStartAcceptsTheTermsThenGoesToTheDashboard() {
        // setup() runs create, start and resume. With nothing stored yet, the entry activity is
        // expected to forward to the Wizard and finish instead of staying open.
        Activity entry = Robolectric.buildActivity(MainEntry.class).setup().get();
        assertEquals(Wizard.class.getName(), startedFrom(entry));
        assertTrue(entry.isFinishing());

        Wizard wizard = Robolectric.buildActivity(Wizard.class).setup().get();
        assertEquals("file:///android_asset/agb.html",
                shadowOf((WebView) wizard.findViewById(R.id.web)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, wizard.findViewById(R.id.accept).getVisibility());
        View navigation = wizard.findViewById(R.id.navigation);
        // The alpha is a float, so it is compared with a tolerance of 0.01. The dimmed navigation
        // view is still clicked below.
        assertEquals(0.3f, navigation.getAlpha(), 0.01f);

        navigation.performClick();
        // Advancing the main looper by one simulated second runs posted and delayed work from the
        // click before the stored value and the started screen are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The stored value is compared with the terms_rev integer resource, not a literal, so the
        // test follows that resource.
        assertEquals(app.getResources().getInteger(R.integer.terms_rev), prefs.getInt("SP_KEY_AGB_REV", 0));
        assertEquals(DashboardActivity.class.getName(), startedFrom(wizard));

        // A new MainEntry in the same test reads the revision just stored and forwards to the
        // dashboard instead of the wizard.
        Activity secondStart = Robolectric.buildActivity(MainEntry.class).setup().get();
        assertEquals(DashboardActivity.class.getName(), startedFrom(secondStart));
    }

    @Test
    public void backOnTheTermsClosesTheWizardUnaccepted() {
        Wizard wizard = Robolectric.buildActivity(Wizard.class).setup().get();
        wizard.onBackPressed();
        assertTrue(wizard.isFinishing());
        assertNull(startedFrom(wizard));
        // Nothing was written, so the read falls back to its default 0.
        assertEquals(0, prefs.getInt("SP_KEY_AGB_REV", 0));
    }

    @Test
    public void dashboardTilesOpenTheirScreens() {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        ViewPager pager = (ViewPager) dashboard.findViewById(R.id.pager);
        int secondary = app.getResources().obtainTypedArray(R.array.secondary_items).length();
        // One first page plus the secondary tiles, six to a page, rounded up. With 7 secondary
        // items, (7 + 5) / 6 = 2, so 3 pages; with 6 it is 2 pages; with none, only the first
        // page.
        assertEquals(1 + (secondary + 5) / 6, pager.getAdapter().getCount());

        // findText walks only views attached to the pager, so it finds tiles on pages already laid
        // out. The click goes to the label's parent, which is expected to be the clickable tile.
        View dealers = findText(pager, app.getString(R.string.dashboard_icon_title_dealersearch));
        ((View) dealers.getParent()).performClick();
        assertEquals(DealerSearchActivity.class.getName(), startedFrom(dashboard));

        // a tile with extras: the kiosk's warning lights, on the second page
        pager.setCurrentItem(1);
        // Changing the page posts work to the main looper; idling it lays out the second page so
        // its labels can be found.
        shadowOf(Looper.getMainLooper()).idle();
        ((View) findText(pager, app.getString(R.string.kiosk_symbols_title)).getParent()).performClick();
        // The intent is read directly instead of through startedFrom, because its extras are
        // checked too.
        Intent kiosk = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(KioskSectionsActivity.class.getName(), kiosk.getComponent().getClassName());
        assertEquals("symbol", kiosk.getStringExtra("type"));
        // The filter array's resource id travels as an int extra; 0 is the default the read would
        // give if the extra were missing.
        assertEquals(R.array.kiosk_filters_models, kiosk.getIntExtra(DashboardItem.CUSTOM_RESOURCE_ID, 0));
    }

    /**
     * Depth-first search, children in index order, for the first TextView whose text equals the
     * given text exactly. Subclasses such as buttons match too. Returns null when nothing matches.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
