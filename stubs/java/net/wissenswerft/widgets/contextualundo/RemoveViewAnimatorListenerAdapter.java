/*
 * Replacement for the maker's widget library net.wissenswerft.widgets (not served by any
 * registry), written from the app's callers: they use only its OnDeleteListener, through which an
 * adapter reports the row whose removal the user confirmed.
 */
package net.wissenswerft.widgets.contextualundo;

public final class RemoveViewAnimatorListenerAdapter {

    private RemoveViewAnimatorListenerAdapter() {
    }

    public interface OnDeleteListener {
        /** Delete the item whose id contextualUndoView.getItemId() holds. */
        void onDeleteItem(ContextualUndoView contextualUndoView);
    }
}
