/*
 * Counts the rows under DealerProvider's "partners" path on a background thread. The observer,
 * registered in the constructor on the provider's whole URI tree, forces a reload on any dealer
 * change, and onReset unregisters it.
 */
package de.daldazo.servicenative.model.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import de.daldazo.servicenative.content.DealerProvider;

/**
 * The number of all dealers stored, unfiltered; loads again when the dealers change.
 */
public class CountDealersLoader extends SerialAsyncTaskLoader<Integer> {

    private final ForceLoadContentObserver mObserver = new ForceLoadContentObserver();

    public CountDealersLoader(Context context) {
        super(context);
        getContext().getContentResolver().registerContentObserver(DealerProvider.CONTENT_URI, true, mObserver);
    }

    @Override
    public Integer loadInBackground() {
        // Only _id is asked for, since nothing but the row count is used.
        Cursor cursor = getContext().getContentResolver().query(
                Uri.withAppendedPath(DealerProvider.CONTENT_URI, "partners"),
                new String[]{"_id"}, null, null, null);
        // A null cursor from the resolver counts as zero dealers.
        if (cursor == null) {
            return 0;
        }
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        getContext().getContentResolver().unregisterContentObserver(mObserver);
    }
}
