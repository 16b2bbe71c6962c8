/*
 * Robolectric tests that drive the kiosk screens end to end against the ServerRule backend. A
 * dashboard tile's intent opens KioskSectionsActivity, whose pages appear once ItemImportService
 * has run and sent its broadcast. The sections helper therefore imports first. waitFor keeps
 * idling the main looper while it polls, so posted and delayed work can finish. page brings a
 * pager position on screen and finds its RecyclerView, click taps a row by its title, and each
 * test builds the next activity from the intent the previous screen recorded. filterRules also
 * checks Item and Filter matching directly.
 */
package de.daldazo.servicenative.kiosk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import backend.ServerRule;
import de.daldazo.servicenative.R;
import de.daldazo.servicenative.contact.ContactActivity;
import de.daldazo.servicenative.dashboard.DashboardItem;
import de.daldazo.servicenative.dealersearch.DealerSearchActivity;
import de.daldazo.servicenative.model.Filter;
import de.daldazo.servicenative.model.Item;
import de.daldazo.servicenative.services.ItemImportService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KioskTest {

    /**
     * The backend records the requests it gets; tests search them for the image addresses the
     * screens asked for.
     */
    @Rule
    public ServerRule backend = new ServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Only services started during this test should be recorded, so the retry test's
        // getNextStartedService sees just what the retry click started.
        shadowOf(app).clearStartedServices();
        // sError is static and outlives a single test, so a test that sets it to true would make
        // the imports of later tests fail unless it is reset here.
        ItemImportService.sError = false;
    }

    /** Starts the item import as the system does and waits for its broadcast. */
    private void importItems(Intent intent) throws InterruptedException {
        // The broadcast count is taken before the start, so any broadcast that was already
        // recorded cannot end the wait early.
        final int before = shadowOf(app).getBroadcastIntents().size();
        // Robolectric does not run started services by itself, so the service is created and given
        // one start command (flags 0, startId 1).
        Robolectric.buildService(ItemImportService.class, intent).create().startCommand(0, 1);
        waitFor(() -> shadowOf(app).getBroadcastIntents().size() > before);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // This polls every 20 ms until a deadline 10 s away and fails with "timed out" once the
        // deadline passes. A condition that is already true returns at once, without sleeping or
        // idling.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // the clock moves on too, for delayed work such as Picasso's batches
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
    }

    /** What the dashboard tile starts. */
    private Intent tile(int resId) {
        // performAction starts an activity from the application, and the shadow records it;
        // getNextStartedActivity returns that intent and removes it from the record.
        DashboardItem.fromResource(app, resId).performAction(app);
        return shadowOf(app).getNextStartedActivity();
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // Checking the target class first makes a wrong tile fail here with both class names,
        // before any activity is built from it.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The sections screen of a tile, once its pages are loaded. */
    private KioskSectionsActivity sections(int tile) throws InterruptedException {
        importItems(new Intent(app, ItemImportService.class));
        final KioskSectionsActivity activity = start(KioskSectionsActivity.class, tile(tile));
        // Having pages is not enough: the first page's RecyclerView must also have laid out rows
        // before click can find them.
        waitFor(() -> activity.mPagerAdapter.getCount() > 0 && page(activity, 0).getChildCount() > 0);
        return activity;
    }

    private static RecyclerView page(KioskSectionsActivity activity, int position) {
        activity.mViewPager.setCurrentItem(position);
        // Idling lets the ViewPager create and attach the views for the newly selected position.
        ShadowLooper.idleMainLooper();
        // ViewPager children are not in position order, so the page is found by matching its
        // adapter instance. A position that is not attached ends in the AssertionError below.
        KioskSectionAdapter adapter = activity.mPagerAdapter.mAdapters.get(position);
        for (int i = 0; i < activity.mViewPager.getChildCount(); i++) {
            RecyclerView page = (RecyclerView) activity.mViewPager.getChildAt(i);
            if (page.getAdapter() == adapter) {
                return page;
            }
        }
        throw new AssertionError("no page " + position);
    }

    /** Clicks the row (section header or item) with the title. */
    private static void click(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            RecyclerView.ViewHolder holder = list.getChildViewHolder(row);
            // Item rows take their title from the bound Item, and every other row (a section
            // header) takes it from its R.id.title TextView.
            String rowTitle = holder instanceof KioskSectionViewHolderItem ? ((KioskSectionViewHolderItem) holder).mItem.title
                    : ((TextView) row.findViewById(R.id.title)).getText().toString();
            if (title.equals(rowTitle)) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /**
     * The list's toString gives text such as "[Golf, Passat]", so tests can compare page titles
     * with a single string.
     */
    private static String titles(KioskViewPagerAdapter adapter) {
        ArrayList<CharSequence> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(adapter.getPageTitle(i));
        }
        return titles.toString();
    }

    @Test
    public void sectionsAfterAFailedImportOfferARetryThatShowsTheFilterPages() throws Exception {
        // The flag is set before the screen starts, so the first import it triggers fails and the
        // empty view with the snackbar is shown.
        ItemImportService.sError = true;
        final KioskSectionsActivity activity = start(KioskSectionsActivity.class, tile(R.array.tile_kiosk_symbols));
        waitFor(() -> activity.mEmptyView.getVisibility() == View.VISIBLE);
        View retry = activity.findViewById(R.id.snackbar_action);
        assertEquals("Retry", ((TextView) retry).getText().toString());
        retry.performClick();
        // The retry click only records a service start; the test checks its target and then runs
        // it with importItems.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ItemImportService.class.getName(), started.getComponent().getClassName());

        importItems(started);
        // the loader sees the import; no symbol is tagged tiguan, so that page is dropped
        waitFor(() -> activity.mPagerAdapter.getCount() > 0);
        assertEquals("Warning lights", activity.getTitle().toString());
        assertEquals("[Golf, Passat]", titles(activity.mPagerAdapter));
        assertEquals(View.GONE, activity.mEmptyView.getVisibility());
    }

    @Test
    public void aSectionOpensItsItemsInAGridUnderThePageFilter() throws Exception {
        // Page 1 is the second filter page, Passat in the retry test's titles. "Yellow warning
        // lights" is a section header row there.
        KioskSectionsActivity sections = sections(R.array.tile_kiosk_symbols);
        click(page(sections, 1), "Yellow warning lights");
        final KioskSingleSectionActivity activity = start(KioskSingleSectionActivity.class, shadowOf(sections).getNextStartedActivity());
        waitFor(() -> activity.mAdapter.getItemCount() > 0);
        assertEquals("Yellow warning lights", activity.getTitle().toString());
        // The single-section screen lays its items out three to a row.
        assertEquals(3, ((GridLayoutManager) activity.mRecyclerView.getLayoutManager()).getSpanCount());
        // on the Passat page: the golf-only engine light is left out, the untagged service light kept
        assertEquals(1, activity.mAdapter.getItemCount());
        assertEquals("Service due", activity.mAdapter.mItems.get(0).title);
    }

    @Test
    public void aDocumentOpensItsPagesFromTheServerAndTheAssets() throws Exception {
        KioskSectionsActivity sections = sections(R.array.tile_kiosk_manuals);
        // The manuals tile ends up with only the Golf page, and with a single page the page
        // indicator is hidden.
        assertEquals("[Golf]", titles(sections.mPagerAdapter));
        assertEquals(View.GONE, sections.mIndicator.getVisibility());
        click(page(sections, 0), "Golf owner's manual");
        final KioskPageSliderActivity activity = start(KioskPageSliderActivity.class, shadowOf(sections).getNextStartedActivity());
        assertEquals("Golf owner's manual", activity.getTitle().toString());
        // The document has three pages. The first is loaded from the server, as the request check
        // below shows, and the third comes from the assets.
        assertEquals(3, activity.mViewPager.getAdapter().getCount());

        waitFor(() -> ((ImageView) activity.mViewPager.getChildAt(0)).getDrawable() != null);
        // The image address carries a width query parameter.
        assertTrue(backend.server.requests().toString().contains("/media/manual-page-1.png?width="));
        activity.mViewPager.setCurrentItem(2);
        // Idling lets the pager attach page 2 and set its image.
        ShadowLooper.idleMainLooper();
        Drawable assetPage = null;
        for (int i = 0; i < activity.mViewPager.getChildCount(); i++) {
            Drawable drawable = ((ImageView) activity.mViewPager.getChildAt(i)).getDrawable();
            // Among the attached pages, the asset page is recognised by its drawable's intrinsic
            // height of 140; if several match, the last one wins.
            if (drawable != null && drawable.getIntrinsicHeight() == 140) {
                assetPage = drawable;
            }
        }
        assertNotNull(assetPage);
    }

    @Test
    public void aSymbolShowsItsDetailsAndLeadsToDealersAndContact() throws Exception {
        KioskSectionsActivity sections = sections(R.array.tile_kiosk_symbols);
        RecyclerView golf = page(sections, 0);
        click(golf, "Service due");
        // no thumbnail: no image address handed on
        assertNull(shadowOf(sections).getNextStartedActivity().getStringExtra(KioskSectionViewHolderItem.KEY_THUMBNAIL));
        // The previous click's intent was already taken off the record, so the next
        // getNextStartedActivity returns the one started for "Brake system".
        click(golf, "Brake system");
        final KioskSymbolActivity activity = start(KioskSymbolActivity.class, shadowOf(sections).getNextStartedActivity());
        assertEquals("Brake system", activity.mTitle.getText().toString());
        assertEquals("Stop and do not drive on.", activity.mShortDescription.getText().toString());
        assertTrue(activity.mDescription.getText().toString().startsWith("The brake system has a fault"));
        waitFor(() -> backend.server.requests().toString().contains("/media/symbol-brake.png?width="));

        activity.findViewById(R.id.nearestDealerButton).performClick();
        assertEquals(DealerSearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Without this idle, clicks would still be switched off after the dealer click, and the
        // contact click would start nothing.
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.contactButton).performClick();
        assertEquals(ContactActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // ButterKnife's debouncing turns clicks back on (for every later test too) in a posted task
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aLinkOpensInAnotherAppAfterAsking() throws Exception {
        KioskSectionsActivity sections = sections(R.array.tile_kiosk_offers);
        click(page(sections, 0), "Winter check");
        // Idling lets the dialog fragment's transaction commit, so findFragmentByTag finds it.
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) sections.getFragmentManager().findFragmentByTag("LeaveDialogFragment");
        // Until the dialog is confirmed, no activity has been started.
        assertNull(shadowOf(sections).getNextStartedActivity());
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent view = shadowOf(sections).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.dealer.example/offers/winter-check", view.getDataString());
    }

    @Test
    public void filterRules() throws Exception {
        Item item = new Item();
        item.model_tags = new ArrayList<>(Arrays.asList("golf"));
        Filter golf = new Filter("model_tags", "golf", "Golf");
        Filter tiguan = new Filter("model_tags", "tiguan", "Tiguan");
        // This filter matches on brand_tags, a field the item has no tags for.
        Filter commercial = new Filter("brand_tags", "C", "Commercial");
        assertTrue(item.filter(golf) && item.hasFilter(golf));
        assertFalse(item.filter(tiguan) || item.hasFilter(tiguan));
        // no tags of the kind: shown under the filter, but no reason to keep its page
        assertTrue(item.filter(commercial));
        assertFalse(item.hasFilter(commercial));
        // a tile without filters: one filter every item passes
        Filter none = Filter.createFromResources(app, 0).get(0);
        assertTrue(item.hasFilter(none) && new Item().hasFilter(none));

        // no offer carries a model tag: every model page but the first is dropped, and the first
        // shows the untagged offer
        importItems(new Intent(app, ItemImportService.class));
        Intent offersByModel = new Intent(app, KioskSectionsActivity.class).putExtra("type", "offer")
                .putExtra("customResourceId", R.array.kiosk_filters_models);
        final KioskSectionsActivity activity = start(KioskSectionsActivity.class, offersByModel);
        waitFor(() -> activity.mPagerAdapter.getCount() > 0);
        assertEquals("[Golf]", titles(activity.mPagerAdapter));
        // The Golf page's adapter holds two rows.
        assertEquals(2, activity.mPagerAdapter.mAdapters.get(0).getItemCount());
    }
}
