/*
 * Schedules the parking-timer broadcasts with AlarmManager and shows or clears the timer's
 * notifications. postAlarm registers one wake-up alarm per action, each as a broadcast
 * PendingIntent with request code 0. cancelPendingAlarms rebuilds PendingIntents with the same
 * actions and code to remove those alarms. postRunningNotification swaps a finished notification
 * for an ongoing running one, and cancelNotifications removes both ids. The class keeps no state
 * of its own; alarms and notifications live in the system services.
 */
package de.daldazo.servicenative.parking;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.dashboard.DashboardActivity;

public class TimerManager {

    public static final String ACTION_FINISHED = "de.daldazo.servicenative.PARKING_TIMER_FINISHED";
    public static final String ACTION_FINISHING = "de.daldazo.servicenative.PARKING_TIMER_FINISHING";

    public static final long INTERVAL_SECOND = 1000;
    public static final long INTERVAL_MINUTE = INTERVAL_SECOND * 60;
    public static final long INTERVAL_HOUR = INTERVAL_MINUTE * 60;

    public static final String SP_KEY_PARKING_TIMER_MILLIS = "parking_timer_millis";

    public static final String EXTRA_KEY_TIMER_MINUTES_LEFT = "timer_minutes_left";

    public static final int NOTIFY_RUNNING = 100;
    public static final int NOTIFY_FINISHED = 0;

    private static final int DEFAULT_NOTIFY_BEFORE_END_MINUTES = 0;

    /**
     * Uses an offset of 0, so only the ACTION_FINISHED alarm is set, exactly at timeMillis.
     */
    public static void postAlarm(final Context context, final long timeMillis) {
        postAlarm(context, timeMillis, DEFAULT_NOTIFY_BEFORE_END_MINUTES);
    }

    /**
     * Schedules ACTION_FINISHED at endTimeMillis plus the offset and, for a positive offset,
     * ACTION_FINISHING at endTimeMillis itself. For example, end T and offset 5 give FINISHING at
     * T and FINISHED at T + 300000 ms. Both intents carry the offset as minutes left.
     */
    public static void postAlarm(final Context context, final long endTimeMillis, final int endNotifyOffsetMinutes) {
        Intent intent = new Intent(ACTION_FINISHED);
        intent.putExtra(EXTRA_KEY_TIMER_MINUTES_LEFT, endNotifyOffsetMinutes);

        // UPDATE_CURRENT: a PendingIntent left from an earlier timer takes this timer's minutes
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The int offset times the long INTERVAL_MINUTE is computed as a long, so large offsets
        // don't wrap as an int would.
        alarmManager.set(AlarmManager.RTC_WAKEUP, endTimeMillis + endNotifyOffsetMinutes * INTERVAL_MINUTE, pendingIntent);

        if (endNotifyOffsetMinutes > 0) {
            intent = new Intent(ACTION_FINISHING);
            intent.putExtra(EXTRA_KEY_TIMER_MINUTES_LEFT, endNotifyOffsetMinutes);

            // The different action makes this a separate PendingIntent from the FINISHED one
            // despite the shared request code 0, so neither replaces the other.
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.set(AlarmManager.RTC_WAKEUP, endTimeMillis, pendingIntent);
        }
    }

    public static void postRunningNotification(final Context context) {
        final Intent parkingIntent = new Intent(context, ParkingActivity.class);

        final Intent dashboardIntent = new Intent(context, DashboardActivity.class);
        dashboardIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Tapping opens the dashboard with the parking screen on top, so Back from parking returns
        // to the dashboard.
        final PendingIntent pendingIntent = PendingIntent.getActivities(context, 0, new Intent[]{dashboardIntent, parkingIntent}, 0);

        final int icon = R.drawable.status_icon_parking;
        final String message = context.getString(R.string.parking_notification_timer_running);
        final String title = context.getString(R.string.common_app_name);

        final Notification.Builder builder = new Notification.Builder(context);
        builder.setWhen(System.currentTimeMillis());
        builder.setTicker(message);
        builder.setSmallIcon(icon);
        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setContentIntent(pendingIntent);
        builder.setOngoing(true);

        final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes any finished notification before the running one is shown.
        nm.cancel(NOTIFY_FINISHED);

        nm.notify(NOTIFY_RUNNING, builder.build());
    }

    public static void cancelPendingAlarms(final Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (String action : new String[]{ACTION_FINISHED, ACTION_FINISHING}) {
            Intent intent = new Intent(action);
            // PendingIntents match by action and request code, not by extras, so this finds the
            // one postAlarm made whatever minutes it carried; both the alarm and the PendingIntent
            // are then cancelled.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
        }
    }

    public static void cancelNotifications(final Context context) {
        final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(NOTIFY_RUNNING);
        nm.cancel(NOTIFY_FINISHED);
    }
}
