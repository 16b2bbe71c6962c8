/*
 * Replacement for the maker's widget library net.wissenswerft.widgets (not served by any
 * registry), written from the app's callers: a DateSlider dialog that picks a date (day, month and year).
 */
package net.wissenswerft.widgets.dateslider;

import android.content.Context;

import java.text.DateFormat;
import java.util.Calendar;

public class AlternativeDateSlider extends DateSlider {

    public AlternativeDateSlider(Context context, OnDateSetListener listener, Calendar initialTime) {
        super(context, listener, initialTime, null, null,
                DateFormat.getDateInstance(DateFormat.LONG),
                Calendar.DAY_OF_MONTH, Calendar.MONTH, Calendar.YEAR);
    }
}
