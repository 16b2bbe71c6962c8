/*
 * Each of the three constructors lets the superclass read the XML attributes and style first, then
 * calls init, so the typeface is applied after them whichever constructor the inflater or code
 * uses.
 */
package de.daldazo.servicenative.font;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * an AutoCompleteTextView in the app's VW font, keeping the style it is given.
 */
public class TypefaceAutoCompleteText extends AutoCompleteTextView {

    public TypefaceAutoCompleteText(Context context) {
        super(context);
        init();
    }

    public TypefaceAutoCompleteText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TypefaceAutoCompleteText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // isInEditMode is true in the layout editor's preview; the typeface is skipped there, so
        // the preview shows the default font.
        if (!isInEditMode()) {
            TypefaceUtils.setTypeface(TypefaceUtils.VW_HEAD_REGULAR, this);
        }
    }
}
