/*
 * Turns the parsed model list into inserts for ItemsContentProvider's "models" table, one per
 * model, which ModelsLoader reads back sorted by title.
 */
package de.daldazo.servicenative.model;

import android.content.ContentProviderOperation;
import android.net.Uri;
import android.text.TextUtils;

import de.daldazo.servicenative.content.ItemsContentProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The content backend's model list: {"models": [{"id": 1, "title": "Golf", "brand": ["V"]}]}.
 */
public class ModelResponse {

    public List<Model> models;

    public ArrayList<ContentProviderOperation> createContentProviderOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // A response without "models" leaves the list null and gives no inserts.
        if (models != null) {
            for (Model model : models) {
                // The brand array is stored joined with commas, e.g. ["V", "S"] as "V,S", and
                // Model's three-argument constructor splits it again on reading.
                operations.add(ContentProviderOperation
                        .newInsert(Uri.withAppendedPath(ItemsContentProvider.CONTENT_URI, "models"))
                        .withValue("_id", model.id)
                        .withValue("title", model.title)
                        .withValue("brand", model.brand == null ? null : TextUtils.join(",", model.brand))
                        .build());
            }
        }
        return operations;
    }
}
