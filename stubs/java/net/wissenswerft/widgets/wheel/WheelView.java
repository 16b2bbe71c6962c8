/*
 * Replacement for the maker's widget library net.wissenswerft.widgets (not served by any
 * registry), written from the app's callers: a wheel that shows its adapter's items and keeps the
 * index of the current one. Android's NumberPicker does the showing and scrolling.
 */
package net.wissenswerft.widgets.wheel;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.NumberPicker;

import net.wissenswerft.widgets.wheel.adapters.AbstractWheelTextAdapter;

public class WheelView extends NumberPicker {

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewAdapter(AbstractWheelTextAdapter adapter) {
        int count = adapter.getItemsCount();
        String[] texts = new String[count];
        for (int i = 0; i < count; i++) {
            texts[i] = String.valueOf(adapter.getItemText(i));
        }
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(Math.max(0, count - 1));
        setDisplayedValues(count > 0 ? texts : null);
        setWrapSelectorWheel(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, adapter.getTextSize(),
                    getResources().getDisplayMetrics()));
        }
    }

    public int getCurrentItem() {
        return getValue();
    }

    public void setCurrentItem(int index) {
        setValue(index);
    }
}
