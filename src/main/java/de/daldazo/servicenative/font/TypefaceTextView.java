/*
 * All three constructors end in init after the superclass has read attributes and style, so the
 * typeface is set last whether the view is inflated from XML or built in code.
 */
package de.daldazo.servicenative.font;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * a TextView in the app's VW font, keeping the style it is given.
 */
public class TypefaceTextView extends TextView {

    public TypefaceTextView(Context context) {
        super(context);
        init();
    }

    public TypefaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TypefaceTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Skipped in the layout editor's preview, where the default font is shown.
        if (!isInEditMode()) {
            TypefaceUtils.setTypeface(TypefaceUtils.VW_HEAD_REGULAR, this);
        }
    }
}
