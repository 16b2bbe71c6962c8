/*
 * Lists the logbook's trips ordered by descending start kilometre, lets rows be swiped away with
 * an undo option, and opens a trip for editing along with the odometer range its neighbours leave
 * free. The list reloads through a CursorLoader on every resume, and also whenever anything under
 * the trips URI changes while the observer is registered between onStart and onStop. The export
 * button opens a month and year picker whose range comes from the first and last trip's julian
 * days. An AsyncTask then builds a CSV for the picked date, saves and shares it, and shows a
 * progress dialog meanwhile.
 */
package de.daldazo.servicenative.logbook;

import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.app.backup.BackupManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import de.daldazo.servicenative.BaseActivity;
import de.daldazo.servicenative.R;
import de.daldazo.servicenative.logbook.content.LogbookProvider;
import de.daldazo.servicenative.logbook.export.AbstractExporter;
import de.daldazo.servicenative.logbook.export.CSVExporter;
import de.daldazo.servicenative.logbook.utils.LogbookUtils;
import de.daldazo.servicenative.logbook.widget.ContextualUndoStickyListHeadersListView;

import java.util.Calendar;

import net.wissenswerft.widgets.contextualundo.ContextualUndoView;
import net.wissenswerft.widgets.contextualundo.RemoveViewAnimatorListenerAdapter;
import net.wissenswerft.widgets.dateslider.DateSlider;
import net.wissenswerft.widgets.dateslider.MonthYearDateSlider;

import org.json.JSONObject;

