/*
 * Robolectric tests for fuel entries. One test enters a new refuel from the logbook main screen
 * and saves it. The other edits an entry from the refuel list and then deletes one with swipe and
 * undo. Each result is checked through refuels(), which reads LogbookProvider newest first, so the
 * first cursor row is the latest refuel. text reads a TextView's text inside a given view as a
 * String.
 */
package de.daldazo.servicenative.logbook;

import static de.daldazo.servicenative.logbook.LogbookTesting.app;
import static de.daldazo.servicenative.logbook.LogbookTesting.enterLogbook;
import static de.daldazo.servicenative.logbook.LogbookTesting.millis;
import static de.daldazo.servicenative.logbook.LogbookTesting.refuel;
import static de.daldazo.servicenative.logbook.LogbookTesting.swipe;
import static de.daldazo.servicenative.logbook.LogbookTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.logbook.content.LogbookProvider;

import java.util.Calendar;

import net.wissenswerft.widgets.contextualundo.ContextualUndoListView;
import net.wissenswerft.widgets.contextualundo.ContextualUndoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LogbookRefuelTest {

    private static Cursor refuels() {
        return app().getContentResolver().query(LogbookProvider.REFUELS_URI, null, null, null, "date DESC");
    }

    private static String text(View view, int id) {
        return "" + ((TextView) view.findViewById(id)).getText();
    }

    @Test
    public void newRefuelFromMainAddsRowAndListButton() throws Exception {
        // The 15000 passed here is what the new refuel screen prefills as its mileage.
        enterLogbook(15000);
        LogbookMainActivity main = Robolectric.buildActivity(LogbookMainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        View listButton = main.findViewById(R.id.logbook_refuel_list_btn);
        // With no refuel stored yet, the button to the refuel list is gone.
        assertEquals(View.GONE, listButton.getVisibility());

        main.findViewById(R.id.logbook_refuel_btn).performClick();
        LogbookRefuelActivity entry = Robolectric.buildActivity(LogbookRefuelActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("15000", text(entry.getWindow().getDecorView(), R.id.logbook_refuel_mileage));
        ((TextView) entry.findViewById(R.id.logbook_refuel_liter)).setText("42.5");
        entry.findViewById(R.id.logbook_refuel_save).performClick();
        // Saving closes the entry screen.
        assertTrue(entry.isFinishing());

        Cursor c = refuels();
        assertTrue(c.moveToFirst());
        assertEquals(15000, c.getInt(c.getColumnIndex("mileage")));
        assertEquals(42.5, c.getDouble(c.getColumnIndex("liter")), 1e-9);
        c.close();
        // The list button shows once a refuel exists. It appears only after the main screen has
        // reloaded its data, hence the wait.
        waitFor(() -> listButton.getVisibility() == View.VISIBLE);
    }

    @Test
    public void refuelListEditsAndDeletesWithUndo() throws Exception {
        enterLogbook(0);
        refuel(millis(2016, Calendar.MARCH, 1), 1000, 40);
        refuel(millis(2016, Calendar.MARCH, 20), 1200, 38);
        ActivityController<LogbookRefuelListActivity> screen = Robolectric.buildActivity(LogbookRefuelListActivity.class).setup();
        ContextualUndoListView list = (ContextualUndoListView) screen.get().findViewById(R.id.logbook_listview);
        waitFor(() -> list.getChildCount() == 3); // the export header and two refuels, newest first
        // Child 0 is the export header, so child 1 is the newest refuel, March 20.
        assertEquals("1200 km", text(list.getChildAt(1), R.id.logbook_refuel_mileage));

        // This is the list's child 1, the 1200 km refuel, passed with id 0.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent edit = shadowOf(screen.get()).getNextStartedActivity();
        LogbookRefuelActivity entry = Robolectric.buildActivity(LogbookRefuelActivity.class, edit).setup().get();
        assertEquals("1200", text(entry.getWindow().getDecorView(), R.id.logbook_refuel_mileage));
        ((TextView) entry.findViewById(R.id.logbook_refuel_liter)).setText("45");
        entry.findViewById(R.id.logbook_refuel_save).performClick();
        Cursor c = refuels();
        c.moveToFirst();
        assertEquals(45, c.getDouble(c.getColumnIndex("liter")), 1e-9);
        // The count stays at 2, so the save updated the entry instead of adding one.
        assertEquals(2, c.getCount());
        c.close();

        // Child 2 is the older refuel, the one at 1000 km.
        ContextualUndoView row = (ContextualUndoView) list.getChildAt(2);
        swipe(list, row);
        assertFalse(row.isContentDisplayed());
        row.findViewById(ContextualUndoView.DEFAULT_UNDO_BUTTON).performClick();
        assertTrue(row.isContentDisplayed());
        swipe(list, row);
        // After the final swipe the refuel is still stored. It is gone once the screen pauses,
        // leaving only the 1200 km entry.
        screen.pause();
        c = refuels();
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(1200, c.getInt(c.getColumnIndex("mileage")));
        c.close();
    }
}
