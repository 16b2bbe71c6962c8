/*
 * Describes one dashboard tile, built from a typed-array resource whose entries give the icon,
 * title, optional target class name, optional JSON-encoded extras and optional custom resource id.
 * The JSON array is turned into a Bundle of typed values. performAction either starts the target
 * class with those extras or, without a class, opens the 'uri' string from the extras as a view
 * intent.
 */
package de.daldazo.servicenative.dashboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import de.daldazo.servicenative.JSONArrayHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class DashboardItem {

    public static final String CUSTOM_RESOURCE_ID = "customResourceId";

    public final int iconResource;
    public final String title;
    public final Class clazz;
    public final Bundle data;
    /**
     * Zero means none; performAction adds it as an extra only when it is positive.
     */
    public final int customResourceId; //optional parameter

    public DashboardItem(int iconResource, String title, Class clazz, Bundle data, int customResourceId) {
        this.iconResource = iconResource;
        this.title = title;
        this.clazz = clazz;
        this.data = data;
        this.customResourceId = customResourceId;
    }

    /**
     * Reads entries by position: 0 icon, 1 title string resource, 2 class name, 3 JSON data, 4
     * custom resource id; entries beyond the array's length leave the class null, the data null
     * and the custom id 0.
     */
    @SuppressLint("ResourceType")
    public static DashboardItem fromResource(Context context, int resourceId) {
        TypedArray item = context.getResources().obtainTypedArray(resourceId);

        int iconResource = item.getResourceId(0, 0);

        int titleResource = item.getResourceId(1, 0);
        String title = "";
        // A title resource of 0 leaves the title empty rather than looking up resource id 0.
        if (titleResource != 0) {
            title = context.getString(titleResource);
        }

        String className = "";
        if (item.length() > 2) {
            className = item.getString(2);
        }
        Class clazz = null;
        if (!TextUtils.isEmpty(className)) {
            try {
                // The class name must be fully qualified; an unknown name aborts with a
                // RuntimeException instead of yielding a tile without a target.
                clazz = Class.forName(className);
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
        }

        Bundle data = null;
        if (item.length() > 3) {
            String dataString = item.getString(3);
            data = makeBundle(dataString);
        }

        int customResourceId = 0;
        if (item.length() > 4) {
            customResourceId = item.getResourceId(4, 0);
        }
        // Recycled only after every read, since a TypedArray must not be read after recycle.
        item.recycle();

        return new DashboardItem(iconResource, title, clazz, data, customResourceId);
    }

    /**
     * Returns null when JSONArrayHelper.create yields null; otherwise returns a Bundle sized to
     * the array, with one entry for each element that appendToBundle accepts.
     */
    private static Bundle makeBundle(String dataString) {
        Bundle bundle = null;
        JSONArray jsonArray = JSONArrayHelper.create(dataString);

        if (jsonArray != null) {
            bundle = new Bundle(jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                // optJSONObject gives null for elements that are not objects, and appendToBundle
                // then skips them.
                JSONObject obj = jsonArray.optJSONObject(i);
                appendToBundle(bundle, obj);
            }
        }

        return bundle;
    }

    private static void appendToBundle(Bundle bundle, JSONObject obj) {
        if (obj != null) {
            String type = obj.optString("type");
            String key = obj.optString("key");

            // type must be the fully qualified wrapper name, e.g.
            // {"type":"java.lang.Integer","key":"count","value":3} puts int 3 under "count"; any
            // other type is ignored. A missing key becomes the empty string, and a missing value
            // becomes the opt default of 0, false or the empty string.
            if (Integer.class.getName().equals(type)) {
                bundle.putInt(key, obj.optInt("value"));
            } else if (Long.class.getName().equals(type)) {
                bundle.putLong(key, obj.optLong("value"));
            } else if (String.class.getName().equals(type)) {
                bundle.putString(key, obj.optString("value"));
            } else if (Boolean.class.getName().equals(type)) {
                bundle.putBoolean(key, obj.optBoolean("value"));
            }
        }
    }

    public void performAction(Context context) {
        // Without a target class the item relies on data holding a 'uri' string, which is opened
        // with ACTION_VIEW.
        if (clazz == null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data.getString("uri")));
            context.startActivity(intent);

        } else {
            Intent intent = new Intent(context, clazz);
            if (data != null) { intent.putExtras(data); }
            if (customResourceId > 0) { intent.putExtra(CUSTOM_RESOURCE_ID, customResourceId);}
            context.startActivity(intent);
        }
    }

}
