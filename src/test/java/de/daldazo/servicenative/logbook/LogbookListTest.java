/*
 * Robolectric tests for the trips list and for editing a trip. openList builds
 * LogbookListActivity, unwraps the sticky-header view to its inner ListView and waits for rows.
 * row maps an adapter position to the visible child and unwraps its WrapperView. tap clicks a row
 * and builds LogbookDetailActivity from the started intent, then waits until the trip has loaded.
 * count queries LogbookProvider directly to check what was saved. The tests cover rows for missing
 * kilometres, the pump mark, swipe-to-delete with undo, edits saved on back, and the clamping of
 * mileages to the neighbouring trips.
 */
package de.daldazo.servicenative.logbook;

import static de.daldazo.servicenative.logbook.LogbookTesting.app;
import static de.daldazo.servicenative.logbook.LogbookTesting.enterLogbook;
import static de.daldazo.servicenative.logbook.LogbookTesting.millis;
import static de.daldazo.servicenative.logbook.LogbookTesting.refuel;
import static de.daldazo.servicenative.logbook.LogbookTesting.swipe;
import static de.daldazo.servicenative.logbook.LogbookTesting.trip;
import static de.daldazo.servicenative.logbook.LogbookTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.logbook.content.LogbookProvider;
import de.daldazo.servicenative.logbook.widget.ContextualUndoStickyListHeadersListView;

import java.util.Calendar;

import net.wissenswerft.widgets.contextualundo.ContextualUndoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import se.emilsjolander.stickylistheaders.WrapperView;

@RunWith(RobolectricTestRunner.class)
public class LogbookListTest {

    /**
     * These fields are set by openList and used by the other helpers.
     */
    private LogbookListActivity mList;
    private ContextualUndoStickyListHeadersListView mSticky;
    private ListView mRows;

    @Before
    public void setUp() {
        enterLogbook(0);
    }

    private void openList() throws Exception {
        mList = Robolectric.buildActivity(LogbookListActivity.class).setup().get();
        mSticky = (ContextualUndoStickyListHeadersListView) mList.findViewById(R.id.logbook_listview);
        // The rows live in the wrapped ListView, so positions and children are read from it and
        // not from the sticky-header view.
        mRows = mSticky.getWrappedList();
        waitFor(() -> mRows.getChildCount() > 0);
    }

    private View row(int position) {
        // getChildAt counts only attached rows, so the first visible position is subtracted. The
        // WrapperView that adds headers is unwrapped to the row itself.
        return ((WrapperView) mRows.getChildAt(position - mRows.getFirstVisiblePosition())).getItem();
    }

    private static int count(Uri uri, String selection) {
        Cursor c = app().getContentResolver().query(uri, null, selection, null, null);
        int n = c.getCount();
        // Each query's cursor is closed at once, so repeated polling in waitFor leaves no cursors
        // open.
        c.close();
        return n;
    }

    /** Opens the row's detail screen the way a tap does and waits until it shows the trip. */
    private LogbookDetailActivity tap(int position) throws Exception {
        // The row's position is also passed as its id.
        mRows.performItemClick(mRows.getChildAt(position), position, position);
        Intent intent = shadowOf(mList).getNextStartedActivity();
        LogbookDetailActivity detail = Robolectric.buildActivity(LogbookDetailActivity.class, intent).setup().get();
        // The detail screen loads the trip in the background, so it counts as ready once the goal
        // mileage field is filled.
        waitFor(() -> ((TextView) detail.findViewById(R.id.logbook_detail_goal_mileage)).length() > 0);
        return detail;
    }

    private static void type(Activity activity, int id, String text) {
        TextView field = (TextView) activity.findViewById(id);
        field.setText(text);
        // Setting the text alone does nothing; the DONE editor action makes the screen handle the
        // input, and that is where the clamping checked below happens.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    @Test
    public void listShowsMissingKmAndPumpAndDeletesWithUndo() throws Exception {
        trip(millis(2016, Calendar.MARCH, 3), 1000, 50, "Home", "Office");
        trip(millis(2016, Calendar.MARCH, 4), 1100, 20, "Office", "Airport");
        refuel(millis(2016, Calendar.MARCH, 4), 1110, 40);
        openList();

        // Newest trips come first. Rows are Airport (1100-1120), then a missing row for 1050 to
        // 1100, i.e. 1000+50 up to 1100 gives 50 km, then Home to Office. The pump shows on row 0
        // because a refuel falls on March 4.
        assertEquals(3, mRows.getCount());
        assertEquals("Airport", ((TextView) row(0).findViewById(R.id.logbook_adapter_goal_name)).getText().toString());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.pump).getVisibility());
        assertEquals("50 km missing", ((TextView) row(1).findViewById(R.id.logbook_km_missing)).getText().toString());
        // The oldest trip has no refuel on its day, so its pump is invisible rather than gone,
        // which keeps the row layout.
        assertEquals(View.INVISIBLE, row(2).findViewById(R.id.pump).getVisibility());

