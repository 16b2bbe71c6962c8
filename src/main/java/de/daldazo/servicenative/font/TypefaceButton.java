/*
 * Every constructor defers to the superclass and then calls init, so the typeface is set after
 * attributes and style are applied, no matter how the button is created.
 */
package de.daldazo.servicenative.font;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * a Button in the app's VW font, keeping the style it is given.
 */
public class TypefaceButton extends Button {

    public TypefaceButton(Context context) {
        super(context);
        init();
    }

    public TypefaceButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TypefaceButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // In the layout editor's preview this is false and the default font shows instead.
        if (!isInEditMode()) {
            TypefaceUtils.setTypeface(TypefaceUtils.VW_HEAD_REGULAR, this);
        }
    }
}
