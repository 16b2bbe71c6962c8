/*
 * Confirms stopping the parking timer. On OK it cancels TimerManager's pending alarms and its
 * notifications, then removes the stored timer time from the preference file.
 */
package de.daldazo.servicenative.parking;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.utils.Utils;

/**
 * Asks whether to stop the running timer. OK cancels its alarms and notifications and removes
 * "parking_timer_millis", which ParkingActivity listens for.
 */
public class CancelTimerDialog extends DialogFragment implements DialogInterface.OnClickListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(Utils.getThemedContext(getActivity()))
                .setTitle(R.string.parking_timer_stop_timer)
                .setMessage(R.string.parking_timer_cancel_message)
                .setPositiveButton(R.string.common_ok, this)
                .setNegativeButton(R.string.common_cancel, null)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the OK button calls this listener, because Cancel is given no listener.
        Activity activity = getActivity();
        TimerManager.cancelPendingAlarms(activity);
        TimerManager.cancelNotifications(activity);
        // apply() changes the in-memory preferences at once and writes to disk later, so change
        // listeners hear of the removal right away.
        activity.getSharedPreferences("SHARED_PREFERENCE_FILE", Activity.MODE_PRIVATE).edit()
                .remove(TimerManager.SP_KEY_PARKING_TIMER_MILLIS).apply();
    }
}
