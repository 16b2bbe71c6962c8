package de.daldazo.servicenative.geo;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Reverse geocoding through Android's Geocoder, one address per place, in the user's locale.
 */
public class GeocoderWrapper {

    private final Geocoder mGeocoder;

    public GeocoderWrapper(Context context) {
        mGeocoder = new Geocoder(context, Locale.getDefault());
    }

    /**
     * The address at the place, or an empty list when none is known; throws when the lookup fails.
     */
    public List<Address> getFromLocation(double latitude, double longitude) throws IOException {
        return mGeocoder.getFromLocation(latitude, longitude, 1);
    }
}
