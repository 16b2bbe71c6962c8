/*
 * Replacement for the maker's widget library net.wissenswerft.widgets (not served by any
 * registry), written from the app's callers: a ListView whose adapter (a
 * ContextualUndoAdapterInterface) gets the undo row, the item-click and delete listeners, and
 * each row swipe, row tap and scroll. Swiping a row more than a third of the list's width
 * sideways reports it; the adapter then shows the undo row or, on a second swipe, deletes.
 */
package net.wissenswerft.widgets.contextualundo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ContextualUndoListView extends ListView {

    private final int mTouchSlop;
    private ContextualUndoAdapterInterface mUndoAdapter;
    private OnItemClickListener mOnItemClickListener;
    private RemoveViewAnimatorListenerAdapter.OnDeleteListener mOnDeleteListener;
    private float mDownX;
    private float mDownY;
    private View mSwipeView;
    private int mSwipePosition;
    private boolean mSwiping;

    public ContextualUndoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL && mUndoAdapter != null) {
                    mUndoAdapter.onListScrolled();
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
            }
        });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mUndoAdapter = adapter instanceof ContextualUndoAdapterInterface
                ? (ContextualUndoAdapterInterface) adapter : null;
        if (mUndoAdapter != null) {
            mUndoAdapter.setLayoutResource(ContextualUndoView.DEFAULT_UNDO_LAYOUT);
            mUndoAdapter.setUndoButtonResource(ContextualUndoView.DEFAULT_UNDO_BUTTON);
            mUndoAdapter.setOnItemClickListener(mOnItemClickListener);
            mUndoAdapter.setOnDeleteListener(mOnDeleteListener);
        }
        super.setAdapter(adapter);
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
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

    /** The adapter position of a list position, or -1 for headers, footers and other adapters. */
    private int rowPosition(int position) {
        int row = position - getHeaderViewsCount();
        return mUndoAdapter != null && row >= 0 && row < ((ListAdapter) mUndoAdapter).getCount() ? row : -1;
    }

    /** Taps on rows go to the adapter's onViewClicked, which calls the item-click listener. */
    @Override
    public boolean performItemClick(View view, int position, long id) {
        int row = rowPosition(position);
        if (row < 0) {
            return super.performItemClick(view, position, id);
        }
        mUndoAdapter.onViewClicked(view, row);
        return true;
    }

    private void startTouch(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mSwiping = false;
        mSwipePosition = rowPosition(pointToPosition((int) mDownX, (int) mDownY));
        mSwipeView = mSwipePosition < 0 ? null
                : getChildAt(mSwipePosition + getHeaderViewsCount() - getFirstVisiblePosition());
    }

    private boolean startsSwipe(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - mDownX);
        if (!mSwiping && mSwipeView != null && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
            mSwiping = true;
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return mSwiping;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startTouch(ev);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && startsSwipe(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            startTouch(ev);
        } else if (!mSwiping && action == MotionEvent.ACTION_MOVE && startsSwipe(ev)) {
            // From here on the list does not scroll, tap or long-press for this touch.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        if (!mSwiping) {
            return super.onTouchEvent(ev);
        }
        float dx = ev.getX() - mDownX;
        if (action == MotionEvent.ACTION_MOVE) {
            mSwipeView.setTranslationX(dx);
            mSwipeView.setAlpha(1 - Math.min(1f, Math.abs(dx) / Math.max(1, getWidth())));
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mSwiping = false;
            mSwipeView.setTranslationX(0);
            mSwipeView.setAlpha(1);
            if (action == MotionEvent.ACTION_UP && Math.abs(dx) > getWidth() / 3f) {
                mUndoAdapter.onViewSwiped(mSwipeView, mSwipePosition);
            }
            mSwipeView = null;
        }
        return true;
    }
}
