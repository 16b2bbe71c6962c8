/*
 * Turns the parsed news into inserts for ItemsContentProvider's "news" table, one per entry;
 * SingleNewsLoader later picks the newest of these rows.
 */
package de.daldazo.servicenative.model;

import android.content.ContentProviderOperation;
import android.net.Uri;

import de.daldazo.servicenative.content.ItemsContentProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The content backend's news: {"news": [{"id": 1, "title": "…", "text": "…",
 * "date": "2017-03-01T09:30:00Z"}]}.
 */
public class NewsResponse {

    public List<News> news;

    public ArrayList<ContentProviderOperation> createContentProviderOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // A response without "news" leaves the list null and gives no inserts.
        if (news != null) {
            for (News entry : news) {
                // The date is stored as epoch milliseconds, or null when absent, so the loader can
                // sort on the column and rebuild a Date from it.
                operations.add(ContentProviderOperation
                        .newInsert(Uri.withAppendedPath(ItemsContentProvider.CONTENT_URI, "news"))
                        .withValue("_id", entry.id)
                        .withValue("title", entry.title)
                        .withValue("text", entry.text)
                        .withValue("date", entry.date == null ? null : entry.date.getTime())
                        .build());
            }
        }
        return operations;
    }
}
