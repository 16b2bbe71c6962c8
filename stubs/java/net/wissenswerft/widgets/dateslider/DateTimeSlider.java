/*
 * Replacement for the maker's widget library net.wissenswerft.widgets (not served by any
 * registry), written from the app's callers: a DateSlider dialog that picks a date and a time of day.
 */
package net.wissenswerft.widgets.dateslider;

import android.content.Context;

import java.text.DateFormat;
import java.util.Calendar;

public class DateTimeSlider extends DateSlider {

    public DateTimeSlider(Context context, OnDateSetListener listener, Calendar initialTime) {
        super(context, listener, initialTime, null, null,
                DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT),
                Calendar.DAY_OF_MONTH, Calendar.MONTH, Calendar.YEAR,
                Calendar.HOUR_OF_DAY, Calendar.MINUTE);
    }
}
