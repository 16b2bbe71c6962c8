package de.daldazo.servicenative.mycar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.CalendarContract;

import de.daldazo.servicenative.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Offers a calendar entry for a picked month: Yes opens the calendar app's new-event screen with
 * the title and an all-day event on the month's first day. Arguments: "calendar_entry_title",
 * "dialog_message" and "date_string" (a month as "MMMM yyyy").
 */
public class CalendarEntryDialog extends DialogFragment implements DialogInterface.OnClickListener {

    private static final long DAY = 24 * 60 * 60 * 1000L;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString("calendar_entry_title"))
                .setMessage(getArguments().getString("dialog_message"))
                .setPositiveButton(R.string.mycar_dialog_calendar_button_add, this)
                .setNegativeButton(R.string.common_cancel, null)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.Events.TITLE, getArguments().getString("calendar_entry_title"))
                .putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true);
        try {
            long begin = new SimpleDateFormat("MMMM yyyy", Locale.getDefault())
                    .parse(getArguments().getString("date_string")).getTime();
            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, begin)
                    .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, begin + DAY);
        } catch (ParseException e) {
            // no date: the calendar app asks for one
        }
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no calendar app on the device
        }
    }
}
