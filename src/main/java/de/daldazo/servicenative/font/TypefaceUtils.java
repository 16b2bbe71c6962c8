/*
 * Loads font files from the app assets as Typeface objects, caches them by file name, and applies
 * them to TextViews while keeping each view's current style. Every setter and deprecated helper
 * resolves its font through getTypeface(String, Context), and all of the deprecated names point to
 * the same regular font file.
 */
package de.daldazo.servicenative.font;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class TypefaceUtils {

    public static final String VW_HEAD_REGULAR = "VWHead-Regular.otf";

    @Deprecated
    public static final String VW_HEADLINE_BOOK = VW_HEAD_REGULAR;
    @Deprecated
    public static final String VW_HEADLINE_SEMIBOLD = VW_HEAD_REGULAR;

    /**
     * Keyed by asset file name, so each font is read from assets once and reused. Entries are
     * never removed, so a loaded Typeface stays in memory as long as the class.
     */
    private static final Map<String, Typeface> TYPEFACES = new HashMap<>(4);

    public static Typeface getTypeface(String fontname, View view) {
        return getTypeface(fontname, view.getContext());
    }

    public static Typeface getTypeface(String fontname, Context context) {
        Typeface typeface = TYPEFACES.get(fontname);
        // On a cache miss the font is created from the assets and stored before it is returned.
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), fontname);
            TYPEFACES.put(fontname, typeface);
        }
        return typeface;
    }

    public static <V extends TextView> V setTypeface(String fontname, V textView) {
        if (textView != null) {
            Typeface typeface = getTypeface(fontname, textView);

            // Passing the current style keeps a bold or italic view bold or italic, because
            // setTypeface(Typeface, int) adds a synthetic style when the font lacks it.
            if (textView.getTypeface() != null) {
                textView.setTypeface(typeface, textView.getTypeface().getStyle());
            } else {
                textView.setTypeface(typeface);
            }
        }

        return textView;
    }

    public static void setTypeface(String fontname, TextView... textViews) {
        // A null or empty array does nothing. The typeface is looked up through the first view's
        // Context, and elements are not null-checked as they are in the single-view overload, so
        // every element must be non-null.
        if (textViews != null && textViews.length != 0) {
            Typeface typeface = getTypeface(fontname, textViews[0]);

            for (TextView textView : textViews) {
                if (textView.getTypeface() != null) {
                    textView.setTypeface(typeface, textView.getTypeface().getStyle());
                } else {
                    textView.setTypeface(typeface);
                }
            }
        }
    }

    @Deprecated
    public static void setSemibold(TextView... textViews) {
        setTypeface(VW_HEAD_REGULAR, textViews);
    }

    @Deprecated
    public static void setBook(TextView... textViews) {
        setTypeface(VW_HEAD_REGULAR, textViews);
    }

    @Deprecated
    public static Typeface getSemibold(Context context) {
        return getTypeface(VW_HEAD_REGULAR, context);
    }

    @Deprecated
    public static Typeface getBook(Context context) {
        return getTypeface(VW_HEAD_REGULAR,  context);
    }

    public static void setRegular(TextView... textViews) {
        setTypeface(VW_HEAD_REGULAR, textViews);
    }
}
