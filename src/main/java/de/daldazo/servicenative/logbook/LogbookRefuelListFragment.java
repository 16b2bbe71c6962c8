/*
 * Shows the logbook's refuel entries in a list, newest date first. Tapping an entry opens it for
 * editing, swiping deletes it with undo, and a header button exports one month. A CursorLoader
 * fills the adapter. A content observer, registered only between onStart and onStop, restarts that
 * loader on any change under REFUELS_URI, and onResume restarts it as well. Export opens a
 * month/year slider bounded by the first and last refuel dates. The chosen month reaches
 * onDateSet, which runs an AsyncTask that builds the CSV and then either shares it or reports that
 * it is empty.
 */
package de.daldazo.servicenative.logbook;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.BaseColumns;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.logbook.content.LogbookProvider;
import de.daldazo.servicenative.logbook.export.AbstractRefuelExporter;
import de.daldazo.servicenative.logbook.export.RefuelCsvExport;
import de.daldazo.servicenative.logbook.utils.LogbookUtils;

import java.util.Calendar;

import net.wissenswerft.widgets.contextualundo.ContextualUndoListView;
import net.wissenswerft.widgets.contextualundo.ContextualUndoView;
import net.wissenswerft.widgets.contextualundo.RemoveViewAnimatorListenerAdapter;
import net.wissenswerft.widgets.dateslider.DateSlider;
import net.wissenswerft.widgets.dateslider.MonthYearDateSlider;

