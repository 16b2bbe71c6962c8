package de.daldazo.servicenative.dealersearch;

import android.database.Cursor;

import de.daldazo.servicenative.model.Dealer;

import java.util.ArrayList;

/**
 * The dealers of one query, read from its cursor at once, so the list and the map task may read
 * them on different threads; close() closes the cursor.
 */
public class DealerList extends ArrayList<Dealer> {

    private final Cursor mCursor;

    public DealerList(Cursor cursor) {
        super(cursor.getCount());
        mCursor = cursor;
        while (cursor.moveToNext()) {
            add(new Dealer(cursor));
        }
    }

    public void close() {
        mCursor.close();
    }
}
