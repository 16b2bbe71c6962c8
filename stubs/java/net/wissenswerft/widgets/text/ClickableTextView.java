/*
 * Replacement for the maker's widget library net.wissenswerft.widgets (not served by any
 * registry), written from the app's callers: a TextView whose compound drawables take taps. A tap
 * that ends on a drawable goes to the DrawableClickListener with that drawable's position instead
 * of to the view's click listener; other taps click the view as usual.
 */
package net.wissenswerft.widgets.text;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class ClickableTextView extends TextView {

    public interface DrawableClickListener {

        enum DrawablePosition { LEFT, TOP, RIGHT, BOTTOM }

        void onClick(DrawablePosition target);
    }

    private DrawableClickListener mDrawableClickListener;

    public ClickableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawableClickListener(DrawableClickListener listener) {
        mDrawableClickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && mDrawableClickListener != null) {
            DrawableClickListener.DrawablePosition target = drawableAt(event.getX(), event.getY());
            if (target != null) {
                // Ends the touch without a click on the view, then reports the drawable.
                MotionEvent cancel = MotionEvent.obtain(event);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
                mDrawableClickListener.onClick(target);
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    private DrawableClickListener.DrawablePosition drawableAt(float x, float y) {
        Drawable[] drawables = getCompoundDrawables();
        if (drawables[0] != null && x < getPaddingLeft() + drawables[0].getBounds().width()) {
            return DrawableClickListener.DrawablePosition.LEFT;
        }
        if (drawables[1] != null && y < getPaddingTop() + drawables[1].getBounds().height()) {
            return DrawableClickListener.DrawablePosition.TOP;
        }
        if (drawables[2] != null && x > getWidth() - getPaddingRight() - drawables[2].getBounds().width()) {
            return DrawableClickListener.DrawablePosition.RIGHT;
        }
        if (drawables[3] != null && y > getHeight() - getPaddingBottom() - drawables[3].getBounds().height()) {
            return DrawableClickListener.DrawablePosition.BOTTOM;
        }
        return null;
    }
}
