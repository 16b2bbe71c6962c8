/*
 * Turns the current row of a dealer cursor into an immutable object whose fields are all read once
 * in the constructor, and exposes its coordinates as a position for map clustering. An unknown
 * city becomes "", unknown coordinates become NaN, and the distance is stored as display text.
 */
package de.daldazo.servicenative.model;

import android.database.Cursor;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.maps.android.clustering.ClusterItem;

import de.daldazo.servicenative.content.DealerProvider;

public class Dealer implements ClusterItem {
    public final long id;
    public final String name;
    public final String street;
    public final String postcode;
    public final String city;
    public final String phone;
    public final String email;
    public final float latitude;
    public final float longitude;
    public final String distance;
    public final String flags;
    public final String catalog_url;
    public final boolean is_favorite;

    /**
     * Reads the row the cursor currently points at, looking each column up by name, so the cursor
     * must already be positioned on a row.
     */
    public Dealer(Cursor cursor) {
        id = cursor.getLong(cursor.getColumnIndex("_id"));
        name = cursor.getString(cursor.getColumnIndex("name"));
        street = cursor.getString(cursor.getColumnIndex("street"));
        postcode = cursor.getString(cursor.getColumnIndex("postcode"));
        // A dealer may come without a city; "" keeps the address line and its highlight working.
        String cityValue = cursor.getString(cursor.getColumnIndex("city"));
        city = cityValue == null ? "" : cityValue;
        phone = cursor.getString(cursor.getColumnIndex("phone"));
        email = cursor.getString(cursor.getColumnIndex("email"));
        // Missing coordinates (NULL) are unknown, NaN, not 0,0.
        int latIndex = cursor.getColumnIndex("latitude");
        int lngIndex = cursor.getColumnIndex("longitude");
        latitude = cursor.isNull(latIndex) ? Float.NaN : cursor.getFloat(latIndex);
        longitude = cursor.isNull(lngIndex) ? Float.NaN : cursor.getFloat(lngIndex);
        int distanceKilometer = DealerProvider.convertPartialDistanceToKm(cursor.getDouble(cursor.getColumnIndex("distance")));
        // A converted distance of 12 gives "~ 12 km"; any negative result yields "", so callers
        // can show the string as it is.
        this.distance = distanceKilometer >= 0 ? String.format("~ %s km", distanceKilometer) : "";
        flags = cursor.getString(cursor.getColumnIndex("flags"));
        catalog_url = cursor.getString(cursor.getColumnIndex("catalog_url"));
        // Any positive stored value counts as a favorite, and 0 does not.
        is_favorite = cursor.getInt(cursor.getColumnIndex("is_favorite")) > 0;
    }

    @Override
    public LatLng getPosition() {
        // A new LatLng is built on every call from the stored floats, widened to double.
        return new LatLng(latitude, longitude);
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
