/*
 * Holds one content item, filled either from a cursor row or through its public fields after the
 * no-argument constructor, and turns it into an insert operation for the items provider. The list
 * fields are stored as comma-separated text: the cursor constructor splits them and
 * createContentProviderOperation joins them again, so the two form a round trip. A static counter
 * numbers the inserts so items keep the order in which their operations were built. filter and
 * hasFilter decide whether the item matches a model or brand tag filter.
 */
package de.daldazo.servicenative.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;

import de.daldazo.servicenative.content.ItemsContentProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Item {

    /**
     * Shared by all items and never reset, so sort_order keeps rising across every operation built
     * in the process, and the first one gets 1.
     */
    private static long sSortOrder;

    public long id;
    public String title;
    public String short_description;
    public String description;
    public String link;
    public String thumbnail;
    public String type;
    public ArrayList<String> pdfs;
    public ArrayList<String> pngs;
    public ArrayList<String> model_tags;
    public ArrayList<String> brand_tags;

    public Item(){}

    public Item(Cursor cursor) {
        List<String> columnNames = Arrays.asList(cursor.getColumnNames());

        id = cursor.getLong(columnNames.indexOf("_id"));
        title = cursor.getString(columnNames.indexOf("title"));
        short_description = cursor.getString(columnNames.indexOf("short_description"));
        description = cursor.getString(columnNames.indexOf("description"));
        link = cursor.getString(columnNames.indexOf("link"));
        thumbnail = cursor.getString(columnNames.indexOf("thumbnail"));
        type = cursor.getString(columnNames.indexOf("type"));

        // An empty or null column leaves the list null rather than empty, while "a,b" becomes [a,
        // b].
        String pdf = cursor.getString(columnNames.indexOf("pdf"));
        if (!TextUtils.isEmpty(pdf))
            pdfs = new ArrayList<String>(Arrays.asList(pdf.split(",")));

        String png = cursor.getString(columnNames.indexOf("png"));
        if (!TextUtils.isEmpty(png))
            pngs = new ArrayList<String>(Arrays.asList(png.split(",")));

        String modelTag = cursor.getString(columnNames.indexOf("model_tags"));
        if (!TextUtils.isEmpty(modelTag))
            model_tags = new ArrayList<String>(Arrays.asList(modelTag.split(",")));

        String brandTag = cursor.getString(columnNames.indexOf("brand_tags"));
        if (!TextUtils.isEmpty(brandTag))
            brand_tags = new ArrayList<String>(Arrays.asList(brandTag.split(",")));

    }


    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    public ContentProviderOperation createContentProviderOperation(Context context, long category_id) {

        sSortOrder ++;

        ContentValues values = new ContentValues();

        values.put("_id", id);
        values.put("title", title);
        values.put("short_description", short_description);
        values.put("description", description);

        // A null list is left out of the values, so the insert sets nothing for that column.
        if (model_tags != null)
            values.put("model_tags", TextUtils.join(",", model_tags));

        if (brand_tags != null)
            values.put("brand_tags", TextUtils.join(",", brand_tags));

        values.put("link", link);

        if (pdfs != null)
            values.put("pdf", TextUtils.join(",", pdfs));

        values.put("thumbnail", thumbnail);

        // Symbol thumbnails are fetched in the background only when there is one and no cached file
        // exists yet. The insert does not wait for the download.
        if ("symbol".equals(type) && thumbnail != null && !ThumbnailStore.createTargetFile(context, thumbnail).exists())
            ThumbnailStore.load(context, thumbnail);

        if (pngs != null)
            values.put("png", TextUtils.join(",", pngs));

        values.put("type", type);
        values.put("sort_order", sSortOrder);
        values.put("category_id", category_id);

        return ContentProviderOperation.newInsert(Uri.withAppendedPath(ItemsContentProvider.CONTENT_URI, "items"))
                .withValues(values)
                .build();
    }

    /**
     * Lenient match: an item with no tags of the filtered kind passes, and so does any item when
     * the filter is null or its key is neither model_tags nor brand_tags. For a model_tags filter
     * with value "X", an item without model tags returns true here but false from hasFilter.
     */
    public boolean filter(Filter filter) {
        boolean tag_exists = true;

        if (filter != null) {
            if ("model_tags".equals(filter.key))
                tag_exists = model_tags == null || model_tags.size() == 0 || model_tags.contains(filter.value);

            else if ("brand_tags".equals(filter.key))
                tag_exists = brand_tags == null || brand_tags.size() == 0 || brand_tags.contains(filter.value);
        }

        return tag_exists;
    }

    /**
     * Strict match: the item must carry the filter's value in the named tag list, while a null
     * filter or any other key still returns true.
     */
    public boolean hasFilter(Filter filter) {
        boolean tag_exists = true;

        if (filter != null) {
            // if there is a model or brand filter and this item does not contain the value in the filter then tag_exists is false
            if ("model_tags".equals(filter.key))
                tag_exists = model_tags != null && model_tags.contains(filter.value);

            else if ("brand_tags".equals(filter.key))
                tag_exists = brand_tags != null && brand_tags.contains(filter.value);
        }

        return tag_exists;
    }
}
