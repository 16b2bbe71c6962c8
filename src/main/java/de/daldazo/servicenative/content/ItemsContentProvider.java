package de.daldazo.servicenative.content;

import android.net.Uri;

/**
 * The kiosk content, car models and news imported from the content backend. Each table is the
 * first path segment: CONTENT_URI/items, /categories, /models, /news.
 * <ul>
 * <li>categories: one row per category of the import's tree; ident is the key the tree was
 * imported under (e.g. "symbol"), parent_id the enclosing category's _id (0 at the top).</li>
 * <li>items: the rows of model.Item, category_id being the category that holds the item; the
 * same item may sit in several categories, so _id is not unique here.</li>
 * <li>models: _id, title and brand (comma-joined brand keys).</li>
 * <li>news: _id, title, text and date (ms since 1970).</li>
 * </ul>
 */
public class ItemsContentProvider extends TableProvider {

    public static final String AUTHORITY = "de.daldazo.service.items";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    public ItemsContentProvider() {
        super("items.db",
                "CREATE TABLE categories (_id INTEGER PRIMARY KEY, title TEXT, ident TEXT, parent_id INTEGER,"
                        + " sort_order INTEGER)",
                "CREATE TABLE items (_id INTEGER, title TEXT, short_description TEXT, description TEXT,"
                        + " model_tags TEXT, brand_tags TEXT, link TEXT, pdf TEXT, thumbnail TEXT, png TEXT, type TEXT,"
                        + " sort_order INTEGER, category_id INTEGER)",
                "CREATE TABLE models (_id INTEGER PRIMARY KEY, title TEXT, brand TEXT)",
                "CREATE TABLE news (_id INTEGER PRIMARY KEY, title TEXT, text TEXT, date INTEGER)");
    }

    @Override
    protected String table(Uri uri) {
        return uri.getPathSegments().get(0);
    }
}
