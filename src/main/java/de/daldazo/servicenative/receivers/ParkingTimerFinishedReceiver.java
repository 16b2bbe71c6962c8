/*
 * Turns two parking-timer broadcasts into status-bar notifications: a reminder that shows the
 * minutes left, and an expiry notice. onReceive picks the text and icon from the intent action and
 * the "timer_minutes_left" extra, then passes them to showNotification. showNotification posts the
 * notice with a tap target that opens the parking screen on top of the dashboard. The notification
 * manager is fetched on each receive and kept in a field that showNotification reads, so
 * showNotification must only run after onReceive has set it.
 */
package de.daldazo.servicenative.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.dashboard.DashboardActivity;
import de.daldazo.servicenative.parking.ParkingActivity;
import de.daldazo.servicenative.parking.TimerManager;

public class ParkingTimerFinishedReceiver extends BroadcastReceiver {
    /**
     * Set at the start of every onReceive and read by showNotification.
     */
    private NotificationManager mNotificationManager;
    @Override
    public void onReceive(Context context, Intent intent) {
        mNotificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        // Falls back to 0 when the extra is absent, which fails the reminder check below, so a
        // FINISHING broadcast without minutes posts nothing.
        int timerMinutesLeft = intent.getIntExtra("timer_minutes_left", 0);
        String notificationText;
        int iconResId;

        // Both tests must hold. With 5 minutes and the FINISHING action, a reminder for 5 minutes
        // is posted. With 0 minutes and FINISHING, the else-if also fails, so nothing is posted;
        // any other action likewise posts nothing.
        if (timerMinutesLeft > 0 && "de.daldazo.servicenative.PARKING_TIMER_FINISHING".equals(
                intent.getAction())) {

            notificationText = context.getString(R.string.parking_notification_timer_expires_in_s, timerMinutesLeft);
            iconResId = R.drawable.status_icon_parking;
            showNotification(context, notificationText, iconResId);

        } else if ("de.daldazo.servicenative.PARKING_TIMER_FINISHED".equals(intent.getAction())) {
            notificationText = context.getString(R.string.parking_notification_timer_expired);
            iconResId = R.drawable.status_icon_parking_finished;
            // Removes the running-timer notice under NOTIFY_RUNNING before posting, so only the
            // expiry notice is left in the status bar.
            mNotificationManager.cancel(TimerManager.NOTIFY_RUNNING);
            showNotification(context, notificationText, iconResId);
        }
    }

    /**
     * Every notice is posted under id TimerManager.NOTIFY_FINISHED, so the expiry notice replaces a
     * pending reminder instead of stacking under it.
     */
    private void showNotification(Context context, String notificationText, int iconResId) {
        // Creates an Intent for the Activity
        Intent parkingActivityIntent = new Intent(context, ParkingActivity.class);

        // The dashboard sits below the parking screen in the back stack
        Intent dashboardActivityIntent = new Intent(context, DashboardActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a dashboard that is already open and drops whatever
        // sits above it, rather than starting a second copy. In the array passed to getActivities,
        // the last intent is the one shown and the earlier one forms the back stack, so Back from
        // the parking screen leads to the dashboard.
        dashboardActivityIntent.addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Creates the PendingIntent
        PendingIntent notifyPendingIntent =
                PendingIntent.getActivities(
                        context,
                        0,
                        new Intent[]{dashboardActivityIntent, parkingActivityIntent},
                        0
                );

        Notification.Builder builder = new Notification.Builder(context);

        // The timestamp is the posting time. Auto-cancel removes the notice once it is tapped, and
        // DEFAULT_ALL adds the default sound, vibration and lights.
        builder.setWhen(System.currentTimeMillis())
                .setTicker(notificationText)
                .setSmallIcon(iconResId)
                .setContentTitle(context.getString(R.string.common_app_name))
                .setContentText(notificationText)
                .setContentIntent(notifyPendingIntent)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL);

        // Builds the notification and issues it.
        mNotificationManager.notify(TimerManager.NOTIFY_FINISHED, builder.build());
    }
}
