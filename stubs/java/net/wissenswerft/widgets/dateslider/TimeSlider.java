/*
 * Replacement for the maker's widget library net.wissenswerft.widgets (not served by any
 * registry), written from the app's callers: a DateSlider dialog that picks a time of day (hour and minute).
 */
package net.wissenswerft.widgets.dateslider;

import android.content.Context;

import java.text.DateFormat;
import java.util.Calendar;

public class TimeSlider extends DateSlider {

    public TimeSlider(Context context, OnDateSetListener listener, Calendar initialTime) {
        super(context, listener, initialTime, null, null,
                DateFormat.getTimeInstance(DateFormat.SHORT),
                Calendar.HOUR_OF_DAY, Calendar.MINUTE);
    }
}
