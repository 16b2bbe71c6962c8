/*
 * List view with sticky headers that handles swiping and tapping rows on behalf of a
 * contextual-undo adapter. It registers itself as the touch and item-click listener of the wrapped
 * ListView and as its own scroll listener. It follows one touch at a time through the down
 * position, the swiped view, that view's row index and the swiping flag. Row positions handed to
 * the adapter exclude the list's header views, and each child is unwrapped from its WrapperView
 * first. Listeners set before the adapter are kept in fields and passed on when it arrives.
 */
package de.daldazo.servicenative.logbook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import net.wissenswerft.widgets.contextualundo.ContextualUndoAdapterInterface;
import net.wissenswerft.widgets.contextualundo.ContextualUndoView;
import net.wissenswerft.widgets.contextualundo.RemoveViewAnimatorListenerAdapter;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import se.emilsjolander.stickylistheaders.WrapperView;

/**
 * The sticky-header twin of ContextualUndoListView: rows of a ContextualUndoAdapterInterface
 * adapter under sticky headers. A row swiped more than a third of the width sideways goes to the
 * adapter's onViewSwiped, a tap to onViewClicked, a scroll to onListScrolled; the adapter gets the
 * built-in undo row and the item-click and delete listeners.
 */
public class ContextualUndoStickyListHeadersListView extends StickyListHeadersListView
        implements View.OnTouchListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    /**
     * Minimum horizontal travel in pixels before a move counts as a swipe, scaled to the display.
     */
    private final int mTouchSlop;
    private ContextualUndoAdapterInterface mUndoAdapter;
    private AdapterView.OnItemClickListener mOnItemClickListener;
    private RemoveViewAnimatorListenerAdapter.OnDeleteListener mOnDeleteListener;
    private float mDownX;
    private float mDownY;
    private View mSwipeView;
    private int mSwipePosition;
    private boolean mSwiping;

    public ContextualUndoStickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The listeners go on the wrapped ListView, which receives the rows' touches and clicks.
        getWrappedList().setOnTouchListener(this);
        getWrappedList().setOnItemClickListener(this);
        setOnScrollListener(this);
    }

    @Override
    public void setAdapter(StickyListHeadersAdapter adapter) {
        // Any other adapter clears the undo adapter, which turns off swiping and click forwarding.
        mUndoAdapter = adapter instanceof ContextualUndoAdapterInterface ? (ContextualUndoAdapterInterface) adapter : null;
        if (mUndoAdapter != null) {
            mUndoAdapter.setLayoutResource(ContextualUndoView.DEFAULT_UNDO_LAYOUT);
            mUndoAdapter.setUndoButtonResource(ContextualUndoView.DEFAULT_UNDO_BUTTON);
            mUndoAdapter.setOnItemClickListener(mOnItemClickListener);
            mUndoAdapter.setOnDeleteListener(mOnDeleteListener);
        }
        super.setAdapter(adapter);
    }

    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        // Only stored and passed to the adapter; the wrapped list keeps this view as its click
        // listener, and onItemClick forwards taps to the adapter.
        mOnItemClickListener = listener;
        if (mUndoAdapter != null) {
            mUndoAdapter.setOnItemClickListener(listener);
        }
    }

    public void setOnDeleteListener(RemoveViewAnimatorListenerAdapter.OnDeleteListener listener) {
        mOnDeleteListener = listener;
        if (mUndoAdapter != null) {
            mUndoAdapter.setOnDeleteListener(listener);
        }
    }

    /** The adapter's row view inside the list's child (which also holds the sticky header). */
    private static View row(View child) {
        return child instanceof WrapperView ? ((WrapperView) child).getItem() : child;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions include the wrapped list's header views, so one header makes position 3 row 2.
        // A tap on a header gives a negative row and is ignored.
        int row = position - getWrappedList().getHeaderViewsCount();
        if (mUndoAdapter != null && row >= 0) {
            mUndoAdapter.onViewClicked(row(view), row);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        ListView list = getWrappedList();
        // dx is measured from the last ACTION_DOWN; on a down event it is not used.
        float dx = ev.getX() - mDownX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mSwiping = false;
                // pointToPosition returns INVALID_POSITION (-1) when the touch is not on a row.
                int position = list.pointToPosition((int) mDownX, (int) mDownY);
                mSwipePosition = position - list.getHeaderViewsCount();
                // getChildAt takes the index among the visible children, so the first visible
                // position is subtracted.
                mSwipeView = mUndoAdapter == null || position < 0 || mSwipePosition < 0 ? null
                        : row(list.getChildAt(position - list.getFirstVisiblePosition()));
                // Returning false lets the list handle the down as usual, so taps and scrolls
                // still work until a swipe is recognised.
                return false;
            case MotionEvent.ACTION_MOVE:
                // A swipe starts once horizontal travel exceeds the touch slop and also exceeds
                // vertical travel, so mostly vertical drags stay scrolls.
                if (!mSwiping && mSwipeView != null && Math.abs(dx) > mTouchSlop
                        && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                    // From here on the list does not scroll or tap for this touch.
                    mSwiping = true;
                    list.requestDisallowInterceptTouchEvent(true);
                    // A copy of the event turned into ACTION_CANCEL ends the list's own handling
                    // of this gesture, such as the pressed state or a pending click.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    list.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (mSwiping) {
                    mSwipeView.setTranslationX(dx);
                    // The row fades with distance, so a drag of half the width leaves alpha 0.5.
                    // Math.max(1, ...) avoids dividing by zero before layout.
                    mSwipeView.setAlpha(1 - Math.min(1f, Math.abs(dx) / Math.max(1, getWidth())));
                }
                return mSwiping;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mSwiping) {
                    return false;
                }
                mSwiping = false;
                mSwipeView.setTranslationX(0);
                mSwipeView.setAlpha(1);
                // Only a lifted finger beyond a third of the width dismisses the row; on a 900 px
                // wide view that means more than 300 px either way. A cancel only resets the row.
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dx) > getWidth() / 3f) {
                    mUndoAdapter.onViewSwiped(mSwipeView, mSwipePosition);
                }
                mSwipeView = null;
                // Consuming the up keeps the list from turning the swipe into a click.
                return true;
            default:
                return mSwiping;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only a scroll driven by the finger informs the adapter; flings and the idle state do
        // not.
        if (scrollState == SCROLL_STATE_TOUCH_SCROLL && mUndoAdapter != null) {
            mUndoAdapter.onListScrolled();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
