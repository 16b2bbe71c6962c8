/*
 * Robolectric tests of the dealer search on a tall 400 by 1400 dp screen. They run against a
 * ReplacementServer serving src/test/resources/dealers, whose URL reaches the app through the
 * backend.url system property. setUp runs every DealerImportService intent that the app's start
 * queued, so the provider holds the dealers before a test opens the screen. Loaders work off the
 * main thread, so checks go through await, which turns the main looper and sleeps until a value
 * matches. The tests read rows, markers, the status line and the provider directly. Favourites set
 * in the search are checked again in the contact screen.
 */
package de.daldazo.servicenative.dealersearch;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import backend.ReplacementServer;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.contact.ContactActivity;
import de.daldazo.servicenative.content.DealerProvider;
import de.daldazo.servicenative.services.DealerImportService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The dealer search and the contact screen on the dealers that the app's start imports from the
 * replacement server, seen from Doha.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class DealerSearchActivityTest {

    /**
     * The application Robolectric creates for each test.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();

    private ReplacementServer mServer;

    @Before
    public void setUp() throws Exception {
        // The server is started on port 0, and its baseUrl() is published as backend.url for the
        // app's requests.
        mServer = ReplacementServer.start(0, new File("src/test/resources/dealers"));
        System.setProperty("backend.url", mServer.baseUrl());
        // Only coarse location is granted, and it is the network provider's fix that is set.
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Location doha = new Location(LocationManager.NETWORK_PROVIDER);
        doha.setLatitude(25.2854);
        doha.setLongitude(51.5310);
        shadowOf(mApp.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, doha);
        shadowOf(mApp.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        // the dealer import of the app's start (the device's country), run in the service's worker
        for (Intent intent; (intent = shadowOf(mApp).getNextStartedService()) != null; ) {
            if (DealerImportService.class.getName().equals(intent.getComponent().getClassName())) {
                // Each import runs with flags 0 and start id 1.
                Robolectric.buildService(DealerImportService.class, intent).create().startCommand(0, 1);
            }
        }
    }

    @After
    public void tearDown() {
        // The server is stopped and the property cleared, so the next test starts its own server
        // and sets its own URL.
        mServer.stop();
        System.clearProperty("backend.url");
    }

    @Test
    public void listsNearestFirstAndSearchesTheChosenField() throws Exception {
        // Opening the screen queues another import carrying the current location. It is not run
        // here, so the rows come from setUp's import.
        DealerSearchActivity activity = start(new Intent(mApp, DealerSearchActivity.class));
        Intent importIntent = shadowOf(activity).getNextStartedService();
        assertEquals(DealerImportService.class.getName(), importIntent.getComponent().getClassName());
        assertEquals(25.2854, ((Location) importIntent.getParcelableExtra("EXTRA_LOCATION")).getLatitude(), 0);

        // Rows are ordered by distance from the fix, and the dealer without coordinates comes
        // last.
        awaitRows(activity, "Doha Motors", "Wakra Service", "Al Khor Cars", "Dukhan Partner", "Online Desk");
        // Distances are rounded and prefixed with "~ ". A dealer without a position shows an empty
        // distance.
        assertEquals("~ 1 km", text(row(activity, "Doha Motors"), R.id.distance));
        assertEquals("~ 15 km", text(row(activity, "Wakra Service"), R.id.distance));
        assertEquals("", text(row(activity, "Online Desk"), R.id.distance));
        // With no filter, the status line gives only the total.
        assertEquals("5 dealers", status(activity));
        // the dealer without coordinates has no marker
        await(() -> markerTitles(activity.mMapListView.getMap()), Arrays.asList("Doha Motors", "Wakra Service", "Al Khor Cars", "Dukhan Partner"));

        // Matching ignores case, as "doha" finds "Doha Motors". With every field searched it also
        // finds Online Desk, and the status line becomes "shown of total".
        search(activity, MapListView.TAG_ALL, "doha");
        awaitRows(activity, "Doha Motors", "Online Desk");
        assertEquals("2 of 5 dealers", status(activity));
        // Each search picks the field option first and then sets the text, so the list is filtered
        // on the chosen field.
        search(activity, MapListView.TAG_ZIP, "123");
        awaitRows(activity, "Doha Motors");
        search(activity, MapListView.TAG_CITY, "al");
        awaitRows(activity, "Wakra Service", "Al Khor Cars");
        search(activity, MapListView.TAG_NAME, "partner");
        awaitRows(activity, "Dukhan Partner");
        // Dukhan Partner has an empty address line.
        assertEquals("", text(row(activity, "Dukhan Partner"), R.id.address));
    }

    @Test
    public void nearestDealerStartZoomsToTheNearestDealer() throws Exception {
        DealerSearchActivity activity = start(new Intent(mApp, DealerSearchActivity.class)
                .putExtra(DealerSearchActivity.EXTRA_KEY_ZOOM_TO_NEAREST, true));
        awaitRows(activity, "Doha Motors", "Wakra Service", "Al Khor Cars", "Dukhan Partner", "Online Desk");
        GoogleMap map = activity.mMapListView.getMap();
        // at the nearest dealer, Doha Motors (25.29, 51.53), close up
        await(() -> Math.round(map.getCameraPosition().target.latitude * 100) + ","
                + Math.round(map.getCameraPosition().target.longitude * 100) + "@" + map.getCameraPosition().zoom,
                "2529,5153@15.0");
        // In this mode the filter button is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.filter).getVisibility());
    }

    /** The real map throws when its location layer goes on without the permission. */
    @Test
    public void mapShowsTheOwnLocationOnceThePermissionIsGranted() {
        // The permission is denied before the screen is built, so the map starts without an own
        // location.
        shadowOf(mApp).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<DealerSearchActivity> controller = Robolectric.buildActivity(DealerSearchActivity.class,
                new Intent(mApp, DealerSearchActivity.class)).setup();
        GoogleMap map = controller.get().mMapListView.getMap();
        assertNull(map.getMyLocation());
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // The screen is expected to switch the location layer on when it resumes with the
        // permission granted.
        controller.pause().resume(); // the permission dialog closes
        // The map's location is the network fix set in setUp, within 1e-4 degrees.
        assertEquals(25.2854, map.getMyLocation().getLatitude(), 1e-4);
    }

    @Test
    public void brandAndPartnerFiltersNarrowTheListAndMarkTheButton() throws Exception {
        // With the active car's brand stored as "C", the screen opens with a brand filter already
        // set, showing two rows and a marked filter button.
        mApp.getSharedPreferences("SHARED_PREFERENCE_FILE", Context.MODE_PRIVATE).edit().putString("SP_KEY_ACTIVE_CAR_BRAND", "C").commit();
        DealerSearchActivity activity = start(new Intent(mApp, DealerSearchActivity.class));
        // a commercial vehicle owner sees the commercial vehicle dealers first
        awaitRows(activity, "Wakra Service", "Al Khor Cars");
        ImageView filter = (ImageView) activity.findViewById(R.id.filter);
        // isChecked reads the drawable state, so the button counts as marked while a filter
        // narrows the list.
        assertTrue(isChecked(filter));

        click(activity, activity.mMapListView, R.id.filter);
        AlertDialog dialog = (AlertDialog) ((FilterDialogFragment) activity.getFragmentManager()
                .findFragmentByTag("FilterDialogFragment")).getDialog();
        CheckBox vwn = (CheckBox) dialog.findViewById(R.id.filter_brands_vwn);
        assertTrue(vwn.isChecked());
        // Unchecking the preset brand and checking the "sales" partner box gives a different pair
        // of rows, and the button stays marked.
        vwn.setChecked(false);
        ((CheckBox) dialog.findViewById(R.id.filter_container).findViewWithTag("sales")).setChecked(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitRows(activity, "Al Khor Cars", "Online Desk");
        assertTrue(isChecked(filter));

        click(activity, activity.mMapListView, R.id.filter);
        dialog = (AlertDialog) ((FilterDialogFragment) activity.getFragmentManager()
                .findFragmentByTag("FilterDialogFragment")).getDialog();
        ((CheckBox) dialog.findViewById(R.id.filter_container).findViewWithTag("sales")).setChecked(false);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // With no brand box and no partner box checked, all five rows return and the button is
        // unmarked.
        awaitRows(activity, "Doha Motors", "Wakra Service", "Al Khor Cars", "Dukhan Partner", "Online Desk");
        assertTrue(!isChecked(filter));
    }

    @Test
    public void checkingADealerMakesItTheOnlyFavouriteAndUncheckingRemovesIt() throws Exception {
        DealerSearchActivity activity = start(new Intent(mApp, DealerSearchActivity.class));
        awaitRows(activity, "Doha Motors", "Wakra Service", "Al Khor Cars", "Dukhan Partner", "Online Desk");
        setFavourite(activity, "Wakra Service", true);
        // awaitFavourites compares provider ids in ascending order: Wakra Service has id 3, Doha
        // Motors 1 and Al Khor Cars 2.
        awaitFavourites(3L);
        setFavourite(activity, "Doha Motors", true);
        // Checking a second dealer leaves only that one as favourite.
        awaitFavourites(1L);
        awaitChecked(activity, "Wakra Service", false);
        // unchecking the favourite just set
        awaitChecked(activity, "Doha Motors", true);
        setFavourite(activity, "Doha Motors", false);
        // No ids means the query must return no favourite at all.
        awaitFavourites();
        // checked and unchecked again before the list reloads
        setFavourite(activity, "Wakra Service", true);
        setFavourite(activity, "Wakra Service", false);
        awaitFavourites();
        setFavourite(activity, "Al Khor Cars", true);
        awaitFavourites(2L);
        // the list reloaded on each change, and each loader still listens once
        Collection<ContentObserver> observers = shadowOf(mApp.getContentResolver()).getContentObservers(DealerProvider.CONTENT_URI);
        // Registering a loader's observer twice would show up as a duplicate in the list, which
        // would make it longer than its set.
        assertEquals(new HashSet<>(observers).size(), observers.size());

        // A fresh contact screen reads the favourite from the provider. The lambda returns null
        // until the section becomes visible.
        ContactActivity contact = Robolectric.buildActivity(ContactActivity.class).setup().get();
        View section = contact.findViewById(R.id.favorite_section);
        await(() -> section.getVisibility() == View.VISIBLE ? text(section, R.id.name) : null, "Al Khor Cars");
    }

    @Test
    public void rowActionsCallMailNavigateAndRequestService() throws Exception {
        // Registers a mail app so the e-mail action resolves.
        ComponentName mailApp = new ComponentName("mail.example", "mail.example.Compose");
        IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
        mailto.addCategory(Intent.CATEGORY_DEFAULT);
        mailto.addDataScheme("mailto");
        shadowOf(mApp.getPackageManager()).addActivityIfNotPresent(mailApp);
        shadowOf(mApp.getPackageManager()).addIntentFilterForActivity(mailApp, mailto);
        // The subject and text extras given to the search are expected to carry over to the dealer
        // e-mail.
        DealerSearchActivity activity = start(new Intent(mApp, DealerSearchActivity.class)
                .putExtra(Intent.EXTRA_SUBJECT, "Appointment").putExtra(Intent.EXTRA_TEXT, "My car needs a check."));
        awaitRows(activity, "Doha Motors", "Wakra Service", "Al Khor Cars", "Dukhan Partner", "Online Desk");
        View doha = row(activity, "Doha Motors");
        // The first click selects the row and reveals its action section.
        doha.performClick();
        assertEquals(View.VISIBLE, doha.findViewById(R.id.selected_section).getVisibility());

        Intent started = click(activity, doha, R.id.call);
        assertEquals(Intent.ACTION_DIAL, started.getAction());
        assertEquals("tel:+974 4411 1111", started.getData().toString());
        started = click(activity, doha, R.id.email);
        assertArrayEquals(new String[]{"doha@dealer.example"}, started.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Appointment", started.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("My car needs a check.", started.getStringExtra(Intent.EXTRA_TEXT));
        // The navigation URI is checked only for the dealer's coordinates printed with six
        // decimals.
        assertTrue(click(activity, doha, R.id.navi).getData().toString().contains("25.290001,51.529999"));
        started = click(activity, doha, R.id.request);
        // The service request screen is named by a string, and the dealer's name goes in the
        // "location" extra.
        assertEquals("de.daldazo.servicenative.service.request.ServiceRequestActivity", started.getComponent().getClassName());
        assertEquals("Doha Motors", started.getStringExtra("location"));
        // without a position there is no route
        assertEquals(View.GONE, row(activity, "Online Desk").findViewById(R.id.navi).getVisibility());
    }

    @Test
    public void markerTapShowsThePopupWithCallAndFavourite() throws Exception {
        DealerSearchActivity activity = start(new Intent(mApp, DealerSearchActivity.class));
        awaitRows(activity, "Doha Motors", "Wakra Service", "Al Khor Cars", "Dukhan Partner", "Online Desk");
        GoogleMap map = activity.mMapListView.getMap();
        for (Marker marker : map.getMarkers()) {
            // Markers are matched by title, so their order on the map does not matter.
            if ("Al Khor Cars".equals(marker.getTitle())) map.performMarkerClick(marker);
        }
        idle();
        View popup = activity.mMapListView.getPopUpView();
        assertEquals(View.VISIBLE, popup.getVisibility());
        assertEquals("Al Khor Cars", text(popup, R.id.name));
        assertEquals("5 Coast Road", text(popup, R.id.street));
        assertEquals("Al Khor", text(popup, R.id.address));
        // A marker tap moves the camera to zoom 15.
        assertEquals(15f, map.getCameraPosition().zoom, 0);

        Intent started = click(activity, popup, R.id.call_map);
        assertEquals("tel:+974 4422 2222", started.getData().toString());
        click(activity, popup, R.id.favorite);
        // The popup's favourite control marks Al Khor Cars, id 2. The tap is reflected in the
        // popup's drawable state and later in the activity's mDealer.
        awaitFavourites(2L);
        assertTrue(isChecked((ImageView) popup.findViewById(R.id.favorite)));
        await(() -> activity.mDealer.is_favorite, true);
        click(activity, popup, R.id.favorite);
        awaitFavourites();
        // Removing the favourite leaves the popup open.
        assertEquals(View.VISIBLE, popup.getVisibility());
    }

    /**
     * Builds the screen through setup() and turns the looper once before handing it back.
     */
    private DealerSearchActivity start(Intent intent) {
        DealerSearchActivity activity = Robolectric.buildActivity(DealerSearchActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Child 3 of the map list view holds the search options, indexed by the TAG_ constants, and
     * child 4 is the status line read below.
     */
    private static void search(DealerSearchActivity activity, int option, String text) {
        ((LinearLayout) activity.mMapListView.getChildAt(3)).getChildAt(option).performClick();
        activity.mMapListView.getFilterText().setText(text);
    }

    private static String status(DealerSearchActivity activity) {
        return ((TextView) activity.mMapListView.getChildAt(4)).getText().toString();
    }

    /**
     * The row is clicked only when its action section is hidden, so an open row is not clicked
     * again. The assert checks that the box holds the opposite state before it is toggled.
     */
    private void setFavourite(DealerSearchActivity activity, String name, boolean favourite) {
        View row = row(activity, name);
        if (row.findViewById(R.id.selected_section).getVisibility() != View.VISIBLE) row.performClick();
        CheckBox box = (CheckBox) row.findViewById(R.id.favorite);
        assertEquals(!favourite, box.isChecked());
        box.performClick();
    }

    private void awaitChecked(DealerSearchActivity activity, String name, boolean checked) throws Exception {
        await(() -> ((CheckBox) row(activity, name).findViewById(R.id.favorite)).isChecked(), checked);
    }

    /**
     * Queries the partners path for rows with is_favorite = 1, ordered by _id. Empty varargs
     * expect an empty list.
     */
    private void awaitFavourites(Long... ids) throws Exception {
        await(() -> {
            List<Long> favourites = new ArrayList<>();
            try (Cursor cursor = mApp.getContentResolver().query(Uri.withAppendedPath(DealerProvider.CONTENT_URI,
                    "partners"), new String[]{"_id"}, "is_favorite = 1", null, "_id")) {
                while (cursor.moveToNext()) favourites.add(cursor.getLong(0));
            }
            return favourites;
        }, Arrays.asList(ids));
    }

    /** A click, then a turn of the main looper, which lets ButterKnife take the next click. */
    private static Intent click(DealerSearchActivity activity, View parent, int id) {
        // Returns the next started activity, or null if the click started none.
        parent.findViewById(id).performClick();
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * ImageView has no checked property, so the state is read from its drawable state.
     */
    private static boolean isChecked(ImageView view) {
        for (int state : view.getDrawableState()) {
            if (state == android.R.attr.state_checked) return true;
        }
        return false;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Searches only the rows attached to the RecyclerView. If none matches, the AssertionError
     * lists the names that are shown.
     */
    private static View row(DealerSearchActivity activity, String name) {
        RecyclerView list = activity.mMapListView.getRecyclerView();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(text(list.getChildAt(i), R.id.name))) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + name + " in " + rows(activity));
    }

    private static List<String> rows(DealerSearchActivity activity) {
        RecyclerView list = activity.mMapListView.getRecyclerView();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) names.add(text(list.getChildAt(i), R.id.name));
        return names;
    }

    /**
     * Titles come in the map's marker order, which the comparison depends on.
     */
    private static List<String> markerTitles(GoogleMap map) {
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMarkers()) titles.add(marker.getTitle());
        return titles;
    }

    private static void awaitRows(DealerSearchActivity activity, String... names) throws Exception {
        await(() -> rows(activity), Arrays.asList(names));
    }

    /** Runs the main looper, while loaders work in the background, until value gives expected. */
    private static void await(Callable<Object> value, Object expected) throws Exception {
        // Up to 200 rounds of a looper turn and a 20 ms sleep. The final assert then reports the
        // last value. expected must not be null, because equals is called on it.
        for (int i = 0; i < 200 && !expected.equals(value.call()); i++) {
            idle();
            Thread.sleep(20);
        }
        assertEquals(expected, value.call());
    }

    private static void idle() {
        // Runs the main looper's tasks that fall due within the next 20 ms of its clock, so short
        // delayed posts run too.
        ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
    }
}
