/*
 * Gathers the device model, OS version, locale, time zone, selected brand and stored user contact
 * data, which Payload wraps for the registration request. Everything is read once in the
 * constructor from Build, the default Locale and TimeZone, and the app's private shared
 * preferences.
 */
package de.daldazo.servicenative.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class Device {

    String DeviceType;  // Tablet, phone
    String Brand;       // pkw, nfz
    String OsVersion;   // 6.0.1
    String Model;       // Nexus 6
    String Manufacturer;// Google
    String Country;     // DE
    String Language;    // de
    String Timezone;    // Europe/Berlin
    String Username;    // Joe Doe
    String Email;
    String Phone;

    public Device(final Context context) {
        this.DeviceType = isTablet(context) ? "Tablet" : "Phone";
        this.OsVersion = Build.VERSION.RELEASE;
        this.Model = Build.MODEL;
        this.Manufacturer = Build.MANUFACTURER;
        this.Country = Locale.getDefault().getCountry();
        this.Language = Locale.getDefault().getLanguage();
        this.Timezone = TimeZone.getDefault().getID();

        final SharedPreferences prefs = context.getSharedPreferences("SHARED_PREFERENCE_FILE", Context.MODE_PRIVATE);
        // Falls back to "pkw" when no brand has been stored.
        this.Brand = prefs.getString("SP_KEY_ACTIVE_CAR_BRAND", "pkw");

        // With no stored user data the parse below throws, the exception is logged, and Username,
        // Email and Phone stay null.
        final String userdata = prefs.getString("SP_KEY_USER_DATA", "");
        try {
            final JSONObject json = new JSONObject(userdata);
            this.Username = json.optString("name", null);
            // Empty values become null like missing ones, so Gson, which skips null fields by
            // default, leaves them out of the payload.
            if (TextUtils.isEmpty(this.Username)) {
                this.Username = null;
            }
            this.Email = json.optString("email", null);
            if (TextUtils.isEmpty(this.Email)) {
                this.Email = null;
            }
            this.Phone = json.optString("phone", null);
            if (TextUtils.isEmpty(this.Phone)) {
                this.Phone = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts large and xlarge screens as tablets by masking the size bits of screenLayout and
     * comparing them to SCREENLAYOUT_SIZE_LARGE.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
