package de.daldazo.servicenative.parking;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * Scroll view that reports when a touch scroll starts and when the finger lifts, so that the
 * screen can show a still picture of the map while the page moves.
 */
public class SnapshotScrollView extends ScrollView {

    public interface OnScrollTouchListener {
        void onScrollStart();

        void onScrollEnd();
    }

    private OnScrollTouchListener mListener;
    private boolean mScrolling;

    public SnapshotScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollTouchListener(OnScrollTouchListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (!mScrolling && mListener != null) {
                    mScrolling = true;
                    mListener.onScrollStart();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mScrolling) {
                    mScrolling = false;
                    mListener.onScrollEnd();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
