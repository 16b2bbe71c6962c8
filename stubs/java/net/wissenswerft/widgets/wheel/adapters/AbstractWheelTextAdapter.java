/*
 * Replacement for the maker's widget library net.wissenswerft.widgets (not served by any
 * registry), written from the app's callers: the items of a WheelView as texts, with their text
 * size in sp.
 */
package net.wissenswerft.widgets.wheel.adapters;

import android.content.Context;

public abstract class AbstractWheelTextAdapter {

    private int mTextSize = 24;

    protected AbstractWheelTextAdapter(Context context) {
    }

    public abstract int getItemsCount();

    public abstract CharSequence getItemText(int index);

    public int getTextSize() {
        return mTextSize;
    }

    public void setTextSize(int textSize) {
        mTextSize = textSize;
    }

    /** Without effect: the NumberPicker inside WheelView centres its items. */
    public void setItemGravity(int gravity) {
    }

    /** Without effect: the NumberPicker inside WheelView draws in its own typeface. */
    public void setTextStyle(int textStyle) {
    }
}
