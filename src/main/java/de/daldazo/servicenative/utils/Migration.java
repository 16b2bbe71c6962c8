package de.daldazo.servicenative.utils;

import android.content.Context;
import android.content.SharedPreferences;

import de.daldazo.servicenative.BuildConfig;

/**
 * Brings data kept by an older version of the app to this version's form. This version has
 * nothing to convert, so it only records the version the data is now at.
 */
public class Migration {

    private static final String SP_KEY_DATA_VERSION = "SP_KEY_DATA_VERSION";

    public static void update(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("SHARED_PREFERENCE_FILE", Context.MODE_PRIVATE);
        if (prefs.getInt(SP_KEY_DATA_VERSION, 0) < BuildConfig.VERSION_CODE) {
            prefs.edit().putInt(SP_KEY_DATA_VERSION, BuildConfig.VERSION_CODE).apply();
        }
    }
}
