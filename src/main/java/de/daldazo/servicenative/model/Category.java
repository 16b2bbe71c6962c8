package de.daldazo.servicenative.model;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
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

    public Category() {}

    /**
     * The category row at the cursor, with its items and its sub-categories (each with theirs)
     * read from ItemsContentProvider in their sort order.
     */
    Category(ContentResolver resolver, Cursor cursor) {
        id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
        media = new ArrayList<>();
        Cursor items = resolver.query(Uri.withAppendedPath(ItemsContentProvider.CONTENT_URI, "items"), null,
                "category_id = ?", new String[]{String.valueOf(id)}, "sort_order");
        while (items != null && items.moveToNext()) {
            media.add(new Item(items));
        }
        if (items != null) {
            items.close();
        }
        categories = query(resolver, "parent_id = ?", String.valueOf(id));
    }

    /**
     * The tree imported under the ident type, or null when there is none.
     */
    public static Category forType(ContentResolver resolver, String type) {
        List<Category> top = query(resolver, "ident = ? AND parent_id = 0", type);
        return top.isEmpty() ? null : top.get(0);
    }

    private static List<Category> query(ContentResolver resolver, String selection, String... args) {
        ArrayList<Category> list = new ArrayList<>();
        Cursor cursor = resolver.query(Uri.withAppendedPath(ItemsContentProvider.CONTENT_URI, "categories"), null,
                selection, args, "sort_order");
        while (cursor != null && cursor.moveToNext()) {
            list.add(new Category(resolver, cursor));
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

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
