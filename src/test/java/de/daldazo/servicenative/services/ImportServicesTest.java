/*
 * Robolectric tests of the import services and the backend GET helper against ServerRule's stub
 * server. Each service is built and its onHandleIntent is called directly on the test thread. The
 * results are then read back through the items and dealer content providers and the default
 * preferences. A shadow Geocoder, steered by a static field, decides whether the dealer import by
 * location learns a country. It also decides which dealer endpoint the import calls.
 */
package de.daldazo.servicenative.services;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import backend.Answer;
import backend.Backend;
import backend.Request;
import backend.ServerRule;
import de.daldazo.servicenative.R;
import de.daldazo.servicenative.content.DealerProvider;
import de.daldazo.servicenative.content.ItemsContentProvider;
import de.daldazo.servicenative.dieselcare.model.Contact;
import de.daldazo.servicenative.dieselcare.service.DieselNewsImportService;
import de.daldazo.servicenative.dieselcare.service.FaqImportService;
import de.daldazo.servicenative.utils.BackendRequestHandler;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shadow replaces Geocoder for every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ImportServicesTest.CountryGeocoder.class)
public class ImportServicesTest {

    /** A geocoder that knows only the country it is given, or nothing. */
    @Implements(Geocoder.class)
    public static class CountryGeocoder {
        /**
         * Static and shared by all tests, so a test that sets it must reset it to null.
         */
        static String sCountry;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // A null country yields an empty list, which is how "no country found" is modelled.
            Address address = new Address(Locale.US);
            address.setCountryCode(sCountry);
            return sCountry == null ? Collections.<Address>emptyList() : Collections.singletonList(address);
        }
    }

    @Rule
    public ServerRule backend = new ServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private final Uri partners = Uri.withAppendedPath(DealerProvider.CONTENT_URI, "partners");

    /** Runs the service's work for the intent the way the system does, on this thread. */
    private void run(Intent intent) throws Exception {
        // The unchecked cast only lets onHandleIntent be called; a service not extending
        // ConnectionCheckService would fail with a ClassCastException at get().
        @SuppressWarnings("unchecked")
        Class<ConnectionCheckService> type = (Class<ConnectionCheckService>) Class.forName(intent.getComponent().getClassName());
        Robolectric.buildService(type, intent).create().get().onHandleIntent(intent);
    }

    private List<String> column(Uri uri, String column, String selection, String order) {
        List<String> values = new ArrayList<>();
        // The cursor is closed by try-with-resources; a null cursor from the provider would throw
        // here.
        try (Cursor cursor = app.getContentResolver().query(uri, new String[]{column}, selection, null, order)) {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(0));
            }
        }
        return values;
    }

    @Test
    public void appStartFillsContentDealerAndDieselStores() throws Exception {
        // the seven imports Application.onCreate started
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            run(intent);
        }
        Uri items = ItemsContentProvider.CONTENT_URI;
        assertEquals("[Warning lights, Red warning lights, Yellow warning lights]",
                column(Uri.withAppendedPath(items, "categories"), "title", "ident = 'symbol'", "sort_order").toString());
        assertEquals("[Engine management, Service due]", column(Uri.withAppendedPath(items, "items"), "title", "category_id = 12", "sort_order").toString());
        assertEquals("[Amarok, Crafter, Golf, Passat, Tiguan]", column(Uri.withAppendedPath(items, "models"), "title", null, "title").toString());
        assertEquals("[Summer service weeks, New opening hours]", column(Uri.withAppendedPath(items, "news"), "title", null, "date DESC").toString());
        // the country endpoint with the configured country: only the dealers of Qatar
        assertEquals("[1001, 1002, 1003, 1004]", column(partners, "_id", null, "_id").toString());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        Contact contact = new Gson().fromJson(prefs.getString("CONTACT_JSON", null), Contact.class);
        assertEquals("+974 4400 2000", contact.getPhoneNumber());
        assertTrue(prefs.getString(DieselNewsImportService.DIESEL_NEWS_JSON, "").contains("Update available for all models"));
        assertTrue(prefs.getString(FaqImportService.FAQ_JSON, "").contains("How long does the update take?"));
    }

    @Test
    public void dealerImportByLocationKeepsTheFavourite() throws Exception {
        Location doha = new Location("test");
        doha.setLatitude(25.30);
        doha.setLongitude(51.52);
        // The same intent is run twice; only the geocoder's answer differs between the runs.
        Intent byLocation = new Intent(app, DealerImportService.class).putExtra(DealerImportService.EXTRA_LOCATION, doha);
        // no country from the geocoder: the dealers nearest to the location, of any country
        run(byLocation);
        // The comma between latitude and longitude is percent-encoded as %2C, and the configured
        // country is sent as device_country.
        assertTrue(backend.server.requests().get(0).toString().contains("findByLocation?current_location=25.3%2C51.52&device_country=QA"));
        // Without a country the nearest dealers are kept, including 2001 from another country.
        assertEquals("[1001, 1002, 1003, 2001]", column(partners, "_id", null, "_id").toString());

        ContentValues favourite = new ContentValues();
        favourite.put("is_favorite", 1);
        // Marks 1003 as favourite before the second import, which must keep the flag.
        app.getContentResolver().update(partners, favourite, "_id =?", new String[]{"1003"});
        // a country from the geocoder: the dealers of that country
        CountryGeocoder.sCountry = "QA";
        run(byLocation);
        // Reset at once so the static value does not affect other tests.
        CountryGeocoder.sCountry = null;
        // With a country the import calls the country endpoint instead, as the second request.
        assertEquals("/dealersearch/rest/dealers/QA", backend.server.requests().get(1).path);
        assertEquals("[1001, 1002, 1003, 1004]", column(partners, "_id", null, "_id").toString());
        assertEquals("[1003]", column(partners, "_id", "is_favorite != 0", null).toString());
    }

    private String distances(double latitude, double longitude) {
        StringBuilder sb = new StringBuilder();
        // Adds a computed distance column to every partner column; the selection "1" matches all
        // rows.
        String[] projection = {"partners.*", DealerProvider.buildDistanceQuery(latitude, longitude)};
        // Sorted by distance descending, yet the kilometres shown ascend, so nearer dealers have
        // the larger raw value and unknown ones sort last.
        try (Cursor cursor = app.getContentResolver().query(DealerProvider.CONTENT_URI, projection, "1", null, "distance DESC,name")) {
            while (cursor.moveToNext()) {
                sb.append(cursor.getLong(cursor.getColumnIndex("_id"))).append(':')
                        .append(DealerProvider.convertPartialDistanceToKm(cursor.getDouble(cursor.getColumnIndex("distance")))).append(' ');
            }
        }
        return sb.toString().trim();
    }

    @Test
    public void distanceQueryListsNearestFirstAndUnknownLast() throws Exception {
        run(new Intent(app, DealerImportService.class));
        // 1004 has no coordinates: unknown, last
        assertEquals("1001:0 1002:15 1003:18 1004:-1", distances(25.3215, 51.5310));
        // no location: every distance unknown, by name
        assertEquals("1004:-1 1003:-1 1002:-1 1001:-1", distances(Double.NaN, Double.NaN));
    }

    @Test
    public void getAnswersFromTheCacheUntilForcedAndReportsErrors() {
        final List<String> calls = new ArrayList<>();
        BackendRequestHandler.RequestListener listener = new BackendRequestHandler.RequestListener() {
            public void onHandleResponse(String body, int what) {
                calls.add("response " + what);
            }

            public void onHandleCache(String body, int what) {
                calls.add("cache " + what);
            }

            public void onHandleError(String body, Throwable e, int what) {
                calls.add("error " + what + " " + e.getMessage().startsWith("HTTP 404"));
            }
        };
        // The URL is formatted from country, content type, an empty part and language.
        Uri news = Uri.parse(app.getString(R.string.base_url, "QA", "news", "", "en"));
        // Four calls: the first fetches, the second unforced call is answered from the cache, the
        // third is forced and fetches again, and the unknown country XX fails with HTTP 404.
        BackendRequestHandler.sendGETRequest(news, null, 1, false, listener);
        BackendRequestHandler.sendGETRequest(news, null, 2, false, listener);
        BackendRequestHandler.sendGETRequest(news, null, 3, true, listener);
        BackendRequestHandler.sendGETRequest(Uri.parse(app.getString(R.string.base_url, "XX", "news", "", "en")), null, 4, false, listener);
        assertEquals("[response 1, cache 2, response 3, error 4 true]", calls.toString());
        // All four calls still reach the server, the cached one included.
        assertEquals(4, backend.server.requests().size());
    }

    @Test
    public void failedItemImportKeepsTheRowsAndReportsTheError() throws Exception {
        // force makes each run import again instead of relying on earlier data.
        Intent forced = new Intent(app, ItemImportService.class).putExtra("force", true);
        run(forced);
        // After a first good import, every path under /rest/ answers with empty JSON, which the
        // import reports as an error.
        backend.server.route(new Backend() {
            @Override
            public Answer answer(Request request) {
                return Answer.json("");
            }
        }, "/rest/");
        run(forced);
        assertTrue(ItemImportService.sError);
        // Reset so the third run, with the server stopped, has to set the error flag itself.
        ItemImportService.sError = false;
        backend.server.stop();
        run(forced);
        assertTrue(ItemImportService.sError);
        // Both failed runs keep the five item rows from the first import.
        assertEquals(5, column(Uri.withAppendedPath(ItemsContentProvider.CONTENT_URI, "items"), "_id", null, null).size());
        List<String> actions = new ArrayList<>();
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            actions.add(broadcast.getAction().replace("de.daldazo.servicenative.", ""));
        }
        // The package prefix is stripped; the first run broadcast the finished action and each
        // failure broadcast ERROR.
        assertEquals("[ItemImportService.ACTION_FINISHED, ERROR, ERROR]", actions.toString());
    }
}
