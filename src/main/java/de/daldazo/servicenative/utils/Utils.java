package de.daldazo.servicenative.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import de.daldazo.servicenative.R;

import java.util.Locale;

/**
 * Small helpers shared by the screens.
 */
public class Utils {

    public static int dipToPx(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * The context wrapped in the app's theme, for dialogs and views made outside a screen's
     * own inflater.
     */
    public static Context getThemedContext(Context context) {
        return new ContextThemeWrapper(context, R.style.AppTheme);
    }

    public static LayoutInflater getThemedInflater(Context context) {
        return LayoutInflater.from(getThemedContext(context));
    }

    public static boolean isIntentResolvable(Context context, Intent intent) {
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    /**
     * Starts the intent; when nothing takes it, starts the same data with the fallback action.
     */
    public static void startActivityWithFallBack(Context context, Intent intent, String fallbackAction) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent fallback = new Intent(fallbackAction, intent.getData());
            try {
                context.startActivity(fallback);
            } catch (ActivityNotFoundException ignored) {
                // Nothing on the device can take either intent.
            }
        }
    }

    /**
     * Opens navigation to the place: Google navigation (walking when asked) if an app takes it,
     * else a geo: URI, else the maps web page.
     */
    public static void startFailSafeNavigation(Activity activity, double latitude, double longitude, boolean walking) {
        String position = String.format(Locale.US, "%f,%f", latitude, longitude);
        Intent navigation = new Intent(Intent.ACTION_VIEW,
                Uri.parse("google.navigation:q=" + position + (walking ? "&mode=w" : "")));
        if (!isIntentResolvable(activity, navigation)) {
            navigation = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + position + "?q=" + position));
        }
        if (!isIntentResolvable(activity, navigation)) {
            navigation = new Intent(Intent.ACTION_VIEW, Uri.parse("https://maps.google.com/maps?daddr="
                    + position + (walking ? "&dirflg=w" : "")));
        }
        try {
            activity.startActivity(navigation);
        } catch (ActivityNotFoundException ignored) {
            // No browser either.
        }
    }

    /**
     * True when Play services are usable; otherwise shows their error dialog where one exists.
     */
    public static boolean checkPlayServices(Activity activity) {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            android.app.Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, activity, 9000);
            if (dialog != null) {
                dialog.show();
            }
            return false;
        }
        return true;
    }
}
