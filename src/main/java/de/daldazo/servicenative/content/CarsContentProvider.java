/*
 * Content provider over a single cars table in cars.db. Every URI maps to that table, and
 * TableProvider does the SQL work.
 */
package de.daldazo.servicenative.content;

import android.net.Uri;

/**
 * The user's cars. Every call goes to CONTENT_URI itself; insert answers CONTENT_URI/<new _id>.
 */
public class CarsContentProvider extends TableProvider {

    public static final String AUTHORITY = "de.daldazo.service.cars";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    /**
     * AUTOINCREMENT makes SQLite never reuse the _id of a deleted car for a new row.
     */
    public CarsContentProvider() {
        super("cars.db",
                "CREATE TABLE cars (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, model TEXT, plate TEXT,"
                        + " vin TEXT, vin_checked INTEGER, model_code TEXT, model_id INTEGER, brand TEXT, reg_date TEXT,"
                        + " inspection_date TEXT, accident_prevention_date TEXT, mileage INTEGER, commercial TEXT,"
                        + " insurance TEXT, insurancePolicyNumber TEXT, image_uri TEXT)");
    }

    @Override
    protected String table(Uri uri) {
        // The URI path is ignored, so any URI of this authority reaches the cars table.
        return "cars";
    }
}
