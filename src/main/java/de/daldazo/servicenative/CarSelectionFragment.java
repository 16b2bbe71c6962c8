/*
 * A fragment that shows one button naming the selected car from the cars content provider.
 * Clicking it lets the user pick another car in a dialog or open the car editor. Each onResume
 * restarts the loader. onLoadFinished then rebuilds the title list and positions the shared
 * cursor: at the index picked in the dialog, at an id requested through setToCarId, or at the id
 * stored under SP_KEY_ACTIVE_CAR_ID. The cursor's current row is the selection, so the button
 * title and the get...Detail accessors read whichever row it points at.
 */
package de.daldazo.servicenative;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.daldazo.servicenative.content.CarsContentProvider;
import de.daldazo.servicenative.mycar.MyCarEditActivity;

import java.util.ArrayList;

/**
 * Car selection fragment
 * -----
 * If you need to get data from the current selected car (SP_KEY_ACTIVE_CAR_ID),
 * use the following methods of this fragment:
 *
 * getStringDetail(String externalKey);
 * getLongDetail(String externalKey);
 * getIntDetail(String externalKey);
 * ------
 * externalKey is a column name of the cars table.
 */
public class CarSelectionFragment extends Fragment
        implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

    /**
     * Cursor from the last load; its current row is the selected car. updateAdapter moves it past
     * the end, so the selection has to be placed again after every rebuild.
     */
    private Cursor mCursor;
    private TextView mText;
    private ArrayAdapter<String> mCarsAdapter;
    /**
     * Car id to select once a non-empty cursor arrives; -1 means no request is pending.
     */
    private long mWishedCarId = -1;
    /**
     * Position picked in the dialog. It is kept across reloads and wins over any requested or
     * stored id as long as it is below the new cursor's row count.
     */
    private int mSelectedIndex = -1;

    /**
     * While this is false, clicks on the button do nothing.
     */
    private boolean mEnabled = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.car_selection, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mText = (TextView) view.findViewById(R.id.carButton);
        mText.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Id 0 lives in the Activity's LoaderManager, so no other loader in that Activity may use
        // it. restartLoader drops the old loader so each resume queries again, and forceLoad
        // starts the query at once.
        getActivity().getLoaderManager().restartLoader(0, null, this).forceLoad();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        return new CursorLoader(getActivity(), CarsContentProvider.CONTENT_URI, null, null, null, null);
    }

    /**
     * Optional; called after every load, once the button title has been set.
     */
    private OnLoadFinishedListener mOnLoadFinishedListener;

    public void setOnLoadFinishedListener(OnLoadFinishedListener onLoadFinishedListener) {
        mOnLoadFinishedListener = onLoadFinishedListener;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        mCursor = cursor;
        updateAdapter();
        // The order of precedence is the dialog pick, then a pending requested id, then the stored
        // active id. For example, with mSelectedIndex 2 and a new cursor of only 2 rows, the pick
        // is out of range, so a pending id is used, or the stored one if none is pending.
        if (mSelectedIndex != -1 && mSelectedIndex < mCursor.getCount()) {
            mCursor.moveToPosition(mSelectedIndex);
        } else if (mWishedCarId > -1) {
            // Taken once; an empty cursor keeps it for the next load.
            long wishedCarId = mWishedCarId;
            mWishedCarId = -1;
            setToCarId(wishedCarId);
        } else {
            setToFavorite();
        }
        // Read after positioning, so the button shows the selected row's plate or a placeholder.
        mText.setText(getCarTitle());
        if (mOnLoadFinishedListener != null) {
            mOnLoadFinishedListener.onCarSelectionFragmentLoadFinished();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {

    }

    public void setEnabled(boolean value) {
        mEnabled = value;
        // mText is assigned in onViewCreated, so this must not be called before the view exists.
        mText.setEnabled(value);
    }

    /**
     * getCarTitle reads each row in turn as the loop moves the cursor, so the adapter holds titles
     * in cursor order. The cursor is left after the last row.
     */
    private void updateAdapter() {
        ArrayList<String> values = new ArrayList<>();

        mCursor.moveToFirst();
        while (!mCursor.isAfterLast()) {
            values.add(getCarTitle());
            mCursor.moveToNext();
        }
        mCarsAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, values);
    }

    /**
     * Returns the current row's plate. A null or empty plate gives the unnamed-car text numbered
     * from one, so position 0 shows as car 1. A missing, closed or unpositioned cursor gives the
     * no-cars text.
     */
    private String getCarTitle() {
        String title;
        if (mCursor == null || mCursor.isClosed() || mCursor.isBeforeFirst() || mCursor.isAfterLast()) {
            title = getString(R.string.common_car_selection_button_no_cars);
        } else {
            title = mCursor.getString(mCursor.getColumnIndex("plate"));
            if (title == null || "".equals(title)) {
                title = getString(R.string.common_car_selection_button_unnamed_car_s, mCursor.getPosition() + 1);
            }
        }
        return title;
    }

    /**
     * Uses -1 when no id is saved, which makes setToCarId move to the first row.
     */
    private void setToFavorite() {

        SharedPreferences prefs = getActivity().getSharedPreferences("SHARED_PREFERENCE_FILE", Context.MODE_PRIVATE);
        long key = -1;
        if(prefs != null) {
            key = prefs.getLong("SP_KEY_ACTIVE_CAR_ID", -1);
        }
        setToCarId(key);
    }

    /**
     * With no usable cursor, the id is kept for the next load. With an id, it scans from the first
     * row and stops on the matching _id. If nothing matches, the cursor ends after the last row,
     * which reads as no selection: the no-cars title and empty details. With -1, it selects the
     * first row. The button text is not updated here.
     */
    public void setToCarId(long id) {
        if (mCursor == null || mCursor.isClosed() || mCursor.getCount() == 0) {
            mWishedCarId = id;
        } else if (id != -1) {
            mCursor.moveToFirst();
            while (!mCursor.isAfterLast()) {
                long curId = mCursor.getLong(mCursor.getColumnIndex("_id"));
                if (id == curId) {
                    return;
                }
                mCursor.moveToNext();
            }
            // car not found. unset selection
        } else {
            mCursor.moveToPosition(0);
        }
    }

    @Override
    public void onClick(View view) {
        if (mEnabled) {
            // With no cars the dialog would be empty, so the click opens the editor directly.
            if (mCursor == null || mCursor.getCount() == 0) {
                // no car available. always add new cars.
                startMyCarActivity();
            } else {
                showCarPickerDialog();
            }
        }
    }

    private void showCarPickerDialog() {
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        b.setTitle(R.string.common_car_selection_button_dialog_pick_title);
        // mCarsAdapter lists titles in cursor order, so the dialog index equals the cursor
        // position.
        b.setAdapter(mCarsAdapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int selected) {
                // The pick is only recorded if the cursor can move to that row.
                if (mCursor.moveToPosition(selected)) {
                    mSelectedIndex = selected;
                    mText.setText(getCarTitle());
                }
            }
        });
        b.setPositiveButton(R.string.common_car_selection_button_dialog_pick_button_add_car, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                startMyCarActivity();
            }
        });
        b.show();
    }

    private void startMyCarActivity() {
        Intent intent = new Intent(getActivity(), MyCarEditActivity.class);
        startActivity(intent);
    }


    /**
     * Returns the named column of the selected row. When no row is selected it returns an empty
     * string, and when the column does not exist it logs a warning and returns an empty string.
     * getIntDetail and getLongDetail follow the same rules with 0 as the fallback.
     */
    public String getStringDetail(String externalKey) {
        if (mCursor == null || mCursor.isBeforeFirst() || mCursor.isAfterLast() || mCursor.isClosed()) {
            return "";
        }
        try {
            return mCursor.getString(mCursor.getColumnIndexOrThrow(externalKey));
        } catch (IllegalArgumentException e) {
            Log.w("CarSelectionFragment", e);
        }
        return "";
    }

    public int getIntDetail(String externalKey) {
        if (mCursor == null || mCursor.isBeforeFirst() || mCursor.isAfterLast() || mCursor.isClosed()) {
            return 0;
        }
        try {
            return mCursor.getInt(mCursor.getColumnIndexOrThrow(externalKey));
        } catch (IllegalArgumentException e) {
            Log.w("CarSelectionFragment", e);
        }
        return 0;
    }

    public long getLongDetail(String externalKey) {
        if (mCursor == null || mCursor.isBeforeFirst() || mCursor.isAfterLast() || mCursor.isClosed()) {
            return 0L;
        }
        try {
            return mCursor.getLong(mCursor.getColumnIndexOrThrow(externalKey));
        } catch (IllegalArgumentException e) {
            Log.w("CarSelectionFragment", e);
        }
        return 0L;
    }

    public interface OnLoadFinishedListener{
        public void onCarSelectionFragmentLoadFinished();
    }
}
