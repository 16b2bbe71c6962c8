/*
 * Keeps at most one swiped row, by its cursor _id, in mCurrentRemovedId, where -1 means none. Only
 * onViewSwiped, onUndo and removePreviousContextualUndoIfPresent change it. getView draws every
 * row from it, so a pending row still shows its undo layout after scrolling. The layout,
 * undo-button and delete-listener setters must run before rows are drawn or swiped.
 */
package de.daldazo.servicenative.utils;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ResourceCursorAdapter;

import net.wissenswerft.widgets.contextualundo.ContextualUndoAdapterInterface;
import net.wissenswerft.widgets.contextualundo.ContextualUndoView;
import net.wissenswerft.widgets.contextualundo.RemoveViewAnimatorListenerAdapter;
import net.wissenswerft.widgets.contextualundo.UndoListener;

/**
 * A ResourceCursorAdapter for ContextualUndoListView: each row sits in a ContextualUndoView whose
 * item id is the row's _id. A swipe shows the row's undo layout; the next swipe, another row's
 * swipe or removePreviousContextualUndoIfPresent hands the row to the OnDeleteListener, and the
 * undo button takes the swipe back. Only one row waits for deletion at a time.
 */
public abstract class ContextualUndoResourceCursorAdapter extends ResourceCursorAdapter
        implements ContextualUndoAdapterInterface, UndoListener.OnUndoListener {

    private final Context mContext;
    /**
     * Both stay -1 until their setters run; getView builds the wrapper from the first and finds
     * the undo button by the second.
     */
    private int mLayoutResource = -1;
    private int mUndoButtonResource = -1;
    private long mCurrentRemovedId = -1;
    private AdapterView.OnItemClickListener mOnItemClickListener;
    private RemoveViewAnimatorListenerAdapter.OnDeleteListener mOnDeleteListener;

    public ContextualUndoResourceCursorAdapter(Context context, int layout, Cursor c, boolean autoRequery) {
        super(context, layout, c, autoRequery);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are the wrappers made here. Their inner content view goes to
        // ResourceCursorAdapter as its convertView, so it is reused and only rebound to the row's
        // cursor data.
        ContextualUndoView undoView = (ContextualUndoView) convertView;
        if (undoView == null) {
            undoView = new ContextualUndoView(mContext, mLayoutResource);
        }
        View contentView = super.getView(position, undoView.getContentView(), parent);
        undoView.updateContentView(contentView);
        long id = getItemId(position);
        undoView.setItemId(id);
        // Rebound on every call because a recycled wrapper may now hold another row.
        undoView.findViewById(mUndoButtonResource).setOnClickListener(new UndoListener(undoView, this));
        // A recycled row may still be faded or shifted by a swipe.
        undoView.setAlpha(1f);
        undoView.setTranslationX(0);
        // Example: the row with _id 7 is swiped, scrolled off and back; its id still equals
        // mCurrentRemovedId, so it returns as the undo layout.
        if (id == mCurrentRemovedId) {
            undoView.displayUndo();
        } else {
            undoView.displayContentView();
        }
        return undoView;
    }

    @Override
    public void onUndo() {
        // Once cleared, no later swipe deletes this row, and getView draws its content again.
        mCurrentRemovedId = -1;
    }

    @Override
    public void onViewSwiped(View view, int position) {
        if (view instanceof ContextualUndoView) {
            ContextualUndoView undoView = (ContextualUndoView) view;
            if (undoView.isContentDisplayed()) {
                undoView.setAlpha(1f);
                undoView.setTranslationX(0);
                undoView.displayUndo();
                // The earlier pending row goes first, so the row just swiped stays undoable.
                removePreviousContextualUndoIfPresent();
                mCurrentRemovedId = undoView.getItemId();
            } else if (mCurrentRemovedId != -1) {
                removePreviousContextualUndoIfPresent();
            }
        }
    }

    @Override
    public void onListScrolled() {
    }

    @Override
    public void onViewClicked(View view, int position) {
        long id = view instanceof ContextualUndoView ? ((ContextualUndoView) view).getItemId() : getItemId(position);
        // Clicks on the pending row are ignored; the listener gets null for the parent
        // AdapterView.
        if (id != mCurrentRemovedId && mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(null, view, position, id);
        }
    }

    public void removePreviousContextualUndoIfPresent() {
        if (mCurrentRemovedId != -1) {
            // The listener gets a fresh wrapper that carries only the id, not the row on screen.
            // The id is cleared before the call, so a redraw it triggers no longer shows undo
            // there.
            ContextualUndoView deleteView = new ContextualUndoView(mContext, mLayoutResource);
            deleteView.setItemId(mCurrentRemovedId);
            mCurrentRemovedId = -1;
            mOnDeleteListener.onDeleteItem(deleteView);
        }
    }

    @Override
    public void setLayoutResource(int layoutResId) {
        mLayoutResource = layoutResId;
    }

    @Override
    public void setUndoButtonResource(int undoButtonResource) {
        mUndoButtonResource = undoButtonResource;
    }

    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public void setOnDeleteListener(RemoveViewAnimatorListenerAdapter.OnDeleteListener onDeleteListener) {
        mOnDeleteListener = onDeleteListener;
    }
}