        // A swipe hides the row's content behind the undo button, and pressing undo shows the
        // content again.
        swipe(mSticky, row(2));
        assertTrue(!((ContextualUndoView) row(2)).isContentDisplayed());
        row(2).findViewById(ContextualUndoView.DEFAULT_UNDO_BUTTON).performClick();
        assertTrue(((ContextualUndoView) row(2)).isContentDisplayed());

        // The first swipe hides the row again and the second completes the delete. With no earlier
        // trip left, the missing row disappears as well, leaving one row and one stored trip.
        swipe(mSticky, row(2));
        swipe(mSticky, row(2));
        waitFor(() -> mRows.getCount() == 1);
        assertEquals(1, count(LogbookProvider.TRACKS_URI, null));
    }

    @Test
    public void editSavesOnBackAndAddsMissingTrip() throws Exception {
        trip(millis(2016, Calendar.MARCH, 3), 1000, 50, "Home", "Office");
        trip(millis(2016, Calendar.MARCH, 4), 1100, 20, "Office", "Airport");
        openList();

        // Position 2 is the oldest trip, 1000 to 1050. A goal mileage of 1080 makes 80 km driven,
        // which the check on back below confirms.
        LogbookDetailActivity detail = tap(2);
        type(detail, R.id.logbook_detail_goal_mileage, "1080");
        // The date and usage editor comes back without touching the mileage.
        detail.findViewById(R.id.logbook_detail_goal_date).performClick();
        Intent edit = shadowOf(detail).getNextStartedActivity();
        LogbookDetailsEditActivity editor = Robolectric.buildActivity(LogbookDetailsEditActivity.class, edit).setup().get();
        editor.onBackPressed();
        // The editor's result is delivered back by hand, as Robolectric does not pass results
        // between activities built separately.
        shadowOf(detail).receiveResult(edit, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        assertEquals("1080", ((TextView) detail.findViewById(R.id.logbook_detail_goal_mileage)).getText().toString());
        detail.onBackPressed();
        waitFor(() -> count(LogbookProvider.TRACKS_URI, "driven_km = 80") == 1);

        // The missing stretch is now 1080 to 1100.
        waitFor(() -> "20 km missing".equals("" + ((TextView) row(1).findViewById(R.id.logbook_km_missing)).getText()));
        // Position 1 is now the missing row. Going back from it stores a new trip that fills the
        // 1080-1100 gap.
        detail = tap(1);
        detail.onBackPressed();
        waitFor(() -> count(LogbookProvider.TRACKS_URI, "start_km = 1080 AND driven_km = 20") == 1);
    }

    /** Mileages stay between the neighbours: input is clamped, and an invalid trip is not saved. */
    @Test
    public void editKeepsMileageWithinNeighbours() throws Exception {
        trip(millis(2016, Calendar.MARCH, 3), 1000, 50, "Home", "Office");
        trip(millis(2016, Calendar.MARCH, 4), 1100, 20, "Office", "Airport");
        trip(millis(2016, Calendar.MARCH, 5), 1120, 10, "Airport", "Home");
        openList();

        LogbookDetailActivity detail = tap(1); // 1100-1120, between 1050 (missing row) and 1120
        type(detail, R.id.logbook_detail_start_mileage, "1000");
        // A start of 1000 would overlap the 1000-1050 trip, so it is clamped up to 1050.
        assertEquals("1050", ((TextView) detail.findViewById(R.id.logbook_detail_start_mileage)).getText().toString());
        type(detail, R.id.logbook_detail_goal_mileage, "1200");
        // A goal of 1200 would overlap the next trip, which starts at 1120, so it is clamped down
        // to 1120.
        assertEquals("1120", ((TextView) detail.findViewById(R.id.logbook_detail_goal_mileage)).getText().toString());

        ((TextView) detail.findViewById(R.id.logbook_detail_goal_mileage)).setText("1040");
        // The text was set without the DONE action, so 1040 is not clamped. It stays below the
        // start of 1100, the trip is invalid, and back must leave it unsaved.
        detail.onBackPressed();
        // Because nothing changes, there is no condition to wait for; a short sleep and an idle
        // give any save time to land before the stored trip is checked as unchanged.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertEquals(1, count(LogbookProvider.TRACKS_URI, "start_km = 1100 AND driven_km = 20"));
    }
}
