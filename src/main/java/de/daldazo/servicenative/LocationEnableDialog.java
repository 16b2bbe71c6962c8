/*
 * Builds a two-button alert in its constructor and handles both buttons in one listener: the
 * positive one opens the system location settings, and either one closes the dialog.
 */
package de.daldazo.servicenative;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * Tells the user that location is off and offers to open the location settings.
 */
public class LocationEnableDialog extends AlertDialog implements DialogInterface.OnClickListener {

    public LocationEnableDialog(Context context) {
        super(context);
        setTitle(R.string.location_enable_dialog_title);
        setMessage(context.getString(R.string.location_enable_dialog_message));
        setButton(BUTTON_POSITIVE, context.getString(R.string.location_enable_dialog_button_settings), this);
        setButton(BUTTON_NEGATIVE, context.getString(R.string.common_cancel), this);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == BUTTON_POSITIVE) {
            // Devices without a location settings screen throw here; the exception is swallowed
            // and the dialog just closes.
            try {
                getContext().startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            } catch (ActivityNotFoundException ignored) {
                // No settings screen for location on this device.
            }
        }
        // Reached for both buttons, so cancel and settings both end with the dialog closed.
        dismiss();
    }
}
