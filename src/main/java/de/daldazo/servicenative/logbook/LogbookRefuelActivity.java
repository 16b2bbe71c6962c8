/*
 * onCreate picks edit or new mode from the edit id: in edit mode it loads the row at its content
 * URI into the fields, otherwise it only prefills a positive mileage. The Calendar mDate is the
 * one date state; the slider changes it, and both showDate and save read it. Tapping the date
 * opens the slider, and the only other click handled here is the save button.
 */
package de.daldazo.servicenative.logbook;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import de.daldazo.servicenative.BaseActivity;
import de.daldazo.servicenative.R;
import de.daldazo.servicenative.logbook.content.LogbookProvider;
import de.daldazo.servicenative.logbook.utils.LogbookUtils;

import java.util.Calendar;

import net.wissenswerft.widgets.dateslider.DateSlider;
import net.wissenswerft.widgets.dateslider.DateTimeSlider;

/**
 * Enters a refuel (date, mileage, litres), prefilled with "refuelMileage", or edits the refuel
 * whose _id is "key_edit_refuel". Save writes the row and closes the screen.
 */
public class LogbookRefuelActivity extends BaseActivity implements View.OnClickListener, DateSlider.OnDateSetListener {

    public static final String KEY_MILEAGE = "refuelMileage";
    public static final String KEY_EDIT_REFUEL = "key_edit_refuel";

    private TextView mDateText;
    private EditText mMileage;
    private EditText mLiter;
    private final Calendar mDate = Calendar.getInstance();
    private long mId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logbook_refuel_activity);
        setTitle(R.string.logbook_refuel_title);
        mDateText = (TextView) findViewById(R.id.logbook_refuel_date);
        mMileage = (EditText) findViewById(R.id.logbook_refuel_mileage);
        mLiter = (EditText) findViewById(R.id.logbook_refuel_liter);
        mDateText.setOnClickListener(this);
        findViewById(R.id.logbook_refuel_save).setOnClickListener(this);

        // -1 marks a new refuel; any id of 0 or more means edit mode, and save reads it again to
        // choose update over insert.
        mId = getIntent().getLongExtra(KEY_EDIT_REFUEL, -1);
        if (mId > -1) {
            // The query goes to the single-row URI ending in the id, with no projection or
            // selection, and only the first row is read.
            Cursor c = getContentResolver().query(refuelUri(), null, null, null, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    mDate.setTimeInMillis(c.getLong(c.getColumnIndex("date")));
                    mMileage.setText("" + c.getInt(c.getColumnIndex("mileage")));
                    mLiter.setText("" + c.getDouble(c.getColumnIndex("liter")));
                }
                c.close();
            }
        } else {
            // A missing extra or 0 leaves the field empty instead of showing 0.
            int km = getIntent().getIntExtra(KEY_MILEAGE, 0);
            if (km > 0) {
                mMileage.setText("" + km);
            }
        }
        showDate();
    }

    private Uri refuelUri() {
        return LogbookProvider.REFUELS_URI.buildUpon().appendPath("" + mId).build();
    }

    private void showDate() {
        mDateText.setText(LogbookUtils.formatDateShort(mDate.getTime()) + " " + LogbookUtils.formatTimeShort(mDate.getTime()));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.logbook_refuel_date) {
            DateSlider slider = new DateTimeSlider(this, this, mDate);
            slider.setCancelable(true);
            slider.show();
        } else if (save()) {
            finish();
        }
    }

    @Override
    public void onDateSet(DateSlider view, Calendar selectedDate) {
        // The time is copied into mDate instead of keeping the slider's Calendar, so mDate stays
        // the one instance that later sliders are given.
        mDate.setTimeInMillis(selectedDate.getTimeInMillis());
        showDate();
    }

    /** Writes the refuel; false (with the field marked) when mileage or litres are not numbers. */
    private boolean save() {
        CharSequence km = mMileage.getText();
        // At most 9 digits keeps the value below Integer.MAX_VALUE (2147483647, 10 digits), so
        // parseInt below cannot overflow; "123456789" passes, "1234567890" is rejected.
        if (TextUtils.isEmpty(km) || !TextUtils.isDigitsOnly(km) || km.length() > 9) {
            mMileage.setError(getString(R.string.logbook_refuel_invalid));
            return false;
        }
        double liter;
        try {
            // A comma is accepted as the decimal separator, so "45,7" becomes 45.7; an empty field
            // also throws NumberFormatException and gets marked.
            liter = Double.parseDouble(mLiter.getText().toString().replace(',', '.'));
        } catch (NumberFormatException e) {
            mLiter.setError(getString(R.string.logbook_refuel_invalid));
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("date", mDate.getTimeInMillis());
        values.put("mileage", Integer.parseInt(km.toString()));
        values.put("liter", liter);
        // Same mode test as in onCreate: an existing id updates its own row, otherwise a new row
        // is inserted at REFUELS_URI.
        if (mId > -1) {
            getContentResolver().update(refuelUri(), values, null, null);
        } else {
            getContentResolver().insert(LogbookProvider.REFUELS_URI, values);
        }
        return true;
    }
}
