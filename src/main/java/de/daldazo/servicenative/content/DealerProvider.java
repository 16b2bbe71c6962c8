package de.daldazo.servicenative.content;

import android.net.Uri;

/**
 * The dealers (table partners). CONTENT_URI itself is queried with a distance column, see
 * buildDistanceQuery; CONTENT_URI/partners and CONTENT_URI/partners/<id> reach the same table.
 */
public class DealerProvider extends TableProvider {

    public static final String AUTHORITY = "de.daldazo.service.partners";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    private static final double EARTH_RADIUS_KM = 6371;
    /** The distance value of a dealer or a location without coordinates. */
    private static final double UNKNOWN = -2;

    public DealerProvider() {
        super("partners.db",
                "CREATE TABLE partners (_id INTEGER PRIMARY KEY, partner_id TEXT, name TEXT, street TEXT,"
                        + " postcode TEXT, city TEXT, country TEXT, phone TEXT, fax TEXT, email TEXT, latitude REAL,"
                        + " longitude REAL, lat_sin REAL, lat_cos REAL, lng_sin REAL, lng_cos REAL, flags TEXT,"
                        + " catalog_url TEXT, web_url TEXT, opening_hours TEXT, is_favorite INTEGER DEFAULT 0,"
                        + " lastupdatetime INTEGER)");
    }

    @Override
    protected String table(Uri uri) {
        return "partners";
    }

    public static double deg2rad(double deg) {
        return deg * Math.PI / 180;
    }

    /**
     * A column "distance" holding the cosine of the angle between the location and each dealer:
     * 1 at the location, smaller the farther the dealer, so "distance DESC" lists the nearest
     * first. Without a location (NaN) or without the dealer's coordinates it holds a value that
     * convertPartialDistanceToKm reports as unknown.
     */
    public static String buildDistanceQuery(double latitude, double longitude) {
        if (Double.isNaN(latitude) || Double.isNaN(longitude)) {
            return UNKNOWN + " AS distance";
        }
        double lat = deg2rad(latitude);
        double lng = deg2rad(longitude);
        return "IFNULL(" + Math.sin(lat) + "*lat_sin+" + Math.cos(lat) + "*lat_cos*("
                + Math.cos(lng) + "*lng_cos+" + Math.sin(lng) + "*lng_sin), " + UNKNOWN + ") AS distance";
    }

    /**
     * Kilometres for a value of the distance column, or -1 when the distance is unknown.
     */
    public static int convertPartialDistanceToKm(double distance) {
        if (distance < -1.0001) {
            return -1;
        }
        return (int) Math.round(Math.acos(Math.min(distance, 1)) * EARTH_RADIUS_KM);
    }
}
