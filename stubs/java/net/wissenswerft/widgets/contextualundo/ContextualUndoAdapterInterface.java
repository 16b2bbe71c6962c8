/*
 * Replacement for the maker's widget library net.wissenswerft.widgets (not served by any
 * registry), written from the app's callers: what a list adapter offers ContextualUndoListView,
 * which hands it the undo row, the listeners, and each swipe, tap and scroll.
 */
package net.wissenswerft.widgets.contextualundo;

import android.view.View;
import android.widget.AdapterView;

public interface ContextualUndoAdapterInterface {

    /** The row at this adapter position was swiped away. */
    void onViewSwiped(View view, int position);

    /** The user started scrolling the list. */
    void onListScrolled();

    /** The row at this adapter position was tapped. */
    void onViewClicked(View view, int position);

    /** The layout of the undo row (ContextualUndoView.DEFAULT_UNDO_LAYOUT for the built-in one). */
    void setLayoutResource(int layoutResId);

    /** The id of the undo button inside that layout. */
    void setUndoButtonResource(int undoButtonResource);

    void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener);

    void setOnDeleteListener(RemoveViewAnimatorListenerAdapter.OnDeleteListener onDeleteListener);
}
