/*
 * Reads every row of the "models" table into Model objects, sorted by title, on a background
 * thread. Its observer is registered when loading starts rather than in the constructor, watches
 * only the models URI and those below it, and is unregistered on reset.
 */
package de.daldazo.servicenative.model.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import de.daldazo.servicenative.content.ItemsContentProvider;
import de.daldazo.servicenative.model.Model;

import java.util.ArrayList;

/**
 * The imported car models by title; an empty list, never null, when there are none. Reloads when
 * the models change (an import).
 */
public class ModelsLoader extends SerialAsyncTaskLoader<ArrayList<Model>> {

    /**
     * Shared by the observer registration and the query, so both point at the same table.
     */
    private static final Uri MODELS_URI = Uri.withAppendedPath(ItemsContentProvider.CONTENT_URI, "models");

    private final ForceLoadContentObserver mObserver = new ForceLoadContentObserver();

    public ModelsLoader(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        // Registered before the base class delivers a kept result or starts a load.
        getContext().getContentResolver().registerContentObserver(MODELS_URI, true, mObserver);
        super.onStartLoading();
    }

    @Override
    public ArrayList<Model> loadInBackground() {
        ArrayList<Model> models = new ArrayList<>();
        Cursor cursor = getContext().getContentResolver().query(MODELS_URI,
                new String[]{"_id", "title", "brand"}, null, null, "title");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // Columns are read by position in the projection's order: _id, title, brand. A
                    // null or empty brand gives an empty array.
                    models.add(new Model(cursor.getLong(0), cursor.getString(1), cursor.getString(2)));
                }
            } finally {
                cursor.close();
            }
        }
        // A null cursor gives an empty list, never null.
        return models;
    }

    @Override
    protected void onReset() {
        super.onReset();
        getContext().getContentResolver().unregisterContentObserver(mObserver);
    }
}
