/*
 * Replacement for the maker's widget library net.wissenswerft.widgets (not served by any
 * registry), written from the app's callers: a DateSlider dialog that picks a month and year,
 * optionally between a minimum and a maximum.
 */
package net.wissenswerft.widgets.dateslider;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MonthYearDateSlider extends DateSlider {

    public MonthYearDateSlider(Context context, OnDateSetListener listener, Calendar initialTime) {
        this(context, listener, initialTime, null, null);
    }

    public MonthYearDateSlider(Context context, OnDateSetListener listener, Calendar initialTime,
            Calendar minTime, Calendar maxTime) {
        super(context, listener, initialTime, minTime, maxTime, new SimpleDateFormat("MMMM yyyy"),
                Calendar.MONTH, Calendar.YEAR);
    }
}
