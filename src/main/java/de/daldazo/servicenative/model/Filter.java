package de.daldazo.servicenative.model;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

import java.util.ArrayList;

/**
 * One kiosk page's filter: the item tag list it looks at ("model_tags" or "brand_tags"), the value
 * that list must hold, and the page title. Passed between screens as Gson JSON.
 */
public class Filter {

    public String key;
    public String value;
    public String title;

    public Filter(String key, String value, String title) {
        this.key = key;
        this.value = value;
        this.title = title;
    }

    /**
     * Reads the typed array resId, whose entries each name a string array [key, value, title]. An
     * id of 0 (a tile without filters) gives one filter with no key, which every item passes.
     */
    public static ArrayList<Filter> createFromResources(Context context, int resId) {
        ArrayList<Filter> filters = new ArrayList<>();
        if (resId == 0) {
            filters.add(new Filter(null, null, null));
            return filters;
        }
        Resources res = context.getResources();
        TypedArray array = res.obtainTypedArray(resId);
        for (int i = 0; i < array.length(); i++) {
            String[] strings = res.getStringArray(array.getResourceId(i, 0));
            filters.add(new Filter(strings[0], strings[1], strings[2]));
        }
        array.recycle();
        return filters;
    }
}
