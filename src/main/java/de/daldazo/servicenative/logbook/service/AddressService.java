/*
 * IntentService that handles each request on its worker thread. It reverse-geocodes the goal
 * coordinates passed as extras, then reads the track row's stored start name and coordinates. The
 * start is geocoded only when its name is empty and its position is not 0,0. Any names found are
 * written back to the row in a single update, which also notifies the tracks URI.
 */
package de.daldazo.servicenative.logbook.service;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.text.TextUtils;

import de.daldazo.servicenative.logbook.content.LogbookProvider;
import de.daldazo.servicenative.logbook.utils.LogbookUtils;

import java.io.IOException;
import java.util.List;

/**
 * Names the places of a saved trip: reverse-geocodes the goal ("goal_lat", "goal_lng") into the
 * row's goal_name, and the start into start_name while that is still empty. The row is
 * TRACKS_URI/"logbook.URI".
 */
public class AddressService extends IntentService {

    private Geocoder mGeocoder;

    public AddressService() {
        super("AddressService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mGeocoder = new Geocoder(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The extra holds the row id as a string; without it there is no row to update.
        String id = intent.getStringExtra("logbook.URI");
        if (id == null) {
            return;
        }
        Uri uri = LogbookProvider.TRACKS_URI.buildUpon().appendPath(id).build();
        ContentValues values = new ContentValues();
        // NaN is the default value, so a missing coordinate extra yields no goal name.
        String goalName = addressOf(intent.getDoubleExtra("goal_lat", Double.NaN),
                intent.getDoubleExtra("goal_lng", Double.NaN));
        if (goalName != null) {
            values.put("goal_name", goalName);
        }
        Cursor c = getContentResolver().query(uri, new String[]{"start_name", "start_lat", "start_lng"},
                null, null, null);
        if (c != null) {
            // Stored coordinates are integers in millionths of a degree. 0,0 marks an unknown
            // start, since the utility writes NaN as 0.
            if (c.moveToFirst() && TextUtils.isEmpty(c.getString(0)) && (c.getInt(1) != 0 || c.getInt(2) != 0)) {
                String startName = addressOf(LogbookUtils.getDoubleFromE6(c.getInt(1)),
                        LogbookUtils.getDoubleFromE6(c.getInt(2)));
                if (startName != null) {
                    values.put("start_name", startName);
                }
            }
            c.close();
        }
        // No update is made when neither name was found, so nothing is notified.
        if (values.size() > 0) {
            getContentResolver().update(uri, values, null, null);
        }
    }

    /** The address lines joined by ", ", or null when the place is unknown or cannot be found. */
    private String addressOf(double lat, double lng) {
        if (Double.isNaN(lat) || Double.isNaN(lng)) {
            return null;
        }
        try {
            List<Address> found = mGeocoder.getFromLocation(lat, lng, 1);
            if (found == null || found.isEmpty()) {
                return null;
            }
            Address address = found.get(0);
            StringBuilder name = new StringBuilder();
            // getMaxAddressLineIndex is -1 for an address without lines; the loop then adds
            // nothing and null is returned.
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                if (i > 0) {
                    name.append(", ");
                }
                name.append(address.getAddressLine(i));
            }
            return name.length() > 0 ? name.toString() : null;
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }
}
