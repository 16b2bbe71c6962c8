/*
 * Shows one logbook trip: its start and goal times, addresses and mileages, the driven distance,
 * the liters refueled along the way and a map centered on the goal. It saves any edits back
 * through the logbook content provider. With a trip id in the intent, a cursor loader reads the
 * row; without one, intent extras fill the fields for a new entry. In both cases adjustUi copies
 * the fields into the views, which restarts the refuel loader for the trip's mileage range.
 * Mileage input is checked on every keystroke and corrected when editing ends. Dates and usage are
 * changed in a separate editor activity that reports back through onActivityResult. Pressing back
 * saves on a background thread unless the last check found the input invalid.
 */
package de.daldazo.servicenative.logbook;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.ContentValues;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;

import de.daldazo.servicenative.BaseActivity;
import de.daldazo.servicenative.R;
import de.daldazo.servicenative.logbook.content.LogbookProvider;
import de.daldazo.servicenative.logbook.utils.LogbookUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
* Details activity showing start and goal info which can be potentially edited; also includes maps preview and refuel notice.
 */
public class LogbookDetailActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>, OnMapReadyCallback, TextWatcher, TextView.OnEditorActionListener {
    public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm", Locale.getDefault());
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("d.MMMM yyyy", Locale.getDefault());
    /**
     * Intent extra keys. Whether KEY_TRIP_ID is present decides between editing a stored trip and
     * adding a new one. The minimum and maximum set the range every mileage must stay within.
     */
    public static final String KEY_TRIP_ID = "logbook.KEY_TRIP_ID";
    public static final String KEY_START_DATE = "logbook.START_DATE";
    public static final String KEY_START_NAME = "logbook.START_NAME";
    public static final String KEY_START_LAT = "logbook.START_LAT";
    public static final String KEY_START_LNG = "logbook.START_LNG";
    public static final String KEY_GOAL_DATE = "logbook.GOAL_DATE";
    public static final String KEY_GOAL_NAME = "logbook.GOAL_NAME";
    public static final String KEY_GOAL_LAT = "logbook.GOAL_LAT";
    public static final String KEY_GOAL_LNG = "logbook.GOAL_LNG";
    public static final String KEY_MINIMUM_KM = "logbook.MINIMUM_KM";
    public static final String KEY_MAXIMUM_KM = "logbook.MAXIMUM_KM";

    /**
     * Request codes for the editor activity; onActivityResult uses them to decide whether the
     * returned date replaces the start time or the goal time.
     */
    private static final int EDIT_START = 0, EDIT_GOAL = 1;

    @Bind(R.id.logbook_detail_start_date) TextView mStartDateTextView;
    @Bind(R.id.logbook_detail_start_time) TextView mStartTimeTextView;
    @Bind(R.id.logbook_detail_start_address) TextView mStartAddressTextView;
    @Bind(R.id.logbook_detail_start_mileage) TextView mStartMileageTextView;
    @Bind(R.id.logbook_detail_driven_km) TextView mDrivenKmTextView;
    @Bind(R.id.logbook_detail_current_refuel) TextView mRefuelTextView;
    @Bind(R.id.logbook_detail_goal_address) TextView mGoalAddressTextView;
    @Bind(R.id.logbook_detail_goal_mileage) TextView mGoalMileageTextView;
    @Bind(R.id.logbook_detail_goal_date) TextView mGoalDateTextView;
    @Bind(R.id.logbook_detail_goal_time) TextView mGoalTimeTextView;
    @Bind(R.id.logbook_detail_usage) TextView mUsage;
    @Bind(R.id.refuel_point) View mRefuelPoint;
    /**
     * -1 marks a new entry that has not been stored yet; any other value is the row id used for
     * loading and updating.
     */
    private long mId;
    private Date mStartTime;
    private Date mGoalTime;

    /**
     * The Orig values hold what was loaded or passed in. onEditFinished restores them when a
     * mileage entry cannot be used, and save compares the names with them to decide whether an
     * address must be geocoded again.
     */
    private String mStartNameOrig;
    private double mStartLat;
    private double mStartLng;
    private int mStartMileageOrig;
    private int mDrivenMileageOrig;

