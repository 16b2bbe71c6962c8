/*
 * Content provider over the SQLite database logbook.db, which holds a tracks table, a refuels
 * table and a tracks_view view. A UriMatcher maps each URI to one of four codes. The helpers
 * table, base, where and whereArgs turn a code into its table, the collection URI used for change
 * notifications, and an extra _id filter for single-row URIs. Track queries read the view and
 * writes go to the plain tables. Each successful insert, and every delete and update, notifies the
 * collection URI so that registered cursors reload.
 */
package de.daldazo.servicenative.logbook.content;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import de.daldazo.servicenative.BuildConfig;

/**
 * The logbook's trips (tracks) and refuels. Trip queries read a view that adds num_refuels, the
 * refuels whose mileage lies in (start_km, start_km + driven_km]. TRACKS_URI/&lt;id&gt; and
 * REFUELS_URI/&lt;id&gt; address single rows.
 */
public class LogbookProvider extends ContentProvider {

    public static final String AUTHORITY = BuildConfig.APPLICATION_ID + ".logbook";
    public static final Uri TRACKS_URI = Uri.parse("content://" + AUTHORITY + "/tracks");
    public static final Uri REFUELS_URI = Uri.parse("content://" + AUTHORITY + "/refuels");

    /**
     * Track codes are below REFUELS, which base() and query() rely on when they test match <
     * REFUELS.
     */
    private static final int TRACKS = 0, TRACK = 1, REFUELS = 2, REFUEL = 3;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "tracks", TRACKS);
        // The # matches a numeric path segment only, so tracks/12 gives TRACK and tracks/abc
        // matches nothing.
        MATCHER.addURI(AUTHORITY, "tracks/#", TRACK);
        MATCHER.addURI(AUTHORITY, "refuels", REFUELS);
        MATCHER.addURI(AUTHORITY, "refuels/#", REFUEL);
    }

    private SQLiteOpenHelper mHelper;

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            // The database name and version 1 decide when onCreate or onUpgrade runs.
            super(context, "logbook.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Coordinates are INTEGER columns. The text columns are NOT NULL with default '', so a
            // row inserted without names reads back empty strings.
            db.execSQL("CREATE TABLE tracks (_id INTEGER PRIMARY KEY AUTOINCREMENT, julian_day INTEGER,"
                    + " start_time INTEGER, start_lat INTEGER, start_lng INTEGER,"
                    + " start_name TEXT NOT NULL DEFAULT '', start_km INTEGER, goal_time INTEGER DEFAULT 0,"
                    + " goal_lat INTEGER, goal_lng INTEGER, goal_name TEXT NOT NULL DEFAULT '',"
                    + " driven_km INTEGER, private_usage INTEGER, purpose TEXT NOT NULL DEFAULT '')");
            db.execSQL("CREATE TABLE refuels (_id INTEGER PRIMARY KEY AUTOINCREMENT, date INTEGER,"
                    + " mileage INTEGER, liter REAL)");
            // num_refuels uses an exclusive lower and inclusive upper bound: start_km 1000 with
            // driven_km 50 counts refuels at 1001 to 1050, so a refuel at exactly 1000 counts for
            // the trip that ended there.
            db.execSQL("CREATE VIEW tracks_view AS SELECT tracks.*, (SELECT COUNT(*) FROM refuels"
                    + " WHERE refuels.mileage > tracks.start_km"
                    + " AND refuels.mileage <= tracks.start_km + tracks.driven_km) AS num_refuels FROM tracks");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        // Only builds the helper; the database file is opened on the first getReadableDatabase or
        // getWritableDatabase call.
        mHelper = new Helper(getContext());
        return true;
    }

    private static String table(int match) {
        switch (match) {
            case TRACKS:
            case TRACK:
                return "tracks";
            case REFUELS:
            case REFUEL:
                return "refuels";
            default:
                throw new IllegalArgumentException("Unknown URI");
        }
    }

    private static Uri base(int match) {
        // Relies on TRACKS and TRACK being 0 and 1, below REFUELS.
        return match < REFUELS ? TRACKS_URI : REFUELS_URI;
    }

    /** Narrows the selection to the row of a single-row URI; whereArgs adds its id as the argument. */
    private static String where(Uri uri, int match, String selection) {
        // Collection URIs pass the caller's selection through unchanged.
        if (match != TRACK && match != REFUEL) {
            return selection;
        }
        String byId = "_id=?";
        // The caller's selection is parenthesised so an OR inside it cannot bypass the id filter:
        // "a=1 OR b=2" on tracks/7 becomes "(a=1 OR b=2) AND _id=?".
        return TextUtils.isEmpty(selection) ? byId : "(" + selection + ") AND " + byId;
    }

    private static String[] whereArgs(Uri uri, int match, String[] selectionArgs) {
        if (match != TRACK && match != REFUEL) {
            return selectionArgs;
        }
        // The id is appended after the caller's arguments, which matches the placeholder's
        // position at the end of the where clause.
        return DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{String.valueOf(ContentUris.parseId(uri))});
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = MATCHER.match(uri);
        // Track queries read the view so their rows carry num_refuels; refuel queries read their
        // own table.
        String table = match < REFUELS ? "tracks_view" : table(match);
        Cursor cursor = mHelper.getReadableDatabase().query(table, projection, where(uri, match, selection),
                whereArgs(uri, match, selectionArgs), null, null, sortOrder);
        // Watching the collection URI means a change to any track or refuel also refreshes cursors
        // opened on a single row.
        cursor.setNotificationUri(getContext().getContentResolver(), base(match));
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = MATCHER.match(uri);
        long id = mHelper.getWritableDatabase().insert(table(match), null, values);
        // SQLiteDatabase.insert returns -1 on failure; then nothing is notified and null is
        // returned.
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(base(match), null);
        // The new row's URI is built on the collection URI whatever the incoming URI was, e.g.
        // refuels/15 for id 15.
        return ContentUris.withAppendedId(base(match), id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        int count = mHelper.getWritableDatabase().delete(table(match), where(uri, match, selection), whereArgs(uri, match, selectionArgs));
        // Notifies even when no row matched.
        getContext().getContentResolver().notifyChange(base(match), null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        int count = mHelper.getWritableDatabase().update(table(match), values, where(uri, match, selection),
                whereArgs(uri, match, selectionArgs));
        getContext().getContentResolver().notifyChange(base(match), null);
        return count;
    }
}
