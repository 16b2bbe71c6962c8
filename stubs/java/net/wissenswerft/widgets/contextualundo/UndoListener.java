/*
 * Replacement for the maker's widget library net.wissenswerft.widgets (not served by any
 * registry), written from the app's callers: the undo button's click listener, which brings the
 * row's content back and tells the adapter.
 */
package net.wissenswerft.widgets.contextualundo;

import android.view.View;

public class UndoListener implements View.OnClickListener {

    public interface OnUndoListener {
        void onUndo();
    }

    private final ContextualUndoView mView;
    private final OnUndoListener mListener;

    public UndoListener(ContextualUndoView view, OnUndoListener listener) {
        mView = view;
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        mView.displayContentView();
        mListener.onUndo();
    }
}
