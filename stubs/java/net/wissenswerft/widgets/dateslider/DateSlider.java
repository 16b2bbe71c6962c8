/*
 * Replacement for the maker's widget library net.wissenswerft.widgets (not served by any
 * registry), written from the app's callers: a dialog that picks a point in time with one of
 * Android's NumberPickers per calendar field, keeps it within an optional minimum and maximum,
 * shows it in the title (through getTitleResId's one %s argument when a subclass gives one) and
 * hands it to the OnDateSetListener on OK.
 */
package net.wissenswerft.widgets.dateslider;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;

public class DateSlider extends AlertDialog implements NumberPicker.OnValueChangeListener {

    public interface OnDateSetListener {
        void onDateSet(DateSlider view, Calendar selectedDate);
    }

    private final Calendar mTime = Calendar.getInstance();
    private final Calendar mMinTime;
    private final Calendar mMaxTime;
    private final DateFormat mTitleFormat;
    private final int[] mFields;
    private final NumberPicker[] mPickers;

    /** fields: the Calendar fields to pick, one NumberPicker each, in this order. */
    protected DateSlider(Context context, final OnDateSetListener listener, Calendar initialTime,
            Calendar minTime, Calendar maxTime, DateFormat titleFormat, int... fields) {
        super(context);
        mMinTime = minTime;
        mMaxTime = maxTime;
        mTitleFormat = titleFormat;
        mFields = fields;
        mPickers = new NumberPicker[fields.length];
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        for (int i = 0; i < fields.length; i++) {
            NumberPicker picker = new NumberPicker(context);
            if (fields[i] == Calendar.MONTH) {
                picker.setMaxValue(11);
                picker.setDisplayedValues(Arrays.copyOf(new DateFormatSymbols().getShortMonths(), 12));
            } else if (fields[i] == Calendar.MINUTE) {
                picker.setFormatter(value -> String.format("%02d", value));
            }
            picker.setOnValueChangedListener(this);
            row.addView(picker);
            mPickers[i] = picker;
        }
        setView(row);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok),
                (dialog, which) -> listener.onDateSet(this, (Calendar) mTime.clone()));
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (OnClickListener) null);
        setTime(initialTime);
    }

    /** A string resource with one %s for the picked time, or 0 to show the time alone. */
    protected int getTitleResId() {
        return 0;
    }

    public void setTime(Calendar time) {
        mTime.setTimeInMillis(time.getTimeInMillis());
        update();
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        int field = mFields[Arrays.asList(mPickers).indexOf(picker)];
        // Moves through the first of the month, so that 31 January becomes 28 February, not March.
        int day = mTime.get(Calendar.DAY_OF_MONTH);
        mTime.set(Calendar.DAY_OF_MONTH, 1);
        mTime.set(field, newVal);
        if (field != Calendar.DAY_OF_MONTH) {
            mTime.set(Calendar.DAY_OF_MONTH, Math.min(day, mTime.getActualMaximum(Calendar.DAY_OF_MONTH)));
        }
        update();
    }

    private void update() {
        if (mMinTime != null && mTime.before(mMinTime)) {
            mTime.setTimeInMillis(mMinTime.getTimeInMillis());
        }
        if (mMaxTime != null && mTime.after(mMaxTime)) {
            mTime.setTimeInMillis(mMaxTime.getTimeInMillis());
        }
        for (int i = 0; i < mFields.length; i++) {
            int field = mFields[i];
            int value = mTime.get(field);
            if (field == Calendar.YEAR) {
                mPickers[i].setMinValue(mMinTime != null ? mMinTime.get(field) : Math.min(1900, value));
                mPickers[i].setMaxValue(mMaxTime != null ? mMaxTime.get(field) : Math.max(2100, value));
            } else if (field != Calendar.MONTH) {
                mPickers[i].setMinValue(mTime.getActualMinimum(field));
                mPickers[i].setMaxValue(mTime.getActualMaximum(field));
            }
            mPickers[i].setValue(value);
        }
        String time = mTitleFormat.format(mTime.getTime());
        setTitle(getTitleResId() != 0 ? getContext().getString(getTitleResId(), time) : time);
    }
}
