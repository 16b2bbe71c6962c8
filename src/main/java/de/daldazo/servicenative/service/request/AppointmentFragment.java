/*
 * Collects a preferred and an alternative appointment date and time for a service request. Tapping
 * any of the four EditTexts opens a date or time slider. The slider starts at the value already in
 * the field if that value parses, and it writes the chosen value back as localized text. The next
 * button lets the host ServiceRequestActivity proceed only when both preferred fields are filled.
 * getResult returns the four texts exactly as shown, and getEmails supplies the recipient address
 * from resources.
 */
package de.daldazo.servicenative.service.request;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import de.daldazo.servicenative.R;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import net.wissenswerft.widgets.dateslider.AlternativeDateSlider;
import net.wissenswerft.widgets.dateslider.DateSlider;
import net.wissenswerft.widgets.dateslider.TimeSlider;

public class AppointmentFragment extends ServiceRequestFragment {
    /**
     * Bundle keys for getResult. Each value is the localized display text, not a parsed date.
     */
    public static final String EXTRA_KEY_PREFERRED_DATE = "preferred_date";
    public static final String EXTRA_KEY_PREFERRED_TIME = "preferred_time";
    public static final String EXTRA_KEY_ALT_DATE = "alternative_date";
    public static final String EXTRA_KEY_ALT_TIME = "alternative_time";
    @Bind(R.id.preferredBookingDate)
    EditText preferredBookingDate;
    @Bind(R.id.preferredBookingTime)
    EditText preferredBookingTime;
    @Bind(R.id.altBookingDate)
    EditText altBookingDate;
    @Bind(R.id.altBookingTime)
    EditText altBookingTime;

    /**
     * Values for showDateAndTimeDialog's type argument: 1 opens a TimeSlider and 2 an
     * AlternativeDateSlider. The preferred fields and the alternative fields both use them.
     */
    private static final int ALTERNATIVE_TIME_SLIDER = 1;
    private static final int ALTERNATIVE_DATE_SLIDER = 2;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.service_request_appointment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Binding has to happen here, after the layout exists. Until then the four fields are null
        // and taps reach no handler.
        ButterKnife.bind(this, view);
    }

    @OnClick(R.id.preferredBookingDate)
    public void onPreferredBookingDateClick(TextView view) {
        // Date fields use the device's long date format and time fields its time format. The same
        // format object both parses the field's current text and writes the choice back, so the
        // text round-trips.
        showDateAndTimeDialog(view, DateFormat.getLongDateFormat(getActivity()), ALTERNATIVE_DATE_SLIDER);
    }

    @OnClick(R.id.preferredBookingTime)
    public void onPreferredBookingTimeClick(TextView view) {
        showDateAndTimeDialog(view, DateFormat.getTimeFormat(getActivity()), ALTERNATIVE_TIME_SLIDER);
    }

    @OnClick(R.id.altBookingDate)
    public void onAlternativeBookingDateClick(TextView view) {
        showDateAndTimeDialog(view, DateFormat.getLongDateFormat(getActivity()), ALTERNATIVE_DATE_SLIDER);
    }

    @OnClick(R.id.altBookingTime)
    public void onAlternativeBookingTimeClick(TextView view) {
        showDateAndTimeDialog(view, DateFormat.getTimeFormat(getActivity()), ALTERNATIVE_TIME_SLIDER);
    }

    /**
     * cal starts at the current time. If the field holds text that the format parses, cal moves to
     * that value; for empty or unparseable text it stays at now, and a parse error is only logged.
     * For example, a field that already shows a picked time reopens the slider at that time. A
     * type other than 1 or 2 shows no dialog.
     */
    private void showDateAndTimeDialog(final TextView targetView, final java.text.DateFormat format, int dateSliderType){

        final Calendar cal = Calendar.getInstance();

        // Formats the pick with the same format used for parsing, so a later tap on the same field
        // parses it back.
        DateSlider.OnDateSetListener listener = new DateSlider.OnDateSetListener() {
            @Override
            public void onDateSet(DateSlider view, Calendar selectedDate) {
                Date d = selectedDate.getTime();
                String localized = format.format(d);
                targetView.setText(localized);
            }
        };

        String textString = targetView.getText().toString();
        if (!TextUtils.isEmpty(textString)) {
            try {
                Date d = format.parse(textString);
                cal.setTime(d);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        switch (dateSliderType){
            case ALTERNATIVE_TIME_SLIDER:
                TimeSlider timeslider = new TimeSlider(this.getActivity(), listener, cal);
                timeslider.setTime(cal);
                timeslider.setCancelable(true);
                timeslider.show();
                break;
            case ALTERNATIVE_DATE_SLIDER:
                DateSlider slider = new AlternativeDateSlider(this.getActivity(), listener, cal);
                slider.setTime(cal);
                slider.setCancelable(true);
                slider.show();
                break;
        }
    }

    @OnClick(R.id.next)
    public void onProceed() {
        // Only the preferred date and time are required; the alternative pair may stay empty.
        if (valid()) {
            ((ServiceRequestActivity) getActivity()).proceed();
        } else {
            Toast.makeText(getActivity(), getString(R.string.service_service_request_error_missing_fields), Toast.LENGTH_SHORT).show();
        }
    }

    private boolean valid() {
        return !TextUtils.isEmpty(preferredBookingDate.getText()) &&
                !TextUtils.isEmpty(preferredBookingTime.getText());
    }

    @Override
    public Bundle getResult() {
        Bundle bundle = new Bundle();
        // Empty fields are stored as empty strings, so all four keys are always present in the
        // bundle.
        bundle.putString(EXTRA_KEY_PREFERRED_DATE, preferredBookingDate.getText().toString());
        bundle.putString(EXTRA_KEY_PREFERRED_TIME, preferredBookingTime.getText().toString());
        bundle.putString(EXTRA_KEY_ALT_DATE, altBookingDate.getText().toString());
        bundle.putString(EXTRA_KEY_ALT_TIME, altBookingTime.getText().toString());
        return bundle;
    }

    public String[] getEmails() {
        // One recipient from a string resource; getEmailBCCs returns an empty array rather than
        // null.
        return new String[]{getString(R.string.service_request_email_address)};
    }

    public String[] getEmailBCCs() {
        return new String[]{};
    }
}
