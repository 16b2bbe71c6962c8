package de.daldazo.servicenative.geo;

import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;

/**
 * Formats coordinates for people: degrees and minutes with the hemisphere letter, the two parts
 * joined by " - " (no signs, so the SMS may turn the separator into a comma).
 */
public class LocationConverter {

    /** For example 25.2854, -51.531 gives "N 25° 17.124' - W 51° 31.860'". */
    public static String convert(double latitude, double longitude) {
        return degreesMinutes(latitude, 'N', 'S') + " - " + degreesMinutes(longitude, 'E', 'W');
    }

    /** Decimal degrees, latitude first: "25.28540, 51.53100". */
    public static String convertXY(LatLng latLng) {
        return String.format(Locale.US, "%.5f, %.5f", latLng.latitude, latLng.longitude);
    }

    private static String degreesMinutes(double value, char positive, char negative) {
        double abs = Math.abs(value);
        int degrees = (int) abs;
        double minutes = (abs - degrees) * 60;
        return String.format(Locale.US, "%c %d° %06.3f'", value < 0 ? negative : positive, degrees, minutes);
    }
}
