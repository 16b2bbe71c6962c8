/*
 * Binds each refuel row of a cursor into the logbook_adapter_refuel layout through the
 * contextual-undo cursor adapter base. A row shows the medium-format date, the mileage with a "
 * km" suffix and the litres with two decimals in the default locale.
 */
package de.daldazo.servicenative.logbook;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.logbook.utils.LogbookUtils;
import de.daldazo.servicenative.utils.ContextualUndoResourceCursorAdapter;

import java.util.Date;
import java.util.Locale;

/**
 * One refuel per row: date, mileage and litres. The row's view id is its _id.
 */
public class LogbookRefuelAdapter extends ContextualUndoResourceCursorAdapter {

    public LogbookRefuelAdapter(Context context, Cursor cursor) {
        super(context, R.layout.logbook_adapter_refuel, cursor, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The date column holds epoch milliseconds, turned into a Date for the medium date format.
        Date date = new Date(cursor.getLong(cursor.getColumnIndex("date")));
        ((TextView) view.findViewById(R.id.logbook_refuel_date)).setText(LogbookUtils.formatDateShort(date));
        ((TextView) view.findViewById(R.id.logbook_refuel_mileage)).setText(cursor.getInt(cursor.getColumnIndex("mileage")) + " km");
        ((TextView) view.findViewById(R.id.logbook_refuel_liter)).setText(context.getString(R.string.logbook_refuel_liter_s,
                String.format(Locale.getDefault(), "%.2f", cursor.getDouble(cursor.getColumnIndex("liter")))));
        // The row's _id becomes the view id, so code holding only the view can find its row; the
        // cast narrows the long id to int.
        view.setId((int) cursor.getLong(cursor.getColumnIndex("_id")));
    }
}
