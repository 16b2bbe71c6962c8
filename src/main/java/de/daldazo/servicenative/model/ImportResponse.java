package de.daldazo.servicenative.model;

import android.content.ContentProviderOperation;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The content backend's item import ("mapBy/ident"): each top category keyed by its ident, e.g.
 * {"symbol": {"id": 1, "title": "…", "categories": [{"id": 11, "title": "…", "media": [items]}]}}.
 */
public class ImportResponse extends HashMap<String, Category> {

    /**
     * The inserts of every category and item, categories ahead of the items they hold.
     */
    public ArrayList<ContentProviderOperation> createContentProviderOperations(Context context) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        for (Map.Entry<String, Category> entry : entrySet()) {
            if (entry.getValue() != null) {
                entry.getValue().createContentProviderOperations(context, entry.getKey(), 0, operations);
            }
        }
        return operations;
    }
}
