package de.daldazo.servicenative.model.loader;

import android.content.Context;
import android.database.Cursor;

import de.daldazo.servicenative.content.DealerProvider;
import de.daldazo.servicenative.model.Dealer;

/**
 * The favourite dealer, or null when there is none; loads again when the dealers change.
 */
public class FavoriteDealerLoader extends SerialAsyncTaskLoader<Dealer> {

    private final ForceLoadContentObserver mObserver = new ForceLoadContentObserver();

    public FavoriteDealerLoader(Context context) {
        super(context);
        getContext().getContentResolver().registerContentObserver(DealerProvider.CONTENT_URI, true, mObserver);
    }

    @Override
    public Dealer loadInBackground() {
        // No location: the distance column is there for Dealer, and shows as unknown.
        String[] projection = {"partners.*", DealerProvider.buildDistanceQuery(Double.NaN, Double.NaN)};
        Cursor cursor = getContext().getContentResolver().query(DealerProvider.CONTENT_URI, projection,
                "is_favorite =?", new String[]{"1"}, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? new Dealer(cursor) : null;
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
