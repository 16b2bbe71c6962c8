/*
 * Exports trips: it queries the month's trips from the provider by day number and turns each into
 * eleven text fields under a header from string resources. They are written to
 * logbook_<year>-<month>.csv.
 */
package de.daldazo.servicenative.logbook.export;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.logbook.content.LogbookProvider;
import de.daldazo.servicenative.logbook.utils.LogbookUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * The trips of one month (by their day), oldest mileage first.
 */
public class CSVExporter extends AbstractExporter {

    public CSVExporter(Context context, Calendar month) {
        super(context, month);
    }

    @Override
    protected Cursor query(ContentResolver resolver, Calendar from, Calendar to) {
        // The bounds are the julian days of the first of the month and of the first of the next
        // month, with the upper bound exclusive. Ordering by start_km then _id puts trips with
        // equal mileage in insertion order.
        return resolver.query(LogbookProvider.TRACKS_URI, null, "julian_day >= ? AND julian_day < ?",
                new String[]{"" + LogbookUtils.getJulianDay(from.getTimeInMillis()),
                        "" + LogbookUtils.getJulianDay(to.getTimeInMillis())}, "start_km ASC, _id ASC");
    }

    @Override
    protected String[] header() {
        return mContext.getResources().getStringArray(R.array.logbook_export_trip_columns);
    }

    @Override
    protected String[] row(Cursor c) {
        Date start = new Date(c.getLong(c.getColumnIndex("start_time")));
        long goalTime = c.getLong(c.getColumnIndex("goal_time"));
        // goal_time defaults to 0 in the table for a trip without an end time; the goal columns
        // then repeat the start date and time.
        Date goal = goalTime == 0 ? start : new Date(goalTime);
        int startKm = c.getInt(c.getColumnIndex("start_km"));
        int drivenKm = c.getInt(c.getColumnIndex("driven_km"));
        boolean privateUsage = c.getInt(c.getColumnIndex("private_usage")) > 0;
        // The end mileage is derived: start_km 1000 with driven_km 42 exports 1042.
        return new String[]{
                LogbookUtils.formatDateShort(start), LogbookUtils.formatTimeShort(start),
                c.getString(c.getColumnIndex("start_name")), "" + startKm,
                LogbookUtils.formatDateShort(goal), LogbookUtils.formatTimeShort(goal),
                c.getString(c.getColumnIndex("goal_name")), "" + (startKm + drivenKm), "" + drivenKm,
                mContext.getString(privateUsage ? R.string.logbook_usage_private : R.string.logbook_usage_business),
                c.getString(c.getColumnIndex("purpose"))};
    }

    @Override
    protected String name() {
        return "logbook";
    }
}
