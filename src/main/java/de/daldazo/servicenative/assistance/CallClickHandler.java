package de.daldazo.servicenative.assistance;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import de.daldazo.servicenative.utils.Utils;

/**
 * What the call button does.
 */
public abstract class CallClickHandler {

    public abstract void handleClick();

    /**
     * Opens the dialer with the number, or whatever views tel: links when there is no dialer.
     */
    protected static void callNumber(Context context, String number) {
        Utils.startActivityWithFallBack(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)), Intent.ACTION_VIEW);
    }
}
