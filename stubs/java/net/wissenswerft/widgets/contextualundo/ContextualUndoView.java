/*
 * Replacement for the maker's widget library net.wissenswerft.widgets (not served by any
 * registry), written from the app's callers: a list row that shows either its content view or
 * the undo row, and carries the id of the item it shows.
 */
package net.wissenswerft.widgets.contextualundo;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ContextualUndoView extends FrameLayout {

    /** Layout resource 0 stands for the built-in undo row, which is made in code. */
    public static final int DEFAULT_UNDO_LAYOUT = 0;
    /** The id of the built-in undo row's button. */
    public static final int DEFAULT_UNDO_BUTTON = View.generateViewId();

    private final View mUndoView;
    private View mContentView;
    private long mItemId;

    public ContextualUndoView(Context context, int undoLayoutRes) {
        super(context);
        mUndoView = undoLayoutRes == DEFAULT_UNDO_LAYOUT ? createUndoRow(context)
                : LayoutInflater.from(context).inflate(undoLayoutRes, this, false);
        mUndoView.setVisibility(GONE);
        addView(mUndoView);
    }

    private static View createUndoRow(Context context) {
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setBackgroundColor(Color.DKGRAY);
        int pad = Math.round(8 * context.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        TextView text = new TextView(context);
        text.setText("Deleted");
        text.setTextColor(Color.WHITE);
        row.addView(text, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        Button undo = new Button(context);
        undo.setId(DEFAULT_UNDO_BUTTON);
        undo.setText("Undo");
        row.addView(undo);
        return row;
    }

    public View getContentView() {
        return mContentView;
    }

    public void updateContentView(View contentView) {
        if (contentView != mContentView) {
            if (mContentView != null) {
                removeView(mContentView);
            }
            mContentView = contentView;
            addView(contentView);
        }
    }

    public long getItemId() {
        return mItemId;
    }

    public void setItemId(long itemId) {
        mItemId = itemId;
    }

    /** Hides the content and shows the undo row in its place, at the content's height. */
    public void displayUndo() {
        if (mContentView != null) {
            mUndoView.setMinimumHeight(mContentView.getHeight());
            mContentView.setVisibility(GONE);
        }
        mUndoView.setVisibility(VISIBLE);
    }

    public void displayContentView() {
        mUndoView.setVisibility(GONE);
        if (mContentView != null) {
            mContentView.setVisibility(VISIBLE);
        }
    }

    public boolean isContentDisplayed() {
        return mContentView != null && mContentView.getVisibility() == VISIBLE;
    }
}
