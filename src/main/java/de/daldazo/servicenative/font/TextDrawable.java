/*
 * Draws one line of text as a Drawable, using a paint built either from the VW_HEAD_REGULAR
 * typeface with a given color and size, or copied from a given TextPaint. Both constructors
 * measure the text once and store its width and height, so later paint changes made through
 * setAlpha or setColorFilter never change the reported size.
 */
package de.daldazo.servicenative.font;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

/**
 * A {@link Drawable} that is a formatted text.
 */
public class TextDrawable extends Drawable {

    private final String mText;
    private final TextPaint mPaint;
    /**
     * Comes from measureText cut to an int, so a text measuring 52.7 pixels reports a width of 52.
     */
    private final int mIntrinsicWidth;
    /**
     * Comes from getFontMetricsInt(null), which returns the recommended line spacing for the
     * paint's font and size.
     */
    private final int mIntrinsicHeight;

    public TextDrawable(Context context, String text, int textColor, int textSize) {
        mText = text;
        mPaint = new TextPaint();
        mPaint.setTypeface(TypefaceUtils.getTypeface(TypefaceUtils.VW_HEAD_REGULAR, context));
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(textColor);
        mPaint.setTextSize(textSize);
        mIntrinsicWidth = (int) mPaint.measureText(mText);
        mIntrinsicHeight = mPaint.getFontMetricsInt(null);
    }

    public TextDrawable(String text, TextPaint paint, int color) {
        mText = text;
        // The paint is copied, so setting style and color here leaves the caller's paint
        // unchanged.
        mPaint = new TextPaint(paint);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(color);
        mIntrinsicWidth = (int) mPaint.measureText(mText);
        mIntrinsicHeight = mPaint.getFontMetricsInt(null);
    }

    @Override
    public void draw(Canvas canvas) {
        // The y argument is the baseline. Placing it one descent above the bottom of the intrinsic
        // height keeps descenders inside that height. Drawing starts at x 0, whatever bounds are
        // set.
        canvas.drawText(mText, 0, mText.length(), 0, mIntrinsicHeight - mPaint.descent(), mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Only the glyphs are painted and the rest of the area stays transparent.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return mIntrinsicWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return mIntrinsicHeight;
    }
}
