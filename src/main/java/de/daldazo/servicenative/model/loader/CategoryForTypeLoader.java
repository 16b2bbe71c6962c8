package de.daldazo.servicenative.model.loader;

import android.content.Context;

import de.daldazo.servicenative.content.ItemsContentProvider;
import de.daldazo.servicenative.model.Category;

/**
 * Loads the category tree of one kiosk type from ItemsContentProvider, or null when there is
 * none. Any change in the provider (a finished import) loads it again.
 */
public class CategoryForTypeLoader extends SerialAsyncTaskLoader<Category> {

    private final String mType;
    private final ForceLoadContentObserver mObserver = new ForceLoadContentObserver();

    public CategoryForTypeLoader(Context context, String type) {
        super(context);
        mType = type;
        getContext().getContentResolver().registerContentObserver(ItemsContentProvider.CONTENT_URI, true, mObserver);
    }

    @Override
    public Category loadInBackground() {
        return Category.forType(getContext().getContentResolver(), mType);
    }

    @Override
    protected void onReset() {
        super.onReset();
        getContext().getContentResolver().unregisterContentObserver(mObserver);
    }
}
