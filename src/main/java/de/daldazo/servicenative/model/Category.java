package de.daldazo.servicenative.model;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.net.Uri;

import de.daldazo.servicenative.content.ItemsContentProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * A kiosk category: its items (media) and its sub-categories.
 */
public class Category {

    public long id;
    public String title;
    public List<Category> categories;
    public List<Item> media;

    /**
     * Adds the inserts of this category, its items and its sub-categories to operations; each
     * category row keeps the ident of its tree and the _id of its parent (0 at the top).
     */
    void createContentProviderOperations(Context context, String ident, long parentId,
                                         ArrayList<ContentProviderOperation> operations) {
        operations.add(ContentProviderOperation
                .newInsert(Uri.withAppendedPath(ItemsContentProvider.CONTENT_URI, "categories"))
                .withValue("_id", id)
                .withValue("title", title)
                .withValue("ident", ident)
                .withValue("parent_id", parentId)
                .withValue("sort_order", operations.size())
                .build());
        if (media != null) {
            for (Item item : media) {
                operations.add(item.createContentProviderOperation(context, id));
            }
        }
        if (categories != null) {
            for (Category category : categories) {
                category.createContentProviderOperations(context, ident, id, operations);
            }
        }
    }
}