public class LogbookListActivity extends BaseActivity
        implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener, LogbookConstants,
        RemoveViewAnimatorListenerAdapter.OnDeleteListener, DateSlider.OnDateSetListener, View.OnClickListener
{
    private LogbookListAdapter mAdapter;
    private Button mExportButton;
    /**
     * Restarts the list loader on any content change, so edits from other screens show up without
     * the user reloading.
     */
    private ContentObserver mObserver;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logbook_list_activity);
        setTitle(R.string.logbook_list_title);

        mExportButton = (Button) findViewById(R.id.export_button);
        mExportButton.setOnClickListener(this);

        mAdapter = new LogbookListAdapter(this);
        ContextualUndoStickyListHeadersListView listView = (ContextualUndoStickyListHeadersListView) findViewById(R.id.logbook_listview);

        // The Handler is created on the main thread inside onCreate, so onChange and the loader
        // restart run there too.
        mObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange)
            {
                super.onChange(selfChange);
                getLoaderManager().restartLoader(0, null, LogbookListActivity.this);
            }
        };

        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        listView.setOnDeleteListener(this);
        listView.setEmptyView(findViewById(R.id.logbook_empty));
    }


    @Override
    protected void onStart()
    {
        super.onStart();
        // Passing true also reports changes to URIs below TRACKS_URI, such as a single trip's URI.
        getContentResolver().registerContentObserver(LogbookProvider.TRACKS_URI, true, mObserver);
    }


    @Override
    protected void onResume()
    {
        super.onResume();
        // restartLoader, rather than initLoader, reloads on every return to this screen, for
        // example after editing a trip.
        getLoaderManager().restartLoader(0, null, this);
    }


    @Override
    protected void onStop()
    {
        super.onStop();
        // Paired with the registration in onStart, so a stopped screen receives no change
        // callbacks.
        getContentResolver().unregisterContentObserver(mObserver);
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        // A null projection returns all columns. Ties on start_km fall back to _id. onItemClick
        // relies on this order: position + 1 is the earlier trip and position - 1 the later one.
        return new CursorLoader(this, LogbookProvider.TRACKS_URI,
                                null, null, null,
                                "start_km DESC, _id DESC");
    }


    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data)
    {
        mAdapter.changeCursor(data);
    }


    @Override
    public void onLoaderReset(Loader<Cursor> loader)
    {
    }


    @Override
    public void onDeleteItem(final ContextualUndoView contextualUndoView)
    {
        // Delete the trip behind the removed list item
        long id = contextualUndoView.getItemId();
        // id is a long, so the quoted selection can only contain digits.
        getContentResolver().delete(LogbookProvider.TRACKS_URI, "_id='" + id + "'", null);
        // inform backupmanager about changes
        new BackupManager(this).dataChanged();
    }


    @Override
    protected void onPause()
    {
        super.onPause();
        if (mAdapter != null) {
            // Runs as the screen is left, so a row still waiting on its undo choice is settled
            // through the adapter.
            mAdapter.removePreviousContextualUndoIfPresent();
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        JSONObject json = mAdapter.getItem(position);

        Intent intentEdit = new Intent(this, LogbookDetailActivity.class);

        // optLong yields -1 when the row has no _id.
        intentEdit.putExtra("logbook.KEY_TRIP_ID", json.optLong("_id", -1));

        // These defaults stand when no neighbouring row exists: 0 for the oldest trip, and no
        // upper limit for the newest.
        int minimumKm = 0;
        int maximumKm = Integer.MAX_VALUE;

        // The earlier trip ends at start_km + driven_km, which becomes the lower bound. For
        // example, start 1200 and driven 35 give a minimum of 1235. For a row of type
        // TYPE_MISSING, only its start is used.
        if (position < mAdapter.getCount() - 1) {
            JSONObject tripBefore = mAdapter.getItem(position + 1);
            if (tripBefore.optInt("type", LogbookListAdapter.TYPE_TRIP) == LogbookListAdapter.TYPE_MISSING) {
                minimumKm = tripBefore.optInt("start_km");
            }
            else {
                minimumKm = tripBefore.optInt("start_km") + tripBefore.optInt("driven_km");
            }
        }

        // The later trip's start is the upper bound. For a TYPE_MISSING row its end is used
        // instead, so start 1300 and driven 50 give a maximum of 1350.
        if (position > 0) {
            JSONObject tripAfter = mAdapter.getItem(position - 1);
            if (tripAfter.optInt("type", LogbookListAdapter.TYPE_TRIP) == LogbookListAdapter.TYPE_MISSING) {
                maximumKm = tripAfter.optInt("start_km") + tripAfter.optInt("driven_km");
            }
            else {
                maximumKm = tripAfter.optInt("start_km");
            }
        }

        intentEdit.putExtra("logbook.MINIMUM_KM", minimumKm);
        intentEdit.putExtra("logbook.MAXIMUM_KM", maximumKm);

        intentEdit.putExtra("logbook.START_NAME", json.optString("start_name"));
        // optLong gives 0 and optDouble gives NaN when a key is absent, so a trip without
        // coordinates passes NaN.
        intentEdit.putExtra("logbook.START_DATE", json.optLong("start_time"));
        intentEdit.putExtra("logbook.START_LAT", json.optDouble("start_lat"));
        intentEdit.putExtra("logbook.START_LNG", json.optDouble("start_lng"));

        intentEdit.putExtra("logbook.GOAL_NAME", json.optString("goal_name"));
        intentEdit.putExtra("logbook.GOAL_DATE", json.optLong("goal_time"));
        intentEdit.putExtra("logbook.GOAL_LAT", json.optDouble("goal_lat"));
        intentEdit.putExtra("logbook.GOAL_LNG", json.optDouble("goal_lng"));

        startActivity(intentEdit);
    }


    private void export()
    {
        // On an empty table the first day is -1, while the last day falls back to today.
        Calendar dayMin = LogbookUtils.getCalendar(getFirstJulianDay());
        Calendar dayMax = LogbookUtils.getCalendar(getLastJulianDay());

        // this is both the context and the OnDateSetListener, so a chosen month arrives in
        // onDateSet.
        MonthYearDateSlider dateSlider = new MonthYearDateSlider(this, this, dayMax,
                                                          dayMin, dayMax)
        {
            @Override
            protected int getTitleResId()
            {
                return R.string.logbook_common_dialog_export_title_s;
            }
        };
        dateSlider.show();
    }


    private int getFirstJulianDay()
    {
        // -1 is returned when the table holds no trips.
        int firstJulianDay = -1;
        Cursor c = getContentResolver().query(LogbookProvider.TRACKS_URI,
                                              new String[] { "julian_day" },
                                              null, null, "start_km ASC");
        if (c.moveToFirst()) {
            firstJulianDay = c.getInt(c.getColumnIndex("julian_day"));
        }
        c.close();

        return firstJulianDay;
    }


    private int getLastJulianDay()
    {
        int lastJulianDay = -1;
        Cursor c = getContentResolver().query(LogbookProvider.TRACKS_URI,
                                              new String[] { "julian_day" },
                                              null, null, "start_km DESC");
        if (c.moveToFirst()) {
            lastJulianDay = c.getInt(c.getColumnIndex("julian_day"));
        }
        c.close();

        // With no trips, today becomes the last day, so the picker still has an upper end.
        if (lastJulianDay < 0) {
            lastJulianDay = LogbookUtils.getJulianDay(System.currentTimeMillis());
        }

        return lastJulianDay;
    }


    @Override
    public void onDateSet(net.wissenswerft.widgets.dateslider.DateSlider view, Calendar selectedDate)
    {
        exportTrips(selectedDate);
    }


    protected void exportTrips(final Calendar date)
    {
        new AsyncTask<Void, Void, AbstractExporter>()
        {
            // Each export run has its own dialog, which is shown on the UI thread before the
            // background work starts.
            private ProgressDialog mProgressDialog;


            @Override
            protected void onPreExecute()
            {
                // Indeterminate and not cancelable, so the user waits until onPostExecute
                // dismisses it.
                mProgressDialog = ProgressDialog.show(LogbookListActivity.this, null,
                                                      getString(R.string.common_dialog_loading_message), true, false);
            }


            @Override
            protected AbstractExporter doInBackground(Void... params)
            {
                // Runs off the UI thread. An empty exporter is returned unsaved so the empty
                // notice can be shown. A failed save returns null, and then nothing is shown.
                AbstractExporter exporter = new CSVExporter(LogbookListActivity.this, date);

                if (!exporter.isEmpty()) {
                    if (!exporter.saveToFile()) exporter = null;
                }
                return exporter;
            }


            @Override
            protected void onPostExecute(AbstractExporter result)
            {
                // A screen rotated or closed meanwhile took its dialog along, and shows nothing.
                if (isFinishing() || isChangingConfigurations()) {
                    return;
                }
                mProgressDialog.dismiss();
                // Only a non-empty export that saved reaches shareResult. The empty case shows a
                // snackbar anchored on the export button instead.
                if (result != null) {
                    if (result.isEmpty()) {
                        Snackbar.make(mExportButton, R.string.logbook_export_alert_empty,
                                      Snackbar.LENGTH_LONG).show();
                    }
                    else {
                        result.shareResult();
                    }
                }
            }
        }.execute();
    }


    @Override
    public void onClick(View v)
    {
        // The export button is the only view registered with this listener, so every click starts
        // the export.
        export();
    }
}
