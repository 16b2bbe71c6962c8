/*
 * Turns each refuel row into four CSV fields under a resource header, filed as
 * refuels_<year>-<month>.csv. The month's rows come from the refuel exporter base.
 */
package de.daldazo.servicenative.logbook.export;

import android.content.Context;
import android.database.Cursor;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.logbook.utils.LogbookUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * One month's refuels as CSV: date, time, mileage and litres.
 */
public class RefuelCsvExport extends AbstractRefuelExporter {

    public RefuelCsvExport(Context context, Calendar month) {
        super(context, month);
    }

    @Override
    protected String[] header() {
        return mContext.getResources().getStringArray(R.array.logbook_export_refuel_columns);
    }

    @Override
    protected String[] row(Cursor c) {
        Date date = new Date(c.getLong(c.getColumnIndex("date")));
        return new String[]{LogbookUtils.formatDateShort(date), LogbookUtils.formatTimeShort(date),
                "" + c.getInt(c.getColumnIndex("mileage")),
                String.format(Locale.US, "%.2f", c.getDouble(c.getColumnIndex("liter")))};
    }

    @Override
    protected String name() {
        return "refuels";
    }
}