public class LogbookRefuelListFragment extends Fragment implements
    AdapterView.OnItemClickListener,
    RemoveViewAnimatorListenerAdapter.OnDeleteListener,
    LoaderManager.LoaderCallbacks<Cursor>,
    View.OnClickListener,
    DateSlider.OnDateSetListener {

    /**
     * Loader id used by initLoader, restartLoader, onCreateLoader and onLoadFinished; both
     * switches act only on this id. The loader manager is the activity's, so this id shares its
     * space with the host activity's loaders.
     */
    private static final int REFUEL_CONTENT_ID = 0;


    /**
     * Created in onCreateView, which the fragment lifecycle runs before onStart registers it.
     */
    private ContentObserver mObserver;

    private Button mExportRefuelButton;
    private LogbookRefuelAdapter mAdapter;
    private ContentResolver mContentResolver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContentResolver = getActivity().getContentResolver();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        // Starts with no cursor; the list stays empty until onLoadFinished swaps in the loaded
        // one.
        mAdapter = new LogbookRefuelAdapter(getActivity(), null);

        View v = inflater.inflate(
            R.layout.logbook_refuel_list_fragment,
            container,
            false);

        ContextualUndoListView listView = (ContextualUndoListView) v.findViewById(R.id.logbook_listview);

        // Any change under REFUELS_URI reloads the list. The observer is registered only between
        // onStart and onStop, so getActivity() is expected to be attached when this runs.
        mObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                getActivity().getLoaderManager().restartLoader(REFUEL_CONTENT_ID, null, LogbookRefuelListFragment.this);
            }
        };

        View header = inflater.inflate(R.layout.logbook_list_header, listView, false);
        header.setOnClickListener(null);
        mExportRefuelButton = (Button) header.findViewById(R.id.export_button);
        mExportRefuelButton.setOnClickListener(this);
        // The header takes list position 0, so row positions are shifted by one; onItemClick
        // relies on the row id and not on the position.
        listView.addHeaderView(header);
        listView.setOnItemClickListener(this);
        listView.setOnDeleteListener(this);
        listView.setAdapter(mAdapter);
        // Shown by the list whenever the adapter has no rows.
        listView.setEmptyView(v.findViewById(R.id.logbook_empty));

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // initLoader reuses a loader that already exists with this id rather than creating a
        // second one.
        getActivity().getLoaderManager().initLoader(REFUEL_CONTENT_ID, null, this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Passing true also reports changes on URIs below REFUELS_URI, such as single-row URIs.
        mContentResolver.registerContentObserver(LogbookProvider.REFUELS_URI, true, mObserver);
    }

    @Override
    public void onStop() {
        super.onStop();
        mContentResolver.unregisterContentObserver(mObserver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, which picks up edits made while the observer was unregistered,
        // for example in the edit screen.
        getActivity().getLoaderManager().restartLoader(REFUEL_CONTENT_ID, null, this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The null check covers a pause that comes before onCreateView has created the adapter.
        if (mAdapter != null)
            mAdapter.removePreviousContextualUndoIfPresent();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intentEdit = new Intent(getActivity(), LogbookRefuelActivity.class);
        // Sends the row's _ID under "key_edit_refuel" so the edit screen opens that entry.
        intentEdit.putExtra("key_edit_refuel", id);
        startActivity(intentEdit);
    }

    @Override
    public void onDeleteItem(ContextualUndoView contextualUndoView) {
        long id = contextualUndoView.getItemId();
        // Deletes the single row with this _ID; the observer then sees the change and reloads the
        // list.
        mContentResolver.delete(LogbookProvider.REFUELS_URI, BaseColumns._ID + "='" + id + "'", null);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;

        switch (id) {
            case REFUEL_CONTENT_ID: {
                // Sorts newest refuel first, by the date column.
                final String sortOrder = "date DESC";
                loader = new CursorLoader(getActivity(),
                    LogbookProvider.REFUELS_URI,
                    null, null, null, sortOrder);
                break;
            }
        }
        // Any other id yields null.
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        switch (loader.getId()) {
            case REFUEL_CONTENT_ID: {
                // Swaps the freshly loaded cursor into the adapter.
                mAdapter.changeCursor(cursor);
                break;
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onClick(View v) {
        export();
    }

    private void export() {
        // The lower bound is the date of the lowest-mileage refuel and the upper bound that of the
        // highest. With no rows the first day is -1, while the last day falls back to today.
        Calendar minValue = LogbookUtils.getCalendar(getFirstJulianDay());
        Calendar maxValue = LogbookUtils.getCalendar(getLastJulianDay());

        // Gets the last date twice and the first date once; this fragment is the listener, so the
        // chosen month arrives in onDateSet.
        MonthYearDateSlider dateSlider = new MonthYearDateSlider(getActivity(), this, maxValue, minValue, maxValue) {
            @Override
            protected int getTitleResId() {
                return R.string.logbook_common_dialog_export_title_s;
            }
        };

        dateSlider.show();
    }

    /**
     * Reads the date of the row with the smallest mileage and returns it as a Julian day. It
     * returns -1 when the cursor is null or empty. The query runs on the calling thread.
     */
    private int getFirstJulianDay() {
        int firstDay = -1;
        final String[] PROJECTION = {"date"};
        final String SORT_ORDER = "mileage ASC";

        Cursor cursor = getActivity().getContentResolver().query(LogbookProvider.REFUELS_URI, PROJECTION, null, null, SORT_ORDER);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                firstDay = LogbookUtils.getJulianDay(cursor.getLong(cursor.getColumnIndex("date")));
            }
            cursor.close();
        }

        return firstDay;
    }

    /**
     * Same as getFirstJulianDay but takes the row with the largest mileage; for an empty logbook
     * it returns today's Julian day instead of -1.
     */
    private int getLastJulianDay() {
        int lastDay = -1;
        final String[] PROJECTION = {"date"};
        final String SORT_ORDER = "mileage DESC";

        Cursor cursor = getActivity().getContentResolver().query(LogbookProvider.REFUELS_URI, PROJECTION, null, null, SORT_ORDER);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                lastDay = LogbookUtils.getJulianDay(cursor.getLong(cursor.getColumnIndex("date")));
            }
            cursor.close();
        }

        if (lastDay < 0) {
            lastDay = LogbookUtils.getJulianDay(System.currentTimeMillis());
        }

        return lastDay;
    }

    @Override
    public void onDateSet(DateSlider view, Calendar selectedDate) {
        exportRefuels(selectedDate);
    }

    protected void exportRefuels(final Calendar date) {
        // Builds and writes the export off the main thread. The progress dialog is indeterminate
        // and cannot be cancelled. The screen is taken now: once it is rotated or closed, this
        // fragment is detached and getActivity() gives null.
        final Activity activity = getActivity();
        new AsyncTask<Void, Void, AbstractRefuelExporter>() {

            private ProgressDialog mProgressDialog;

            @Override
            protected void onPreExecute() {
                // onPreExecute runs on the main thread straight from execute(), so getActivity()
                // is still the activity captured above.
                mProgressDialog = ProgressDialog.show(getActivity(), null, getActivity().getString(R.string.common_dialog_loading_message), true, false);
            }

            @Override
            protected AbstractRefuelExporter doInBackground(Void... params) {
                // Builds the export from the captured activity and the selected month.
                AbstractRefuelExporter exporter = new RefuelCsvExport(activity, date);
                // Returns null only when there is data and saving it fails. An empty exporter is
                // returned unsaved so onPostExecute can report that nothing was found.
                if (!exporter.isEmpty() && !exporter.saveToFile()) {
                    return null;
                }
                return exporter;
            }

            @Override
            protected void onPostExecute(AbstractRefuelExporter exporter) {
                // A screen rotated or closed meanwhile took its dialog along, and shows nothing.
                if (!isAdded()) {
                    return;
                }
                mProgressDialog.dismiss();

                // A null result, meaning the save failed, closes the dialog without any message.
                if (exporter != null) {
                    if (exporter.isEmpty()) {
                        // The snackbar is anchored to the header's export button.
                        Snackbar.make(mExportRefuelButton, R.string.logbook_export_alert_empty, Snackbar.LENGTH_LONG).show();
                    } else {
                        exporter.shareResult();
                    }
                }
            }
        }.execute();
    }
}
