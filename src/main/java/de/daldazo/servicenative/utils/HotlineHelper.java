package de.daldazo.servicenative.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import de.daldazo.servicenative.R;

/**
 * The service hotline's number and whether the phone is roaming.
 */
public class HotlineHelper {

    /** The service hotline number, "" when the flavour has none. */
    public static String getServiceNumber(Context context) {
        String number = context.getString(R.string.service_hotline_number);
        return number == null ? "" : number.trim();
    }

    public static boolean isRoaming(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephony != null && telephony.isNetworkRoaming();
    }
}