    private String mGoalNameOrig;
    private double mGoalLat;
    private double mGoalLng;
    private int mGoalMileageOrig;

    private boolean mPrivateUsage;
    private String mPurpose;
    /**
     * These bounds default to 0 and Integer.MAX_VALUE when the caller passes none, which leaves
     * the mileage in effect unbounded.
     */
    private int mMinimumKm;
    private int mMaximumKm;
    /**
     * afterTextChanged sets this flag on every change and clears it when the values fit again.
     * onBackPressed reads it to decide whether to save.
     */
    private boolean mInvalid = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logbook_detail_activity);
        ButterKnife.bind(LogbookDetailActivity.this);

        // The activity watches both mileage fields. A text change recomputes the driven distance
        // at once, and the keyboard's done action runs the same correction as losing focus.
        mStartMileageTextView.addTextChangedListener(LogbookDetailActivity.this);
        mStartMileageTextView.setOnEditorActionListener(LogbookDetailActivity.this);
        mGoalMileageTextView.addTextChangedListener(LogbookDetailActivity.this);
        mGoalMileageTextView.setOnEditorActionListener(LogbookDetailActivity.this);

        Intent intent = getIntent();
        mId = intent.getLongExtra(KEY_TRIP_ID, -1);
        mMinimumKm = intent.getIntExtra(KEY_MINIMUM_KM, 0);
        mMaximumKm = intent.getIntExtra(KEY_MAXIMUM_KM, Integer.MAX_VALUE);

        // In the edit path the views stay empty until onLoadFinished receives the row and calls
        // adjustUi.
        if (mId > -1) {
            getLoaderManager().initLoader(R.id.logbook_trip_cursor_loader, null, this);
        } else {
            // Add missing input.
            mStartTime = new Date(intent.getLongExtra(KEY_START_DATE, System.currentTimeMillis()));
            mStartNameOrig = intent.getStringExtra(KEY_START_NAME);
            mStartLat = intent.getDoubleExtra(KEY_START_LAT, 0);
            mStartLng = intent.getDoubleExtra(KEY_START_LNG, 0);
            // A new entry begins at the edges of the allowed range, so the driven distance fills
            // the whole gap: a minimum of 1200 and a maximum of 1350 give 150 km.
            mStartMileageOrig = mMinimumKm;

            mGoalTime = new Date(intent.getLongExtra(KEY_GOAL_DATE, System.currentTimeMillis()));
            mGoalNameOrig = intent.getStringExtra(KEY_GOAL_NAME);
            mGoalLat = intent.getDoubleExtra(KEY_GOAL_LAT, 0);
            mGoalLng = intent.getDoubleExtra(KEY_GOAL_LNG, 0);
            mGoalMileageOrig = mMaximumKm;
            mDrivenMileageOrig = mGoalMileageOrig - mStartMileageOrig;

            // New entries default to private usage. mPurpose stays null until the editor returns a
            // value.
            mPrivateUsage = true;

            setTitle(R.string.logbook_details_title_add_missing);

            adjustUi();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // An id this method does not handle gets a null loader.
        CursorLoader loader = null;
        String order;

        switch (id) {
            case R.id.logbook_refuel_cursor_loader:

                // Refuels count when their mileage is above the trip's start and at or below its
                // goal. For a trip from 1000 to 1150, a refuel at 1000 is left out and one at 1150
                // is included, so a refuel exactly on a boundary counts for only one trip.
                String selection = "mileage > ? AND mileage <= ? ";
                String[] selectionArgs = new String[]{"" + mStartMileageOrig, "" + mGoalMileageOrig};
                order = null;

                loader = new CursorLoader(this, LogbookProvider.REFUELS_URI, null, selection, selectionArgs, order);
                break;
            case R.id.logbook_trip_cursor_loader:
                selection = "_id = ?";
                selectionArgs = new String[]{"" + mId};
                order = null;

                // The trip id appears in both the URI path and the selection.
                loader = new CursorLoader(this, LogbookProvider.TRACKS_URI.buildUpon().appendPath("" + mId).build(), null, selection, selectionArgs, order);
                break;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        int index;

        switch (loader.getId()) {
            case R.id.logbook_refuel_cursor_loader:
                // The liters are added up and shown rounded: 20.4 and 15.3 give 35.7, which is
                // shown as 36. When no refuel matches, the label and its marker are hidden.
                if (cursor != null && cursor.getCount() > 0){
                    int literIndex = cursor.getColumnIndex("liter");
                    double totalRefuel = 0;

                    // A re-delivered cursor may already stand at its end.
                    cursor.moveToPosition(-1);
                    while (cursor.moveToNext()) {
                        totalRefuel += cursor.getDouble(literIndex);
                    }

                    mRefuelTextView.setText(getString(R.string.logbook_common_unit_liter_s, Math.round(totalRefuel)));
                    mRefuelTextView.setVisibility(View.VISIBLE);
                    mRefuelPoint.setVisibility(View.VISIBLE);
                } else {
                    mRefuelTextView.setVisibility(View.GONE);
                    mRefuelPoint.setVisibility(View.GONE);
                }
                break;
            case R.id.logbook_trip_cursor_loader:
                // When moveToFirst finds no row, nothing is set and the views stay empty.
                if (cursor != null && cursor.moveToFirst()) {
                    index = cursor.getColumnIndex("start_time");
                    mStartTime = new Date(cursor.getLong(index));

                    index = cursor.getColumnIndex("goal_time");
                    mGoalTime = new Date(cursor.getLong(index));

                    // No goal time stored: fall back to the start time.
                    if (mGoalTime.getTime() == 0) {
                        mGoalTime = mStartTime;
                    }

                    index = cursor.getColumnIndex("purpose");
                    mPurpose = cursor.getString(index);

                    index = cursor.getColumnIndex("start_name");
                    mStartNameOrig = cursor.getString(index);

                    index = cursor.getColumnIndex("goal_name");
                    mGoalNameOrig = cursor.getString(index);

                    index = cursor.getColumnIndex("start_km");
                    mStartMileageOrig = cursor.getInt(index);

                    index = cursor.getColumnIndex("driven_km");
                    mDrivenMileageOrig = cursor.getInt(index);

                    // The goal mileage is not stored but computed from the start and the distance:
                    // 1000 plus 150 gives 1150.
                    mGoalMileageOrig = mStartMileageOrig + mDrivenMileageOrig;

                    index = cursor.getColumnIndex("private_usage");
                    // The flag is stored as a number, and any value above zero means private.
                    int privateFlag = cursor.getShort(index);
                    mPrivateUsage = privateFlag > 0;

                    index = cursor.getColumnIndex("goal_lat");
                    // Coordinates are stored as integers and turned into doubles with
                    // LogbookUtils.getDoubleFromE6; save converts them back with
                    // writeE6FromDouble.
                    mGoalLat = LogbookUtils.getDoubleFromE6(cursor.getInt(index));

                    index = cursor.getColumnIndex("goal_lng");
                    mGoalLng = LogbookUtils.getDoubleFromE6(cursor.getInt(index));

                    index = cursor.getColumnIndex("start_lat");
                    mStartLat = LogbookUtils.getDoubleFromE6(cursor.getInt(index));

                    index = cursor.getColumnIndex("start_lng");
                    mStartLng = LogbookUtils.getDoubleFromE6(cursor.getInt(index));

                    setTitle(getString(R.string.logbook_details_title_trip_from_s, LogbookUtils.formatDateShort(mStartTime)));
                    adjustUi();
                }
                break;
        }
    }
    /**
     * Refills every view from the fields. It runs after loading and for a new entry. Both names
     * and both times must be non-null here.
     */
    void adjustUi() {

        // Addresses appear one part per line by turning ", " into line breaks, so "Main St 1,
        // Berlin" shows on two lines. save reverses this before it compares and stores the name.
        mStartAddressTextView.setText(mStartNameOrig.replace(", ", "\n"));
        mGoalAddressTextView.setText(mGoalNameOrig.replace(", ", "\n"));

        adjustDatesAndUsage();

        // These setText calls fire afterTextChanged, which recolors the fields and resets mInvalid
        // for the new values. The next line then writes the driven distance as stored.
        mStartMileageTextView.setText("" + mStartMileageOrig);
        mGoalMileageTextView.setText("" + mGoalMileageOrig);

        mDrivenKmTextView.setText(mDrivenMileageOrig + "km");

        // The layout must contain the map fragment. getMapAsync calls onMapReady once the map can
        // be used.
        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map_fragment);
        mapFragment.getMapAsync(this);

        // Get related refuel entries.
        getLoaderManager().restartLoader(R.id.logbook_refuel_cursor_loader, null, this);
    }

    /**
     * Shows the dates, times and usage; the editor's result changes only these, so edits to the
     * mileages and addresses stay.
     */
    void adjustDatesAndUsage() {
        // Both times must be non-null here. TIME_FORMAT and DATE_FORMAT follow the device locale.
        mStartTimeTextView.setText(TIME_FORMAT.format(mStartTime));
        mStartDateTextView.setText(DATE_FORMAT.format(mStartTime));
        mGoalTimeTextView.setText(TIME_FORMAT.format(mGoalTime));
        mGoalDateTextView.setText(DATE_FORMAT.format(mGoalTime));

        // Private trips are shown in blue and business trips in orange; the label shows the
        // purpose text, which may be null.
        mUsage.setTextColor(mPrivateUsage ? getResources().getColor(R.color.blue_500) : getResources().getColor(R.color.orange_700));
        mUsage.setText(mPurpose);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map is a fixed preview: gestures are off and the camera moves to the goal at zoom
        // level 16.
        googleMap.getUiSettings().setAllGesturesEnabled(false);
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mGoalLat, mGoalLng), 16));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Reads both fields whatever field changed. Adding "0" in front turns empty text into 0, and
     * text that is not all digits also counts as 0. With a range of 1000 to 1200, a start of 1100
     * and a goal of 1050 give -50 km, so the distance turns red and the input is marked invalid.
     */
    @Override
    public void afterTextChanged(Editable s) {
        String input;
        int startKm;
        int goalKm;
        int drivenKm;

        input = mStartMileageTextView.getText().toString();
        if (TextUtils.isDigitsOnly(input)) {
            startKm = Integer.parseInt("0" + input);
        } else {
            startKm = 0;
        }

        input = mGoalMileageTextView.getText().toString();
        if (TextUtils.isDigitsOnly(input)) {
            goalKm = Integer.parseInt("0" + input);
        } else {
            goalKm = 0;
        }

        drivenKm = goalKm - startKm;

        // Every call first resets the colors and the flag, so the result depends only on the
        // current text and not on earlier keystrokes.
        mStartMileageTextView.setTextColor(Color.BLACK);
        mGoalMileageTextView.setTextColor(Color.WHITE);
        mDrivenKmTextView.setTextColor(Color.BLACK);
        mInvalid = false;

        if (startKm < mMinimumKm || startKm > mMaximumKm) {
            mStartMileageTextView.setTextColor(Color.RED);
            mInvalid = true;
        }
        if (goalKm < mMinimumKm || goalKm > mMaximumKm) {
            mGoalMileageTextView.setTextColor(Color.RED);
            mInvalid = true;
        }
        if (drivenKm < 0) {
            mDrivenKmTextView.setTextColor(Color.RED);
            mInvalid = true;
        }

        mDrivenKmTextView.setText(drivenKm + "km");
    }

    @Override
    public void onBackPressed() {
        // The screen is closed first, and save then runs on its own thread. Geocoder lookups and
        // provider writes may block, so they are kept off the UI thread.
        super.onBackPressed();

        if (!mInvalid) {
            // Save values.
            Toast.makeText(LogbookDetailActivity.this, R.string.logbook_details_save, Toast.LENGTH_LONG).show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    save();
                }
            }).start();
        }
    }

    /**
     * Looks up coordinates only for addresses whose text changed. If the lookup fails or returns
     * no result with coordinates, the previous latitude and longitude are kept. It then writes all
     * values, updating the row for a known id and inserting a new one otherwise.
     */
    void save() {
        ContentValues values = new ContentValues();
        String input;

        // Start location.
        input = mStartAddressTextView.getText().toString();
        String startName = input.replace("\n", ", ");
        // The name loaded or passed in must be non-null here, or this comparison fails.
        if (!mStartNameOrig.equals(startName)) {
            try {
                List<Address> geocoded = new Geocoder(LogbookDetailActivity.this).getFromLocationName(startName, 1);

                if (geocoded != null && geocoded.size() > 0) {
                    Address result = geocoded.get(0);

                    if (result.hasLatitude() && result.hasLongitude()) {
                        mStartLat = result.getLatitude();
                        mStartLng = result.getLongitude();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Goal location.
        input = mGoalAddressTextView.getText().toString();
        String goalName = input.replace("\n", ", ");
        if (!mGoalNameOrig.equals(goalName)) {
            try {
                List<Address> geocoded = new Geocoder(LogbookDetailActivity.this).getFromLocationName(goalName, 1);

                if (geocoded != null && geocoded.size() > 0) {
                    Address result = geocoded.get(0);

                    if (result.hasLatitude() && result.hasLongitude()) {
                        mGoalLat = result.getLatitude();
                        mGoalLng = result.getLongitude();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        values.put("start_name", startName);
        values.put("start_lat", LogbookUtils.writeE6FromDouble(mStartLat));
        values.put("start_lng", LogbookUtils.writeE6FromDouble(mStartLng));

        values.put("goal_name", goalName);
        values.put("goal_lat", LogbookUtils.writeE6FromDouble(mGoalLat));
        values.put("goal_lng", LogbookUtils.writeE6FromDouble(mGoalLng));

        // The day number comes from the start time through LogbookUtils.getJulianDay.
        values.put("julian_day", LogbookUtils.getJulianDay(mStartTime.getTime()));

        input = mStartMileageTextView.getText().toString();
        // Adding "0" in front makes empty text parse as 0.
        values.put("start_km", Integer.parseInt("0" + input));

        // The distance is read from its label with the "km" suffix removed. save runs only when
        // mInvalid is false, and afterTextChanged sets that flag whenever the distance is
        // negative.
        input = mDrivenKmTextView.getText().toString();
        input = input.replace("km", "");
        values.put("driven_km", Integer.parseInt("0" + input));

        input = mUsage.getText().toString();
        values.put("purpose", input);
        values.put("private_usage", mPrivateUsage);

        values.put("start_time", mStartTime.getTime());
        values.put("goal_time", mGoalTime.getTime());

        // A known id updates its row, selected by both the URI path and the id; otherwise a new
        // row is inserted.
        if (mId > -1) {
            getContentResolver().update(LogbookProvider.TRACKS_URI.buildUpon().appendPath("" + mId).build(), values, "_id = ?", new String[]{mId + ""});
        } else {
            getContentResolver().insert(LogbookProvider.TRACKS_URI, values);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Counts as finished on the search or done action, or on an Enter key-down, unless Shift
        // is held. Returning true consumes the event.
        if (
            (actionId == EditorInfo.IME_ACTION_SEARCH ||
            actionId == EditorInfo.IME_ACTION_DONE ||
            (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) &&
            (event == null || !event.isShiftPressed())
        ) {
            onEditFinished(v);
            return true;
        }
        return false;
    }

    /**
     * Losing focus runs the same correction as the keyboard's done action.
     */
    @OnFocusChange({R.id.logbook_detail_start_mileage, R.id.logbook_detail_goal_mileage})
    void onFocusChange(TextView textView, boolean hasFocus) {
        if (!hasFocus) {
            onEditFinished(textView);
        }
    }

    /**
     * Both editors receive the usage and purpose too, so either one can change them; only the date
     * passed differs.
     */
    @OnClick({R.id.logbook_detail_goal_date, R.id.logbook_detail_goal_time})
    void onGoalEditClick() {
        Intent intent = new Intent(LogbookDetailActivity.this, LogbookDetailsEditActivity.class);
        intent.putExtra("date", mGoalTime);
        intent.putExtra("privateUsage", mPrivateUsage);
        intent.putExtra("purpose", mPurpose);
        startActivityForResult(intent, EDIT_GOAL);
    }

    @OnClick({R.id.logbook_detail_start_date, R.id.logbook_detail_start_time, R.id.logbook_detail_usage})
    void onStartEditClick() {
        Intent intent = new Intent(LogbookDetailActivity.this, LogbookDetailsEditActivity.class);
        intent.putExtra("date", mStartTime);
        intent.putExtra("privateUsage", mPrivateUsage);
        intent.putExtra("purpose", mPurpose);
        startActivityForResult(intent, EDIT_START);
    }

    /**
     * Corrects the edited field when input ends. Empty or non-digit text restores the original
     * value. The checks for maximum, minimum and goal below start run in that order, each on the
     * value as parsed, so a later setText overrides an earlier one. Example for the start field
     * with a maximum of 1200 and a goal of 1150: input 1300 is first set to 1200, then to 1150
     * because 1150 < 1300. A number too large for an int restores the original. Each setText fires
     * afterTextChanged again.
     */
    void onEditFinished(TextView textView) {
        CharSequence input = textView.getText();

        switch (textView.getId()) {
            case R.id.logbook_detail_start_mileage:
                if (TextUtils.isEmpty(input) || !TextUtils.isDigitsOnly(input)) {
                    textView.setText("" + mStartMileageOrig);
                } else {
                    try {
                        int startKm = Integer.parseInt("0" + textView.getText());
                        int goalKm = Integer.parseInt("0" + mGoalMileageTextView.getText());

                        if (startKm > mMaximumKm) {
                            textView.setText("" + mMaximumKm);
                        }
                        if (startKm < mMinimumKm) {
                            textView.setText("" + mMinimumKm);
                        }
                        if (goalKm < startKm) {
                            textView.setText("" + goalKm);
                        }
                    } catch (NumberFormatException e) {
                        textView.setText("" + mStartMileageOrig);
                    }
                }
                break;
            case R.id.logbook_detail_goal_mileage:
                if (TextUtils.isEmpty(input) || !TextUtils.isDigitsOnly(input)) {
                    textView.setText("" + mGoalMileageOrig);
                } else {
                    try {
                        int startKm = Integer.parseInt("0" + mStartMileageTextView.getText());
                        int goalKm = Integer.parseInt("0" + textView.getText());

                        if (goalKm > mMaximumKm) {
                            textView.setText("" + mMaximumKm);
                        }
                        if (goalKm < mMinimumKm) {
                            textView.setText("" + mMinimumKm);
                        }
                        // A goal below the start is raised to the start's value, which gives a
                        // distance of 0 km.
                        if (goalKm < startKm) {
                            textView.setText("" + startKm);
                        }
                    } catch (NumberFormatException e) {
                        textView.setText("" + mGoalMileageOrig);
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled edits change nothing. The request code decides which time is replaced, and
        // usage and purpose are taken from either editor; the usage falls back to its current
        // value if missing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case EDIT_START:
                    mStartTime = (Date)data.getSerializableExtra("date");
                    break;
                case EDIT_GOAL:
                    mGoalTime = (Date)data.getSerializableExtra("date");
                    break;
            }
            mPrivateUsage = data.getBooleanExtra("privateUsage", mPrivateUsage);
            mPurpose = data.getStringExtra("purpose");

            // Only the dates and the usage are redrawn, so unsaved changes to the mileages and
            // addresses stay in place.
            adjustDatesAndUsage();
        }
    }
}
