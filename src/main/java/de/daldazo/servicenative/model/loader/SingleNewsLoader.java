/*
 * Finds the newest row of the "news" table on a background thread and rebuilds a News from it. Its
 * observer watches the news URI from each start until reset and forces a reload when the news
 * change.
 */
package de.daldazo.servicenative.model.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import de.daldazo.servicenative.content.ItemsContentProvider;
import de.daldazo.servicenative.model.News;

import java.util.Date;

/**
 * The latest imported news entry, or null when there is none; reloads when the news change.
 */
public class SingleNewsLoader extends SerialAsyncTaskLoader<News> {

    /**
     * Shared by the observer registration and the query, so both point at the same table.
     */
    private static final Uri NEWS_URI = Uri.withAppendedPath(ItemsContentProvider.CONTENT_URI, "news");

    private final ForceLoadContentObserver mObserver = new ForceLoadContentObserver();

    public SingleNewsLoader(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        getContext().getContentResolver().registerContentObserver(NEWS_URI, true, mObserver);
        super.onStartLoading();
    }

    @Override
    public News loadInBackground() {
        Cursor cursor = getContext().getContentResolver().query(NEWS_URI,
                new String[]{"_id", "title", "text", "date"}, null, null, "date DESC, _id DESC");
        if (cursor == null) {
            return null;
        }
        try {
            // An empty table gives null, just as a null cursor does above.
            if (!cursor.moveToFirst()) {
                return null;
            }
            News news = new News();
            news.id = cursor.getLong(0);
            news.title = cursor.getString(1);
            news.text = cursor.getString(2);
            // The stored epoch milliseconds become a Date again; isNull is checked first so a
            // missing date stays null.
            news.date = cursor.isNull(3) ? null : new Date(cursor.getLong(3));
            return news;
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
