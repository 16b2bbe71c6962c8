/*
 * Refuel exporters share this query, which selects the month's refuels from the provider by their
 * date column. Subclasses supply the header, the rows and the file name.
 */
package de.daldazo.servicenative.logbook.export;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import de.daldazo.servicenative.logbook.content.LogbookProvider;

import java.util.Calendar;

/**
 * Exports the refuels of one month, selected by their date, oldest first.
 */
public abstract class AbstractRefuelExporter extends AbstractExporter {

    protected AbstractRefuelExporter(Context context, Calendar month) {
        super(context, month);
    }

    @Override
    protected Cursor query(ContentResolver resolver, Calendar from, Calendar to) {
        // Half-open range on epoch milliseconds: from is the first midnight of the month and to is
        // the first midnight of the next month, so a refuel at that next midnight falls into the
        // next month.
        return resolver.query(LogbookProvider.REFUELS_URI, null, "date >= ? AND date < ?",
                new String[]{"" + from.getTimeInMillis(), "" + to.getTimeInMillis()}, "date ASC");
    }
}
